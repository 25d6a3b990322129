/*
 * Serializable value object of seven public String fields, part1 through part7, each null until
 * assigned.
 */
package com.peltalor.api.prismtest.koalacomponents.data;

import java.io.Serializable;

public class KoalaRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public String part1;
    public String part2;
    public String part3;
    public String part4;
    public String part5;
    public String part6;
    public String part7;

}
