/*
 * Serializable holder of two public strings, an order reference and an order level, with no
 * behaviour.
 */
package com.peltalor.api.prismtest.koalacomponents.dataobjects;

import java.io.Serializable;

public class DOCancelOrder implements Serializable
{
    private static final long serialVersionUID = 1L;
    public String orderRef;
        public String orderLevel;
}
