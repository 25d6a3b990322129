package com.peltalor.api.prism;

import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.prism.PrismPriceHolder.PriceItem;

import org.apache.log4j.Logger;

/**
 * This class is the standard execution algorithm.
 */
public class StandardAlgorithm extends StandardPrismExecution {

	private static final Logger logger = Logger.getLogger(StandardAlgorithm.class);
	public StandardAlgorithm(Session session, PrismOrder order) {
		super(session, order);
	}
	
	@Override
	public PriceItem selectPriceItem(PrismStrategyOrder leg,
			PrismPriceHolder priceHolder, Side side, PrismStrategyLeg strategyLeg) {

		int volume = this.order.getOrder().getVolumeProtectionForLeg(strategyLeg.getTradable());
		
		int legVolume;
		PrismPrincipalLeg primaryLeg = leg.getMainOrder();
		if (primaryLeg != null) {//if there is a primary leg
			int primaryVisibleLots = visibleLots(primaryLeg);
			
			PrismStrategyLeg primaryStrategyLeg = this.order.getTradable().getLeg(primaryLeg.getTradable());
			double volumeRatio = primaryVisibleLots * (double) strategyLeg.getVolumeRatio();
			//make sure we round up
			legVolume = (int) ((volumeRatio / primaryStrategyLeg.getVolumeRatio()) + 0.9);
		} else {
			legVolume = this.order.getOrderInfo().getLots()*strategyLeg.getVolumeRatio();
		}
		
		if (volume > 0)
		  volume = legVolume * volume;
		else
			volume = 1; 
		
		PriceItem priceItem = priceHolder.getPriceFor(side == Side.SELL, volume);
		
		if (priceItem !=null) {
			int priceItemMax = calculateVolume(priceItem.volume, strategyLeg, strategyLeg.getVolumeProtection());
			if (priceItem.volume != priceItemMax) {
				priceItem = new PriceItem(priceItemMax, priceItem.price);
			}
		}
			
		return priceItem;
	}

	/**
	 * Return the number of visible lots to use in calculations.
	 * @param leg
	 * @return
	 */
	protected int visibleLots(PrismPrincipalLeg leg) {
		return leg.getRemainingLots();
	}
	
	@Override
	public boolean isPriceMoved(Price currentPrice, Price newPrice, int ticks) {
		if (currentPrice == null) return false;
		if (newPrice == null) return true;

		return (Math.abs(currentPrice.compareTo2(newPrice)) >= ticks);
	}
	
	@Override
	public boolean isTriggered(PrismPriceHolder[] prices,
			PrismPrincipalLeg primary) {
		
		return false;
	}

	@Override
	public String getName() {
		return "Standard";
	}

}
