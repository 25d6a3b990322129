package com.peltalor.api;

import java.util.EventListener;

/**
  Listener for order source changes.
*/
public interface OrderSourceListener extends EventListener {

   /**
    * Called after the source priceable has changed.
    */
   void onSourceChanged(PriceableEvent event);
}
