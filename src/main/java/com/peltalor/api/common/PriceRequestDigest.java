/*
 * Empty abstract base type; PriceSignature.getSignature checks the runtime class name of its
 * instances.
 */
package com.peltalor.api.common;

public abstract class PriceRequestDigest {
}
