package com.peltalor.generalgui.util;

import javax.swing.Action;

/**
 * Marker interface for actions backed by a toggle button or check box menu item.
 */
public interface ToggleAction extends Action  {

}
