/*
 * Toggle button model that, when the GUI settings are sealed and the trading settings ask for
 * action on press, flips the selection and fires its action at mouse press rather than at release.
 * In every other case it defers to the standard toggle behaviour.
 */
package com.peltalor.generalgui.plaf.pats;

import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.JToggleButton;

/**
 * Toggle button model that can toggle and fire its action when pressed
 * rather than on release, depending on the trading settings.
 *
 */
public class PatToggleButtonModel extends JToggleButton.ToggleButtonModel
{
    @Override
    public void setPressed(boolean b) {
        // Repeated calls with the same state, and calls on a disabled model, are ignored, as in
        // the standard model.
        if ((isPressed() == b) || !isEnabled()) {
            return;
        }


        // If any of these checks fails (not armed, settings not sealed, or action-on-press turned
        // off), the normal behaviour applies: toggle and fire on release.
        if (!isArmed() || !GUISettings.isSealed() || !GUISettings.getTradingSettings().isActionOnPress()) {
            super.setPressed(b);

            return;
        }

		if (b && isArmed()) {
			setSelected(!isSelected());
		}

		// stateMask is written after this call, so listeners notified here still see the old
		// pressed bit.
		fireStateChanged();

		if (b) {
            // The bit is set directly instead of through setPressed, so no second state-change
            // event is fired.
            stateMask |= PRESSED;
        } else {
            stateMask &= ~PRESSED;
        }

		// The action fires only on press. A later release clears the pressed bit without firing,
		// so each click gives exactly one action. Modifiers are copied from the current input or
		// action event, or are 0 if there is none.
		if (b) {
            int modifiers = 0;
            AWTEvent currentEvent = EventQueue.getCurrentEvent();
            if (currentEvent instanceof InputEvent) {
                modifiers = ((InputEvent)currentEvent).getModifiers();
            } else if (currentEvent instanceof ActionEvent) {
                modifiers = ((ActionEvent)currentEvent).getModifiers();
            }
            fireActionPerformed(
					new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand(),
					EventQueue.getMostRecentEventTime(), modifiers));
        }

    }
}
