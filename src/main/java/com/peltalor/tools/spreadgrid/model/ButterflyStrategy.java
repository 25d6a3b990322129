/*
 * Describes a three-leg butterfly for one market as two month offsets counted from a front
 * delivery month, and builds grid orders for it. Every method finds the middle month by adding the
 * first offset to the front month, finds the back month by adding the second offset to the middle,
 * and looks each one up with GrdModel.findFuture. findTradable returns a listed strategy only when
 * its type id is 3 and all three legs match by reference and in order. getLabel uses that
 * strategy's name if there is one. The offsets come from the constructor or from the month1 and
 * month2 keys that savePreferences writes.
 */
package com.peltalor.tools.spreadgrid.model;

import com.peltalor.api.Future;
import com.peltalor.api.Market;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;

import java.util.Calendar;
import java.util.prefs.Preferences;

import javax.swing.ListModel;

public class ButterflyStrategy implements StrategyDefinition2 {

	/**
	 * Offset in months from the front month to the middle leg, not a calendar month. Preferences
	 * default it to 3.
	 */
	int firstMonth;
	/**
	 * Offset in months from the middle leg to the back leg, so the back leg lies firstMonth +
	 * secondMonth months after the front.
	 */
	int secondMonth;
	Market commodity;

	public ButterflyStrategy(Market commodity, Preferences preferences) {
		firstMonth = preferences.getInt("month1", 3);
		secondMonth = preferences.getInt("month2", 3);
		this.commodity = commodity;
	}
	public ButterflyStrategy(
		Market commodity,
		int firstMonth,
		int secondMonth) {
		this.firstMonth = firstMonth;
		this.secondMonth = secondMonth;
		this.commodity = commodity;
	}

	public Market getCommodity() {
		return commodity;
	}

	/**
	 * A single offset is shown when both are equal: offsets 3 and 3 give "/3m Fly", while offsets
	 * 3 and 6 give "/3-6m Fly".
	 */
	public String getDescription() {
		if (firstMonth == secondMonth) {
			return commodity.getFullDisplayName()
				+ "/"
				+ firstMonth
				+ "m Fly";
		} else {
			return commodity.getFullDisplayName()
				+ "/"
				+ firstMonth
				+ "-"
				+ secondMonth
				+ "m Fly";
		}

	}
	public Tradable findTradable(DeliveryMonth month) {
		return findButterfly(month, this.commodity, firstMonth, secondMonth);
	}
	Strategy findButterfly(
		DeliveryMonth month,
		Market commodity,
		int firstOffs,
		int secondOffs) {
		if (null == commodity) {
			return null;
		}
		Future frontFuture = GrdModel.findFuture(commodity, month);
		Calendar calendar = (Calendar) Calendar.getInstance().clone();
		// Day 1 is set before the year and month so that a current day such as 31 cannot roll a
		// shorter month forward under the lenient Calendar.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, month.year);
		calendar.set(Calendar.MONTH, month.month);
		// Calendar.add carries into the year: front month 11 with offsets 3 and 3 gives middle
		// month 2 and back month 5 of the next year.
		calendar.add(Calendar.MONTH, firstOffs);
		DeliveryMonth firstMonth =
			new DeliveryMonth(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH));
		calendar.add(Calendar.MONTH, secondOffs);
		DeliveryMonth secondMonth =
			new DeliveryMonth(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH));
		Future middleFuture = GrdModel.findFuture(commodity, firstMonth);
		Future backFuture = GrdModel.findFuture(commodity, secondMonth);
		if (frontFuture == null
			|| middleFuture == null
			|| backFuture == null) {
			return null;
		}

		ListModel strategies = commodity.getStrategiesModel();
		for (int i = 0; i < strategies.getSize(); i++) {
			Strategy strategy = (Strategy) strategies.getElementAt(i);
			// Only type-3 strategies with exactly three legs are compared, which keeps the
			// getElementAt(2) call below in range.
			if (strategy.getTypeId() != 3
				|| strategy.getLegModel().getSize() != 3) {
				continue;
			}
			if (strategy.getLegModel().getElementAt(0) == frontFuture
				&& strategy.getLegModel().getElementAt(1) == middleFuture
				&& strategy.getLegModel().getElementAt(2) == backFuture) {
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
		// This still reads the int field, because the local DeliveryMonth of the same name only
		// comes into scope on the next line. The same holds for secondMonth on the second add.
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

		Future middleFuture = GrdModel.findFuture(commodity, firstMonth);
		Future backFuture = GrdModel.findFuture(commodity, secondMonth);

		// True when all three futures exist. Unlike the bundle, expiry and the presence of a
		// listed strategy are not checked.
		return frontFuture != null
			&& middleFuture != null
			&& backFuture != null;
	}
	public StrategyCell createOrder(
		DeliveryMonth month,
		GrdModel grdModel,
		int row,
		int col) {
		Tradable legs[] = new Tradable[3];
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
		legs[1] = GrdModel.findFuture(commodity, firstMonth);
		legs[2] = GrdModel.findFuture(commodity, secondMonth);
		if (legs[0] == null || legs[1] == null || legs[2] == null) {
			return null;
		}
		// The label comes from getLabel, which searches the strategy list and repeats the leg
		// lookups done here.
		StrategyCell cell =
			new StrategyCell(
				3,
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

		Tradable legs[] = new Tradable[3];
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
		legs[1] = GrdModel.findFuture(commodity, firstMonth);
		legs[2] = GrdModel.findFuture(commodity, secondMonth);
		// Any missing leg gives fixed text instead of a name. createOrder only calls this after
		// all three legs were found.
		if (legs[0] == null || legs[1] == null || legs[2] == null) {
			return "invalid butterfly";
		}
		return "Butterfly "
			+ legs[0].getShortDisplayName()
			+ ","
			+ legs[1].getShortDisplayName()
			+ ","
			+ legs[2].getShortDisplayName();

	}
	public void savePreferences(Preferences preferences) {
		preferences.put("className", getClass().getName());
		preferences.put("Commodity", commodity.getName());
		preferences.put("Exchange", commodity.getExchange().getName());
		preferences.putInt("month1", firstMonth);
		preferences.putInt("month2", secondMonth);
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
	 * Returns true if the tradable is a butterfly strategy of this commodity.
	 */
	public boolean matches(Tradable tradable) {
		return
			tradable.getCommodity2() == this.getCommodity()
			&& tradable.getTradableType() == Tradable.Type.STRATEGY
			&& tradable.getSubtype() == 3; 
	}
}
