/*
 * Describes a four-leg condor for one market as three month offsets chained from a front delivery
 * month, and builds grid orders for it. Each method adds the offsets one after another with
 * Calendar.add, so the back leg lies all three offsets after the front, and it looks up each month
 * with GrdModel.findFuture. findCondor returns a listed strategy only when its type id is 17 and
 * all four legs match by reference and in order. getLabel prefers that strategy's short name and
 * otherwise builds a name from the legs. The offsets come from the constructors or from the month1
 * to month3 keys that savePreferences writes.
 */
package com.peltalor.tools.spreadgrid.model;

import com.peltalor.api.Future;
import com.peltalor.api.Market;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;

import java.util.Calendar;
import java.util.prefs.Preferences;

import javax.swing.ListModel;

public class CondorStrategy implements StrategyDefinition2 {

	/**
	 * Offset from the front month to the first inner leg. Each of the three offset fields defaults
	 * to 3 when read from preferences.
	 */
	int firstMonth;
	int secondMonth;
	/**
	 * Offset from the second inner leg to the back leg, so the back leg lies firstMonth +
	 * secondMonth + thirdMonth months after the front.
	 */
	int thirdMonth;
	Market commodity;

	public CondorStrategy(Market commodity, Preferences preferences) {
		firstMonth = preferences.getInt("month1", 3);
		secondMonth = preferences.getInt("month2", 3);
		thirdMonth = preferences.getInt("month3", 3);
		this.commodity = commodity;
	}
	/**
	 * Equal spacing: with months set to 3 and front month 0, the legs fall on months 0, 3, 6 and
	 * 9.
	 */
	public CondorStrategy(Market commodity, int months) {
		this(commodity, months, months, months);
	}
	public CondorStrategy(
		Market commodity,
		int firstMonth,
		int secondMonth,
		int thirdMonth) {
		this.firstMonth = firstMonth;
		this.secondMonth = secondMonth;
		this.thirdMonth = thirdMonth;
		this.commodity = commodity;
	}

	public Market getCommodity() {
		return commodity;
	}

