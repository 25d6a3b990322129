package com.peltalor.api.prism;

import com.peltalor.api.Side;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.util.Disposable;

/**
 * An algorithms executes a prism for you.
 * 
 */
public interface PrismExecutionAlgorithm extends Disposable {
	/**
	 * turns off the algorithm for the prism.
	 */
	public void turnOff();
	/**
	 * This is responsible for working out the price to request of a shadow leg in a VS order.
	 * @param vs the vs order, containing the state of the principal order.
	 * @param priceHolder has all the detail in it of the prices available
	 * @param buySell - BUY or SELL denotes whose price you want
	 * @param shadow leg to check for availability on.
	 * @return the price and volume available on the shadow leg, or <code>null</code> if there is none.
	 */
	public PrismPriceHolder.PriceItem calculateShadowPrice(ClientVSOrder vs, PrismPriceHolder priceHolder, Side buySell, PrismStrategyLeg shadow);
	
	/**
	 * creates a sub order specification for the principal leg's order.
	 */
	public OrderSpecification createOrderSpecForPrincipalSub(ClientVSPrincipalOrder vpo, OrderSpecification spec);
	
	/**
	 * an order specification to replace a hidden principal order.
	 */
	public OrderSpecification getOrderSpecToReplaceHidden(ClientVSPrincipalOrder prinOrder);
	
	/**
	 * Adjusts the principal order (instruction to buy or sell the principal leg's
	 * lots) dependent on the algorithm's price and volume improvement setting.
	 * 
	 * @param vso
	 * @return true if the order needs to be adjusted
	 */
	public boolean adjustPrincipalOrder(ClientVSOrder vso)
    throws OrderException;
	/**
	 * <code>true</code> means that the algorithm has been disabled - i.e. no
	 * order adjustments can be performed once this is the case, until it is
	 * enabled
	 */
	public boolean isTurnedOff();
	/**
	 * whether the change in price is significant enough to warrant an adjustment to the underlying orders.
	 */
	public boolean isSignificant(Price orderPrice,
			Price bestPriceForPrincipal, int buysell);
	/**
	 * calculates the price and volume available on the principal leg when all shadows are known.
	 */
	public PrismPriceHolder.PriceItem calculatePrincipalPriceAvailable(ClientVSOrder vso,
			PrismPriceHolder[] shadowPrices);
	/**
	 * decides whether the principal order needs amending because the available volume has changed.
	 * @param prices the prices to check for liquidity changes.
	 * @param vso the principal order.
	 * @return whether it could make sense to amend to cover the new volumes.
	 */
	public boolean needToAmendPrincipalDueToVolumeChange(PrismPriceHolder[] prices, ClientVSPrincipalOrder vso);
	/**
	 * the name of the algorithm, distinguishing it from other algorithm types.
	 */
	public String getName();

	/**
	 * Start the algorithm
	 */
	void start();

	/**
	 * Test a price for a group of price items for display in a book view
	 * @return the interesting price item
	 */
	PrismPriceHolder.PriceItem selectPriceItem(PrismStrategyOrder leg,
			PrismPriceHolder priceHolder, Side side, PrismStrategyLeg strategyLeg);

	/**
	 * Attempt to submit an order. Takes account of the algoritms state to decide whether orders should be allowed to go through or not
	 * @param strategyLeg the strategyLeg to submit the order for
	 * @return whether the order was successfully submitted
	 * @throws OrderException 
	 */
	boolean submitOrder(PrismStrategyOrder strategyLeg) throws OrderException;

	/**
	 * @return Whether the algorithm is suspended or not
	 */
	boolean isSuspended();

	/**
	 * tests whether a price on a price holder has moved compared to current price
	 * @param currentPrice
	 * @param newPrice
	 * @param tickDifference
	 * @return
	 */
	boolean isPriceMoved(Price currentPrice, Price newPrice, int tickDifference);

	/**
	 * test a price for a group of price items for pricing
	 * @param strategyLeg the order to use for sizing leg up to a maximum of this legs size
	 * @return  the interesting price item
	 */
	PrismPriceHolder.PriceItem selectCappedPriceItem(PrismStrategyOrder strategyLeg,
			PrismPriceHolder[] priceHolders);

	/**
	 * Decides from the latest prices whether the primary leg should fire.
	 */
	boolean isTriggered(PrismPriceHolder[] prices,
			PrismPrincipalLeg primary);
}
