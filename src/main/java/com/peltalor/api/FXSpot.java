package com.peltalor.api;

/**
 * Interface to represent an exchange traded FX Spot.
 * 
 */
public interface FXSpot extends Tradable { }
