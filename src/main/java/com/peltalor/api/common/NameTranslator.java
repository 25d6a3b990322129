/*
 * Stores a full name and a short name for each code, along with display flags, and saves and loads
 * them through java.util.prefs. saveState writes one child node per code under NameTranslations
 * and the flags under DisplayStyle, and loadState reads the same layout back through the setters.
 * The last group of methods are aliases that only delegate to the setters and getters above them.
 */
package com.peltalor.api.common;

import com.peltalor.api.CommodityDisplayMode;
import com.peltalor.util.PreferencesStateful;

import java.util.HashMap;
import java.util.Iterator;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * Provides functionality for storing assorted names by code
 */
public class NameTranslator implements PreferencesStateful 
{
	private static Logger logger = Logger.getLogger(NameTranslator.class);
	/**
	 * These defaults match the fallbacks loadState uses when a key is missing.
	 */
	private boolean showExchangeNames = true;
	private boolean shortFutureNames = false;
	/**
	 * One record per code, keyed by the same string the record holds in its code field.
	 */
	private HashMap<String, TranslationRecord> records = new HashMap<String, TranslationRecord>();
	private static final String TRANSLATION_NODE = "NameTranslations";
	private static final String DISPLAYSTYLE_NODE = "DisplayStyle";
	private static final String EXCHANGE_NAMES_SHOWN_NODE = "ShowExchangeNames";
	private static final String SHORT_FUTURE_NAMES_NODE = "ShortFutureNames";
	private static final String COMMODITY_DISPLAY_STYLE_NODE = "CommodityDisplayStyle";
	private CommodityDisplayMode commodityDisplayStyle = CommodityDisplayMode.NAME;

	public void saveState(Preferences node) 
	{
		try 
		{
			TranslationRecord record;
			Preferences preferences = node.node(TRANSLATION_NODE);
			Preferences rec;
			
			for (Iterator<TranslationRecord> it = records.values().iterator(); it.hasNext();)
			{
				record = it.next();
				//I have to convert the code since it is not permessable to use slashes in the key name
				rec = preferences.node(record.code.replaceAll("/", "@"));
				if (record.fullName != null)
					rec.put("FullName", record.fullName);
                                if (record.shortName != null)
					rec.put("ShortName", record.shortName);
                                
                                // A record with neither name deletes its node, so clearing both
                                // names also removes the code from storage.
                                if (record.fullName == null && record.shortName == null)
                                    rec.removeNode();
			}
			
			// display style
			Preferences displayStyle = node.node(DISPLAYSTYLE_NODE);
			// Boolean.toString gives "true" or "false", which loadState compares against "true".
			displayStyle.put(EXCHANGE_NAMES_SHOWN_NODE, (new Boolean(showExchangeNames)).toString());
			displayStyle.put(SHORT_FUTURE_NAMES_NODE, (new Boolean(shortFutureNames)).toString());
			CommodityDisplayMode comMode = getCommodityDisplayStyle();
			String comModeStr = null;
			if (comMode != null) {
				comModeStr = comMode.name();
			}
			displayStyle.put(COMMODITY_DISPLAY_STYLE_NODE, comModeStr);
		} 
		catch (BackingStoreException x) 
		{
			logger.error("Error while saving preferences", x);
		}
	}
	
