/*
 * Forwards the up button's fast and slow presses to the panel's increase methods, then moves
 * keyboard focus back to the panel's spinner field.
 */
package com.peltalor.generalgui.ui.trading;

import com.peltalor.generalgui.ui.comp.ArrowButtonListener;

class OnUp implements ArrowButtonListener
{
    EESpinnerPanel panel;

    OnUp(EESpinnerPanel panel)
    {
        this.panel = panel;
    }

    @Override
	public void onFast()
    {
        panel.increaseFast();
        panel.spinnerField.requestFocus();
    }

    @Override
	public void onSlow()
    {
        panel.increaseSlow();
        panel.spinnerField.requestFocus();
    }
}
