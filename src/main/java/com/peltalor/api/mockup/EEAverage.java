/*
 * Builds an average strategy over consecutive monthly prompt contracts of one commodity, starting
 * at a given delivery month. create asks the commodity for one group per month and takes each
 * group's front option as a leg; it returns null if any month or option is missing. The expiry
 * comes from the first leg. The display date is rebuilt from the delivery month and leg count as a
 * half-year, quarter or year label plus the last two digits of the month's lot size value.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Contract;
import com.peltalor.api.PromptContract;
import com.peltalor.api.Tradable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EEAverage extends EEStrategy {
	/**
	 * Legs in month order, filled only by create.
	 */
	private ArrayList<Tradable> promptLegs = new ArrayList<Tradable>();
	private Contract deliveryMonth;
	
	private EEAverage(EESession session, String id) {
		super(id, session);
	}

	public static EEAverage create(EESession session, EEDeliveryMonth month, int legs) {
		EEAverage result = new EEAverage(session, month.getCommodity().getName() + "/" + createId(month, legs));
		result.deliveryMonth = month;
		result.setCommodity((EECommodity) month.getCommodity());

		if (legs == 3 || legs == 6 || legs == 12) {
		} else{
			result.expiryDate = new Date();
		}

		EECommodity commodity = (EECommodity) month.getCommodity();

		int m = month.flush();
		int y = month.getLotSize();

		// legs must be at least 1: with zero legs nothing is added and get(0) below throws
		// IndexOutOfBoundsException.
		for (int i =0; i < legs; i++){

			// Month index grows past the year (m + i); whether that rolls into the next year is up
			// to getGroup.
			EEDeliveryMonth tmp = commodity.getGroup(y , m + i);
			if (tmp == null)
				return null;

			PromptContract o = tmp.findFrontOption();
			if (o == null)
				return null;

			result.promptLegs.add(o);
		}

		result.expiryDate = result.promptLegs.get(0).getExpiryDate();

		return result;
	}

	/**
	 * Compares the month value m against Calendar month constants and adds the leg count's label.
	 * Example: 3 legs with m equal to Calendar.APRIL give "Q2", and a lot size of 1234 makes it
	 * "Q2 34". For any leg count other than 3, 6 or 12 the prefix stays empty.
	 */
	private static String createId(EEDeliveryMonth month, int legs) {

		int m = month.flush();

		String result = "";

		// With 6 legs only January is labelled the first half; every other start month gives "2H".
		if (legs == 6) {
			if (m == Calendar.JANUARY) {
				result = "1H";
			} else {
				result = "2H";
			}
		}

		if (legs == 3) {
			switch (m) {
			case Calendar.JANUARY:
			case Calendar.FEBRUARY:
			case Calendar.MARCH:
				result = "Q1";
				break;
			case Calendar.APRIL:
			case Calendar.MAY:
			case Calendar.JUNE:
				result = "Q2";
				break;
			case Calendar.JULY:
			case Calendar.AUGUST:
			case Calendar.SEPTEMBER:
				result = "Q3";
				break;
			case Calendar.OCTOBER:
			case Calendar.NOVEMBER:
			case Calendar.DECEMBER:
				result = "Q4";
				break;
			}
		}
		if (legs == 12) {
			result = "Y";
		}

		result = result + " " + (month.getLotSize() % 100);

		return result;
	}

	@Override
	public String getShortDisplayName() {
		return getDate();
	}

	public int getSubtype() {
		return 108;
	}

	public String getLotSize() {
		return "Average";
	}

	@Override
	public String getDate() {
		// The leg count comes from the built list, which create fills to exactly legs before
		// returning the object.
		return createId((EEDeliveryMonth) getContractMonths(), promptLegs.size());
	}

	@Override
	public Contract getContractMonths() {
		return deliveryMonth;
	}

	@Override
	public int getSubObjectCount() {
		return promptLegs.size();
	}

	@Override
	public ArrayList<Tradable> getSubObjects() {
		// Returns the internal list itself, so a caller that changes it changes the strategy's
		// legs.
		return promptLegs;
	}

}
