package com.peltalor.generalgui.ui.orders;

/**
 * TradeAction that always asks for confirmation
 *
 * 
 */
class ConfirmTradeAction extends DirectTradeAction
{
	@Override
	boolean needsConfirmation()
	{
		// Overrides the settings lookup so a confirmation is requested on every order.
		return true;
	}
}
