/*
 * Callback for a change of account, with no details passed.
 */
package com.peltalor.generalgui.ui.tabbing;

public interface TabbableComponentAccountListener {
  public void onAccountChanged();
}
