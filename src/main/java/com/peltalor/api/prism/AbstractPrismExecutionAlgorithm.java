/*
 * Computes a prism's principal order lots and price from the prices of its shadow legs, then
 * amends the principal to match. Each constructor wires one of two paths: a ClientPrismOrder with
 * a TradeDistance listener that runs adjustPrincipalOrder for every virtual strategy order, or a
 * PrismOrder with a HotZoneMonitor listener that runs submitOrder for every strategy leg. Both
 * paths start from the order's spread price and net out ratio-weighted shadow leg prices, capping
 * lots by the thinnest shadow leg. When isOn is false, as it becomes after start or turnOff,
 * either path amends the principal to zero lots; dispose unhooks the listener.
 */
package com.peltalor.api.prism;

import com.peltalor.api.CompositeSpec;
import com.peltalor.api.LegSpec;
import com.peltalor.api.Side;
import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.PrismConstants;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Session;
import com.peltalor.api.VirtualStrategyOrder;
import com.peltalor.api.VirtualStrategyShadowOrder;
import com.peltalor.api.prism.audit.Audit;
import com.peltalor.api.prism.util.PrismAuditWriter;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public abstract class AbstractPrismExecutionAlgorithm implements PrismExecutionAlgorithm {
	protected ClientPrismStrategy strategy;
	protected Session session;
	/**
	 * Set only by the ClientPrismOrder constructor; turnOff, the virtual strategy methods, audit
	 * and shadowLotsToPrismAvailableLots read it, so they need that constructor.
	 */
	protected ClientPrismOrder prismOrder;
	/**
	 * Set only by the PrismOrder constructor; start, selectCappedPriceItem, submitOrder,
	 * calculateVolume and logMessage read it, so they need that constructor.
	 */
	protected PrismOrder order;
	/**
	 * Starts true; start and turnOff clear it, and nothing in this class sets it back to true.
	 */
	private boolean isOn = true;
	/**
	 * Zone listener registered by whichever constructor ran; dispose removes it.
	 */
	private Disposable hotzoneListen;
	
	public AbstractPrismExecutionAlgorithm(Session session, ClientPrismOrder prismOrder) {
		this.session = session;
		this.prismOrder = prismOrder;
		strategy = prismOrder.getTradable();
		hotzoneListen = new HotzoneListener(prismOrder.getDistance());
	}

	public AbstractPrismExecutionAlgorithm(Session session, PrismOrder order) {
		this.session = session;
		this.order = order;
		strategy = order.getTradable();

		hotzoneListen = new HotZoneMonitorListener(order.getTemplate());
	}

	@Override
	public void start() {
		// The algorithm starts suspended. Until it is switched on again, submitOrder amends the
		// principal to zero lots.
		isOn = false;
		order.getStrategyListener().logTurnedOff(this);
	}

	@Override
	public boolean isSuspended() {
		return !isOn;
	}

	/**
	 * Considers all shadow legs and returns the capped volume and price for the
	 * parent leg, or null if any leg has no price.
	 */
	@Override
	public PrismPriceHolder.PriceItem selectCappedPriceItem(PrismStrategyOrder parentOrder, PrismPriceHolder[] legPrices) {
		PrismStrategyLeg parentLeg = parentOrder.getLeg();
		// Starts from the order price per unit of the parent leg, negated for a sell leg; e.g. an
		// order price of 6 with price ratio 2 on a SELL leg starts at -3.
		double price = (parentLeg.getBuySell() == Side.SELL ? -1 : 1) * getOrderPrice()
				/ parentLeg.getPriceRatio();

		PrismPrincipalLeg mainOrder = parentOrder.getMainOrder();
		// Without a main order the cap is the full order scaled by the parent leg's volume ratio;
		// e.g. 10 lots at ratio 3 gives 30.
		int qtyCap = parentLeg.getVolumeRatio() * order.getOrderInfo().getLots();
		if (mainOrder != null) {
			qtyCap = mainOrder.getRemainingLots();
		}

		for (LegSpec legSpec : parentOrder.getLegs()) {
			ShadowLeg leg = (ShadowLeg) legSpec;
			PrismStrategyLeg prismStrategyLeg = leg.getLeg();
			Side buySell = prismStrategyLeg.getBuySell();
			// For a selling prism, each shadow leg's price is looked up on the opposite side.
			if (order.getSide() == Side.SELL) {
				buySell = buySell.opposite();
			}
			PrismPriceHolder.PriceItem priceItem = selectPriceItem(parentOrder, legPrices[prismStrategyLeg.getLegNumber()],
					buySell, prismStrategyLeg);
			if ((priceItem == null) || (priceItem.volume == 0)) {
				// No prices available at this point, don't place an order for this leg
				return null;
			} else {
				// A shadow leg on the same side as the parent subtracts its ratio-weighted price,
				// and one on the opposite side adds it.
				price += (-1)
						* (prismStrategyLeg.getBuySell() == parentLeg.getBuySell() ? 1 : -1)
						* prismStrategyLeg.getPriceRatio() * priceItem.price
						/ parentLeg.getPriceRatio();

				// Each leg's volume is scaled by the parent ratio and the smallest result wins;
				// e.g. volume 4 at ratio 3 gives 12, lowering a cap of 30 to 12.
				int adjustedQty = priceItem.volume * parentLeg.getVolumeRatio();
				if (adjustedQty < qtyCap) {
					qtyCap = adjustedQty;
				}
			}
		}

		// The price is still unrounded; submitOrder rounds it before amending.
		return new PrismPriceHolder.PriceItem(qtyCap, price);
	}

	private double getOrderPrice() {
		// Reads getValue of the price, whereas the ClientPrismOrder path reads getPrice.
		return order.getOrderInfo().getPrice().getValue();
	}

	@Override
	public boolean submitOrder(PrismStrategyOrder parentOrder) throws OrderException {
		// In the cold zone a prism that hides there never works the principal at a computed
		// price. It is always amended to zero lots.
		boolean separated = order.getOrder().isHiddenInColdZone() && !order.getTemplate().isHotZone();
		PrismPrincipalLeg mainOrder = parentOrder.getMainOrder();
		// A missing or completed principal is never amended.
		if (mainOrder == null || mainOrder.getOrderInfo().isCompleted()) {
			return false;
		}

		PrismStrategyLeg parentLeg = parentOrder.getLeg();
		PrismPriceHolder.PriceItem priceItem = selectCappedPriceItem(parentOrder, order.getLegPrices());

		if (isOn && (priceItem != null) && !separated) {
			// The raw spread price is turned into a tradable price using the parent leg's rounding
			// preference.
			Price normalPrice = parentLeg
					.getTradable()
					.getStatus()
					.toPrice(priceItem.price, parentOrder.getRoundingPreference(parentLeg));
			return mainOrder.amendPrincipal(priceItem.volume, normalPrice);
		} else {
			// Otherwise amend the principal to zero lots at its current price
			return mainOrder.amendPrincipal(0, mainOrder.getOrderInfo().getPrice());
		}
	}

	private void logMessage(String logType, String message) {
		Audit.logMessages(order.getOrderInfo().getPATSId(), logType, message);
	}

	/**
	 * Work out the principal volume in relation to the parent leg volume.
	 */
	protected int calculateVolume(int principalVolume, PrismStrategyLeg principalLeg, int parentLegVol) {
		int totalLots = order.getOrderInfo().getLots();
		// A zero parent leg volume with some principal volume means the whole order is available,
		// which also avoids dividing by zero.
		if (parentLegVol == 0 && principalVolume > 0) {
			return totalLots;
		}
		// E.g. principal volume 12, volume ratio 2 and parent leg volume 3 give 12 / 6 = 2.0,
		// which is rounded by the leg's preference and capped at the order lots.
		double volume = (double) principalVolume / (principalLeg.getVolumeRatio() * parentLegVol);
		return Math.min(totalLots, getRounding(principalLeg).round(volume));
	}

	private class HotZoneMonitorListener implements Disposable, PropertyChangeListener {
		private HotZoneMonitor distance;

		public HotZoneMonitorListener(HotZoneMonitor distance) {
			super();

			this.distance = distance;
			// Registers for the "HZ" property as soon as it is built; dispose unregisters it.
			distance.addPropertyChangeListener("HZ", this);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Every strategy leg is resubmitted on each zone change; an OrderException on one leg
			// is logged and the loop carries on with the next.
			for (CompositeSpec spec : order.getStrategyLegs()) {
				PrismStrategyOrder parentOrder = (PrismStrategyOrder) spec;

				try {
					submitOrder(parentOrder);
				} catch (OrderException e) {
					logMessage("Error     ", "Could not handle change in zone");
					e.printStackTrace();
				}
			}
		}

		@Override
		public void dispose() {
			distance.removePropertyChangeListener(this);
		}

	}
	
	public void dispose() {
		hotzoneListen.dispose();
	}

	public void turnOff() {
		isOn = false;
		// The audit goes through prismOrder, so turnOff needs the ClientPrismOrder constructor.
		prismOrder.getAudit().auditAlgorithmTurnedOff(this);
	}
	
	public boolean isTurnedOff() {
		return !isOn;
	}
	
	public PrismPriceHolder.PriceItem calculatePrincipalPriceAvailable(ClientVSOrder vs, PrismPriceHolder[] prices) {
		PrismStrategyLeg principalLeg = vs.getPrincipalLeg();
		//if the user has gone for an absolute spread then the price needs to take into account the other legs priceRatios
		int sign = principalLeg.getBuySell() == Side.SELL ? -1 : 1;
		// E.g. a spread price of 5 on a SELL principal with price ratio 1 starts at -5.
		double principalPrice = sign * getSpreadPrice() / principalLeg.getPriceRatio();
		int principalLots = prismOrder.getOrderInfo().getLots() * principalLeg.getVolumeRatio();
		
		ClientVSPrincipalOrder principalOrder = vs.getPrincipalOrder();
		if (principalOrder != null) {
			// Once a principal order exists, its lots still to go replace the full order volume as
			// the cap.
			principalLots = principalOrder.getLotsToGo();
		}

		for (VirtualStrategyShadowOrder shadowOrder : vs.getShadowOrders()) {
			ClientVSShadowOrder cVirtualShadow = (ClientVSShadowOrder) shadowOrder;
			PrismStrategyLeg shadowLeg = cVirtualShadow.getLeg();

			
			Side buySell = shadowLeg.getBuySell();
			
			
			// For a selling prism, the shadow leg price is taken from the opposite side.
			if ( prismOrder.getBuySell() == Side.SELL)
			{
				buySell = buySell.opposite();
			}

			PrismPriceHolder.PriceItem shadowPrice = calculateShadowPrice(vs, prices[shadowLeg.getLegNumber()], buySell, shadowLeg);
			
			// Any shadow leg without a price or volume means no principal price at all, which
			// adjustPrincipalOrder turns into a zero-lot amendment.
			if (shadowPrice == null || shadowPrice.volume == 0) {
				return null;
			}
			
			sign = shadowLeg.getBuySell() == principalLeg.getBuySell() ? 1 : -1;
			// Same-side shadow legs are subtracted and opposite-side legs added, each weighted by
			// its price ratio over the principal ratio; e.g. 5 with a same-side leg of ratio 1
			// priced 2, principal ratio 1, gives 3.
			principalPrice -= sign * shadowLeg.getPriceRatio() * shadowPrice.price / principalLeg.getPriceRatio();
			
			int coveredVolume = shadowPrice.volume * principalLeg.getVolumeRatio();
			
			// The cap only ever shrinks; e.g. shadow volume 4 at principal ratio 2 covers 8,
			// lowering 10 to 8.
			if (coveredVolume < principalLots) {
				principalLots = coveredVolume;
			}
		}
		
		return new PrismPriceHolder.PriceItem(principalLots, principalPrice);
	}
	
	private double getSpreadPrice() {
		return prismOrder.getOrderInfo().getPrice().getPrice();
	}
	
	private class HotzoneListener implements PropertyChangeListener, Disposable {
		private TradeDistance distance;

		public HotzoneListener(TradeDistance distance) {
			this.distance = distance;
			distance.addPropertyChangeListener("HZ", this);
		}

		public void propertyChange(PropertyChangeEvent evt) {
			for (VirtualStrategyOrder vs: prismOrder.getVirtualStrategyOrders()) {
				try {
					// Each virtual strategy order is adjusted in turn; a failure on one is audited
					// and the rest still run.
					adjustPrincipalOrder((ClientVSOrder)vs);
				} catch (OrderException e) {
					audit("Error     ", "Could not handle change in zone");
					e.printStackTrace();
				}
			}
		}

		public void dispose() {
			distance.removePropertyChangeListener(this);
		}
	}
	
	public boolean adjustPrincipalOrder(ClientVSOrder clientVSOrder) throws OrderException {
		//in the cold zone we want everything hidden
		boolean hidden = prismOrder.getPrismSpecification().isHiddenInColdZone() && !prismOrder.getDistance().isInHotzone();
		
		
		ClientVSPrincipalOrder principal = clientVSOrder.getPrincipalOrder();
		// A completed principal is left alone and false is returned.
		if (principal.getOrderInfo().isCompleted())
			return false;
		PrismStrategyLeg principalLeg = clientVSOrder.getPrincipalLeg();
		PrismPriceHolder[] legPrices = prismOrder.getLegPrices();
		
		PrismPriceHolder.PriceItem priceItem = calculatePrincipalPriceAvailable(clientVSOrder,legPrices);
		
		
		if (!isOn || priceItem == null || hidden) {
			// turned off, hidden or no price available for strategy - so zero out our principal order
			return principal.amend(0, principal.getOrderInfo().getPrice());
		}
		
		PriceFormat priceFormat = principalLeg.getTradable().getPriceFormat();
		// The unrounded price becomes a tradable price using the conservative rounding for the
		// principal leg.
		Price price = priceFormat.getPriceFor(priceItem.price, clientVSOrder.getConservativePriceRounding(principalLeg));
		
		return principal.amend(priceItem.volume, price);
	}
	
	private void audit(String type, String message) {
		PrismAuditWriter.push(prismOrder.getOrderInfo().getPATSId(), type, message);
	}
	
	protected int shadowLotsToPrismAvailableLots(int volume, PrismStrategyLeg leg,int volumeMultiplyer) {
		int fullVolume = prismOrder.getOrderInfo().getLots();

		//no multiplier but some volume: the full order volume is available
		if(volumeMultiplyer==0 && volume>0)
		{
			// This also keeps a zero multiplier out of the division below.
			return fullVolume;
		}
		
		// E.g. volume 9, leg ratio 3 and multiplier 1 give 3.0, rounded by the leg's preference
		// and capped at the order's lots.
		double value = (double) volume / (leg.getVolumeRatio() * volumeMultiplyer);
		volume = getRounding(leg).round(value);
		
		return Math.min(fullVolume, volume);
	}

	protected PrismConstants.VolumeRounding getRounding(PrismStrategyLeg leg) {
		// Subclasses can override this to round differently from the leg's own preference.
		return leg.getRoundingPreference();
	}
}
