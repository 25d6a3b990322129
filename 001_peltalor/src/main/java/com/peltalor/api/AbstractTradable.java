package com.peltalor.api;

import com.peltalor.api.common.CounterpartyOrder;
import com.peltalor.api.common.PriceSignature;

import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.Date;
import java.util.List;

import javax.swing.ListModel;

/**
 * @api.exclude
 */
public abstract class AbstractTradable implements Tradable {

    /**
     * Display name shared by getName, getDate, getCode and both display-name getters; both setters
     * overwrite it, so the last set wins.
     */
    private String name = ""; //$NON-NLS-1$

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns the name rather than any date value.
     */
    @Override
    public String getDate() {
        return name;
    }

    @Override
    public Type getType() {
        return Type.EMPTY;
    }

    @Override
    public int getSubtype() {
        return -1;
    }

    @Override
    public CounterpartyOrder getCounterpartyOrder(Side buySell, int bestLimit) {
        return null;
    }

    @Override
    public void addCounterpartyOrderListener(CounterpartyOrderListener listener)  {
    }

    @Override
    public void removeCounterpartyOrderListener(CounterpartyOrderListener listener) {
    }

    @Override
    public String getTypeDescription() {
        return ""; //$NON-NLS-1$
    }

    @Override
    public Date getExpiryDate() {
        return null;  // should not be required
    }

    /**
     * A fresh current time on each call, not a stored date.
     */
    @Override
    public Date getLastTradeDate() {
        return new Date();
    }

    @Override
    public int getTicksPerPoint() {
        return 0; //should not be needed.
    }

    @Override
    public double getTickSize() {
        return 0;
    }

    @Override
    public Exchange getExchange() {
        return null;
    }

    @Override
    public Commodity getCommodity() {
        return null;
    }

    @Override
    public boolean hasCommodity() {
        return false;
    }

    @Override
    public boolean hasPriceSubscribers(PriceSubscriberType type) {
        return false;
    }

    @Override
    public boolean hasTotalVolumeChanged() {
        return false;
    }

    @Override
    public void addPriceListener(PriceListener l) {
    }

    @Override
    public void removePriceListener(PriceListener l) {
    }

    @Override
    public void addMarketPriceListener(PriceListener l) {
    }

    @Override
    public void removeMarketPriceListener(PriceListener l) {
    }

    @Override
    public void addDOMPriceListener(PriceListener l) {
    }

    @Override
    public void removeDOMPriceListener(PriceListener l) {
    }

    @Override
    public void addStatusListener(StatusListener l) {
    }

    @Override
    public void removeStatusListener(StatusListener l) {
    }

    @Override
    public Price getPrice(int depth) {
        return null;
    }

    @Override
    public BlockTradeVolume getBlockTrade(BlockTradeVolume.Type type) {
        return null;
    }

    @Override
    public Price getPrice(int depth,  boolean implied) {
        return null;
    }

    @Override
    public Price getPriceSigned(PriceSignature signature, int depth) {
        return null;
    }

    /**
     * An empty array rather than null, so callers can iterate without a check.
     */
    @Override
    public Price[] getPrices()
    {
        return new Price[0];
    }

    @Override
    public Price getPriceFor(double priceVal) {
        return null;
    }

    @Override
    public Price getPriceFor(double priceVal, boolean round) {
        return null;
    }

    @Override
    public Price getPriceFor(String priceStr) {
        return null;
    }

    @Override
    public String getMarketStatus() {
        return null;
    }

    @Override
    public int getMarketStatusCode() {
        return 0;
    }

    @Override
    public Date getMarketStatusTimeStamp() {
        return null;
    }

    @Override
    public ListModel getPositionAdjustments(TraderAccount traderAccount) {
        return null;
    }

    @Override
    public Position getTraderPosition(TraderAccount traderAccount) {
        return null;
    }

    @Override
    public void addTraderPositionListener(TraderAccount traderAccount, TraderPositionListener l) {
    }

    @Override
    public void addTotalPositionListener(TraderAccount traderAccount, TotalPositionListener l) {
    }

    @Override
    public void removeTraderPositionListener(TraderAccount traderAccount, TraderPositionListener l) {
    }

    @Override
    public void removeTotalPositionListener(TraderAccount traderAccount, TotalPositionListener l) {
    }

    @Override
    public double getMarginForTrade(TraderAccount account, Price price, int volume) throws OrderException {
        return 0;
    }

    @Override
    public double getOnePoint() {
        return 0;
    }

    @Override
    public String getCFICode() {
        return null;
    }

    @Override
    public String getCode() {
        // The code falls back to the display name, so it may be empty when no name was set.
        return name; // Might be special purpose products (IR Spreaeds) without a code at all.
    }

    @Override
    public ListModel getLastTradedPrices() {
        return null;
    }

    @Override
    public void addSettlementPriceListener(PriceListener l) {
    }

    @Override
    public void removeSettlementPriceListener(PriceListener l) {
    }

    @Override
    public PriceFormat getPriceFormat() {
    	return null;
    }

    @Override
    public int getLastRFQVolume(RFQ.Type type, RFQ.Side side) {
        return 0;
    }

    @Override
    public List<AtBest> getAtBestBids() {
        return null;
    }

    @Override
    public List<AtBest> getAtBestOffers() {
        return null;
    }

    @Override
    public String getAtBestLastBuyer() {
        return null;
    }

    @Override
    public String getAtBestLastSeller() {
        return null;
    }

    @Override
    public String getExternalMaturityCode() {
        return null;
    }

    @Override
    public Date getLastTradedDateTime() {
        return null;
    }

    /**
     * Every pair compares equal, so sorting leaves these in their existing order.
     */
    @Override
    public int compareTo(Tradable o) {
        return 0;
    }

    public boolean isCompound() {
        return false;
    }
    
    public boolean isDrillable() {
        return false;
    }


    @Override
    public int getSubObjectCount() {
        return 0;
    }


    @Override
    public AbstractList<Tradable> getSubObjects() {
        return null;
    }


    /**
     * Short and full display names share one field; setting either changes both getters.
     */
    @Override
    public void setShortDisplayName(String name) {
        this.name = name;
    }

    @Override
    public void setFullDisplayName(String name) {
        this.name = name;
    }


    @Override
    public String getShortDisplayName() {
        return name;
    }


    @Override
    public String getFullDisplayName() {
        return name;
    }


    @Override
    public ExpiryStatus getExpiryStatus() {
        return null;
    }


    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
    }


    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    }

	@Override
	public void addPriceMessageListener(PriceMessageListener pml) {
	}

	@Override
	public void removePriceMessageListener(PriceMessageListener pml) {
	}

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
    }


    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    }


    @Override
    public String getNGHandler() {
        return null;
    }


    /**
     * The value is dropped, so getNGHandler stays null after this call.
     */
    @Override
    public void setNGHandler(String ngHandler) {
    }
}
