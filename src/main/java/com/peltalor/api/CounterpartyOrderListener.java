package com.peltalor.api;

import java.util.EventListener;

/**
 * The interface that must be implemented by clients who want to be informed of
 * status changes in a CounterpartyOrder.
 */
public interface CounterpartyOrderListener extends EventListener {

  /**
   * This method is called when the associated order has a status change.
   */
  void statusChange();
}
