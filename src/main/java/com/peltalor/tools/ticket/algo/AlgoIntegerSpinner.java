/*
 * Spinner whose text is shown and read as a slice time through FixAlgoUtil, so it may hold ':' or
 * a plain integer; both constructors hand the tag, ticket model and optional maximum straight to
 * AlgoOptionalSpinner.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.FixAlgoUtil;
import com.peltalor.tools.ticket.TradeTicketModel;

/**
 * Spinner that accepts slice times containing ':' as well as raw integer values.
 *
 */
public class AlgoIntegerSpinner extends AlgoOptionalSpinner  {

	public AlgoIntegerSpinner(AlgoTag axis, TradeTicketModel model ) {
		super(axis, model);
	}

	public AlgoIntegerSpinner(AlgoTag axis, TradeTicketModel model, int maximum ) {
		super(axis, model, maximum);
	}

	@Override
	protected String formatValue(int intValue) {
		return FixAlgoUtil.formatSliceTime(intValue);
	}

	@Override
	protected int parseValue(String text) {
		return FixAlgoUtil.parseSliceTime(text);
	}

	@Override
	protected boolean isValidText(String text) {
		boolean valid = true;
		int value = (Integer)getModel().getValue();
		// Text is only checked while the spinner is enabled and its current value is above zero;
		// text containing ':' passes unchecked, other text must parse as an integer, so "abc"
		// fails while "1:30" and "45" pass.
		if (isEnabled() && value > 0){
			try {
				if (text.indexOf(":") < 0){
					Integer.valueOf(text);
				}
			}catch (Exception e){
				valid = false;
			}
		}
		return valid;
	}
}
