package com.peltalor.api;

/**
 * marker interface
 */
public interface TradableMarker extends CommodityTradable {
}
