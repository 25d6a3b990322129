/*
 * Describes a four-leg pack of futures on one market: a pack starts at a grid month and adds the
 * futures three, six and nine months later. isSelectable decides which months may start a new
 * pack, and findTradable finds an existing type 26 strategy whose first leg is the starting
 * future. createOrder builds the StrategyCell with a colour-coded name. All legs come from
 * GrdModel.findFuture, and a missing leg makes the pack unavailable.
 */
package com.peltalor.tools.spreadgrid.model;

import com.peltalor.api.Future;
import com.peltalor.api.Market;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;

import java.util.Calendar;
import java.util.prefs.Preferences;

import javax.swing.ListModel;

public class PackEntry implements StrategyDefinition2 {

	Market commodity;
	
	/**
	 * Only the market is kept; the preference node is not read.
	 */
	public PackEntry(Market commodity, Preferences pnode) {
		this(commodity);
	}
	
	public PackEntry(Market commodity) {
		this.commodity = commodity;
	}

	@Override
	public boolean isRolling() {
		return false;
	}

	@Override
	public boolean isLegOf(Tradable t) {
		return false;
	}
	
	@Override
	public Market getCommodity() {
		return commodity;
	}

	@Override
	public String getDescription() {
		return commodity.getFullDisplayName() + " pack";
	}

	@Override
	public DeliveryMonth getAnchorMonth() {
		return null;
	}

	@Override
	public boolean matches(Tradable t) {
		// The market is compared by identity; subtype 26 is the same pack code that createOrder
		// passes to StrategyCell.
		return 
			t.getCommodity2() == getCommodity() &&
			t.getTradableType() == Tradable.Type.STRATEGY &&
			t.getSubtype() == 26;
	}

	@Override
	public StrategyCell createOrder(DeliveryMonth month, GrdModel owner, int row, int col) {
		Tradable[] legs = new Tradable[4];
		legs[0] = GrdModel.findFuture(commodity, month);
		
		// The day is set to 1 before the year and month, so a current day such as the 31st cannot
		// roll the date into the next month when the target month is shorter.
		Calendar calendar = (Calendar) Calendar.getInstance().clone();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, month.year);
		calendar.set(Calendar.MONTH, month.month);
		// Each three-month step carries across year ends: starting in November of year Y, the
		// later legs fall in February, May and August of Y+1.
		calendar.add(Calendar.MONTH, 3);
		DeliveryMonth month2 = new DeliveryMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), false);
		
		calendar.add(Calendar.MONTH, 3);
		DeliveryMonth month3 = new DeliveryMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), false);
		
		calendar.add(Calendar.MONTH, 3);
		DeliveryMonth month4 = new DeliveryMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), false);

		legs[1] = GrdModel.findFuture(commodity, month2);
		legs[2] = GrdModel.findFuture(commodity, month3);
		legs[3] = GrdModel.findFuture(commodity, month4);
		
		if (legs[0] == null || legs[1] == null || legs[2] == null || legs[3] == null) 
			return null;
		
		// 26 is the pack strategy type
		return new StrategyCell(26, legs, getPackName(month), owner, row, col);
	}

	public String getPackName(DeliveryMonth month) {
		return colorFor(month) + " Pack";
	}

	private String colorFor(DeliveryMonth month) {
		Calendar now = (Calendar) Calendar.getInstance().clone();
		int mnow = now.get(Calendar.MONTH);
		// Counting months as 12 * year + month turns the difference into a plain month gap across
		// years; months are zero-based as in Calendar.
		int monthNow = 12 * now.get(Calendar.YEAR) + mnow;
		int monthOfMonth = 12 * month.year + month.month;
		int offset = monthOfMonth - monthNow;

		// Shift the offset by the months left in the current quarter
		if (mnow <= 2)
			offset += mnow - 2;
		else if (mnow <= 5)
			offset += mnow - 5;
		else if (mnow <= 8)
			offset += mnow - 8;
		else if (mnow <= 11)
			offset += mnow - 11;

		// The shifted offset counts from the last month of the current quarter, and each colour
		// spans twelve months. Example: now in February (mnow 1), March of the same year gives 1 +
		// (1 - 2) = 0, White; March a year later gives 12, Red.
		if (offset < 12) return "White";
		if (offset < 24) return "Red";
		if (offset < 36) return "Green";
		if (offset < 48) return "Blue";
		return "Yellow";
	}

	@Override
	public Tradable findTradable(DeliveryMonth month) {
		Future anchor = GrdModel.findFuture(commodity, month);
		
		ListModel lm = commodity.getStrategiesModel();
		
		// Candidates are matched by identity of their first leg with the month's future; legless
		// strategies are skipped and the first match wins.
		for (int k = 0; k < lm.getSize(); ++k) {
			Strategy candidate = (Strategy)lm.getElementAt(k);
			if (candidate.getTypeId() == 26) {
				if (candidate.getLegModel().getSize() <= 0)
					continue;
				if (candidate.getLegModel().getElementAt(0) != anchor)
					continue;
				return candidate;
			}
		}
		
		return null;
	}

	@Override
	public boolean isSelectable(DeliveryMonth month) {
		// Already has a pack built starting here
		if (findTradable(month) != null) return false;
		
		if (month.isQuarterEnd()) return false;
		
		// Pack must start in the last month of the current quarter
		Calendar cal = (Calendar) Calendar.getInstance().clone();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// The value is a zero-based month index, and adding 2 - m % 3 lifts it to the quarter's
		// last month: May (4) becomes 4 + 2 - 1 = 5, June.
		int firstPackYear = cal.get(Calendar.MONTH);
		firstPackYear = firstPackYear + 2 - firstPackYear % 3;
		if (month.month != firstPackYear) return false;
		
		// The legs are spaced as in createOrder, so a selectable month is one that createOrder can
		// fill.
		Future f0 = GrdModel.findFuture(commodity, month);
		cal.set(Calendar.YEAR, month.year);
		cal.set(Calendar.MONTH, month.month);
		cal.add(Calendar.MONTH, 3);
		DeliveryMonth m1 = new DeliveryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), false);
		cal.add(Calendar.MONTH, 3);
		DeliveryMonth m2 = new DeliveryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), false);
		cal.add(Calendar.MONTH, 3);
		DeliveryMonth m3 = new DeliveryMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), false);
		Future f1 = GrdModel.findFuture(commodity, m1);
		Future f2 = GrdModel.findFuture(commodity, m2);
		Future f3 = GrdModel.findFuture(commodity, m3);
		
		if (f0 == null || f1 == null || f2 == null || f3 == null) return false;
		
		return true;
	}

	@Override
	public void savePreferences(Preferences pnode) {
		pnode.put("className", getClass().getName());
		pnode.put("Commodity", commodity.getName());
		pnode.put("Exchange", commodity.getExchange().getName());
	}

}
