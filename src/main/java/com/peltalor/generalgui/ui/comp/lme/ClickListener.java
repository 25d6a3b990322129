/*
 * Callback interface for a click on a selector cell, given its row and column.
 */
package com.peltalor.generalgui.ui.comp.lme;

import java.awt.Component;

public interface ClickListener {
	void onClick(PromptSelector promptSelector, Component selectedComponent, int row, int column);
}
