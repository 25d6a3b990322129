package com.peltalor.tools.ws.services.dataobjects;

import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.Tradable;

/**
 * Market data for one instrument. Prices are formatted strings that stay empty when a level is
 * absent, and volumes stay 0.
 */
public class PriceData {

    /**
     * The instrument this refers to.
     */
    public String tradableId;

    /**
     * The last price for this instrument.
     */
    public String lastPrice = "";
    public int lastVolume;

    /**
     * The bid price for this instrument.
     */
    public String bidPrice = "";
    public int bidVolume;

    /**
     * The offer price for this instrument.
     */
    public String offerPrice = "";
    public int offerVolume;

    /**
     * The implied bid price for this instrument.
     */
    public String impliedBidPrice = "";
    public int impliedBidVolume;

    /**
     * The implied offer price for this instrument.
     */
    public String impliedOfferPrice = "";
    public int impliedOfferVolume;

    /**
     * The highest price for this instrument so far.
     */
    public String highPrice = "";

    /**
     * The lowest price for this instrument so far.
     */
    public String lowPrice = "";

    /**
     * The opening price of this instrument.
     */
    public String openingPrice = "";

    public String closingPrice = "";

    /**
     * Total volume traded so far.
     */
    public int totalVolume;

    /**
     * The change in price from settlement to latest.
     */
    public String change = "";

    public String YDSP = "";

    public PriceData() {

    }

    public PriceData(Tradable tradable) {

	if (tradable != null) {

	    tradableId = tradable.getExchangeCode();

	    Price price;

	    PriceFormat format = tradable.getStatus();

	    // Level 5 is read as the last price, levels 0 to 3 as bid, offer, implied bid and implied
	    // offer.
	    price = tradable.getLevel(Tradable.LAST_PRICE);
	    if (price != null) {
		lastPrice = format.formatPrice(price);
		lastVolume = price.getVolume();
	    }

	    price = tradable.getLevel(Tradable.BID_PRICE);
	    if (price != null) {
		bidPrice = format.formatPrice(price);
		bidVolume = price.getVolume();
	    }

	    price = tradable.getLevel(Tradable.OFFER_PRICE);
	    if (price != null) {
		offerPrice = format.formatPrice(price);
		offerVolume = price.getVolume();
	    }

	    price = tradable.getLevel(Tradable.IMPLIED_BID_PRICE);
	    if (price != null) {
		impliedBidPrice = format.formatPrice(price);
		impliedBidVolume = price.getVolume();
	    }

	    price = tradable.getLevel(Tradable.IMPLIED_OFFER_PRICE);
	    if (price != null) {
		impliedOfferPrice = format.formatPrice(price);
		impliedOfferVolume = price.getVolume();
	    }

	    // Levels 26 to 29 are read as high, low, opening and closing prices, level 25 as total
	    // volume.
	    price = tradable.getLevel(Tradable.HIGH_PRICE);
	    if (price != null) {
		highPrice = format.formatPrice(price);
	    }

	    price = tradable.getLevel(Tradable.LOW_PRICE);
	    if (price != null) {
		lowPrice = format.formatPrice(price);
	    }

	    price = tradable.getLevel(Tradable.OPENING_PRICE);
	    if (price != null) {
		openingPrice = format.formatPrice(price);
	    }

	    price = tradable.getLevel(Tradable.CLOSING_PRICE);
	    if (price != null) {
		closingPrice = format.formatPrice(price);
	    }

	    price = tradable.getLevel(Tradable.TOTAL_PRICE);
	    if (price != null) {
		totalVolume = price.getVolume();
	    }

	    // The change is level 5 minus level 77, so 101.5 against 100 gives 1.5 before formatting;
	    // it stays empty unless both exist.
	    Price currentPrice = tradable.getLevel(Tradable.LAST_PRICE);
	    Price settlementPrice = tradable.getLevel(Tradable.YESTERDAYS_SETTLEMENT_PRICE);
	    if (currentPrice != null && settlementPrice != null) {

		double priceChange = currentPrice.getValue() - settlementPrice.getValue();
		change = format.formatPrice(format.getPriceFor(priceChange));
	    }

	    // Level 77 is also shown as YDSP.
	    price = tradable.getLevel(Tradable.YESTERDAYS_SETTLEMENT_PRICE);

	    if (price != null) {

		YDSP = format.formatPrice(price);
	    }
	}
    }
}