	public void loadState(Preferences node) 
	{
		try 
		{
			Preferences preferences = node.node(TRANSLATION_NODE);
			Preferences rec;
			String code;
			
			// Each child node holds one code's names; a missing key reads as null and is stored as
			// null.
			for (String nodeName : preferences.childrenNames())
			{
				rec = preferences.node(nodeName);
				String fullName = rec.get("FullName", null);
				
				//the swap is not necessary here, but it does reduce confusion
				code = nodeName.replaceAll("@", "/");
				
				setFullName(code, fullName);
				setShortName(code, rec.get("ShortName", null));
			}
			
			// display style
			Preferences displayStyle = node.node(DISPLAYSTYLE_NODE);
			// When nothing is stored, exchange names are shown, future names are long, and
			// commodities are shown by NAME.
			showExchangeNames = displayStyle.get(EXCHANGE_NAMES_SHOWN_NODE, "true").equals("true");
			shortFutureNames = displayStyle.get(SHORT_FUTURE_NAMES_NODE, "false").equals("true");
			String comModeStr = displayStyle.get(COMMODITY_DISPLAY_STYLE_NODE, CommodityDisplayMode.NAME.name());
			if (comModeStr != null) {
				// A stored name that is not a CommodityDisplayMode constant makes valueOf throw
				// IllegalArgumentException, which the BackingStoreException catch does not cover.
				CommodityDisplayMode comDisplayMode = CommodityDisplayMode.valueOf(comModeStr);
				setCommodityDisplayStyle(comDisplayMode);
			}
		} 
		catch (BackingStoreException x) 
		{
			logger.error("Error while loading preferences", x);
		}
	}

	public void setShortName(String code, String name)
	{
		// A new record starts with no full name. For an existing record, the remove and put under
		// the same code leave the map as an in-place update would, and only the short name
		// changes.
		TranslationRecord rec = records.get(code);
		if (rec == null)
		{
			rec = new TranslationRecord();
			rec.code = code;
			rec.fullName = null;
		}
		else
			records.remove(code);
		rec.shortName = name;
		records.put(rec.code, rec);
	}
	
	public void setFullName(String code, String name) 
	{
		// Mirrors setShortName: a new record starts with no short name, and an existing record
		// keeps its short name.
		TranslationRecord rec = records.get(code);
		if (rec == null)
		{
			rec = new TranslationRecord();
			rec.code = code;
			rec.shortName = null;
		}
		else
			records.remove(code);
		rec.fullName = name;
		records.put(rec.code, rec);	
	}	
	
	/**
	 * Returns null both for an unknown code and for a known code that has no full name.
	 */
	public String getFullName(String symbol) {
		TranslationRecord rec = records.get(symbol);
		if (rec != null)
			return rec.fullName;
		
		return null;
	}
	
	public String getShortName(String symbol) {
		TranslationRecord rec = records.get(symbol);
		if (rec != null)
			return rec.shortName;
		
		return null;
	}
	
	public boolean isShortFutureNames() 
	{
		return shortFutureNames;
	}

	public void setShortFutureNames(boolean shortFutureNames) 
	{
		this.shortFutureNames = shortFutureNames;
	}
	

	/**
	 * Plain holder whose code always equals its key in records.
	 */
	public class TranslationRecord
	{
		public String fullName;
		public String shortName;
		public String code;
	}

	/**
	 * The argument is stored as it is, so passing true turns exchange names on.
	 */
	public void setShowExchangeNames(boolean hide) {
		showExchangeNames = hide;
	}

	public boolean isShowExchangeNames() {
		return showExchangeNames;
	}

	public void setCommodityDisplayStyle(
			CommodityDisplayMode commodityDisplayStyle) {
		this.commodityDisplayStyle = commodityDisplayStyle;
	}

	public CommodityDisplayMode getCommodityDisplayStyle() {
		return commodityDisplayStyle;
	}

	/*
	 * The same members under the names the other half of the program calls them by.
	 */

	public void addShortTranslation(String code, String shortName) {
		setShortName(code, shortName);
	}

	public void addFullTranslation(String code, String fullName) {
		setFullName(code, fullName);
	}

	/**
	 * Reads the flag that saveState persists under ShortFutureNames.
	 */
	public boolean getShortMonths() {
		return isShortFutureNames();
	}

	public void setShortMonths(boolean shortMonths) {
		setShortFutureNames(shortMonths);
	}

	public void showExchangeNames(boolean show) {
		setShowExchangeNames(show);
	}

	public boolean exchangeNamesShown() {
		return isShowExchangeNames();
	}
}
