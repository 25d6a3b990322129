package com.peltalor.api.common;

import java.util.ArrayList;
import java.util.List;

public final class DigestFactory
{
    private DigestFactory()
    {
        // single shared instance
    }

    private static final DigestFactory       SIGNATURE  = new DigestFactory();
    /**
     * Matched by full binary class name, so renaming or moving either nested class stops it being
     * identified.
     */
    private static final List<String> SIGNATURES = new ArrayList<String>()
    {
        {
            add("com.peltalor.api.common.AbstractTraderPosition$RequestDigest");
            add("com.peltalor.api.japi.JOrderManager$RequestDigest");
        }
    };

    /**
     * Returns the shared instance if the digest's class is one of the known
     * request digest classes, otherwise null.
     * 
     * @param    digest - the digest to identify
     * @return   non-null if the digest is identified
     */
    public static DigestFactory forRequest(RequestDigest digest)
    {
        // A null digest throws NullPointerException.
        return SIGNATURES.contains(digest.getClass().getName()) ? SIGNATURE : null;
    }
}
