/*
 * Builds a simulated fill from an order. The order, tradable, side, user and trader account come
 * from the order's own data, while the lots and price come from the caller. Each fill takes its id
 * from a counter shared by all instances. Every fill carries the same fixed set of MTF reporting
 * values held in the class constants. A second constructor narrows a strategy fill to one leg's
 * tradable and side.
 */
package com.peltalor.api.demo;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.FillType;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.AbstractFill;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

public class DemoFill extends AbstractFill
{
    /**
     * Shared by every DemoFill and incremented once per construction, copies included, so ids stay
     * distinct within one run.
     */
    private static int fillCounter = 10000;
    private AbstractTradable2 traderAccount;

    public DemoFill(Order order, int lots, Price fillPrice)
    {
        OrderInfo orderInfo = order.getOrderInfo();
        this.order = order;
        this.tradable = order.getTradable();
        this.buySell = order.getBuySell();
        this.lots = lots;
        this.userName = orderInfo.getUser();
        this.price = fillPrice;

        // With an exchange order id of "E7", the first fill made in the run is "E7_10000" and the
        // next fill of any order takes 10001.
        this.fillId = orderInfo.getExchangeOrderId() + "_" + fillCounter++;
        this.timeFilled = new Date();
        this.timeHostReceived = new Date();
        this.fillType = FillType.NORMAL;
        // The cast throws ClassCastException if the account is some other type; a null account
        // stays null.
        this.traderAccount = (AbstractTradable2) orderInfo.getTraderAccount();

        //
        // MTF Markets Directive / MiFID II
        //
        this.setAggressorIndicator(AGGRESSOR_INDICATOR);
        this.setClientIdShortCode(CLIENT_SHORT_CODE);
        this.setClientIdType(CLIENTID_TYPE);
        this.setCommodityDerInd(COMMODITY_DER_IND);
        this.setDEA(DEA);
        this.setExecutionDecision(EXECUTION_DECISION);
        this.setExecutionDecisionType(EXECUTION_DECISION_TYPE);
        this.setInvestmentDecision(INVESTMENT_DECISION);
        this.setInvestmentDecisionType(INVESTMENT_DECISION_TYPE);
        this.setLiquidityProvider(LIQUIDITY_PROVIDER);
        this.setShortSelling(SHORT_SELLING);
        this.setTradingCapacity(TRADING_CAPACITY);
        this.setWaiverFlag(WAIVER_FLAG);
        this.setAncillaryTrading(ANCILLARY_TRADING);
        this.setFillTimestamp(FILL_TIMESTAMP);
        //
        // End MTF
        //
    }

    /**
     * Runs the base constructor first. When the order's tradable is a strategy, it then replaces
     * the tradable and side with those of the given leg. An index with no leg, or a tradable that
     * is not a strategy, keeps the order's values.
     */
    public DemoFill(Order order, int lots, Price fillPrice, int strategyLeg)
    {
        this(order, lots, fillPrice);
        if (tradable.getTradableType() == Tradable.Type.STRATEGY) {
            Strategy strategy = (Strategy)tradable;
            StrategyLeg leg = strategy.getLeg(strategyLeg);
            if (leg != null) {
                tradable = leg.getTradable();
                buySell = leg.getBuySell();
            }
        }
    }

    /**
     * Rebuilds from the order, lots and price, so the copy gets a new id and new times, and its
     * tradable and side come from the order again.
     */
    public Fill copy()
    {
        return new DemoFill(order, lots, price);
    }

    @Override
    public int getSubObjectCount()
    {
        // A fill has no children, so the count is zero and getSubObjects returns null rather than
        // an empty list.
        return 0;
    }

    @Override
    public ArrayList getSubObjects()
    {
        return null;
    }

    @Override
    public AbstractTradable2 getTraderAccount()
    {
        return traderAccount;
    }

    @Override
    public boolean isCompound()
    {
        return false;
    }

    @Override
    public boolean isDrillable()
    {
        return false;
    }

    @Override
    public ExpiryStatus getExpiryStatus() {
        return null;
    }

    @Override
    public long getSequence() {
        return 0;
    }

    @Override
    public long getOrderHistorySequence() {
        return 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, so this never throws CloneNotSupportedException and the result is a
        // newly built fill rather than a field-by-field copy.
        return this.copy();
    }


    //
    // MTF Markets Directive / MiFID II
    //
    private static final Character AGGRESSOR_INDICATOR = 'A';
    /**
     * The constructor applies these constants to every fill, so changing one changes that
     * reporting value for all demo fills.
     */
    private static final String CLIENT_SHORT_CODE = "123";
    private static final Character CLIENTID_TYPE = 'P';
    private static final Character COMMODITY_DER_IND = 'D';
    private static final Character DEA = 'D';
    private static final String EXECUTION_DECISION = "ExD";
    private static final Character EXECUTION_DECISION_TYPE = 'E';
    private static final String INVESTMENT_DECISION = "InvD";
    private static final Character INVESTMENT_DECISION_TYPE = 'T';
    private static final Character LIQUIDITY_PROVIDER = 'Y';
    private static final Character SHORT_SELLING = 'N';
    private static final Character TRADING_CAPACITY = '1';
    private static final String WAIVER_FLAG = "WF";
    private static final Character ANCILLARY_TRADING = 'A';
    private static final Timestamp FILL_TIMESTAMP = Timestamp.valueOf("1970-01-01 00:00:00.123456");
    //
    // End MTF
    //

}
