package com.peltalor.tools.ws.services.dataobjects;

import com.peltalor.api.Position;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.Tradable;
import com.peltalor.tools.ws.WsUtil;

public class PositionData {

    /**
     * The instrument of this position.
     */
    public String tradableId;
    /**
     * The trader account that this position is associated with
     */
    public String traderAccount;
    /**
     * The currency of this position's instrument.
     */
    public String currency;
    /**
     * The net position of this position.
     */
    public int netPosition;
    /**
     * 
     * The number of lots bought that contribute to this position.
     */
    public int bought;
    /**
     * 
     * The number of lots sold that contribute to this position.
     */
    public int sold;
    /**
     * The net change on this day that contribute to this position.
     */
    public int netChangeOnDay;
    /**
     * The open P&L
     */
    public String openPandL;
    /**
     * The cumulative P&L
     */
    public String cumulativePandL;
    /**
     * The average price
     */
    public String averagePrice;

    public PositionData() {
    }

    /**
     * Netposition is computed here as the bought count minus the open count, so 5 and 2 give 3.
     */
    public PositionData(Position pos) {

	Tradable tradable = pos.getTradable();

	tradableId = tradable.getExchangeCode();
	traderAccount = pos.getPriceable().getFullDisplayName();
	bought = pos.getBuyCount();
	sold = pos.getOpenCount();
	netPosition = bought - sold;
	netChangeOnDay = pos.getRevision();

	PriceFormat format = tradable.getStatus();

	// The net quantity is formatted through the tradable's price formatter.
	averagePrice = format.formatPrice(format.getPriceFor(pos.getNetQuantity()));

	if (tradable.getCommodity2() != null) {
	    currency = tradable.getCommodity2().getSymbol();
	} else {
	    currency = null;
	}

	openPandL = WsUtil.formatDecimal(pos.getMaxExposure());

	cumulativePandL = WsUtil.formatDecimal(pos.getHighPrice());
    }

    @Override
    public boolean equals(Object obj) {

	// Two positions are equal when account and instrument match; hashCode uses the same two
	// fields, and both must be non-null.
	if (obj instanceof PositionData) {

	    PositionData inPos = (PositionData) obj;

	    return inPos.traderAccount.equals(traderAccount) && inPos.tradableId.equals(tradableId);
	}

	return false;
    }

    @Override
    public int hashCode() {

	return traderAccount.hashCode() + tradableId.hashCode();
    }

}
