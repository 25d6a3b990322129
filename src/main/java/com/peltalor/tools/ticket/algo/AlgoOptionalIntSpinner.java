/*
 * Integer variant of AlgoOptionalSpinner: values are shown as plain decimal text, and typed text
 * is parsed back to an int capped at the maximum held by the base class.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.tools.ticket.TradeTicketModel;

public class AlgoOptionalIntSpinner extends AlgoOptionalSpinner
{
	public AlgoOptionalIntSpinner(AlgoTag tag, TradeTicketModel model)
	{
		super(tag, model);
	}

	public AlgoOptionalIntSpinner(AlgoTag tag, TradeTicketModel model, int max)
	{
		super(tag, model, max);
	}


	@Override
	protected String formatValue(int value)
	{
		return String.valueOf(value);
	}
	

	@Override
	protected int parseValue(String value)
	{
		// Text that does not parse gives 0; e.g. "12a" yields 0, and with a maximum of 10, "25"
		// yields 10.
		int out = 0;
		try {
			out = Integer.valueOf(value).intValue();
		} catch (Exception e) {
		}
		if (out > maximum) {
			out = maximum;
		}
		return out;
	}
	
	
	@Override
	protected boolean isValidText(String text)
	{
		return isValidInteger(text);
	}

	
}
