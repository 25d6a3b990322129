/*
 * Two trade sides whose toString returns a capitalised label instead of the constant name.
 */
package com.peltalor.strategy;

/**
 * Trade side (BUY/SELL).
 */
public enum TradeSide {
    BUY("Buy"), SELL("Sell");
    
    private final String label;

	private TradeSide(String label) {
		this.label = label;
	}
	
	@Override
	public String toString() {
		return label;
	}
}
