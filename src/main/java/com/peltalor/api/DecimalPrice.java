package com.peltalor.api;

/**
 * This interface is used to represent a decimal price.
 * 
 */
public interface DecimalPrice extends Price {
  // This interface exposes no further additions
}
