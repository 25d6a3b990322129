package com.peltalor.tools.ws.services.update;

/**
 * The changes of one subscription, tagged with the subscription's id.
 */
public abstract class UpdateData
{
  /**
   * Subclasses add the payload; this base holds only the subscription tag.
   */
  public String subscriptionId;
}
