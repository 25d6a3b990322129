package com.peltalor.api.prism;

import com.peltalor.api.OrderException;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.prism.PrismPriceHolder.PriceItem;
import com.peltalor.util.Disposable;

/**
 * Defines an execution algorithm that can be used by the prism manager
 */
public interface PrismExecutionAlgorithm extends Disposable {

	/**
	 * Start the algorithm
	 */
	void start();

	/**
	 * Test a price for a group of price items for display in a book view
	 * @return the interesting price item
	 */
	PriceItem selectPriceItem(PrismStrategyOrder leg,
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
	PriceItem selectCappedPriceItem(PrismStrategyOrder strategyLeg,
			PrismPriceHolder[] priceHolders);

	/**
	 * Decides from the latest prices whether the primary leg should fire.
	 */
	boolean isTriggered(PrismPriceHolder[] prices,
			PrismPrincipalLeg primary);

	/**
	 * @return the user friendly name of the algorithm
	 */
	String getName();
}
