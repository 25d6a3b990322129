package com.peltalor.generalgui.ui.tabbing;

import javax.swing.JPanel;

/**
 * A tab creator which also gives the panel it created, so the window holding the tabs can
 * register it (e.g. as an account listener). Creators whose tabs need no registration keep the
 * null of this base.
 */
public abstract class AbstractTabCreator implements TabbableComponent.TabCreator {

   /**
    * The panel created by createTab, or null when it is not to be registered (or not made yet).
    */
   public JPanel getPanel() {
      // Subclasses that need their panel registered override this. This base always returns null.
      return null;
   }
}
