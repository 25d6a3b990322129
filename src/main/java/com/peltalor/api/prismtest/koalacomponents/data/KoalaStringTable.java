/*
 * Serializable value object pairing an array of column names with rows of strings.
 */
package com.peltalor.api.prismtest.koalacomponents.data;

import java.io.Serializable;

public final class KoalaStringTable implements Serializable {

    private static final long serialVersionUID = 1L;

    public String[] names;
    public String[][] rows;

}
