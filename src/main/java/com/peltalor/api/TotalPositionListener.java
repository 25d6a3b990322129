package com.peltalor.api;

import java.util.EventListener;

/**
 * This interface specifies an interface for classes who may be interested in
 * position changes.
 * {@link com.peltalor.api.TotalPosition}
 * {@link com.peltalor.api.Fill}
 */
public interface TotalPositionListener extends EventListener {
   /**
    * This method is triggered whenever a position is changed.
    */
   public void positionChanged();

   /**
    * This method is triggered whenever a new fill is added to a position.
    * 
    * @param fill the new Fill.
    * {@link com.peltalor.api.Fill}
    */
   public void newFill(Fill fill);
}
