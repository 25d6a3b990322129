/*
 * Serializable holder of a required status and a timeout as nullable Integer values, along with a
 * constant notice string.
 */
package com.peltalor.api.prismtest.koalacomponents.dataobjects;

import java.io.Serializable;

public class DOCheckLoginStatus implements Serializable
{
    public static final String COPYRIGHT = "Copyright (c) Example Corp 2000-2005";

    private static final long serialVersionUID = 1L;
        public Integer requiredStatus;
    public Integer timeOut;
}
