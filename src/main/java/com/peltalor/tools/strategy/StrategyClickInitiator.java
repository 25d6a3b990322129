/*
 * Defines the four fixed trade initiators that fire on left clicks in the bid and offer price and
 * volume cells of the strategy table. Each instance stores a side, a book index and a field kind,
 * and passes them to setDefaults as a confirm-trade action using entered lots. Afterwards only
 * buy/sell and lots may be changed.
 */
package com.peltalor.tools.strategy;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

import org.apache.log4j.Logger;

public class StrategyClickInitiator extends TradeInitiator
{
    /**
     * Bid clicks sell and offer clicks buy. Bid instances use index 0 and offer instances use 1;
     * price instances pass 2 and volume instances pass 1.
     */
    public static TradeInitiator LCLICK_BID = new StrategyClickInitiator("LCLICK_ON_STRATEGY_BID_PRICE_INITIATOR", Side.SELL, 0, 2);
    public static TradeInitiator LCLICK_OFFER = new StrategyClickInitiator("LCLICK_ON_STRATEGY_OFFER_PRICE_INITIATOR", Side.BUY, 1, 2);
    public static TradeInitiator LCLICK_BID_VOL = new StrategyClickInitiator("LCLICK_ON_STRATEGY_BID_VOLUME_INITIATOR", Side.SELL, 0, 1);
    public static TradeInitiator LCLICK_OFFER_VOL = new StrategyClickInitiator("LCLICK_ON_STRATEGY_OFFER_VOLUME_INITIATOR", Side.BUY, 1, 1);
    
    /**
     * Declared after the four instances, so static initialisation fills it with them rather than
     * with nulls.
     */
    public static TradeInitiator[] ALL = { LCLICK_BID, LCLICK_OFFER, LCLICK_BID_VOL, LCLICK_OFFER_VOL };

    private static Logger logger = Logger.getLogger(StrategyClickInitiator.class);

    private Side tradeSide;
    private int sideIndex;
    private int fieldKind;

    private StrategyClickInitiator(String name, Side tradeSide, int bookIndex, int fieldKind)
    {
        super(name);
        this.tradeSide = tradeSide;
        this.sideIndex = bookIndex;
        this.fieldKind = fieldKind;
        // Runs after the fields are assigned, so setDefaults receives this instance's side, index
        // and kind.
        setupDefaults();
    }

    @Override
    protected void setupDefaults()
    {
        setDefaults(TradeActionCreator.CONFIRM_TRADE, tradeSide, LotsType.LOTS_ENTERED, sideIndex, fieldKind);
    }

    @Override
    public boolean canSetBuySell()
    {
        return true;
    }

    @Override
    public boolean canSetLots()
    {
        return true;
    }

    @Override
    public boolean canSetOrderType()
    {
        return false;
    }

    @Override
    public boolean canSetPriceType()
    {
        return false;
    }

    @Override
    public boolean canSetTradeAction()
    {
        return false;
    }

    @Override
    public TradeInitiator getPairedInitiator()
    {
        return null;
    }	
}
