package com.peltalor.util.help;

import java.awt.Component;

import javax.swing.AbstractButton;

/**
 * Represents a common interface to allow flexible interaction with different
 * implementations of help systems for the application.
 */
public interface HelpManager {
    
  /**
  * Enables the requisite registration required to tie the supplied button
  * into the application's help system.
  * @param abstractButton The button to be tied in to the help system.
  * @param helpId The help key under which this help is registered.  NB This
  * cannot contain spaces.
  * @return true if help was successfully enabled for this component, false if
  * there was a problem doing this or if the help system has not been configured
  */
  boolean enableButtonHelp(AbstractButton abstractButton, String helpId);

  /**
   * Register help for the supplied component. This will allow F1 help to be
   * called for this component.
   * @param component The component to be tied in to the help system.
   * @param helpId The help key under which this help is registered.  NB This
   * cannot contain spaces.
   * @return true if help was successfully enabled for this component, false if
   * there was a problem doing this or if the help system has not been configured
   */
  boolean enableComponentHelp(Component component, String helpId);

  /**
   * Remove help from supplied component.
   * @param component Component to remove help from.
   */
  void disableHelp(Component component);
}
