/*
 * Holds a price value with its tick size, decimals setting, lot count and index, and turns it into
 * display text. Two prices are equal when their values differ by less than 1e-6. hashCode is a
 * constant so that equal prices always share a hash code. Text uses three decimals when the
 * decimals field is 1000 and two otherwise.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Price;
import com.peltalor.api.PriceQuote;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.text.NumberFormatter;

/**
 * Tick-size specific implementation of PriceQuote.
 * 
 */
class PriceValue extends EEPrice implements PriceQuote {

	public PriceValue(double price, double minimumTickSize, int decimals, int lots, int index) {
		super(index);
		// The negative flag comes from the sign of the price, so -0.5 sets it and 0.0 does not.
		setValues(price,lots,false,price<0.00,0,minimumTickSize,decimals);
	}

	@Override
	Price createPrice(double price, double minimumTickSize, int decimals) {
		return new PriceValue(price,minimumTickSize,decimals,0,getType());
	}

	@Override
	public String getStringValue(Locale location){
		return this.getDisplayString();
	}

	@Override
	public String getStringValue(boolean shouldShowDirection, boolean autoize){
		NumberFormatter numberFormatter = new NumberFormatter();
		try {
			// With decimals 1000 a value of 95.0 prints as "95.000"; any other setting prints
			// "95.00".
			if (this.decimals == 1000){
				numberFormatter.setFormat(new DecimalFormat("#0.000"));
			} else {
				numberFormatter.setFormat(new DecimalFormat("#0.00"));
			}
			return numberFormatter.valueToString(new Double(this.getValue()));
		} catch (ParseException e) {
			return null;
		}
	}

	public Price getPriceDifference(Price other) {
		// The difference carries a tick size of 0 and decimals of 0, and keeps this price's size
		// and type.
		return new PriceValue(getValue()-other.getValue(),0.00,0,this.getSize(),this.getType());
	}

	@Override
	public int hashCode() {
		// equals compares within a tolerance, so all values share one hash code to stay
		// consistent with it.
		return 0;
	}
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof Price) {
			Price q=(Price)obj;
			// For example 95.0000004 equals 95.0, while 95.00001 does not.
			return Math.abs(q.getValue()-getValue())<1.0e-06;
		} else {
			return false;
		}
	}
}
