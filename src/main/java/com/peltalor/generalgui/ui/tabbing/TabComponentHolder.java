/*
 * Contract for content placed in a tabbed window: a name, the component to show, bar actions and a
 * listener for tab events, plus preference state and disposal from its parent interfaces.
 */
package com.peltalor.generalgui.ui.tabbing;

import com.peltalor.util.Disposable;
import com.peltalor.util.PreferencesStateful;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Interface required for Components to be added to tabbed windows
 */

public interface TabComponentHolder extends PreferencesStateful, Disposable {
  public static final String COPYRIGHT = "Copyright (c) Example Software Corp 2000-2005";

  public void setName(String name);

  public String getName();

  public JComponent getContentComponent();

  public void setActions(Action[] barActions);

  public TabbableComponent.TabEventListener getTabEventListener();

}
