/*
 * Adds no members to Tradable and serves as a second type name for tradables.
 */
package com.peltalor.api;

public interface Instrument2 extends Tradable {
}
