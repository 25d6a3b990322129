package com.peltalor.api;

/**
 * Indicates the state of a {@link Fill}.
 *
 */
public enum FillType {
    /**
     * Standard fill.
     */
    NORMAL,
    /**
     * Fill of an external product.
     */
    EXTERNAL,
    /**
     * Large trader retained fill.
     */
    RETAINED;
}
