package com.peltalor.generalgui.ui.orders;

/**
 * Simple class used to provide a shared AmendAction
 * 
 */
public class AmendActionProvider
{
	// an action command key that can be used to identify an AmendAction
	public static final String TICKET_ACTION_COMMAND_KEY = "TICKET_ACTION_COMMAND_KEY";

	/**
	 * Shared static holder; it is null until setAmendAction is called, and a later call replaces
	 * it.
	 */
	private static AmendAction amendAction;

	public static void setAmendAction(AmendAction val)
	{
		amendAction = val;
	}

	public static AmendAction getAmendAction()
	{
		return amendAction;
	}

}
