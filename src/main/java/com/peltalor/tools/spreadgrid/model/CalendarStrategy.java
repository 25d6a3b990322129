/*
 * Describes a two-leg calendar spread for one market: a front delivery month and a back month a
 * fixed number of months later. It also builds grid orders for that spread. findCalendarSpread,
 * isSelectable and createOrder each compute the back month with Calendar.add and look up both
 * futures with GrdModel.findFuture. findTradable also requires a listed strategy of type id 8 with
 * exactly those two legs, matched by reference and in order. The month gap comes from the
 * constructor or from the months key, which savePreferences writes back.
 */
package com.peltalor.tools.spreadgrid.model;

import com.peltalor.api.Future;
import com.peltalor.api.Market;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;

import java.util.Calendar;
import java.util.prefs.Preferences;

import javax.swing.ListModel;

public class CalendarStrategy implements StrategyDefinition2 {

	/**
	 * Gap in months between the two legs. Preferences default it to 3, so front month 10 pairs
	 * with month 1 of the next year.
	 */
	int months;
	Market commodity;

	public CalendarStrategy(Market commodity, Preferences preferences) {
		months = preferences.getInt("months", 3);
		this.commodity = commodity;
	}
	public CalendarStrategy(Market commodity, int months) {
		this.months = months;
		this.commodity = commodity;
	}

	public Market getCommodity() {
		return commodity;
	}

	public String getDescription() {
		return commodity.getFullDisplayName() + "/" + months + "m Cal";
	}
	public Tradable findTradable(DeliveryMonth month) {
		return findCalendarSpread(month, this.commodity, months);
	}
	Strategy findCalendarSpread(
		DeliveryMonth month,
		Market commodity,
		int months) {
		Future frontFuture = GrdModel.findFuture(commodity, month);
		Calendar calendar = (Calendar) Calendar.getInstance().clone();
		// Day 1 is set first so that today's day cannot overflow a shorter target month when the
		// year and month are set.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, month.year);
		calendar.set(Calendar.MONTH, month.month);
		calendar.add(Calendar.MONTH, months);
		DeliveryMonth otherMonth =
			new DeliveryMonth(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH));
		Future backFuture = GrdModel.findFuture(commodity, otherMonth);

		if (frontFuture == null || backFuture == null) {
			return null;
		}

		ListModel strategies = commodity.getStrategiesModel();
		for (int i = 0; i < strategies.getSize(); i++) {
			Strategy strategy = (Strategy) strategies.getElementAt(i);
			// Skipping other types and leg counts keeps getElementAt(1) in range for the
			// comparison below.
			if (strategy.getTypeId() != 8
				|| strategy.getLegModel().getSize() != 2) {
				continue;
			}
			if (strategy.getLegModel().getElementAt(0) == frontFuture
				&& strategy.getLegModel().getElementAt(1) == backFuture) {
				return strategy;
			}
		}
		return null;
	}

	public boolean isSelectable(DeliveryMonth month) {
		Future frontFuture = GrdModel.findFuture(commodity, month);

		if (frontFuture == null) {
			return false;
		}

		Calendar calendar = (Calendar) Calendar.getInstance().clone();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, month.year);
		calendar.set(Calendar.MONTH, month.month);
		calendar.add(Calendar.MONTH, months);
		DeliveryMonth otherMonth =
			new DeliveryMonth(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH));
		Future backFuture = GrdModel.findFuture(commodity, otherMonth);
		return frontFuture != null && backFuture != null;
	}
	public StrategyCell createOrder(
		DeliveryMonth month,
		GrdModel grdModel,
		int row,
		int col) {
		Tradable legs[] = new Tradable[2];
		legs[0] = GrdModel.findFuture(commodity, month);
		Calendar calendar = (Calendar) Calendar.getInstance().clone();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, month.year);
		calendar.set(Calendar.MONTH, month.month);
		calendar.add(Calendar.MONTH, months);
		DeliveryMonth otherMonth =
			new DeliveryMonth(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH));
		legs[1] = GrdModel.findFuture(commodity, otherMonth);

		if (legs[0] == null || legs[1] == null) {
			return null;
		}

		// The label joins the two tradables' string forms and never uses a listed strategy's name,
		// unlike the butterfly and condor labels. Type code 8 is the same value that
		// findCalendarSpread and matches check for.
		StrategyCell cell =
			new StrategyCell(
				8,
				legs,
				"Spread " + legs[0] + ", " + legs[1],
				grdModel,
				row,
				col);

		return cell;
	}
	public void savePreferences(Preferences preferences) {
		preferences.put("className", getClass().getName());
		preferences.put("Commodity", commodity.getName());
		preferences.put("Exchange", commodity.getExchange().getName());
		preferences.putInt("months", months);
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
	 * Returns true if the tradable is a calendar spread strategy of this commodity.
	 */
	public boolean matches(Tradable tradable) {
		return
			tradable.getCommodity2() == this.getCommodity()
			&& tradable.getTradableType() == Tradable.Type.STRATEGY
			&& tradable.getSubtype() == 8; 
	}
}
