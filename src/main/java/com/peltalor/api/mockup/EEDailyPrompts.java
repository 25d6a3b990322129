/*
 * Models a daily prompt contract of a commodity identified by its expiry day, optionally tied to a
 * rolling prompt name. The expiry is formatted as "ddMMMyy" and upper-cased to give both the date
 * label and part of the object id. The short display name falls back lazily to the rolling name or
 * the date, and an explicitly set name is also pushed to the reference data manager.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.PromptContract;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EEDailyPrompts extends EEUnderlying implements PromptContract {

	/**
	 * Shared by all instances; month names follow the default locale because no locale is given.
	 */
	private static DateFormat format = new SimpleDateFormat("ddMMMyy");

	private String shortDisplayName;
	private String rollingPrompt;
	public ExpiryDelegate.Zombie zombie;

	public EEDailyPrompts(EECommodity commodity, EESession session, java.util.Date expiry) {
		this(commodity, session, expiry, null);
	}

	public EEDailyPrompts(EECommodity commodity, EESession session, java.util.Date expiry, String rollingPromptName) {
		// The id is commodity id + upper-cased date + rolling name; without a rolling name, string
		// concatenation appends the text "null".
		super(commodity.getObjectId() + format.format(expiry).toUpperCase() + rollingPromptName, session);

		setDate(format.format(expiry).toUpperCase());
		rollingPrompt = rollingPromptName;

		if (rollingPrompt != null) {
		}

		expiryDate = expiry;
		setCommodity(commodity);
	}

	@Override
	protected ArrayList<ExpiryDelegate> getExpiredObjects() {
		return null;
	}

	@Override
	public Type getTradableType() {
		return Tradable.Type.DAILY_PROMPTS;
	}

	public int getSubtype() {
		// Subtype 1 marks a rolling prompt, 0 a fixed date.
		if (rollingPrompt != null)
			return 1;
		return 0;
	}

	@Override
	public String getLotSize() {
		return "Daily Prompts";
	}

	public void setShortDisplayName(String name) {
		shortDisplayName = name;
		EERefDataManager mgr = (EERefDataManager) session.getDataSource();
		mgr.setShortName(getCode(), name);
	}

	public String getShortDisplayName() {
		// Computed on the first call and stored, so later date changes do not alter it; only
		// setShortDisplayName replaces it.
		if (shortDisplayName == null) {
			if (rollingPrompt != null) {
				shortDisplayName = rollingPrompt;
			} else {

				shortDisplayName = getDate();
			}
		}
		return shortDisplayName;
	}

	public void setZombie(ExpiryDelegate.Zombie z) {
		zombie = z;
	}

	public boolean isSameAs(PromptContract dailyPrompts) {
		return false;
	}

	public PromptContract getAlternatePrompt() {
		return null;
	}


}
