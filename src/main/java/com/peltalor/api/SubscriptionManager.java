package com.peltalor.api;

import java.util.Date;
import java.util.List;

import com.peltalor.api.common.QuoteEntry;

/**
 * Target of a price feed: the feed writes the price levels, the depth, the
 * RFQs and the block trades of one subscription into it.
 * The levels are the price types of the feed (0 bid, 1 offer, 30.. bid depth,
 * 50.. offer depth, 99 to 105 the time levels).
 */
public interface SubscriptionManager {

    /**
     * Sets the price of a level.
     * @param price the price as sent by the feed
     * @param index an optional index for the price, ignored when negative
     * @param level the level in the price book
     * @param windowDate the time of the price
     */
    public void addSubscription(String price, int index, int level, Date windowDate);

    /**
     * Sets a price on a level without an index.
     */
    public void addTimedSubscription(String price, int level, Date timeStamp);

    /**
     * Clears the price of a level.
     */
    public void removeSubscription(int level);

    /**
     * Returns the name the feed knows the subscription of a level under.
     */
    public String getSubscriptionName(int level);

    /**
     * Delivers the changes collected since the last flush to the listeners.
     */
    public void flush();

    public int getSubscriptionCount();

    /**
     * Sets the status code and the text of the subscription.
     */
    public void updateSubscriptionKey(int status, String text);

    public void setSubscriptionWindow(int first, int last, Date windowDate);

    public void submitRfq(RFQ.Type type, RFQ.Side side, int volume, Date time);

    public void publishBlockTrade(BlockTradeVolume blockTrade);

    /**
     * These take the same list types that Tradable.getUnderlyings and Tradable.getDependents
     * return.
     */
    public void updateLegs(List<NamedCode> underlyings, List<NamedCode> dependents);

    /**
     * Replaces the counterparty orders of one side.
     */
    public void subscribeAll(Side side, String price, List<QuoteEntry> depth);

    /**
     * Works on one position of a side, whereas subscribeAll replaces the whole side and
     * clearSubscriptions empties it.
     */
    public void subscribeOne(Side side, String price, int position, QuoteEntry order);

    public void subscribeWithLimit(Side side, String price, int position, int volume, String id);

    public void unsubscribeWithLimit(Side side, String price, int position, int volume, String id);

    public void cancelSubscription(Side side, String price, int position);

    /**
     * Removes the counterparty orders of one side.
     */
    public void clearSubscriptions(Side side);

    /**
     * The level uses the numbering given in the type comment, for example 0 for bid or 50 onward
     * for offer depth.
     */
    public void pauseSubscription(int level);

    /**
     * Takes the same level numbering as pauseSubscription.
     */
    public void resumeSubscription(int level);

    public void closeSubscription(int status);

    public void setStartDate(Date date);

    /**
     * Sets the currency of the tradable (sent as the last buyer of an at-best message).
     */
    public void setCurrency(String currency);

    /**
     * Sets the unit of the tradable (sent as the last seller of an at-best message).
     */
    public void setUnit(String unit);
}
