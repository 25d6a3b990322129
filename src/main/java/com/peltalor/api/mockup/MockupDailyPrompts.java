/*
 * Represents a tradable for one daily prompt date. Its name and symbol come from the date,
 * formatted as two-digit day, month abbreviation and two-digit year, upper-cased. An optional
 * suffix is appended to the name and, when present, becomes the short display name and sets the
 * subtype to 1. Quote requests are ignored by the inherited base.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.PromptContract;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A tradable for a daily prompt date.
 * 
 *
 */
public class MockupDailyPrompts extends MockupQuoteRequest 
			implements PromptContract {
	/**
	 * Static and shared by every instance; the month text follows the default locale.
	 */
	private static DateFormat format = new SimpleDateFormat("ddMMMyy");

	/**
	 * Cached short display name.
	 */
	private String shortName;
	/**
	 * Optional suffix appended to the name.
	 */
	private String suffix;
	
	public ExpiryDelegate.Zombie zombie;

	public MockupDailyPrompts(EECommodity commodity, EESession session, Date date) {
		this(commodity, session, date, null);
	}

	public MockupDailyPrompts(EECommodity commodity, EESession session, Date date, String suffix) {
		// String concatenation turns a null suffix into the text "null" at the end of the name.
		super(commodity.getObjectId() + format.format(date).toUpperCase() + suffix,
				session);
		// can't find a great symbol here
		this.setSymbol(format.format(date).toUpperCase());

		this.suffix = suffix;
		if (this.suffix != null ) {
		}
		// The prompt date doubles as the start date.
		this.startDate = date;
		((EEInstrument) this).setCommodity(commodity);
	}

	@Override
	protected ArrayList<ExpiryDelegate> getExpiredObjects() {
		return null;
	}

	@Override
	public Tradable.Type getTradableType() {
		return Tradable.Type.DAILY_PROMPTS;
	}

	@Override
	public int getSubtype() {
		if (suffix != null)
			return 1;

		return 0;
	}

	@Override
	public String getLotSize() {
		return "Daily Prompts";
	}
	
	@Override
	public void setShortDisplayName(String shortDisplayName) {
		// The cast requires the data source to be an EERefDataManager; the name is stored under
		// this tradable's key.
		shortName = shortDisplayName;
		// register the name as alias with the data source
		((EERefDataManager) session.getDataSource()).setShortName(
				getKey(), shortName);
	}
	
	@Override
	public String getShortDisplayName() {
		// Worked out on the first call and cached, so a later setShortDisplayName is the only way
		// to change it.
		if (shortName == null) {
			if (suffix != null) {
				shortName = suffix;
			} else {
				shortName = getSymbol2();
			}
		}
		
		return shortName;
	}


	@Override
	public void setZombie(ExpiryDelegate.Zombie zombie) {
		this.zombie = zombie;
	}

	@Override
	public boolean isSameAs(PromptContract thatContract) {
		return false;
	}


	@Override
	public PromptContract getAlternatePrompt() {
		return null;
	}
}
