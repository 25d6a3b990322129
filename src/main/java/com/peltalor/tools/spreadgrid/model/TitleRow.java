/*
 * Defines a grid row that carries only a user title: it has no commodity, tradable or selectable
 * month, is never rolling and matches nothing, so GrdModel treats it as a selectable, labelled
 * row. Saving writes its class name and title; loading rebuilds it through the (Market,
 * Preferences) constructor, then loadTitle.
 */
package com.peltalor.tools.spreadgrid.model;

import com.peltalor.api.Market;
import com.peltalor.api.Tradable;

import java.util.prefs.Preferences;

public class TitleRow implements StrategyDefinition2{
	private String title;
	public TitleRow(){}
	/**
	 * Both arguments are ignored; the title is read afterwards by loadTitle.
	 */
	public TitleRow(Market com, Preferences prefs){}

	@Override
	public Market getCommodity() {		return null;
	}

	@Override
	public StrategyCell createOrder(DeliveryMonth m, GrdModel model, int row, int col) {
		return null;
	}

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public Tradable findTradable(DeliveryMonth mmonth) {
		return null;
	}

	@Override
	public boolean isSelectable(DeliveryMonth m) {
		return false;
	}

	@Override
	public void savePreferences(Preferences prefs) {
		prefs.put("className", this.getClass().getName());
		if (title != null)  prefs.put("title", title);
	}

	@Override
	public boolean isRolling() { return false; }

	@Override
	public boolean isLegOf(Tradable strategy) { return false; }

	@Override
	public DeliveryMonth getAnchorMonth() { return null; }

	@Override
	public boolean matches(Tradable tradable) { return false; }
	
	public String getTitle (){
		return title;
	}
	public void setTitle(String val){
		title = val;
	}
	public void loadTitle(Preferences prefs) {
		// The title stays null when none was saved, as savePreferences writes no title key for a
		// null title.
		title = prefs.get("title", null);
	}

}
