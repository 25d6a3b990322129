/*
 * Serializable value object holding a table title and its rows as a grid of strings.
 */
package com.peltalor.api.prismtest.koalacomponents.data;

import java.io.Serializable;

public final class KoalaNamedTable implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    public String[][] rows;

}
