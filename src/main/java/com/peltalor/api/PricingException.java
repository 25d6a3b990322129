/*
 * Checked exception signalling a pricing failure, with its message.
 */
package com.peltalor.api;

public class PricingException extends Exception
{

  public PricingException(String fullMessage)
  {
    super(fullMessage);
  }

}
