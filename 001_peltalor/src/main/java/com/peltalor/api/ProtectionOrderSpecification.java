package com.peltalor.api;

/**
 * ProtectionOrderSpecification defines order protection parameters.
 */
@SuppressWarnings({"WeakerAccess"})
public class ProtectionOrderSpecification extends ExtendedOrderSpecification {
    private int lossLimitSteps;
    private int[] profitTarget1;
    private int[] profitTarget2;
    private int[] profitTarget3;
    private StopType stopType;
    private int tickType;
    private int frequency;

    /**
     * Defines stop order type.
     */
    public enum StopType {
        STOP,
        TRAILING_STOP
    }

    /**
     * Constructs ProtectionOrderSpecification.
     *
     * @param buySell       Buy/Sell flag
     * @param tradable      The tradable concerning the order
     * @param traderAccount Account under which the order may be entered
     * @param orderType     Type of the order (i.e. Limit, Market, etc)
     * @param price         Nominal price of the order
     * @param lots          Number of lots
     * @param inactive      Inactive flag passed to the order specification
     * @param openClose     Open/close value passed to the order specification
     * @param ref           An arbritary string reference which may then be included into responses
     * @param lossLimitType Defines whether the loss limit template should be stop or trailing stop
     * @param lossLimit     Defines the loss limit in number of steps
     */
    public ProtectionOrderSpecification(BuySell buySell, Tradable tradable, TraderAccount traderAccount, OrderType orderType, Price price, int lots, boolean inactive, int openClose, String ref, StopType lossLimitType, int lossLimit) {
        // The two arguments passed as null are not given by callers of this constructor.
        super(buySell, tradable, traderAccount, orderType, price, null, lots, inactive, openClose, null, ref);
        // The loss limit is a number of steps, not a price; profit targets, tick type and
        // frequency stay at their defaults until set.
        lossLimitSteps = lossLimit;
        stopType = lossLimitType;
    }

    /**
     * Returns profit target 1
     */
    public int[] getProfitTarget1() {
        return profitTarget1;
    }

    /**
     * Sets profit target 1
     */
    public void setProfitTarget1(int[] profitTarget1) {
        // The array is stored as given, not copied, so later changes by the caller are seen here;
        // the same holds for targets 2 and 3.
        this.profitTarget1 = profitTarget1;
    }

    /**
     * Returns profit target 2
     */
    public int[] getProfitTarget2() {
        return profitTarget2;
    }

    /**
     * Sets profit target 2
     */
    public void setProfitTarget2(int[] profitTarget2) {
        this.profitTarget2 = profitTarget2;
    }

    /**
     * Returns profit target 3
     */
    public int[] getProfitTarget3() {
        return profitTarget3;
    }

    /**
     * Sets profit target 3
     */
    public void setProfitTarget3(int[] profitTarget3) {
        this.profitTarget3 = profitTarget3;
    }

    /**
     * Returns loss limit specified in the number of steps
     */
    public int getLossLimitSteps() {
        return lossLimitSteps;
    }

    /**
     * Returns the type of stop order (STOP or TRAILING_STOP)
     */
    public StopType getStopType() {
        return stopType;
    }

    /**
     * Returns the protection adjustment frequency
     */
    public int getFrequency() {
        return frequency;
    }

    /**
     * Sets the protection adjustment frequency
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    /**
     * Sets the tick type
     *
     */
    public void setTickType(int tickType) {
        this.tickType = tickType;
    }

    /**
     * Returns the tick type
     *
     * @return int
     */
    public int getTickType() {
        return tickType;
    }
}
