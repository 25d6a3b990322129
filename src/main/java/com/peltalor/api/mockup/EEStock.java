/*
 * Models a stock for the mockup session layer. It extends EEUnderlying and answers the Stock
 * contract mostly with inert values, so quote, book, position and buying-power calls return null,
 * zero or false, and listener registration does nothing. The parts with behaviour are the display
 * name and the contract-months lookup. The display name is built from the exchange name and a
 * settable short name. The contract-months lookup asks the owning EECommodity for the group
 * holding this stock.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.BuyingPower;
import com.peltalor.api.Contract;
import com.peltalor.api.DividendPaymentStructure;
import com.peltalor.api.Price;
import com.peltalor.api.PositionEventListener;
import com.peltalor.api.PositionUpdateListener;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.Stock;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.common.ExpiryDelegate;

import java.util.ArrayList;

import javax.swing.ListModel;

class EEStock extends EEUnderlying implements Stock {

	/**
	 * Null until setShortDisplayName is called and returned unchanged, so getFullDisplayName ends
	 * in "/null" before then.
	 */
	String shortDisplayName;

	/**
	 * Stored by setZombie and not read anywhere in this class.
	 */
	public ExpiryDelegate.Zombie zombie;
	
	@Override
	public void setZombie(Zombie z) {
		zombie = z;
	}
	
	public EEStock(String id, EESession session) {
		super(id, session);
	}

	@Override
	public DividendPaymentStructure getDividendPaymentStructure() {
		return null;
	}

	@Override
	public String getLotSize() {
		return "Stock";
	}

	@Override
	public String getShortDisplayName() {
		return shortDisplayName;
	}

	@Override
	public void setShortDisplayName(String name) {
		shortDisplayName = name;
	}

	@Override
	public String getFullDisplayName() {
		// Joins with a slash: exchange name "X" and short name "ABC" give "X/ABC". getExchange()
		// must not return null here.
		return getExchange().getFullDisplayName() + "/" +getShortDisplayName();
	}


	@Override
	public ArrayList<Tradable> getSubObjects() {
		return null;
	}
	

	@Override
	public Type getTradableType() {
		return Tradable.Type.STOCK;
	}

	/**
	 * The listener is not stored, so this stock raises no quote callbacks to it.
	 */
	@Override
	public void addQuoteListener(PriceChangeListener l) {
	}

	@Override
	public void removeQuoteListener(PriceChangeListener l) {
	}

	@Override
	public Price getLevel(int index) {
		return null;
	}

	@Override
	public Price[] getBookEntries() {
		return null;
	}

	@Override
	public Price getPriceFor(double price) {
		return null;
	}

	@Override
	public Price getBookEntryByName(String price) {
		return null;
	}

	@Override
	public ListModel getBookModel(AbstractTradable2 acct) {
		return null;
	}

	@Override
	public com.peltalor.api.Position getTraderPosition(TraderAccount traderAccount) {
		return null;
	}

	@Override
	public void addBookSubscriber(AbstractTradable2 traderAccount,
			PositionEventListener l) {
		
	}

	@Override
	public void addBookRequestListener(AbstractTradable2 traderAccount,
			PositionUpdateListener l) {
		
	}

	@Override
	public void removeBookSubscriber(AbstractTradable2 traderAccount,
			PositionEventListener l) {
		
	}

	@Override
	public void removeBookRequestListener(AbstractTradable2 traderAccount,
			PositionUpdateListener l) {
		
	}

	@Override
	public BuyingPower getBuyingPower(TraderAccount traderAccount) {
		return null;
	}

	public double getMarginForTrade(TraderAccount traderAccount, int lots) {
		return 0.0d;
	}

	@Override
	public double getTheoreticalValue() {
		return 0;
	}

	@Override
	public int getPriceDecimals() {
		return 0;
	}

	@Override
	public double getCommodity() {
		return 0;
	}

	@Override
	public boolean isFractional() {
		return false;
	}

	@Override
	protected ArrayList<ExpiryDelegate> getExpiredObjects() {
		return null;
	}

	@Override
	public Contract getContractMonths() {
        // The commodity must be an EECommodity or the cast throws; the result is the contract
        // group that commodity holds for this stock.
        return ((EECommodity) getCommodity2()).getGroupFor(this);
	}

}
