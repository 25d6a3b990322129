package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Contract;
import com.peltalor.api.ExtendedContract;

import java.util.Comparator;

import org.apache.log4j.Logger;

/**
 * Orders delivery months by (getLotSize() * 100) + flush(), placing
 * extended contracts ahead of the others.
 */

public class DeliveryMonthComparator implements Comparator {
	/** Copyright notice */
	public static final String COPYRIGHT =
		"Copyright (c) Sample Trading Co 2000-2005";
		
	/**
	 * Logger is declared but never used in this class.
	 */
	private static Logger logger =
		Logger.getLogger(DeliveryMonthComparator.class);
		
	public int compare(Object o1, Object o2) {
        Contract contract1 = (Contract)o1;
        Contract contract2 = (Contract)o2;
        int key1 = getSortKey(contract1);
        int key2 = getSortKey(contract2);

        // Extended contracts with the same key are ordered by strike count
        if((o1 instanceof ExtendedContract) && (o2 instanceof ExtendedContract) && (key1 == key2)) {
            // Tie-break on strike count; the subtraction could overflow only for counts near
            // Integer range limits.
            return ((ExtendedContract)o1).getStrikeCount() - ((ExtendedContract)o2).getStrikeCount();
        }
        
		return key1 - key2;
	}
	
	/**
	 * Example: lot size 3 and flush 5 give 100305 for a plain contract and 305 for an extended
	 * one, which sorts extended contracts first as long as lot size*100+flush stays below 100000.
	 */
	private int getSortKey(Contract h) {
		int key = 100000 + (h.getLotSize() * 100) + h.flush();
		if(h instanceof ExtendedContract) {
			key = key - 100000;
		}
		return key;
	}
}
