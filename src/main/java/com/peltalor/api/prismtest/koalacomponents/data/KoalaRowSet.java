/*
 * Serializable holder of a label plus public arrays of names, values, types and flags, with no
 * check that their lengths agree.
 */
package com.peltalor.api.prismtest.koalacomponents.data;

import java.io.Serializable;

// Arrays
public class KoalaRowSet implements Serializable {
    private static final long serialVersionUID = 1L;

    public String label;
    public String[] names;
    public String[] values;
    public Object[] types;
    public boolean[] flags;

}
