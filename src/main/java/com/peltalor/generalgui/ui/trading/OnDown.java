/*
 * Forwards the down button's fast and slow presses to the panel's decrease methods, then moves
 * keyboard focus back to the panel's spinner field.
 */
package com.peltalor.generalgui.ui.trading;

import com.peltalor.generalgui.ui.comp.ArrowButtonListener;

class OnDown implements ArrowButtonListener
{
    EESpinnerPanel panel;
    OnDown(EESpinnerPanel panel)
    {
        this.panel = panel;
    }

    @Override
	public void onFast()
    {
        panel.decreaseFast();
        panel.spinnerField.requestFocus();
    }

    @Override
	public void onSlow()
    {
        panel.decreaseSlow();
        panel.spinnerField.requestFocus();
    }
}