	public String getDescription() {
		// The offsets collapse to one number only when all three are equal: 3, 3, 3 gives "/3m
		// Cndr", while 3, 3, 6 gives "/3-3-6m Cndr".
		if (firstMonth == secondMonth && firstMonth == thirdMonth) {
			return commodity.getFullDisplayName() + "/" + firstMonth + "m Cndr";
		} else {
			return commodity.getFullDisplayName()
				+ "/"
				+ firstMonth
				+ "-"
				+ secondMonth
				+ "-"
				+ thirdMonth
				+ "m Cndr";
		}
	}
	public Tradable findTradable(DeliveryMonth month) {
		return findCondor(
			month,
			this.commodity,
			firstMonth,
			secondMonth,
			thirdMonth);
	}
	Strategy findCondor(
		DeliveryMonth month,
		Market commodity,
		int firstOffs,
		int secondOffs,
		int thirdOffs) {
		Future frontFuture = GrdModel.findFuture(commodity, month);
		Calendar calendar = (Calendar) Calendar.getInstance().clone();
		// Day 1 is set before the year and month so that the current day cannot roll a shorter
		// target month forward.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, month.year);
		calendar.set(Calendar.MONTH, month.month);
		calendar.add(Calendar.MONTH, firstOffs);
		DeliveryMonth firstMonth =
			new DeliveryMonth(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH));
		// Each add builds on the previous one, so the offsets accumulate rather than each counting
		// from the front month.
		calendar.add(Calendar.MONTH, secondOffs);
		DeliveryMonth secondMonth =
			new DeliveryMonth(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH));
		calendar.add(Calendar.MONTH, thirdOffs);
		DeliveryMonth thirdMonth =
			new DeliveryMonth(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH));

		Future middleFutureOne = GrdModel.findFuture(commodity, firstMonth);
		Future middleFutureTwo = GrdModel.findFuture(commodity, secondMonth);
		Future backFuture = GrdModel.findFuture(commodity, thirdMonth);

		// If any one of the four futures is missing, no strategy can match, so the list is not
		// scanned.
		if (frontFuture == null
			|| middleFutureOne == null
			|| middleFutureTwo == null
			|| backFuture == null) {
			return null;
		}

		ListModel strategies = commodity.getStrategiesModel();
		for (int i = 0; i < strategies.getSize(); i++) {
			Strategy strategy = (Strategy) strategies.getElementAt(i);
			// Requiring exactly four legs keeps getElementAt(3) in range below.
			if (strategy.getTypeId() != 17
				|| strategy.getLegModel().getSize() != 4) {
				continue;
			}
			if (strategy.getLegModel().getElementAt(0) == frontFuture
				&& strategy.getLegModel().getElementAt(1) == middleFutureOne
				&& strategy.getLegModel().getElementAt(2) == middleFutureTwo
				&& strategy.getLegModel().getElementAt(3) == backFuture) {
				return strategy;
			}
		}
		return null;
	}

	public boolean isSelectable(DeliveryMonth month) {
		Future frontFuture = GrdModel.findFuture(commodity, month);

		Calendar calendar = (Calendar) Calendar.getInstance().clone();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, month.year);
		calendar.set(Calendar.MONTH, month.month);
		// This reads the int field, because the local DeliveryMonth named firstMonth only comes
		// into scope on the next line. The same holds for the second and third adds.
		calendar.add(Calendar.MONTH, firstMonth);
		DeliveryMonth firstMonth =
			new DeliveryMonth(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH));
		calendar.add(Calendar.MONTH, secondMonth);
		DeliveryMonth secondMonth =
			new DeliveryMonth(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH));
		calendar.add(Calendar.MONTH, thirdMonth);
		DeliveryMonth thirdMonth =
			new DeliveryMonth(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH));

		Future middleFutureOne = GrdModel.findFuture(commodity, firstMonth);
		Future middleFutureTwo = GrdModel.findFuture(commodity, secondMonth);
		Future backFuture = GrdModel.findFuture(commodity, thirdMonth);

		// Only the existence of the four futures is checked, not expiry or a listed strategy.
		return frontFuture != null
			&& middleFutureOne != null
			&& middleFutureTwo != null
			&& backFuture != null;
	}
	public StrategyCell createOrder(
		DeliveryMonth month,
		GrdModel grdModel,
		int row,
		int col) {
		Tradable legs[] = new Tradable[4];
		legs[0] = GrdModel.findFuture(commodity, month);
		Calendar calendar = (Calendar) Calendar.getInstance().clone();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, month.year);
		calendar.set(Calendar.MONTH, month.month);
		calendar.add(Calendar.MONTH, firstMonth);
		DeliveryMonth firstMonth =
			new DeliveryMonth(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH));
		calendar.add(Calendar.MONTH, secondMonth);
		DeliveryMonth secondMonth =
			new DeliveryMonth(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH));
		calendar.add(Calendar.MONTH, thirdMonth);
		DeliveryMonth thirdMonth =
			new DeliveryMonth(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH));
		legs[1] = GrdModel.findFuture(commodity, firstMonth);
		legs[2] = GrdModel.findFuture(commodity, secondMonth);
		legs[3] = GrdModel.findFuture(commodity, thirdMonth);
		if (legs[0] == null
			|| legs[1] == null
			|| legs[2] == null
			|| legs[3] == null) {
			return null;
		}
		// Type code 17 is the same value that findCondor and matches check for. getLabel repeats
		// the leg lookups and the strategy search.
		StrategyCell cell =
			new StrategyCell(
				17,
				legs,
				getLabel(month),
				grdModel,
				row,
				col);

		return cell;
	}

	public String getLabel(DeliveryMonth month) {
		Tradable tradable = findTradable(month);
		if (tradable != null) {
			return tradable.getShortDisplayName();
		}

		Tradable legs[] = new Tradable[4];
		legs[0] = GrdModel.findFuture(commodity, month);
		Calendar calendar = (Calendar) Calendar.getInstance().clone();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, month.year);
		calendar.set(Calendar.MONTH, month.month);
		calendar.add(Calendar.MONTH, firstMonth);
		DeliveryMonth firstMonth =
			new DeliveryMonth(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH));
		calendar.add(Calendar.MONTH, secondMonth);
		DeliveryMonth secondMonth =
			new DeliveryMonth(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH));
		calendar.add(Calendar.MONTH, thirdMonth);
		DeliveryMonth thirdMonth =
			new DeliveryMonth(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH));
		legs[1] = GrdModel.findFuture(commodity, firstMonth);
		legs[2] = GrdModel.findFuture(commodity, secondMonth);
		legs[3] = GrdModel.findFuture(commodity, thirdMonth);
		if (legs[0] == null
			|| legs[1] == null
			|| legs[2] == null
			|| legs[3] == null) {
			// Fixed fallback text when a leg is missing. createOrder only reaches getLabel after
			// all four legs were found.
			return "invalid condor";
		}
		// Built from each leg's short display name when no listed condor exists for these legs.
		return "Condor "
			+ legs[0].getShortDisplayName()
			+ ","
			+ legs[1].getShortDisplayName()
			+ ","
			+ legs[2].getShortDisplayName()
			+ ","
			+ legs[3].getShortDisplayName();

	}
	public void savePreferences(Preferences preferences) {
		preferences.put("className", getClass().getName());
		preferences.put("Commodity", commodity.getName());
		preferences.put("Exchange", commodity.getExchange().getName());
		preferences.putInt("month1", firstMonth);
		preferences.putInt("month2", secondMonth);
		preferences.putInt("month3", thirdMonth);
	}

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
	 * Returns true if the tradable is a condor strategy of this commodity.
	 */
	public boolean matches(Tradable tradable) {
		return
			tradable.getCommodity2() == this.getCommodity()
			&& tradable.getTradableType() == Tradable.Type.STRATEGY
			&& tradable.getSubtype() == 17; 
	}
}
