/*
 * Stands for an order at market rather than at a set price. It always displays "Mkt" and is built
 * with no format and a zero value. Shifting it by ticks hands off to the tradable's current quote
 * for its rank, so the result is a real priced quote. Against a non-market price, rank 0 compares
 * higher and any other rank compares lower.
 */
package com.peltalor.api.common.prices;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

public class MarketPrice extends AbstractPrice {

	Tradable tradable;
	
	public MarketPrice(int side, int level, Tradable tradable) {
		super(null, 0, level, side);
		this.tradable = tradable;
	}

	@Override
	public String getDisplayString() {
		return "Mkt";
	}

	@Override
	public String toString() {
		return "Mkt";
	}

	@Override
	public String format(boolean wholeDollars, boolean combine) {
		return getDisplayString();
	}

	@Override
	public Price shiftQuote(int pips) {
		Price level = tradable.getLevel(rank);
		if (level==null || pips==0) {
			return this;
		}
		else if (rank == 0) {
			// Rank 0 adds one to a non-positive shift, so -1 passes 0 to the quote. Rank 1 mirrors
			// this, subtracting one from a non-negative shift.
			return level.shiftQuote(pips > 0 ? pips : pips + 1);
		}
		else if (rank == 1) {
			return level.shiftQuote(pips < 0 ? pips : pips - 1);
		}
		else {
			return this;
		}
	}

	@Override
	public Price shiftQuote(int pips, double level) {
		// Unlike the one-argument form, a zero shift is still forwarded, as +1 for rank 0 or -1
		// for rank 1.
		Price quote = tradable.getLevel(rank);
		if (quote==null) {
			return this;
		}
		else if (rank==0) {
			return quote.shiftQuote(pips > 0 ? pips : pips + 1, level);
		}
		else if (rank == 1) {
			return quote.shiftQuote(pips < 0 ? pips : pips - 1, level);
		}
		else {
			return this;
		}
	}

	@Override
	public boolean isMarket() {
		return true;
	}

	@Override
	public int compareWith(Price p) {
		// The comparison ignores values entirely, so two market prices always compare equal.
		if (!p.isMarket()) {
			return rank == 0 ? 1 : -1;
		}
		return 0;
	}

	@Override
	public int compareWith(Price p, double ticks) {
		if (!p.isMarket()) {
			return rank == 0 ? 1 : -1;
		}
		return 0;
	}
	
	@Override
	public Price copy() {
		return new MarketPrice(rank, level, tradable);
	}
	
	
	
}
