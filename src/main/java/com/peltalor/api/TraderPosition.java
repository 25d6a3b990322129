package com.peltalor.api;

import java.util.Iterator;

import javax.swing.ListModel;

/**
 * Values are split into start-of-day (SOD) and intra-day parts, with combined totals alongside.
 */
public interface TraderPosition extends Expirable
{
	public Tradable getTradable();
	public TraderAccount getTraderAccount();

	public int getSoldLots();
	public int getIntraDaySoldLots();
	public int getSODSoldLots();

	public int getBoughtLots();
	public int getIntraDayBoughtLots();
	public int getSODBoughtLots();

	/**
	 * These count lots still working in open orders, not filled lots.
	 */
	public int getWorkingBuys();
	public int getWorkingSells();

	public double getAveragePrice();
	public double getIntraDayAveragePrice();
	public double getSodAveragePrice();

	public double getAveragePriceBuys();
	public double getIntraDayAveragePriceBuys();
	public double getSodAveragePriceBuys();

	public double getAveragePriceSells();
	public double getIntraDayAveragePriceSells();
	public double getSodAveragePriceSells();


	public double getOpenPL();
	public double getSodOpenPL();
	public double getSodTotalPL();
	public double getIntraDayOpenPL();
	public double getIntraDayTotalPL();
	public double getCumulativePL();
	public double getIntraDayCumulativePL();

	public double getSodCumulativePL();
	public double getTotalPL();

	public double getPLBurnRate();
	public double getOpenExposure();

	public double getPercentRemainingBuyingPower();
	public double getCashRemainingBuyingPower();

	/**
	 * Looks up the entry for one price level. The iterator below walks all of them.
	 */
	public OrderPositionEntry getOrderPositionEntry(Price price);
	public Iterator<OrderPositionEntry> getOrderPositionEntries();

	/**
	 * Gets a list of PositionAdjustment objects.
	 *
	*/
	public ListModel getPositionAdjustments();

	/**
	 * Checks if this TraderPosition contains PositionAdjustments.
	 *
	 * @return true if this TraderPosition has PositionAdjustments; otherwise, false.
	 *
	 * @see #getPositionAdjustments
	 */
	boolean hasPositionAdjustments();

    int getNetChangeOnDay();

    /**
	 * Adds a new TraderPositionListener to this object. Listeners can be removed
	 * with removeTraderPositionListener.
	 *
	 * @param listener Listener that will be notified with each change in this object.
	 *
	 * @see #removeTraderPositionListener
	 */
	public void addTraderPositionListener(TraderPositionListener listener);

	/**
	 * Removes a TraderPositionListener from the notification list.
	 *
	 * @see #addTraderPositionListener
	 */
	public boolean removeTraderPositionListener(TraderPositionListener listener);

    /**
     * Returns the position used as the TAG for this position, as described in UnderlyingTag.
     */
    TraderPosition getTAGPosition();

    /**
     * The accumulative total options purchased/sold.
     *
     * Number of options multiplied by the premium price.
     */
    double getOptionsPremium();

    /**
     * Returns the total amount paid for a position.
     *
     * Simply the cumulative total of the number of options multiplied by the premium multiplied by the multiplier.
     */
    double getTotalMarginPaid();
}
