/*
 * Pairs a Tradable.Type code with a Commodity and answers per-type questions by handing the code
 * to that commodity. Display names come from the api_resources bundle, which is loaded once for
 * the class. getTradableTypes builds lists of these objects, and toString returns the plural name
 * so a list shows readable labels.
 */
package com.peltalor.api;

import java.util.ResourceBundle;

import javax.swing.ListModel;

import com.peltalor.api.Tradable.Type;

public class TradableType {

	/**
	 * Loaded when the class initialises; getString throws MissingResourceException for an absent
	 * key rather than returning null.
	 */
	private static final ResourceBundle resourceBundle =
		ResourceBundle.getBundle("com.peltalor.api.api_resources");

	private Type code;
	private Commodity commodity;

	public TradableType(Type code, Commodity commodity) {
		this.code = code;
		this.commodity = commodity;
	}

	/**
	 * Only seven codes map to the commodity's list; SPOT_FX, CFD and any other code return null,
	 * and a null code throws NullPointerException at the switch.
	 */
	public ListModel getTradables() {
		switch (code) {
			case CASH: return commodity.getTradables(Type.CASH);
			case DAILY_PROMPTS: return commodity.getTradables(Type.DAILY_PROMPTS);
			case FUTURE: return commodity.getTradables(Type.FUTURE);
			case OPTION: return commodity.getTradables(Type.OPTION);
			case SETTLEMENT: return commodity.getTradables(Type.SETTLEMENT);
			case STOCK: return commodity.getTradables(Type.STOCK);
			case STRATEGY: return commodity.getTradables(Type.STRATEGY);
			default: return null;
		}
	}

	/**
	 * SPOT_FX and CFD have keys here, unlike getTradables; unmatched codes return null.
	 */
	public String getPluralName() {
		switch (code) {
			case CASH: return resourceBundle.getString("CashType");
			case DAILY_PROMPTS: return resourceBundle.getString("DailyPromptsType");
			case FUTURE: return resourceBundle.getString("FuturesType");
			case OPTION: return resourceBundle.getString("OptionsType");
			case SETTLEMENT: return resourceBundle.getString("SettlementType");
			case STOCK: return resourceBundle.getString("StockType");
			case STRATEGY: return resourceBundle.getString("StrategiesType");
			case SPOT_FX:		return resourceBundle.getString("FxSpotType");			
			case CFD:		return resourceBundle.getString("CFDType");			
			default: return null;
		}
	}

	/**
	 * CASH, DAILY_PROMPTS and STOCK reuse the plural keys, and CFD has no case, so it returns
	 * null.
	 */
	public String getSingularName() {
		switch (code) {
			case CASH: return resourceBundle.getString("CashType");
			case DAILY_PROMPTS: return resourceBundle.getString("DailyPromptsType");
			case FUTURE: return resourceBundle.getString("FutureType");
			case OPTION: return resourceBundle.getString("OptionType");
			case SETTLEMENT: return resourceBundle.getString("Settlement");
			case STOCK: return resourceBundle.getString("StockType");
			case STRATEGY: return resourceBundle.getString("StrategyType");
			case SPOT_FX:		return resourceBundle.getString("FxSpotType");
			default: return null;
		}
	}

	public Commodity getCommodity() {
		return commodity;
	}

	public String getName() { return getPluralName(); }

	public int getLoadState() {
		return commodity.getLoadState(code);
	}

	public static ListModel getTradableTypes(Commodity commodity) {
		return new TradableTypesList(commodity);
	}

	public double getTickSize() {
		return commodity.getTickSize(code);
	}

	/**
	 * SPOT_FX shares the futures value; SETTLEMENT, STOCK, DAILY_PROMPTS, CFD and other codes
	 * return 0.
	 */
	public int getTicksPerPoint() {
		if (code == Type.FUTURE || code == Type.SPOT_FX)
			return commodity.getTicksPerPointFutures();
		else if (code == Type.OPTION)
			return commodity.getTicksPerPointOptions();
		else if (code == Type.STRATEGY)
			return commodity.getTicksPerPointStrategies();
		else if (code == Type.CASH)
			return commodity.getTicksPerPointCashTradables();
		else return 0;
	}

	/**
	 * Asks the commodity directly with the code, so it can cover codes that getTradables maps to
	 * null. The first tradable's price format renders 0.0, and a null or empty list gives null.
	 */
	public Price getZeroPrice() {
		ListModel lm = commodity.getTradables(code);
		if (lm != null && lm.getSize() > 0) {
			Tradable t = (Tradable) lm.getElementAt(0);
			return t.getPriceFormat().getPriceFor(0.0);
		}
		return null;
	}

	public String toString() { return getName(); }
}
