/*
 * A stock stub for the tests that reports itself as type STOCK and keeps only a settable short
 * display name on top of what TestUnderlying provides. getFullDisplayName joins the exchange's
 * full name and that short name with a slash. Most other Tradable and Contract queries answer with
 * null, zero or false, and the listener and RFQ setters do nothing, so callers see a stock with no
 * prices, positions or tick data.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.BuyingPower;
import com.peltalor.api.DividendPaymentStructure;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Price;
import com.peltalor.api.PriceListener;
import com.peltalor.api.RFQ;
import com.peltalor.api.Stock;
import com.peltalor.api.TotalPositionListener;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;
import com.peltalor.api.TraderPositionListener;

import java.util.ArrayList;

import javax.swing.ListModel;

/**
 * Stock stub used by the tests.
 */
class TestStock extends TestUnderlying implements Stock {
	/**
	 * Hands the identifier and session straight to TestUnderlying; no stock-specific state is set
	 * here.
	 */
	public TestStock(String id, TestSession session) {
		super(id, session);
	}

	/**
	 * No dividend data is modelled, so callers must handle a null structure.
	 */
	public DividendPaymentStructure getDividendPaymentStructure() {
		return null;
	}

	/**
	 * Gets the type description of a financial object
	 * 
	 * @return the type description
	 */
	public String getTypeDescription() {
		return "Stock";
	}

	/**
	 * Stays null until setShortDisplayName is called; until then getShortDisplayName returns null
	 * and getFullDisplayName ends in the text "null".
	 */
	String shortDisplayName;

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.FinancialObject#getShortDisplayName()
	 */
	public String getShortDisplayName() {
		return shortDisplayName;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.FinancialObject#setShortDisplayName(java.lang.String)
	 */
	public void setShortDisplayName(String name) {
		shortDisplayName = name;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.FinancialObject#getFullDisplayName()
	 */
	public String getFullDisplayName() {
		// Example: an exchange full name "EX" and short name "ABC" give "EX/ABC". If getExchange()
		// returned null, this line would throw NullPointerException.
		return getExchange().getFullDisplayName() + "/" + getShortDisplayName();
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.FinancialObject#getSubObjects()
	 */
	public java.util.ArrayList<Tradable> getSubObjects() {
		// Returns null rather than an empty list, so iterating callers must check for null first.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.FinancialObject#getType()
	 */
	public Type getTradableType() {
		return Type.STOCK;
	}

	/**
	 * Returns the same fixed text as getTypeDescription, not a numeric size.
	 */
	public String getLotSize() {
		return "Stock";
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Tradable#addDOMPriceListener(com.peltalor.api.PriceListener)
	 */
	public void addDOMPriceListener(PriceListener l) {
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Tradable#removeDOMPriceListener(com.peltalor.api.PriceListener)
	 */
	public void removeDOMPriceListener(PriceListener l) {
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Tradable#getPrice(int)
	 */
	public Price getPrice(int index) {
		// No price book is kept, so every price lookup returns null whatever the index.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Tradable#getPrices()
	 */
	public Price[] getPrices() {
		// Null rather than an empty array, so callers must not take its length unchecked.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Tradable#getPriceFor(double)
	 */
	public Price getPriceFor(double price) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Tradable#getPriceFor(java.lang.String)
	 */
	public Price getPriceFor(String price) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Tradable#getPositionAdjustments(com.peltalor.api.TraderAccount)
	 */
	public ListModel getPositionAdjustments(TraderAccount acct) {
		// No position data exists, so account-based queries return null regardless of the account
		// passed.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Tradable#getTraderPosition(com.peltalor.api.TraderAccount)
	 */
	public com.peltalor.api.Position getTraderPosition(TraderAccount traderAccount) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Tradable#addTraderPositionListener(com.peltalor.api.TraderAccount,
	 *      TraderPositionListener)
	 */
	public void addTraderPositionListener(TraderAccount traderAccount, TraderPositionListener l) {
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Tradable#addTotalPositionListener(com.peltalor.api.TraderAccount, TotalPositionListener)
	 */
	public void addTotalPositionListener(TraderAccount traderAccount, TotalPositionListener l) {
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Tradable#removeTraderPositionListener(com.peltalor.api.TraderAccount, TraderPositionListener)
	 */
	public void removeTraderPositionListener(TraderAccount traderAccount, TraderPositionListener l) {

	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Tradable#removeTotalPositionListener(com.peltalor.api.TraderAccount, TotalPositionListener)
	 */
	public void removeTotalPositionListener(TraderAccount traderAccount, TotalPositionListener l) {

	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Tradable#getBuyingPower(com.peltalor.api.TraderAccount)
	 */
	public BuyingPower getBuyingPower(TraderAccount traderAccount) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Tradable#getMarginForTrade(com.peltalor.api.TraderAccount, int)
	 */
	public double getMarginForTrade(TraderAccount traderAccount, int lots) {
		// Margin is reported as zero for any account and any lot count.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Tradable#getOnePoint()
	 */
	public double getOnePoint() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Tradable#getTicksPerPoint()
	 */
	public int getTicksPerPoint() {
		// Zero ticks per point means integer division by this value throws ArithmeticException,
		// and dividing a double by getTickSize() gives infinity or NaN.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Tradable#getTickSize()
	 */
	public double getTickSize() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Tradable#isFractional()
	 */
	public boolean isFractional() {
		return false;
	}

	/**
	 * The volume is discarded, so getLastRFQVolume keeps returning 0 after any call here.
	 */
	public void setLastRFQVolume(RFQ.Type type, RFQ.Side side, int volume) {
	}

	public int getLastRFQVolume(RFQ.Type type, RFQ.Side side) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.peltalor.api.Contract#getExpiryStatus()
	 */
	public ExpiryStatus getExpiryStatus() {
		// No expiry status is tracked, so callers receive null.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.peltalor.api.Contract#getExternalMaturityCode()
	 */
	public String getExternalMaturityCode() {
		return null;
	}
}
