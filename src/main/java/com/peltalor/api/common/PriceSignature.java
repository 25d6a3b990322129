/*
 * Returns a single shared PriceSignature only for digests whose runtime class name exactly matches
 * one of two listed nested class names, and null for any other digest. The private constructor
 * makes the static instance the only one.
 */
package com.peltalor.api.common;

import java.util.ArrayList;
import java.util.List;

public final class PriceSignature {
    private PriceSignature() {}

    private static final PriceSignature SIGNATURE = new PriceSignature();

    private static final List<String> SIGNATURES = new ArrayList<String>() {{
        add("com.peltalor.api.common.AbstractTraderPosition$RequestDigest");
        add("com.peltalor.api.japi.JOrderManager$RequestDigest");
    }};

    public static PriceSignature getSignature(PriceRequestDigest digest) {
        // The match is on the exact class-name string, so a subclass of a listed class gets null.
        return SIGNATURES.contains(digest.getClass().getName())
                ? SIGNATURE : null;
    }
}
