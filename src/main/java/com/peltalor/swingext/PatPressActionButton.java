/*
 * Makes a JButton whose action fires when the button is pressed rather than when it is released.
 * Each constructor calls init, which swaps in PressActionButtonModel, and that model's setPressed
 * fires the action event on the transition to pressed.
 */
package com.peltalor.swingext;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.Action;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Normally in Java a JButton will perform its action on mouse-release. This class will
 * make it so that the JButton performs its action when the mouse is pressed.
 *
 */
public class PatPressActionButton extends JButton
{
	public PatPressActionButton()
	{
		super();

		init();
	}


	public PatPressActionButton(Action action)
	{
		super(action);

		init();
	}


	public PatPressActionButton(Icon icon)
	{
		super(icon);

		init();
	}


	public PatPressActionButton(String s)
	{
		super(s);

		init();
	}


	public PatPressActionButton(String s, Icon icon)
	{
		super(s, icon);

		init();
	}


	private void init()
	{
		setModel(new PressActionButtonModel());
	}


	public class PressActionButtonModel extends DefaultButtonModel
	{
		public void setPressed(boolean b)
		{
			// Nothing changes while the button is disabled or when the pressed state already
			// equals b.
			if((isPressed() != b) && isEnabled())
			{
				if(b == true)
				{
					stateMask |= PRESSED;
				}
				else
				{
					stateMask &= ~PRESSED;
				}

				// Fires only on the transition to pressed while armed; release only clears the
				// bit, so each press fires exactly once.
				if(isPressed() && isArmed())
				{
					int modifiers = 0;
					// Modifiers come from the event now being dispatched if it is an input or
					// action event, and are 0 otherwise.
					AWTEvent currentEvent = EventQueue.getCurrentEvent();

					if (currentEvent instanceof InputEvent)
					{
						modifiers = ((InputEvent)currentEvent).getModifiers();
					}
					else if (currentEvent instanceof ActionEvent)
					{
						modifiers = ((ActionEvent)currentEvent).getModifiers();
					}

					fireActionPerformed( new ActionEvent( this,
														  ActionEvent.ACTION_PERFORMED,
														  getActionCommand(),
														  EventQueue.getMostRecentEventTime(),
														  modifiers));
				}

				// Listeners hear about the state change after the action has fired.
				fireStateChanged();
			}
		}
	}
}
