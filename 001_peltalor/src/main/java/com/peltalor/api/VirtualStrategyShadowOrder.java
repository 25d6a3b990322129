package com.peltalor.api;

/**
 * This is a marker type with no methods of its own. It lets shadow leg orders be told apart from
 * other orders by type.
 */
public interface VirtualStrategyShadowOrder extends Order {

}
