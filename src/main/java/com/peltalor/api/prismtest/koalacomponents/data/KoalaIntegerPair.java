/*
 * Serializable mutable pair of two Integer fields, first and second, each null until assigned,
 * with no behaviour.
 */
package com.peltalor.api.prismtest.koalacomponents.data;

import java.io.Serializable;

public class KoalaIntegerPair implements Serializable {

	public static final String COPYRIGHT = "Copyright (c) Example Corp 2000-2005";
    private static final long serialVersionUID = 1L;

    public Integer first;
    public Integer second;

}
