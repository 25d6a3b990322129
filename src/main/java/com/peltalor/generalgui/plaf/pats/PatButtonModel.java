/*
 * Button model that fires the action as soon as the button is pressed, instead of on release, when
 * the trading settings are sealed and ask for action on press. Otherwise it behaves like
 * DefaultButtonModel.
 */
package com.peltalor.generalgui.plaf.pats;

import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.DefaultButtonModel;

public class PatButtonModel extends DefaultButtonModel
{

	public PatButtonModel()
	{
		super();
	}

	public void setPressed(boolean b)
	{
		if( (isPressed() != b) && isEnabled() )
		{
			// fire the action on press instead of on release when the trading settings ask for it
			if( isArmed() && GUISettings.isSealed() && GUISettings.getTradingSettings().isActionOnPress() && b)
			{
				int modifiers = 0;

				// Modifiers come from the event being dispatched, so held keys reach the action
				// listeners. Other event types give zero.
				AWTEvent currentEvent = EventQueue.getCurrentEvent();

				if( currentEvent instanceof InputEvent )
				{
					modifiers = ((InputEvent)currentEvent).getModifiers();
				}
				else if( currentEvent instanceof ActionEvent )
				{
					modifiers = ((ActionEvent)currentEvent).getModifiers();
				}

				fireActionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, getActionCommand(), EventQueue.getMostRecentEventTime(), modifiers) );

				fireStateChanged();
				// The PRESSED bit is cleared directly, so the model never reports pressed. The
				// later setPressed(false) on release finds no change and fires no second action.
				stateMask &= ~PRESSED;
			}
			else
				super.setPressed(b);
		}
	}
}
