package com.peltalor.api;

import com.peltalor.util.PropertyChangeSource;

/**
 * An interface that must be extended by all interfaces representing entities
 * that can expire.
 * 
 */
public interface Expirable extends PropertyChangeSource {

  /**
   * Property name for events when the expiry status changes.
   */
  public static final String EXPIRY_PROPERTY = "ExpiryStatus";
  
  /**
   * Current expiry status; a change is reported under EXPIRY_PROPERTY.
   */
  ExpiryStatus getExpiryStatus();
}
