package com.peltalor.api;

/**
 * OrderListener notifies clients when orders are replaced or changed
 *
 */
public interface OrderListener
{
  String COPYRIGHT = "Copyright (c) Example Software Corp 2000-2005";

  /**
   * Receives both the old order and the order that takes its place.
   */
  void orderReplaced(Order original, Order replacement);

  void orderChanged(Order order);

  void childOrderReplaced(Position positionToUpdate, Order childOrder);

  void childOrderChanged(Position childToUpdate);
}
