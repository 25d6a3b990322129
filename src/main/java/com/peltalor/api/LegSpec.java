package com.peltalor.api;

/**
 *  The base interface for leg specs.
 */
public interface LegSpec extends Order {

}
