package com.peltalor.api.prism;

import com.peltalor.api.Side;
import com.peltalor.api.OrderException;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Session;
import com.peltalor.api.VirtualStrategyOrder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.log4j.Logger;

/**
 * Supports the behaviour of an Iceberg order
 */
public class IcebergPrismExecution extends StandardPrismExecution {
	
	private static final Logger logger = Logger.getLogger(IcebergPrismExecution.class);
	
	private boolean isPrismHung = false;
	
	/**
	 * @param session
	 * @param clientPrismOrder
	 */
	public IcebergPrismExecution(Session session, ClientPrismOrder clientPrismOrder) {
		super(session, clientPrismOrder);
		if (clientPrismOrder.getPrismSpecification().isSuspendedWhileHung()) {
			clientPrismOrder.addPropertyChangeListener("orderInfo", new PropertyChangeListener() {

				/* (non-Javadoc)
				 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
				 */
				public void propertyChange(PropertyChangeEvent evt) {
					// The cached flag means only a hung/not-hung transition acts, so repeated
					// orderInfo events with the same state leave every principal order alone.
					if (isPrismHung != prismOrder.isPrismHung()) {
						isPrismHung = prismOrder.isPrismHung();
						for (VirtualStrategyOrder vso : prismOrder.getVirtualStrategyOrders()) {
							// when prism is not hung any more, order replacement.
							try {
								// Leaving the hung state re-adjusts each principal order, letting
								// a clip that was held back while hung be supplied; entering the
								// hung state does nothing here.
								if (!isPrismHung)
									adjustPrincipalOrder((ClientVSOrder)vso);
							} catch (OrderException e) {
								// A failure on one virtual strategy order is logged and the loop
								// carries on with the rest.
								logger.error("Order Exception", e);
							}
						}	
					}
				}				
			});
		}
	}

	/* (non-Javadoc)
	 * @see com.peltalor.api.prism.PrismExecutionAlgorithm#calculateShadowPrice(com.peltalor.api.prism.ClientVSOrder, com.peltalor.api.prism.PrismPriceHolder, com.peltalor.api.BuySell, com.peltalor.api.PrismStrategyLeg)
	 */
	@Override
	public PrismPriceHolder.PriceItem calculateShadowPrice(ClientVSOrder vs,
			PrismPriceHolder priceHolder, Side buySell, PrismStrategyLeg leg) {
		// A zero answer means the shadow leg has nothing to look for, so no price is offered at
		// all.
		int volumeToLookFor = getVolumeToLookFor(vs, leg);
		if (volumeToLookFor==0)
			return null;
		// check hidden volume when trying to shadow.
		PrismPriceHolder.PriceItem priceItem = priceHolder.getPriceFor(buySell == Side.SELL, volumeToLookFor);
        if (priceItem != null) {
        	// The hidden volume found on the book is converted to usable shadow lots before being
        	// capped by what the clip still needs.
        	int availableVol = shadowLotsToPrismAvailableLots(priceItem.volume, leg, leg.getVolumeProtection());
        	int requiredVol = prismOrder.getPrismSpecification().getClipSize();
        	// With a principal working, the cap is the principal's remainder on this clip scaled
        	// by the leg ratios, e.g. 3 principal lots left, shadow ratio 2, principal ratio 1
        	// gives 6.
        	if (vs.getPrincipalOrder() != null) {
        		// the leg is already working something.
        		requiredVol = 
        				(leg.getVolumeRatio() * getPrincipalLeftOnClip(vs.getPrincipalOrder()) ) / vs.getPrincipalLeg().getVolumeRatio();
        	}
        	if (availableVol > requiredVol)
        		availableVol = requiredVol;
        	// A new PriceItem is built only when the volume changes, so an unchanged item is
        	// returned as the one the holder gave.
        	if (priceItem.volume != availableVol) {
        		// change the price item to replace hidden amount.
        		priceItem = new PrismPriceHolder.PriceItem(availableVol, priceItem.price);
        	}
        }
		return priceItem;
	}
    
