package com.peltalor.api.prism;

import com.peltalor.api.PrismConstants;
import com.peltalor.api.PrismStrategyLeg;

/**
 * The class is responsible for supplying liquidity to the shadows in response to principal order changes.
 * There are a range of options depending on the desired behaviour.
 */
public abstract class OrderShadower {

	protected ClientVSOrder vsOrder;
	protected PrismExecutionAlgorithm algorithm;
	protected PrismStrategyLeg principalLeg;
    /**
     * signifies this shadower is suspended.
     */
	protected boolean suspended = false;
	
	/**
	 * @param order
	 * @param algorithm
	 */
	public OrderShadower(ClientVSOrder order, PrismExecutionAlgorithm algorithm) {
		super();
		vsOrder = order;
		this.algorithm = algorithm;
		this.principalLeg = order.getPrincipalLeg();
		// Called from the constructor, so subclass overrides run before their own field
		// initialisers and constructor bodies; they must rely only on the fields set above.
		registerListeners();
	}
	
	/**
	 * this tells the shadower to stop for good. Do this when the virtual strategy is finished.
	 */
	public void stop(){
		// Suspending first stops any event already in flight from triggering shadows while the
		// listeners are being removed.
		suspend(true);
		deregisterListeners();
	}
	
	/**
	 * tells the shadower to work or stop working.
	 */
	private void suspend(boolean isSuspended){
		suspended = isSuspended;
	}

    
    /**
     * @param principalLots some number of lots on the principal leg.
     * @param shadow the shadow leg.
     * @return <code>principalLots</code> converted to lots on the shadow leg, taking account of both legs' volume ratios
     * and the shadow leg's rounding preference.
     */
    protected int convertPrincipalToShadowLots(int principalLots, PrismStrategyLeg shadow) {
        // Done in floating point so the rounding preference, not integer division, decides
        // fractional lots, e.g. 3 principal lots at ratios 1:2 become 1.5 before rounding.
        double ratio = (double)shadow.getVolumeRatio() / principalLeg.getVolumeRatio();
        PrismConstants.VolumeRounding round = shadow.getRoundingPreference();
        return round.round(principalLots * ratio);
    }
    
    protected abstract void registerListeners();
    
    protected abstract void deregisterListeners();
    
    /**
     * gets the name of the shadowing scheme, to help users work out which one is in use.
     */
    public abstract String getName();
}
