package com.peltalor.api.mockup;

import com.peltalor.api.Contract;
import com.peltalor.api.PromptContract;
import com.peltalor.api.Tradable;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;

/**
 * A strip of consecutive contract months, labelled by half year, quarter
 * or year.
 *
 */
public class MockupAverageStrip extends MockCalendarSpread {
	private ArrayList<Tradable> legs2 = new ArrayList<>();
	private Contract parent;


	private MockupAverageStrip(EESession session, String label) {
		super(label, session);
	}
	

	/**
	 * Builds a strip of the given number of months starting at the given
	 * contract month.  Returns null if a month or its prompt is missing.
	 */	
	public static MockupAverageStrip create(EESession session, 
			EEDeliveryMonth contractMonth, int periods) {

		// The label depends only on the start month and the period count, so a count other than 3,
		// 6 or 12 yields just the two-digit year.
		String periodLabel = periodLabel(contractMonth, periods);
		MockupAverageStrip retVal = new MockupAverageStrip(session, 
				contractMonth.getCommodity().getName() + "/" + periodLabel);
		retVal.parent = contractMonth;

		retVal.setCommodity((EECommodity) contractMonth.getCommodity());

		// Only counts other than 3, 6 and 12 get a start date now, but the value is replaced at
		// the end once all legs are found.
		switch (periods) {
		case 3:
		case 6:
		case 12:
			break;
		default:
			retVal.startDate = new Date();
			break;
		}
		EECommodity commodity = (EECommodity) contractMonth.getCommodity();
		
		// flush() supplies the start month (0 based, judging by the labels) and getLotSize() the
		// year; these method names are used as they stand.
		int startMonth = contractMonth.flush();
		int year = contractMonth.getLotSize();
		for (int i = 0; i < periods; i++) {
			// startMonth + i may run past 11; getGroup decides how that is handled, and a null
			// result ends the build.
			EEDeliveryMonth testContractMonth = commodity.getGroup(year, startMonth + i);
			if (testContractMonth == null) {
				return null;
			}
			PromptContract prompts = testContractMonth.findFrontOption();
			if (prompts == null) {
				return null;
			}
			
			retVal.legs2.add(prompts);
			
		}
		
		// With zero periods legs2 is empty and get(0) throws.
		retVal.startDate = retVal.legs2.get(0).getExpiryDate();
			
		return retVal;
	}

	private static String periodLabel(EEDeliveryMonth contractMonth, int periods) {
		int startMonth = contractMonth.flush();
		String periodLabel = "";
		if (periods == 6) {
			// Any start month other than 0 is labelled "2H".
			if (startMonth == 0)
				periodLabel = "1H";
			else
				periodLabel = "2H";
		}
		if (periods == 3) {
			switch( startMonth ) {
			case 0:
			case 1:
			case 2:
				periodLabel = "Q1"; break;
			case 3:
			case 4:
			case 5:
				periodLabel = "Q2"; break;
			case 6:
			case 7:
			case 8:
				periodLabel = "Q3"; break;
			case 9:
			case 10:
			case 11:
				periodLabel = "Q4"; break;
			}
		}
		if (periods == 12) {
			periodLabel = "Y";
		}
		// The year is cut to two digits, so 2024 gives for example "Q1 24".
		return periodLabel + " " + contractMonth.getLotSize() % 100;
	}

	
	@Override
	public String getShortDisplayName() {
		return getSymbol2();
	}


	@Override
	public int getSubtype() {
		return 108;
	}


	/**
	 * A reasonable description of the tradable for UIs to use.
	 */
	@Override
	public String getDescription() {
		return "Average";
	}

	/**
	 * Period label of the strip, such as "Q1 24".
	 */
	@Override
	public String getSymbol2() {
		// The period count is taken back from the number of legs.
		return periodLabel((EEDeliveryMonth) getContractMonths(), legs2.size());
	}


	/**
	 * The contract month the strip starts at.
	 */
	@Override
	public Contract getContractMonths() {
		return parent;
	}
	

	@Override
	public int getSubObjectCount() {
		return legs2.size();
	}


	@Override
	public ArrayList<Tradable> getSubObjectList() {
		return legs2; 
	}


	@Override
	public AbstractList getSubObjects() {
		return getSubObjectList();
	}
}