    /**
     * works out how much volume to look for on the shadow leg, when the order has an Iceberg's clipsize.
     * @param vs
     * @param shadow
     * @return the number of lots to look for on the shadow leg
     */
    protected int getVolumeToLookFor(ClientVSOrder vs, PrismStrategyLeg shadow)
    {
    	int prismClip = prismOrder.getPrismSpecification().getClipSize();
    	boolean suspendNextClip = (prismOrder.getPrismSpecification().isSuspendedWhileHung() && prismOrder.isPrismHung());
    	int result;
    	ClientVSPrincipalOrder principal = vs.getPrincipalOrder();
    	// we need to take into account 
    	// a) how much is done on this clip and
    	// b) how much will be shown when the next clip would have to be supplied.
    	if (shadow.getVolumeProtection() == 0) {
			// we're not going to supply hidden liquidity.
			result = shadow.getVolumeRatio();
		}
    	else if (principal != null) {
    		// Integer division truncates, e.g. 5 lots left with shadow ratio 1 and principal ratio
    		// 2 gives 2, not 2.5.
    		result = (getPrincipalLeftOnClip(principal) * shadow.getVolumeRatio()) /
    		vs.getPrincipalLeg().getVolumeRatio();
    	}
    	else {
    		result = prismClip * shadow.getVolumeRatio();
    	}
    	
    	// Volume protection multiplies the need, e.g. 4 lots with protection 3 looks for 12 lots
    	// deep.
    	if (shadow.getVolumeProtection() > 0) {
    		// we'll take up hidden liquidity in the number specified.
    		result = result * shadow.getVolumeProtection();
    	}
    	return result;
    }
    
	private int getPrincipalLeftOnClip(ClientVSPrincipalOrder principal) {
		// how many lots in principal leg left on the principal order's clips, before the 
		// next clip starts.
		boolean suspendNextClip = (prismOrder.getPrismSpecification().isSuspendedWhileHung() && prismOrder.isPrismHung());
		
		// how much will be filled on the clip per sub order.
		int clip = (prismOrder.getPrismSpecification().getClipSize()) * principal.getParentOrder().getPrincipalLeg().getVolumeRatio();
		int filledLots =  principal.getOrderInfo().getFilledLots();
		// Fills run across clips, so the remainder is the progress on the current clip, e.g. 23
		// filled of a 10-lot clip is 3 into the clip.
		int filledOnClip = filledLots % clip;
		int result = 0;
		// how much is left on the clip.
		if (filledOnClip > 0) {
			result = clip - filledOnClip;
		}
		else if (!suspendNextClip) {
			result = clip;
		}
		// Never more than the principal order still has to go, so the last clip can be short.
		result = Math.min(result, principal.getLotsToGo());
		return result;
	}
    
    /**
     * works out how many lots there will be on the clip on the given leg.
     * @param legNumber
     * @return the clip size in lots on that leg
     */
    private int getClipSize(int legNumber){
    	// we use legs not shadows so that we don't have to worry which flow we're going.
    	PrismStrategyLeg leg = prismOrder.getTradable().getLeg(legNumber);
    	return prismOrder.getPrismSpecification().getClipSize() * leg.getVolumeRatio();
    }
    
    @Override
    public PrismPriceHolder.PriceItem calculatePrincipalPriceAvailable(ClientVSOrder vs, PrismPriceHolder[] prices) {
		// limit principal to the clip size (modified because of volume ratio).
		PrismPriceHolder.PriceItem priceItem =  super.calculatePrincipalPriceAvailable(vs, prices);
		// Without a principal order yet, the whole clip in principal-leg lots is the cap.
		int clip =  vs.getParentOrder().getPrismSpecification().getClipSize() * vs.getPrincipalLeg().getVolumeRatio();
		if (vs.getPrincipalOrder() != null) {
			// we take account of existing orders.
			clip = getPrincipalLeftOnClip(vs.getPrincipalOrder());
		}
		// A null price from the base calculation passes through unchanged; only larger volumes are
		// cut down to the clip.
		if (priceItem != null && priceItem.volume > clip) {
			priceItem = new PrismPriceHolder.PriceItem(clip, priceItem.price);
		}
		return priceItem;
    }

    /* (non-Javadoc)
     * @see com.peltalor.api.prism.PrismExecutionAlgorithm#getName()
     */
    @Override
    public String getName() {
        return "Iceberg";
    }

}
