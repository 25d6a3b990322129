/*
 * Declares no members of its own and is a Tradable under another type name.
 */
package com.peltalor.api;

public interface TradableProduct extends Tradable {

}
