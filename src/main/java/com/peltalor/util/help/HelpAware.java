package com.peltalor.util.help;

/**
 * Interface used to expose help content for a particular UI element.
 */
public interface HelpAware {
  
  /**
   * @return Identifier for help.
   */
  public String getHelpId();
  
}
