package com.peltalor.api;

/**
 * This is a marker type with no methods of its own. It lets shadow leg orders be told apart from
 * other orders by type; as a LegSpec it is the leg order the PRISM order tree shows.
 */
public interface VirtualStrategyShadowOrder extends LegSpec {

}
