/*
 * Serializable holder pairing a tradable name with a two-dimensional string matrix.
 */
package com.peltalor.api.prismtest.koalacomponents.dataobjects;

import java.io.Serializable;

public final class DOMarket implements Serializable
{
    private static final long serialVersionUID = 1L;
        public String tradableName;
        public String[][] matrix;
}
