/*
 * Serializable mutable pair of two String fields, with nothing beyond storage.
 */
package com.peltalor.api.prismtest.koalacomponents.data;

import java.io.Serializable;

// Normal value objects
public class KoalaStringPair implements Serializable {

    private static final long serialVersionUID = 1L;

    public String first;
    public String second;

}
