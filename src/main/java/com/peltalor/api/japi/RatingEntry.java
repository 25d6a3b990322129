package com.peltalor.api.japi;

import com.peltalor.api.Tradable;
import com.peltalor.stas.StasRatingException;

import java.util.HashMap;
import java.util.Map;

/**
 * The margin table of one rating: the rating's own margin and adjustment, and the overrides STAS
 * sends for a contract ("exchange/commodity/contract date"), a commodity ("exchange/commodity") or
 * a trader account.
 */
public class RatingEntry {

	private final String rating;
	/**
	 * Until load is called, each lot costs 1 with no adjustment.
	 */
	private int margin = 1;
	private double adjustment;
	private final Map<String, StasRatingException> entries = new HashMap<String, StasRatingException>();

	public RatingEntry(StasRatingException base) {
		String name = base.getRating();
		// Upper-cased with the default locale; a null rating stays null.
		this.rating = (name == null) ? null : name.toUpperCase();
	}

	/**
	 * Takes the rating's own margin and adjustment from the message.
	 */
	public synchronized void load(StasRatingException base) {
		margin = base.getMargin();
		adjustment = base.getAdjustment();
	}

	public synchronized void addEntry(StasRatingException exception) {
		// The trade account key wins over the full key, which wins over exchange and code. Each
		// override is filed under one key only, and a later override with the same key replaces
		// it.
		String key = keyOf(exception);
		if (key != null) {
			entries.put(key, exception);
		}
	}

	public synchronized void removeEntry(StasRatingException exception) {
		String key = keyOf(exception);
		if (key != null) {
			entries.remove(key);
		}
	}

	/**
	 * Only the overrides are cleared; margin and adjustment keep their loaded values.
	 */
	public synchronized void dispose() {
		entries.clear();
	}

	/**
	 * @return the upper-cased rating name, under which the margin manager tells of changes
	 */
	public String getExchangeCode() {
		return rating;
	}

	/**
	 * The charge of a number of lots of the tradable for the account: the margin of the most
	 * specific override (account, contract, commodity, else the rating's own) times the lots,
	 * plus the adjustment of that override.
	 */
	public synchronized double calculateCharge(Tradable tradable, int lots, JTraderAccount account) {
		int lotMargin = margin;
		double lotAdjustment = adjustment;
		StasRatingException exception = null;
		if (account != null) {
			exception = entries.get(account.getName());
		}
		// Contract and commodity overrides need both an exchange and a commodity. Without them,
		// only an account override or the rating's own values apply.
		if (exception == null && tradable != null && tradable.getExchange() != null && tradable.getCommodity2() != null) {
			String commodityKey = tradable.getExchange().getName() + "/" + tradable.getCommodity2().getName();
			exception = entries.get(commodityKey + "/" + tradable.getSymbol2());
			if (exception == null) {
				exception = entries.get(commodityKey);
			}
		}
		if (exception != null) {
			lotMargin = exception.getMargin();
			lotAdjustment = exception.getAdjustment();
		}
		// For example, margin 50, 3 lots and adjustment 2.5 give 152.5; the adjustment is added
		// once, not per lot.
		return (double) lotMargin * lots + lotAdjustment;
	}

	private static String keyOf(StasRatingException exception) {
		if (exception.getTradeAccount() != null) {
			return exception.getTradeAccount();
		}
		String fullKey = exception.getFullKey();
		return (fullKey != null) ? fullKey : exception.getExchangeAndCode();
	}
}
