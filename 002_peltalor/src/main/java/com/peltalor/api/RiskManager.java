package com.peltalor.api;

/**
 * The risk checks of a session, handed out by {@link Session#getRiskManager()}.
 */
public interface RiskManager {
}
