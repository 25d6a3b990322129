/*
 * Iceberg execution built on StandardAlgorithm that limits leg volumes to what is left of the
 * principal order's current clip. remainingClip derives that figure from the principal's filled
 * lots, clip size and leg ratio. selectPriceItem, legVolume and selectCappedPriceItem scale or cap
 * volumes with it. When the order is suspended while hung, a listener on "orderInfo" resubmits
 * every strategy leg each time isPrismEnabled changes to false.
 */
package com.peltalor.api.prism;

import com.peltalor.api.CompositeSpec;
import com.peltalor.api.OrderException;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.prism.PrismPriceHolder.PriceItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.log4j.Logger;

/**
 * This class is the iceberg execution algorithm.
 */
public class IcebergAlgorithm extends StandardAlgorithm {

	private static final Logger logger = Logger.getLogger(IcebergAlgorithm.class);
	/**
	 * Last value seen from isPrismEnabled, starting false. The first event therefore acts only if
	 * isPrismEnabled has become true, and that event just records it without submitting anything.
	 */
	private boolean lastHung = false;
	
	public IcebergAlgorithm(Session session, PrismOrder order) {
		super(session, order);
		
		// The resubmission listener exists only for orders that are suspended while hung.
		if (order.getOrder().isSuspendedWhileHung()) {
			order.addPropertyChangeListener("orderInfo", new PropertyChangeListener() {
				
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if (lastHung != IcebergAlgorithm.this.order.isPrismEnabled()) {
						lastHung = IcebergAlgorithm.this.order.isPrismEnabled();
						for (CompositeSpec strategyLeg : IcebergAlgorithm.this.order.getStrategyLegs()) {
							try {
								if (!lastHung)
									submitOrder((PrismStrategyOrder) strategyLeg);
								
							} catch (OrderException e) {
								// A failure on one leg is logged and the loop goes on to the
								// remaining legs.
								logger.error("Order Exception", e);
							}
						}
					}
				}
			});
		}
	}
	
	/* (non-Javadoc)
	 * @see com.peltalor.api.prism.PrismExecutionAlgorithm#selectPriceItem(com.peltalor.api.prism.PrismStrategyOrder, com.peltalor.api.prism.PrismPriceHolder, com.peltalor.api.Side, com.peltalor.api.PrismStrategyLeg)
	 */
	@Override
	public PriceItem selectPriceItem(PrismStrategyOrder strategyOrder, PrismPriceHolder holder,
			Side side, PrismStrategyLeg leg) {
		
		int lots = legVolume(strategyOrder, leg);
		// A leg wanting zero lots gets no price item.
		if (lots == 0) return null;
	
		PriceItem priceItem = holder.getPriceFor(side == Side.SELL, lots);
		
		if (priceItem != null) {
			int volume = calculateVolume(priceItem.volume, leg, leg.getVolumeProtection());
		    int maximumVolume = order.getOrder().getClipSize(); 	   
		    
		    if (strategyOrder.getMainOrder() != null) {
		    	// Caps the volume at the remaining clip scaled by the leg ratio over the principal
		    	// ratio. For example, a leg ratio of 2, a remaining clip of 5 and a principal
		    	// ratio of 1 give a cap of 10.
		    	maximumVolume = leg.getVolumeRatio() * remainingClip(strategyOrder.getMainOrder()) / strategyOrder.getLeg().getVolumeRatio();
		    }
		    
		    if (volume > maximumVolume) 
		    	volume = maximumVolume;
		    
		    // A new item is built only when the volume changed, so an uncapped item is returned
		    // exactly as the holder gave it.
		    if (priceItem.volume != volume) {
		    	priceItem = new PriceItem(volume, priceItem.price);
		    }
		}
				
	    return priceItem;
	}

	protected int legVolume(PrismStrategyOrder strategyOrder,
			PrismStrategyLeg leg) {
		int lots;
		int maximumVolume = order.getOrder().getClipSize(); 
		boolean doSlice = order.getOrder().isSuspendedWhileHung() && order.isPrismEnabled();
		
		PrismPrincipalLeg principalOrder = strategyOrder.getMainOrder();
		
		// With no volume protection the volume is one ratio unit. With a principal order it is the
		// remaining clip scaled by the leg ratios, using integer division. Otherwise it is the
		// clip size times the ratio. Example: protection 3, remaining clip 4, leg ratio 2 and
		// principal ratio 1 give 4*2/1=8, then 24.
		if (leg.getVolumeProtection() == 0) {
			lots = leg.getVolumeRatio();
		} else if (principalOrder != null) {
			lots = remainingClip(principalOrder) * leg.getVolumeRatio() / strategyOrder.getLeg().getVolumeRatio();
		} else {
			lots = maximumVolume * leg.getVolumeRatio();
		}
		
		
	    if (leg.getVolumeProtection() > 0) {
	    	lots *= (leg.getVolumeProtection());
	    }
		return lots;
	}

	private int remainingClip(PrismPrincipalLeg mainOrder) {
		boolean doSlice = order.getOrder().isSuspendedWhileHung() && order.isPrismEnabled();
		// The clip is counted in principal lots, as clip size times the principal leg ratio. With
		// a clip of 10, 23 filled leaves remainder 3, so 7 are left. With exactly 20 filled the
		// result is a full 10, or 0 when suspended while hung and enabled. The result never
		// exceeds the principal's remaining lots.
		int clip = order.getOrder().getClipSize() * mainOrder.getLegGroup().getLeg().getVolumeRatio();
		int remainder = (mainOrder.getOrderInfo().getFilledLots() % clip);
		int min;
		if (remainder > 0) {
			min = clip-remainder;
		} else {
			min = doSlice ? 0 : clip;
		}
		
		return Math.min(min, mainOrder.getRemainingLots());
	}
	
	 
	/* (non-Javadoc)
	 * @see com.peltalor.api.prism.AbstractPrismExecutionAlgorithm#selectCappedPriceItem(com.peltalor.api.prism.PrismStrategyOrder, com.peltalor.api.prism.PrismPriceHolder[])
	 */
	@Override
	public PriceItem selectCappedPriceItem(PrismStrategyOrder leg,
			PrismPriceHolder[] holders) {
		PriceItem item = super.selectCappedPriceItem(leg, holders);
		
		// The default cap is one clip scaled by this leg's ratio. With a principal order present
		// it becomes the remaining clip as returned, without that scaling.
		int maxVolume = leg.getPrism().getOrder().getClipSize() * leg.getLeg().getVolumeRatio();
		
		if (leg.getMainOrder() != null) {
			maxVolume = remainingClip(leg.getMainOrder());
			
		}
	  
		// Only the volume is reduced; the price of the selected item is kept.
		if (item != null && item.volume > maxVolume)
			item = new PriceItem(maxVolume, item.price);
		return item;
	}

	@Override
	public String getName() {
		return "Iceberg";
	}

}
