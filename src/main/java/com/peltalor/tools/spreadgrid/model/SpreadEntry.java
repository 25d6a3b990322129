/*
 * Describes two-leg calendar spreads that pair one fixed future with the future of each grid
 * month, stored as type 8 strategies. The future and anchor month come either from the constructor
 * or from a preference node written by savePreferences. createOrder builds a month's StrategyCell,
 * and findTradable returns the existing spread, or the future itself on its own month.
 * isSelectable admits only months after the future's own delivery month.
 */
package com.peltalor.tools.spreadgrid.model;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Future;
import com.peltalor.api.Market;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.prefs.Preferences;

import javax.swing.ListModel;

public class SpreadEntry implements StrategyDefinition2 {

	private Future future;
	private DeliveryMonth month;
	
	public SpreadEntry(Market market, Preferences pnode) {
		// savePreferences stores the future's exchange code under "Future", and it is resolved
		// back here through the session's data source; a missing year or month defaults to 0.
		String futureName = pnode.get("Future", "");
		future = (Future)SessionContext.getSessionContext().getSession().getDataSource().getTradable(futureName);
		
		int year = pnode.getInt("year", 0);
		int month = pnode.getInt("month", 0);
		this.month = new DeliveryMonth(year, month);
	}

	public SpreadEntry(DeliveryMonth month, Future future) {
		this.future = future;
		this.month = month;	
	}
	
	@Override
	public boolean isRolling() {
		return true;
	}

	@Override
	public boolean isLegOf(Tradable t) {
		return t == future;
	}
	
	@Override
	public Market getCommodity() {
		return future.getCommodity2();
	}

	@Override
	public DeliveryMonth getAnchorMonth() {
		return month;
	}
	
	@Override
	public StrategyCell createOrder(DeliveryMonth month, GrdModel owner, int row, int col) {
		// A purged fixed future gives no cell, and neither does a month that has no future.
		if (future.getExpiryStatus() == ExpiryStatus.PURGED)
			return null;
		
		Future anchor = GrdModel.findFuture(future.getCommodity2(), month);
		if (anchor == null)
			return null;
		
		// 8 is the spread strategy type
		return new StrategyCell(8, 
				new Tradable[] { future, anchor },
				"Spread " + future.getShortDisplayName() + ", " +
				anchor.getShortDisplayName(),
				owner, row, col);
	}

	@Override
	public String getDescription() {
		return future.getFullDisplayName();
	}

	@Override
	public boolean matches(Tradable t) {
		return 
			t.getCommodity2() == getCommodity() &&
			t.getTradableType() == Tradable.Type.STRATEGY &&
			t.getSubtype() == 8;
	}
	
	@Override
	public Tradable findTradable(DeliveryMonth month) {
		Future anchor = GrdModel.findFuture(future.getCommodity2(), month);
		// When the month's future is the fixed future itself, the cell stands for that outright
		// future rather than a spread.
		if (anchor == null || future.getExpiryStatus() == ExpiryStatus.PURGED)
			return null;
		else if (anchor == future)
			return future;
		else
			return findSpread(future, anchor);
	}

	@Override
	public boolean isSelectable(DeliveryMonth month) {
		if (future.getExpiryStatus() == ExpiryStatus.PURGED)
			return false;
		
		if (GrdModel.findFuture(future.getCommodity2(), month) == null)
			return false;

		Calendar cal = Calendar.getInstance();
		DateFormat fmt = new SimpleDateFormat("ddMMMyy");
		// The symbol gets day 02 in front and is parsed as ddMMMyy, so it must read as a month
		// abbreviation and a two-digit year in the default locale; otherwise the month is not
		// selectable.
		String dateString = "02" + future.getSymbol2();
		try {
			cal.setTime(fmt.parse(dateString));
		} catch (ParseException pe) {
			return false;
		}
		
		// Only months strictly after the future's own month pass: a future parsed to March of year
		// Y allows June of Y, but not March of Y or any earlier year.
		int futureYear = cal.get(Calendar.YEAR);
		if (futureYear > month.year) return false;
		if (futureYear == month.year && cal.get(Calendar.MONTH) >= month.month)
			return false;

		return true;
	}

	@Override
	public void savePreferences(Preferences pnode) {
		Market commodity = future.getCommodity2();
		pnode.put("className", getClass().getName());
		pnode.put("Commodity", commodity.getName());
		pnode.put("Exchange", commodity.getExchange().getName());
		pnode.put("Future", future.getExchangeCode());
		pnode.putInt("month", month.month);
		pnode.putInt("year",  month.year);
	}
	
	Strategy findSpread(Future first, Future last) {
		ListModel lm = first.getCommodity2().getStrategiesModel();
		
		// A match needs exactly two legs, in the order first then last, compared by identity; the
		// first match in the market's strategies wins.
		for (int k = 0; k < lm.getSize(); ++k) {
			Strategy candidate = (Strategy)lm.getElementAt(k);
			if (candidate.getTypeId() == 8) {
				if (candidate.getLegModel().getSize() != 2)
					continue;
				if (candidate.getLegModel().getElementAt(0) != first)
					continue;
				if (candidate.getLegModel().getElementAt(1) != last)
					continue;
				
				return candidate;
			}
		}
		
		return null;
	}
}
