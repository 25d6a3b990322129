/*
 * Declares a link that can be given a successor and matched by name.
 */
package com.peltalor.generalgui.util;

public interface Chainable
{
  boolean NAMES_ARE_THE_SAME     = true;
  boolean NAMES_ARE_DIFFERENT    = false;

  public void setNext(Chainable chain);

  public boolean matchesName(String desiredName );
}
