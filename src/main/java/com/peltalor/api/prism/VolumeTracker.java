/*
 * Prices and sizes PRISM principal and shadow orders from the volume on each leg's price holder,
 * at a depth set by the leg's volume protection, and treats a volume change at an unchanged price
 * as a reason to re-price. A price item is found by asking the holder for the leg ratio times the
 * protection, or for the leg-to-principal ratio when protection is zero, and its volume is then
 * converted back to lots. createOrderSpecForPrincipalSub turns the principal price item into a
 * sized order specification, and getOrderSpecToReplaceHidden rebuilds it from current prices.
 */
package com.peltalor.api.prism;

import com.peltalor.api.Side;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.PrismConstants;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.prism.util.PrismAuditWriter;

/** The volume tracking prism algorithm.
 *
 * The principal is priced and sized from the volume available on the other legs, and is re-priced when that volume changes.
 */
public class VolumeTracker extends AbstractPrismExecutionAlgorithm {
    public VolumeTracker(Session session, ClientPrismOrder order) {
        super(session, order);
    }

    public VolumeTracker(Session session, PrismOrder prismOrder) {
        super(session, prismOrder);
    }

    @Override
    public boolean isPriceMoved(Price current, Price previous, int ticks) {
        // A missing current price never counts as moved, while a missing previous price always
        // does.
        if (current == null) return false;
        if (previous == null) return true;
        int diff = Math.abs(current.getPriceOffset(previous));
        if (diff >= ticks) return true;
        // Same tick position but a different volume still counts as a change.
        if (diff == 0) {
            if (current.getVolume() != previous.getVolume()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isTriggered(PrismPriceHolder[] allPrices, PrismPrincipalLeg principal) {
        // A null principal is never triggered.
        if (principal == null) return false;
        // Triggered only when the capped volume available to the principal's leg group differs
        // from the principal's working lots, so a volume change alone can trigger a re-price.
        final PrismPriceHolder.PriceItem item = 
            selectCappedPriceItem(principal.getLegGroup(), allPrices);
        return principal != null &&
            principal.getOrderInfo() != null &&
            item != null && item.volume != principal.getOrderInfo().getWorkingLots();
    }

    @Override
    public PrismPriceHolder.PriceItem selectPriceItem(PrismStrategyOrder groupOrder,
                                     PrismPriceHolder prices, Side side, PrismStrategyLeg leg) {
        if (leg.getVolumeProtection() == 0) {
            return getDefaultPriceItem(groupOrder, prices, side, leg);
        }
        // The holder is asked for ratio times protection, so ratio 2 and protection 3 look for 6.
        // The found volume goes back through calculateVolume, and a new item carrying the same
        // price is built only when that volume differs.
        final int lots = leg.getVolumeProtection();
        final int ratio = leg.getVolumeRatio() * lots;
        PrismPriceHolder.PriceItem item = prices.getPriceFor(side == Side.SELL, ratio);
        if (item != null) {
            final int adjustedVolume = calculateVolume(item.volume, leg, lots);
            if (item.volume != adjustedVolume) {
                item = new PrismPriceHolder.PriceItem(adjustedVolume, item.price);
            }
        }
        return item;
    }

    /**
     * Selects the price item for a leg without volume protection, using the
     * leg's volume ratio relative to the principal leg.
     */
    private PrismPriceHolder.PriceItem getDefaultPriceItem(PrismStrategyOrder groupOrder,
                                                           PrismPriceHolder prices, Side side,
                                                           PrismStrategyLeg leg) {
        final PrismStrategyLeg principal = groupOrder.getLeg();
        // Integer division truncates, so ratio 3 over 2 gives 1 and ratio 1 over 2 gives 0. A 0 is
        // raised to 1 so the holder is never asked for zero volume.
        int size = leg.getVolumeRatio() / principal.getVolumeRatio();
        if (size == 0) {
            size = 1;
        }
        PrismPriceHolder.PriceItem item =
            prices.getPriceFor(side == Side.SELL, size);
        if (item != null) {
            // The found volume is converted with a protection of 1.
            int lots = calculateVolume(item.volume, leg, 1);
            if (item.volume != lots) {
                item = new PrismPriceHolder.PriceItem(lots, item.price);
            }
        }
        return item;
    }

    @Override
    public boolean isSignificant(Price newPrice, Price exitingPrice, int recalc) {
        if(newPrice == null) return false;
        if(exitingPrice == null) return true;


        // Same rule as isPriceMoved: a move of at least recalc ticks, or an unchanged price with a
        // different volume, means re-price.
        int diff = Math.abs(newPrice.getPriceOffset(exitingPrice));
        if(diff >= recalc) {
            return true;
        }

        if(diff==0 && newPrice.getVolume() != exitingPrice.getVolume()) {
            return true;											        // reprice if volumes don't match at the same price.
        }

        return false;
    }

    @Override
    public boolean needToAmendPrincipalDueToVolumeChange(PrismPriceHolder[] legPrices, ClientVSPrincipalOrder principalOrder) {
        // Returns true only when the volume now available to the principal differs from its
        // working lots. It returns false when there is no price or no order info.
        PrismPriceHolder.PriceItem principalPrice = calculatePrincipalPriceAvailable(principalOrder.getParentOrder(),legPrices);
        if(principalPrice != null && principalOrder != null && principalOrder.getOrderInfo() != null){
            if(principalPrice.volume != principalOrder.getOrderInfo().getWorkingLots()){
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public String getName(){
        return "Volume Tracker";
    }

    @Override
    public PrismPriceHolder.PriceItem calculateShadowPrice(ClientVSOrder vs, PrismPriceHolder priceHolder, Side buySell, PrismStrategyLeg leg) {

		// With zero protection the shadow volume comes from the ratio to the principal leg instead
		// of a protection multiple.
		if(leg.getVolumeProtection() == 0){
			return calculateShadowPriceWithoutProtection(vs, priceHolder, buySell, leg);
		}

		int protection = leg.getVolumeProtection();

		int volumeToLookFor = leg.getVolumeRatio()*protection;

		PrismPriceHolder.PriceItem priceItem = priceHolder.getPriceFor(buySell == Side.SELL, volumeToLookFor);

		if (priceItem != null) {
			// shadowLotsToPrismAvailableLots maps the shadow-leg volume back to lots, and the item
			// is replaced only if that changes the volume.
			int vol = shadowLotsToPrismAvailableLots(priceItem.volume, leg, protection );  // reverse the calc to get lots we can buy.
			if(priceItem.volume != vol){
				priceItem = new PrismPriceHolder.PriceItem(vol, priceItem.price);
			}
		}
        return priceItem;
    }

	private PrismPriceHolder.PriceItem calculateShadowPriceWithoutProtection(ClientVSOrder vs, PrismPriceHolder priceHolder, Side buySell, PrismStrategyLeg shadowLeg) {

		PrismStrategyLeg principalLeg = vs.getPrincipalLeg();

		// Truncating division as in getDefaultPriceItem, with 0 raised to 1.
		int volumeToLookFor = shadowLeg.getVolumeRatio() / principalLeg.getVolumeRatio();

		if(volumeToLookFor == 0) volumeToLookFor = 1;
		
		PrismPriceHolder.PriceItem priceItem = priceHolder.getPriceFor(buySell == Side.SELL, volumeToLookFor);

		if (priceItem != null) {
			int vol = shadowLotsToPrismAvailableLots(priceItem.volume, shadowLeg, 1 );  // reverse the calc to get lots we can buy.
			if(priceItem.volume != vol){
				priceItem = new PrismPriceHolder.PriceItem(vol, priceItem.price);
			}
		}
		return priceItem;
	}

	/** a sub principal is being created, so we need to work out the sub order to send to the server
	 * which includes the price and the volume.
	 *
	 * @return - null for no order, or something valid
	 */
	@Override
	public OrderSpecification createOrderSpecForPrincipalSub(ClientVSPrincipalOrder clientVSPrincipalOrder, OrderSpecification oss) {
		ClientVSOrder parentOrder = clientVSPrincipalOrder.getParentOrder();
		// No order is built while the algorithm is turned off, when the parent order is completed,
		// or when the parent is in order state 9 or 21.
		if (isTurnedOff() || parentOrder.getOrderInfo().isCompleted()
				|| parentOrder.getOrderInfo().getOrderState() == 9
				|| parentOrder.getOrderInfo().getOrderState() == 21)	{
			return null;  // can't create _ANY_ order
		}

		PrismPriceHolder[] legPrices = prismOrder.getLegPrices();
		PrismPriceHolder.PriceItem item = calculatePrincipalPriceAvailable(clientVSPrincipalOrder.getParentOrder(), legPrices);
		if(item == null) return  null;

		Tradable tradable = clientVSPrincipalOrder.getTradable();
		PrismStrategyLeg prismStrategyLeg = strategy.getLeg(tradable);
		PriceFormat priceFormat = prismStrategyLeg.getTradable().getPriceFormat();
		// The raw price of the item is rounded by the parent order's conservative rounding for
		// this leg before it becomes the order price.
		Price principalPrice = priceFormat.getPriceFor(item.price, clientVSPrincipalOrder.getParentOrder().getConservativePriceRounding(prismStrategyLeg));
		int availableVolume;
        if(prismStrategyLeg.getVolumeProtection() <= 0 ){
            availableVolume =  item.volume;
        } else {
            availableVolume =  item.volume;
        }



		// The order size is the lower of what the principal still needs and what the market shows.
		// Example: 10 required and 4 available gives 4. With 0 available, or nothing required, no
		// specification is returned.
		int requiredVolume = clientVSPrincipalOrder.calculateAdditionLotsRequiredForNewPrincipal();
		if(requiredVolume > 0 ){
			int targetVolume = Math.min(requiredVolume, availableVolume);
			audit("Place Order","Place new principal sub prismOrder required vol =" + requiredVolume + " available vol =" + availableVolume);
			if(targetVolume > availableVolume) targetVolume = availableVolume;
			if(targetVolume <= 0){
				return null;
			}



			// A trader account set on the leg wins; otherwise the account of the PRISM order
			// itself is used.
			TraderAccount traderAccount = prismStrategyLeg.getTraderAccount();
			if(traderAccount == null){
                traderAccount = prismOrder.getOrderInfo().getTraderAccount(); // inherit the ta from the PRISM order
            }
			// Side, order type, open/close flag and reference are copied from the principal sub
			// order, and its user is set on the new specification as well.
			OrderSpecification spec = new OrderSpecification(clientVSPrincipalOrder.getBuySell(), tradable, traderAccount, clientVSPrincipalOrder.getOrderType(), principalPrice, null,targetVolume, false, clientVSPrincipalOrder.getOrderInfo().getOpenClose(), null, clientVSPrincipalOrder.getOrderInfo().getReference());
            spec.setUser(clientVSPrincipalOrder.getOrderInfo().getUser());
			return spec;
		}

		return null;
	}

	@Override
	public OrderSpecification getOrderSpecToReplaceHidden(ClientVSPrincipalOrder principal) {
		ClientVSOrder parentOrder = principal.getParentOrder();
		// Returns null when the parent order is completed or in state 9, 21 or 23, when the
		// principal is in state 4, or when a cancel is pending. Otherwise a fresh specification is
		// built from the current leg prices, so the replacement can differ in price and size.
		if (parentOrder.getOrderInfo().isCompleted() ||
				parentOrder.getOrderInfo().getOrderState() == 9 ||
				parentOrder.getOrderInfo().getOrderState() == 21 ||
				parentOrder.getOrderInfo().getOrderState() == 23 ||
				principal.getOrderInfo().getOrderState() == 4 ||
				principal.isCancelRequested())	{
			return null;
		}
		return createOrderSpecForPrincipalSub(principal, null);
	}

	private void audit(String type, String message){
		// Audit entries are keyed by the PRISM order's PATS id.
		PrismAuditWriter.push(prismOrder.getOrderInfo().getPATSId(), type, message);
	}

	@Override
	protected PrismConstants.VolumeRounding getRounding(PrismStrategyLeg leg){
        // Each leg's own rounding preference is used.
        return leg.getRoundingPreference();
    }
}
