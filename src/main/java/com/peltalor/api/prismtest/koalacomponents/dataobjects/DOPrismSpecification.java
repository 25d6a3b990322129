/*
 * Serializable holder of prism head data as a string array and leg data as rows of strings.
 */
package com.peltalor.api.prismtest.koalacomponents.dataobjects;

import java.io.Serializable;

public final class DOPrismSpecification implements Serializable
{
    private static final long serialVersionUID = 1L;
        public String[] prismHeadData;
        public String[][] legsData;
}
