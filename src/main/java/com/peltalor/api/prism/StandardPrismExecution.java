package com.peltalor.api.prism;

import com.peltalor.api.Side;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.PrismOrderSpecification;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Session;

import org.apache.log4j.Logger;

/** The standard PRISM execution algorithm ..
 *
 * This implements the normal PRISM part of the system.
 *
  */
public class StandardPrismExecution extends AbstractPrismExecutionAlgorithm{
	private static final Logger logger = Logger.getLogger(StandardPrismExecution.class);

	public StandardPrismExecution(Session session, ClientPrismOrder order) {
		super(session, order);
	}

	public StandardPrismExecution(Session session, PrismOrder order) {
		super(session, order);
	}

	@Override
	public PrismPriceHolder.PriceItem selectPriceItem(PrismStrategyOrder leg,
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

		PrismPriceHolder.PriceItem priceItem = priceHolder.getPriceFor(side == Side.SELL, volume);

		if (priceItem !=null) {
			int priceItemMax = calculateVolume(priceItem.volume, strategyLeg, strategyLeg.getVolumeProtection());
			if (priceItem.volume != priceItemMax) {
				priceItem = new PrismPriceHolder.PriceItem(priceItemMax, priceItem.price);
			}
		}

		return priceItem;
	}

	/**
	 * Return the number of visible lots to use in calculations.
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

	public PrismPriceHolder.PriceItem calculateShadowPrice(ClientVSOrder vs, PrismPriceHolder priceHolder, Side buySell, PrismStrategyLeg leg) {
        PrismOrderSpecification spec = prismOrder.getPrismSpecification();
		int protection = spec.getVolumeProtectionForLeg(leg.getTradable());

		ClientVSPrincipalOrder principal = vs.getPrincipalOrder();

        int volumeToLookFor;
        if(principal != null){
			int lotsToGoOnPrincipal = getPrincipalLotsToShadow(principal);
			PrismStrategyLeg principalLeg = prismOrder.getTradable().getLeg(principal.getTradable());
			// Scales the principal lots by the ratio of the shadow leg to the principal leg,
			// adding 0.9 before truncating so that near-whole results round up. For example, 3
			// lots with ratios 2 and 3 give 2.0 + 0.9, truncated to 2, while 5 lots give 3.33 +
			// 0.9, truncated to 4.
			volumeToLookFor = (int)((double)lotsToGoOnPrincipal*leg.getVolumeRatio()/principalLeg.getVolumeRatio() + 0.9);  // add a bit to reduce loss of precision due to calculations
		} else {
			// With no principal, the whole PRISM order quantity is scaled by the leg ratio.
			volumeToLookFor = prismOrder.getOrderInfo().getLots()*leg.getVolumeRatio();
		}

        if(protection > 0){
            volumeToLookFor *= protection;  // volume  required is lots required * protection level
        } else {
            volumeToLookFor = 1;  // volume protection is set to none, we need to get lowest vol available so we just try to get 1
        }

		PrismPriceHolder.PriceItem priceItem = priceHolder.getPriceFor(buySell == Side.SELL, volumeToLookFor);
        if (priceItem != null) {
			// The available volume is converted back from shadow volume into PRISM lots using the
			// leg's own protection setting, which can differ from the one in the specification
			// used above.
			int vol = shadowLotsToPrismAvailableLots(priceItem.volume, leg, leg.getVolumeProtection() );  // reverse the calc to get lots we can buy.
			if(priceItem.volume != vol){
				priceItem = new PrismPriceHolder.PriceItem(vol, priceItem.price);
			}
		}

		return priceItem;
	}

    /** lots on the principal that the shadows have to cover; subclasses may override.
     *
     */
    protected int getPrincipalLotsToShadow(ClientVSPrincipalOrder principal) {
       return principal.getLotsToGo();
    }

    @Override
    public OrderSpecification createOrderSpecForPrincipalSub(ClientVSPrincipalOrder clientVSPrincipalOrder, OrderSpecification orderSpec) {
        return orderSpec;
    }


    public int overrideRequestedLots(ClientVSPrincipalOrder principal, OrderAmendment orderAmendment, int availableVolume) {
        int targetLots = orderAmendment.getLots();
        int requiredLots = principal.getLotsToGo();
        // The amendment is capped at the lots the principal still has to go; availableVolume is
        // ignored.
        targetLots = Math.min(targetLots, requiredLots);
        return targetLots;
    }

	@Override
	public OrderSpecification getOrderSpecToReplaceHidden(ClientVSPrincipalOrder principal) {
		ClientVSOrder parentOrder = principal.getParentOrder();
        // No replacement is made once the parent has completed or is in state 9, 21 or 23, or once
        // the principal is in state 4 or has a cancel pending.
        if (parentOrder.getOrderInfo().isCompleted() ||
               parentOrder.getOrderInfo().getOrderState() == 9 ||
               parentOrder.getOrderInfo().getOrderState() == 21 ||
               parentOrder.getOrderInfo().getOrderState() == 23 ||
                principal.getOrderInfo().getOrderState() == 4 ||
                principal.isCancelRequested())	{
			return null;
		}

        // reuse the spec of the current hidden principal
		Order oldCurrent = principal.getCurrentPrincipal();
        // Assumes that the current principal is a PrismHiddenOrder; any other type throws a
        // ClassCastException.
        return ((PrismHiddenOrder) oldCurrent).getOrderSpec();
    }

    public int getAvailableVolume(ClientVSOrder vs){
        return vs.getPrincipalOrder().getLotsToGo();
    }

    /** The standard version of PRISM compares the absolute price to decide when to re-price. Some variations change this
     *  behavior.
      */
    @Override
    public boolean isSignificant(Price newPrice, Price exitingPrice, int recalc) {
        if(newPrice == null){
            return false;
        }
        if(exitingPrice == null){
            return true;
        }

        // A move of at least recalc price steps in either direction counts as significant. A null
        // new price never counts, and a missing old price always does.
        return Math.abs(newPrice.getPriceOffset(exitingPrice)) >= recalc;
    }

    /** if the volume the principal sees changes, then do we need to re-price?
     *
     */
    @Override
    public boolean needToAmendPrincipalDueToVolumeChange(PrismPriceHolder[] legPrices, ClientVSPrincipalOrder principalOrder) {
        return false;
    }


    @Override
    public String getName(){
        return "Standard";
    }
}
