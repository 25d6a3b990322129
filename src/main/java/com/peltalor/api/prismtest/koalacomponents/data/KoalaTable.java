/*
 * Serializable table made of a title, a grid of headers and a grid of rows, all public fields.
 */
package com.peltalor.api.prismtest.koalacomponents.data;

import java.io.Serializable;

public final class KoalaTable implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    public String[][] headers;
    public String[][] rows;

}
