/*
 * Describes a bundle of quarterly futures for one market and builds grid orders for it. loadLegs
 * walks back three months at a time from the chosen delivery month and looks up one future per
 * quarter through GrdModel.findFuture. isSelectable and createOrder both start from that leg array
 * and refuse expired legs. findTradable does not use the legs: it looks for a listed strategy with
 * type id 5 whose last leg is the future of the chosen month. The only instance state is the
 * market given to the constructor.
 */
package com.peltalor.tools.spreadgrid.model;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Future;
import com.peltalor.api.Market;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;

import java.util.Calendar;
import java.util.prefs.Preferences;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class BundleStrategy implements StrategyDefinition2 {

	public static final String COPYRIGHT =
		"Copyright (c) Example Trading Co 2000-2006";
	private static final Logger logger = Logger.getLogger(BundleStrategy.class);

	Market commodity;

	public BundleStrategy(Market market) {
		this.commodity = market;
	}

	public Market getCommodity() {
		return commodity;
	}

	public String getDescription() {
		return commodity.getFullDisplayName() + " bundle";
	}
	/**
	 * Only the last leg is compared, by reference, so any type-5 strategy ending on this month's
	 * future is returned. The first match in list order wins, and null means none was found.
	 */
	public Tradable findTradable(DeliveryMonth month) {
		Future future = GrdModel.findFuture(commodity, month);

		ListModel strategies = commodity.getStrategiesModel();
		for (int i = 0; i < strategies.getSize(); i++) {
			Strategy strategy = (Strategy) strategies.getElementAt(i);
			if (strategy.getTypeId() != 5) {
				continue;
			}
			ListModel legModel = strategy.getLegModel();
			Future lastLeg =
				(Future) legModel.getElementAt(legModel.getSize() - 1);
			if (lastLeg == future) {
				return strategy;
			}
		}
		return null;
	}
	public boolean isSelectable(DeliveryMonth month) {
		Tradable legs[] = loadLegs(month);
		if (legs == null) {
			return false;
		}

		for (Tradable tradable : legs) {
			if (tradable == null || tradable.getExpiryStatus() == ExpiryStatus.EXPIRED) {
				return false;
			}
		}

		Calendar calendar = Calendar.getInstance();

		// Takes the month index, subtracts 1 and then subtracts its position in the quarter.
		// Indices 3, 4 and 5 all give 2, and indices 0 to 2 give -1, which the next step turns
		// into 11.
		int currentQuarterEndMonth =
			calendar.get(Calendar.MONTH) - 1 - calendar.get(Calendar.MONTH) % 3;
		if (currentQuarterEndMonth < 0) // negative means last year
			currentQuarterEndMonth += 12;
		// Months from now to the delivery month. With current month index 4 in year Y and delivery
		// month 2 of year Y+2, the delta is 24 + 2 - 4 = 22, which passes the check below.
		int monthDelta =
			-calendar.get(Calendar.MONTH)
				- calendar.get(Calendar.YEAR) * 12
				+ month.month
				+ month.year * 12;
		if (monthDelta < 20) // the month must be at least 20 months ahead

			return false;

		return currentQuarterEndMonth == month.month;
	}

	/**
	 * Loads the legs of the bundle ending at the given month, one per quarter.
	 * @return null if the month is a quarter end or a leg cannot be found
	 */
	private Tradable[] loadLegs(DeliveryMonth month) {

		if (month.isQuarterEnd())
			return null;

		// we build the leg array by three months

		Calendar calendarNow = (Calendar) Calendar.getInstance().clone();

		// End month of the current quarter: index 4 gives 4 + 2 - 1 = 5. The walk below stops at
		// the first month in the current year whose index is below this value.
		int yearNow = calendarNow.get(Calendar.YEAR);
		// the end month of the current quarter
		int lastMonthToAllowMonthly =
			calendarNow.get(Calendar.MONTH) + 2 - calendarNow.get(Calendar.MONTH) % 3;

		// now to construct the bundle issue a backward loop quarter month by quarter month

		int testMonth = month.month;
		int testYear = month.year;

		// Four slots per year up to the delivery year, filled from the last slot backwards. With
		// current month 4 and delivery month 1 of year Y+2, slots 7 down to 1 get month 1 of Y+2,
		// months 10, 7, 4 and 1 of Y+1, then months 10 and 7 of Y. Month 4 of Y fails the loop
		// test, so slot 0 stays null, which isSelectable treats as not selectable.
		Tradable legs[] = new Tradable[(testYear - yearNow) * 4];
		int i = legs.length - 1;

		while (testYear > yearNow
			|| (testYear == yearNow && testMonth >= lastMonthToAllowMonthly)) {

			DeliveryMonth stripMonth =
				new DeliveryMonth(testYear, testMonth);

			// Reached only when the walk needs more slots than the array holds. The message lists
			// the market and each slot, and the flag below decides between returning null and
			// returning the legs gathered so far.
			if (i < 0) {
				// more legs than expected: log what has been gathered so far
				String s = "   ";
				String bar = "******************************";
				String newLine = System.getProperty("line.separator");
				StringBuffer message = new StringBuffer(newLine);
				message.append(bar).append(newLine).append("Unable to create the strategy ");
				message.append(newLine);
				message.append(bar).append(newLine);
				message.append("Attempting to log as much information as possible:");
				message.append(newLine);
				message.append("Currently trying to load [").append(legs.length).append("] legs").append(newLine);
				message.append(s).append("Commodity = ").append(commodity.toString()).append(newLine);
				message.append(s).append("Commodity name = ").append(commodity.getName()).append(newLine);

				int cnt = 0;
				for (Tradable t : legs) {
					boolean blnTrdLegFnd = t != null;
					message.append(s).append("Tradable[").append(cnt).append("]")
						.append(blnTrdLegFnd ? " is present" : "--not found--").append(newLine);
					if (blnTrdLegFnd) {
						message.append(s).append("Tradable[").append(cnt).append("]").append(" is ")
							.append(t.getName()).append(newLine);
						message.append(s).append(s).append("Tradable[").append(cnt).append("]").append(" contract ")
							.append(t.getFullDisplayName()).append(newLine);
					}
					cnt++;
				}

				boolean blnOpReProcess = true;
				if (cnt == legs.length) {
					message.append("It appears that the strategy may have been created - returning the strategy rather than nothing")
						.append(newLine);
					blnOpReProcess = false;
				}
				else {
					message.append("It the strategy has NOT been created properly - therefore returning nothing")
						.append(newLine);
				}

				message.append(bar);

				logger.error(message.toString());

				if (blnOpReProcess) {
					return null;
				}
				return legs;
			}
			// A quarter without a listed future ends the load with null, so any other return comes
			// from the branch above or from the loop ending.
			legs[i] = GrdModel.findFuture(commodity, stripMonth);

			if (legs[i] == null)
				return null;

			// Steps back one quarter. A negative index wraps into the previous year: 1 - 3 = -2
			// becomes month 10 of the year before.
			testMonth = testMonth - 3;
			if (testMonth < 0) {
				testMonth += 12;
				testYear--; // step back a year
			}
			i--;
		}

		return legs;
	}

	public StrategyCell createOrder(
		DeliveryMonth month,
		GrdModel grdModel,
		int row,
		int col) {
		// Uses the same leg load as isSelectable and rejects the order if any leg has expired. The
		// 20-month and quarter checks are not repeated here.
		Tradable legs[] = loadLegs(month);
		if (legs == null)
			return null;

		for (Tradable t : legs) {
			if (t.getExpiryStatus() == ExpiryStatus.EXPIRED) {
				return null;
			}
		}
		StrategyCell cell =
			new StrategyCell(
				5,
				legs,
				getYearsLabel(month),
				grdModel,
				row,
				col);

		return cell;
	}
	public String getYearsLabel(DeliveryMonth month) {
		int yearNow = Calendar.getInstance().get(Calendar.YEAR);
		int years = month.year - yearNow;
		return "" + years + " years bundle";
	}
	public void savePreferences(Preferences preferences) {
		preferences.put("className", getClass().getName());
		preferences.put("Commodity", commodity.getName());
		preferences.put("Exchange", commodity.getExchange().getName());
	}

	/**
	 * The bundle is not a rolling spread.
	 */
	public boolean isRolling() {
		return false;
	}

	public boolean isLegOf(Tradable tradable) {
		return false;
	}

	/**
	 * No anchor month is defined: returns null.
	 */
	public DeliveryMonth getAnchorMonth() {
		return null;
	}

	/**
	 * Returns true if the tradable is a bundle strategy of this commodity.
	 */
	public boolean matches(Tradable tradable) {
		return
			tradable.getCommodity2() == this.getCommodity()
			&& tradable.getTradableType() == Tradable.Type.STRATEGY
			&& tradable.getSubtype() == 5; 
	}
}
