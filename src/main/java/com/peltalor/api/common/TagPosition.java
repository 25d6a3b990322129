package com.peltalor.api.common;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Tradable;

/**
 * The position in a tradable over all trader accounts: every account's position of the tradable
 * also files its orders and fills here.
 */
class TagPosition extends AbstractTraderPosition {

	TagPosition(Tradable tradable) {
		// No trader account: the position spans all of them.
		super(tradable, null);
	}

	@Override
	public void onUpdate() {
	}

	@Override
	protected double calculateValue(double lots) {
		// Valued at the theoretical value, e.g. 3 lots at 12.5 give 37.5.
		return lots * tradable.getTheoreticalValue();
	}

	@Override
	public ExpiryStatus getExpiryStatus() {
		return tradable.getExpiryStatus();
	}
}
