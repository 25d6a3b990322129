/*
 * Orders tradables for display. When compareUnderlying is set it orders first by exchange name,
 * then by commodity name, then by a fixed type rank: futures, then options, then strategies, then
 * everything else. Within a type it orders by delivery month, by the option or strategy
 * comparator, or by dates. Remaining ties fall back to the full display name, so two distinct
 * tradables compare 0 only when those names are also equal. Rolling daily prompts get a date
 * computed from the current clock on each call, so their order relative to fixed prompts can shift
 * over time.
 */
package com.peltalor.api;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class TradableComparator implements Comparator<Tradable> {

	private final OptionsComparator optionsComparator;

	private final StrategyComparator strategyComparator;

	private boolean compareUnderlying = true;

	public TradableComparator() {
		this(true);
	}

	/**
	 * When compareUnderlying is false, exchange and commodity names are skipped and ordering
	 * starts at the type rank; the same flag is passed to both nested comparators.
	 */
	public TradableComparator(boolean compareUnderlying) {
		this.compareUnderlying = compareUnderlying;
		strategyComparator = new StrategyComparator(compareUnderlying);
		optionsComparator = new OptionsComparator(compareUnderlying);
	}

	public int compare(Tradable tradable1, Tradable tradable2) {
		// The same reference returns 0 at once, before any getter is called.
		if (tradable1 == tradable2) {
			return 0;
		}
		int result = 0;
		if (compareUnderlying) {
			// Exchange names are compared with String.compareTo, so this order is case-sensitive.
			result = tradable1.getExchange().getName().compareTo(tradable2.getExchange().getName());
		}
		if (result == 0 ) {
			if (compareUnderlying) {
				result = tradable1.getCommodity().getName().compareTo(tradable2.getCommodity().getName());
			}

			if (result == 0) {
				Tradable.Type type1 = tradable1.getType();
				Tradable.Type type2 = tradable2.getType();
				// A FUTURE sorts before any non-future, an OPTION after futures but before the
				// rest, and a STRATEGY after both. For example, an option compared with a strategy
				// gives -1.
				if (type1 == Tradable.Type.FUTURE) {
					if (type2 == Tradable.Type.FUTURE) {
						// A future without a delivery month always sorts first; if both lack one,
						// they are ordered by the name tie-break below.
						if (((Future) tradable1).getDeliveryMonth() == null) {
							result = ((Future) tradable2).getDeliveryMonth() == null ? 0 : -1;
						}
						else if (((Future) tradable2).getDeliveryMonth() == null) {
							result = 1;
						}
						else {
							result = ((Future) tradable1).getDeliveryMonth().compareTo(((Future) tradable2).getDeliveryMonth());
						}
					}
					else {
						result = -1;
					}
				}
				else if (type1 == Tradable.Type.OPTION) {
					if (type2 == Tradable.Type.OPTION) {
						result = optionsComparator.compare((Option) tradable1, (Option) tradable2);
					}
					else if (type2 == Tradable.Type.FUTURE) {
						result = 1;
					}
					else {
						result = -1;
					}
				}
				else if (type1 == Tradable.Type.STRATEGY) {
					if (type2 == Tradable.Type.STRATEGY) {
						result = strategyComparator.compare((Strategy) tradable1, (Strategy) tradable2);
					}
					else if (type2 == Tradable.Type.FUTURE || type2 == Tradable.Type.OPTION) {
						result = 1;
					}
					else {
						result = -1;
					}
				}
				else if (type2 == Tradable.Type.FUTURE || type2 == Tradable.Type.OPTION || type2 == Tradable.Type.STRATEGY) {
					result = 1;
				}
				else if (type1 == Tradable.Type.CASH && type2 == Tradable.Type.CASH) {
					result = tradable1.getDate().compareTo(tradable2.getDate());
				}
				else if (type1 == Tradable.Type.DAILY_PROMPTS && type2 == Tradable.Type.DAILY_PROMPTS) {
					result = compareDailyPrompts((DailyPrompts) tradable1, (DailyPrompts) tradable2);
				}
				else if (tradable1.getExpiryDate() != null && tradable2.getExpiryDate() != null) {
					result = tradable1.getExpiryDate().compareTo(tradable2.getExpiryDate());
				}
				else if (tradable1.getDate() != null && tradable2.getDate() != null) {
					result = tradable1.getDate().compareTo(tradable2.getDate());
				}
				if (result == 0) {
					result = tradable1.getFullDisplayName().compareTo(tradable2.getFullDisplayName());
				}
			}
		}
		return result;
	}

	private int compareDailyPrompts(DailyPrompts prompt1, DailyPrompts prompt2) {
		// A null prompt sorts first; if both are null, this first check returns -1.
		if (prompt1 == null) {
			return -1;
		}
		if (prompt2 == null) {
			return 1;
		}
		Date d1 = prompt1.getExpiryDate();
		Date d2 = prompt2.getExpiryDate();
		// subtype 1 is a rolling prompt, whose date is relative to today
		if (prompt1.getSubtype() == 1) {
			d1 = getDateForRollingPrompt(prompt1);
		}
		if (prompt2.getSubtype() == 1) {
			d2 = getDateForRollingPrompt(prompt2);
		}
		return d1.compareTo(d2);
	}

	/**
	 * A rolling prompt maps to the current time plus an offset: TOM adds 1 day, CASH 2 days and 3m
	 * 3 months, matched ignoring case. Any other date gets the current time unchanged. For
	 * example, on the 10th TOM gives the 11th and CASH the 12th, so TOM sorts first.
	 */
	private Date getDateForRollingPrompt(DailyPrompts prompt) {
		Calendar cal = Calendar.getInstance();
		if (prompt.getDate().equalsIgnoreCase("TOM")) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		else if (prompt.getDate().equalsIgnoreCase("CASH")) {
			cal.add(Calendar.DAY_OF_MONTH, 2);
		}
		else if (prompt.getDate().equalsIgnoreCase("3m")) {
			cal.add(Calendar.MONTH, 3);
		}
		return cal.getTime();
	}
}
