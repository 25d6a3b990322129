/*
 * Exchange subtype that adds no members of its own.
 */
package com.peltalor.api;

public interface ExchangeView extends Exchange
{
}
