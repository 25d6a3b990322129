package com.peltalor.api;

/**
 * A store of the tradables a session has loaded, handed out by {@link Session#getTradableCache()};
 * a session that keeps none answers null.
 */
public interface TradableCache extends MelManager {
}
