/*
 * Serializable holder naming a prism together with expected bid and offer matrices, each a
 * two-dimensional string array.
 */
package com.peltalor.api.prismtest.koalacomponents.dataobjects;

import java.io.Serializable;

public final class DOCheckPrism implements Serializable
{
    private static final long serialVersionUID = 1L;
        
        public String prismName;
        public String[][] expBidMatrix;
        public String[][] expOfferMatrix;
}
