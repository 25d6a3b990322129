/*
 * A virtual strategy order working one principal leg of a prism. The constructor first makes a
 * shadow order for every other principal leg and for each shadow leg, then the principal order on
 * its own leg. Next it picks a shadower from the strategy's shadow-on-fill flag and lets the
 * algorithm set the principal. The order listens to its sub orders' property changes and
 * recomputes its own filled lots and state in refreshState. newPrices, amend, cancel and stop pass
 * work on to the sub orders, and audit lines are written under the parent prism order's PATS id.
 */
package com.peltalor.api.prism;

import com.peltalor.api.Side;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.PrismConstants;
import com.peltalor.api.PrismOrderSpecification;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.VirtualStrategyOrder;
import com.peltalor.api.prism.util.PrismAuditWriter;
import com.peltalor.util.CompositeListModel;
import com.peltalor.util.Message;
import com.peltalor.util.MessageCenter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * Virtual strategy order for one principal leg of a prism: a principal order on that leg and a
 * shadow order on each other leg, driven by the prism's execution algorithm and shadower.
 */
public class ClientVSOrder extends AbstractOrder<ClientPrismStrategy> implements VirtualStrategyOrder, PropertyChangeListener {

	private static Logger logger = Logger.getLogger(ClientVSOrder.class);
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.prism.prism");

	private final ClientPrismOrder parentOrder;
	private final PrismOrderSpecification spec;
	private final Session session;
	private final TradeDistance distance;
	private final PrismExecutionAlgorithm algorithm;
	private PrismStrategyLeg principalLeg;
	private ClientVSPrincipalOrder principalOrder;
	private final ArrayList<ClientVSShadowOrder> shadowOrders = new ArrayList<ClientVSShadowOrder>();
	private final CompositeListModel fills = new CompositeListModel();
	private OrderShadower shadower;
	private String roleName;

	/**
	 * legNumber must be the number of one of the strategy's principal legs, because the principal
	 * order is built from the leg that matches it.
	 */
	ClientVSOrder(PrismOrderSpecification spec, ClientPrismOrder parent, int legNumber, Session session,
			TradeDistance distance, PrismExecutionAlgorithm algorithm, PrismLegStatus[] legStatuses,
			PrismAuditer audit) throws OrderException {
		super(spec, audit);
		this.spec = spec;
		this.parentOrder = parent;
		this.session = session;
		this.distance = distance;
		this.algorithm = algorithm;
		// the first order info is audited under the role name, before the principal leg is known
		this.roleName = "vs" + legNumber;

		// The order id is the parent's PATS id, a space, the virtual strategy prefix and the leg
		// number. The user is the spec's user, or session.getVersion() when the spec names none.
		ClientPrismOrderInfo info = new ClientPrismOrderInfo(spec,
				parent.getOrderInfo().getPATSId() + " " + PrismConstants.getVirtualStrategyOrderPrefix() + legNumber,
				spec.getHotZoneSize(), spec.getHotZoneRecalcValues(), spec.getColdZoneRecalcValues(),
				spec.getOffsetTicksValues(), spec.getVolumeProtectionValues(), spec.isInactive(),
				(spec.getUser() == null) ? session.getVersion() : spec.getUser());
		updateOrderInfo(info);

		// the leg this virtual strategy works, and every other leg of the prism, which it shadows
		ClientPrismStrategy strategy = getTradable();
		ArrayList<PrismStrategyLeg> otherLegs = new ArrayList<PrismStrategyLeg>();
		for (PrismStrategyLeg leg : strategy.getPrincipalLegs()) {
			if (leg.getLegNumber() == legNumber)
				principalLeg = leg;
			else
				otherLegs.add(leg);
		}
		otherLegs.addAll(strategy.getShadowLegs());

		// legPrices may be null; the shadows are then made without a price and marked as having
		// none.
		PrismPriceHolder[] legPrices = parent.getLegPrices();
		for (PrismStrategyLeg leg : otherLegs) {
			// legStatuses is indexed by leg number, so it must reach the highest leg number of any
			// leg.
			createShadow(leg, legPrices, legStatuses[leg.getLegNumber()]);
		}
		// The principal is made after the shadows, and propertyChange ignores events until it
		// exists.
		createPrincipal(legStatuses[principalLeg.getLegNumber()]);

		// Shadowing is driven by fills when the strategy asks for that, and by order states
		// otherwise.
		if (strategy.getShadowOnFill())
			shadower = new FillDrivenShadower(this, algorithm);
		else
			shadower = new OrderStateDrivenShadower(this, algorithm);

		audit.auditVSPlacement(spec, this);
		StringBuffer message = new StringBuffer(150);
		try {
			// If the resource is missing, the bare key is audited in place of the text.
			message.append(MessageFormat.format(bundle.getString("VS_PLACE"), strategy.getFullDisplayName(),
					spec.getPrice().getStringValue(), spec.getLots()));
		} catch (MissingResourceException ex) {
			message.append("VS_PLACE");
		}
		audit("Place Order", message.toString());

		// The algorithm gives the principal its price and volume, and refreshState then sets the
		// first filled lots and state.
		algorithm.adjustPrincipalOrder(this);
		refreshState();
	}

	/**
	 * A buy virtual strategy keeps each leg's side, a sell one takes the opposite side.
	 */
	private Side getLegSide(PrismStrategyLeg leg) {
		// For example, a sell virtual strategy on a leg that buys places that leg's order as a
		// sell.
		return (getBuySell() == Side.BUY) ? leg.getBuySell() : leg.getBuySell().opposite();
	}

	private void createShadow(PrismStrategyLeg leg, PrismPriceHolder[] legPrices, PrismLegStatus legStatus) {
		Side side = getLegSide(leg);
		Tradable legTradable = leg.getTradable();
		Price price = null;
		if (legPrices != null) {
			// A shadow gets a price only when the algorithm returns an item. That price is rounded
			// to the leg's tick against this side.
			PrismPriceHolder.PriceItem item = algorithm.calculateShadowPrice(this, legPrices[leg.getLegNumber()], side, leg);
			if (item != null)
				price = legTradable.getPriceFormat().getPriceFor(item.price, getConservativePriceRounding(leg));
		}
		// The shadow's lots are the spec's lots times the leg's volume ratio, so 5 lots at ratio 2
		// give 10.
		PrismOrderSpecification os = new PrismOrderSpecification(side, legTradable, getTraderAccount(leg),
				legTradable.getExchange().getOrderType(leg.getOrderType()), price,
				spec.getLots() * leg.getVolumeRatio(), false, spec.getOpenClose(), spec.getReference(),
				PrismOrderSpecification.SHADOW_LEG_ORDER, spec.getHotZoneSize(), spec.getHotZoneRecalcValues(),
				spec.getColdZoneRecalcValues(), spec.getOffsetTicksValues(), spec.getVolumeProtectionValues(),
				spec.isHiddenInColdZone());
		os.setUser(spec.getUser());
		os.setBigReference(spec.getBigReference());
		ClientVSShadowOrder shadow = new ClientVSShadowOrder(os, this, leg, session, algorithm, legStatus, audit);
		shadow.setPriceAvailable(price != null);
		// Changes to filled lots and state on the shadow trigger refreshState through
		// propertyChange.
		shadow.addPropertyChangeListener("filledLots", this);
		shadow.addPropertyChangeListener("state", this);
		shadowOrders.add(shadow);
		// Each sub order's fills are added to one composite model, which is what getFills returns.
		fills.addModel(shadow.getFills());
	}

	private void createPrincipal(PrismLegStatus legStatus) {
		// The principal is a limit order, and its lots are the spec's lots times the principal
		// leg's ratio.
		Tradable legTradable = principalLeg.getTradable();
		// The principal takes its price and working volume from the algorithm once it is made.
		OrderSpecification os = new OrderSpecification(getLegSide(principalLeg), legTradable,
				getTraderAccount(principalLeg), legTradable.getExchange().getOrderType(OrderType.ORDER_TYPE_LIMIT), null, null,
				spec.getLots() * principalLeg.getVolumeRatio(), false, spec.getOpenClose(), null,
				(spec.getReference() == null) ? "" : spec.getReference());
		os.setUser(spec.getUser());
		os.setBigReference(spec.getBigReference());
		principalOrder = new ClientVSPrincipalOrder(os, this, principalLeg, session, distance, algorithm,
				spec.isHiddenInColdZone(), legStatus, audit);
		// The principal's subObjects changes are passed on rather than recomputing state.
		principalOrder.addPropertyChangeListener("state", this);
		principalOrder.addPropertyChangeListener("filledLots", this);
		principalOrder.addPropertyChangeListener("subObjects", this);
		fills.addModel(principalOrder.getFills());
	}

	/**
	 * The leg's own trader account where the prism names one per leg, else the order's.
	 */
	TraderAccount getTraderAccount(PrismStrategyLeg leg) {
		// A leg's own trader account takes priority over the order's account.
		TraderAccount account = leg.getTraderAccount();
		if (account == null)
			account = getOrderInfo().getTraderAccount();
		return account;
	}

	/**
	 * Prices are rounded against this side: down where the leg is bought, up where it is sold.
	 */
	public RoundingMode getConservativePriceRounding(PrismStrategyLeg leg) {
		// For example, on a leg this order buys, a computed 10.37 with a 0.05 tick rounds down to
		// 10.35, never paying more than computed.
		return (getLegSide(leg) == Side.BUY) ? RoundingMode.ROUND_DOWN : RoundingMode.ROUND_UP;
	}

	public ClientVSPrincipalOrder getPrincipalOrder() {
		return principalOrder;
	}

	public PrismStrategyLeg getPrincipalLeg() {
		return principalLeg;
	}

	public ArrayList<ClientVSShadowOrder> getShadowOrders() {
		return shadowOrders;
	}

	public ClientPrismOrder getParentOrder() {
		return parentOrder;
	}

	public OrderShadower getShadower() {
		return shadower;
	}

	public ListModel getFills() {
		return fills;
	}

	public ListModel getLogicalFills() {
		return getFills();
	}

	public boolean isGotoMarketAllowed() {
		return false;
	}

	@Override
	public String getRoleName() {
		// The constructor sets roleName, so the leg number is read here only if it is null.
		if (roleName == null)
			roleName = "vs" + principalLeg.getLegNumber();
		return roleName;
	}

	/**
	 * New leg prices move the shadows whose price changed significantly, then let the algorithm
	 * adjust the principal.
	 */
	void newPrices(PrismPriceHolder[] legPrices) {
		// Once the order is completed, or while the algorithm is turned off, new prices are
		// ignored.
		if (getOrderInfo().isCompleted() || algorithm.isTurnedOff())
			return;
		boolean changed = false;
		for (ClientVSShadowOrder shadow : shadowOrders) {
			PrismStrategyLeg leg = shadow.getLeg();
			PrismPriceHolder.PriceItem item = algorithm.calculateShadowPrice(this, legPrices[leg.getLegNumber()],
					shadow.getBuySell(), leg);
			// With no item or zero volume the shadow is marked priceless. This counts as a change
			// only if it had a price before.
			if (item == null || item.volume == 0) {
				if (shadow.isPriceAvailable())
					changed = true;
				shadow.setPriceAvailable(false);
				continue;
			}
			Price price = leg.getTradable().getPriceFormat().getPriceFor(item.price, getConservativePriceRounding(leg));
			// A shadow is repriced only when the move is significant for the trade distance.
			// Either way it is marked as having a price.
			if (shadow.isSignificant(price, distance)) {
				shadow.setPrice(price);
				changed = true;
			}
			shadow.setPriceAvailable(true);
		}
		// With no shadow price change, a volume change on the legs can still require the principal
		// to be amended.
		if (!changed)
			changed = algorithm.needToAmendPrincipalDueToVolumeChange(legPrices, principalOrder);
		if (changed) {
			try {
				algorithm.adjustPrincipalOrder(this);
			} catch (OrderException e) {
				// Adjustment errors are audited and not thrown, so a price update never fails its
				// caller.
				audit("Error     ", e.getLocalizedMessage());
			}
		}
	}

	void amend(OrderAmendment amendment) throws OrderException {
		// The amended info is stored only after the principal's sub orders and every shadow are
		// amended. If any of them throws, the order's info stays unchanged.
		ClientPrismOrderInfo info = ((ClientPrismOrderInfo) getOrderInfo()).amend(amendment);
		principalOrder.amendOtherFieldsOnAllSubOrders(amendment, principalLeg.getTraderAccount() != null,
				session.getOrderManager());
		for (ClientVSShadowOrder shadow : shadowOrders) {
			shadow.amend(amendment);
		}
		updateOrderInfo(info);
	}

	void cancel(String reason) throws OrderException {
		// Sub orders that are already completed are not cancelled again.
		shadower.stop();
		if (!principalOrder.getOrderInfo().isCompleted())
			principalOrder.cancel(reason);
		for (ClientVSShadowOrder shadow : shadowOrders) {
			if (!shadow.getOrderInfo().isCompleted())
				shadow.cancel(reason);
		}
		try {
			audit("Cancel Order", bundle.getString("VS_ORDER_CANCEL") + reason);
		} catch (MissingResourceException mre) {
			audit("Cancel Order", "VS_ORDER_CANCEL" + reason);
		}
		refreshState();
	}

	/**
	 * The principal is cancelled; shadows keep working what they have triggered, so the fills
	 * already made on the principal are still covered.
	 */
	void stop(String reason) throws OrderException {
		if (getOrderInfo().isCompleted())
			return;
		// Setting state 21 here means refreshState keeps 21 while any leg works. After that it
		// ends with 8, 6 or 5, depending on the filled lots.
		setOrderState(21, reason);
		if (!principalOrder.getOrderInfo().isCompleted())
			principalOrder.cancel(reason);
		for (ClientVSShadowOrder shadow : shadowOrders) {
			// Shadows are stopped, not cancelled, so what they have already triggered can still
			// fill.
			shadow.stop();
		}
		try {
			audit("Stop Order", bundle.getString("VS_ORDER_STOP"));
		} catch (MissingResourceException mre) {
			audit("Stop Order", "VS_ORDER_STOP");
		}
		refreshState();
	}

	void stopOrderDueToAmendmentFailure(int failureCount, String orderId, String reason) {
		String message;
		try {
			// The message carries the parent's PATS id, the reason, the failure count and the
			// failing order's id.
			message = MessageFormat.format(bundle.getString("VS_ORDER_STOPPED_AMEND_FAILED"),
					parentOrder.getOrderInfo().getPATSId(), reason, failureCount, orderId);
		} catch (MissingResourceException ex) {
			message = "VS_ORDER_STOPPED_AMEND_FAILED";
		}
		try {
			// The whole parent prism order is stopped. A failure there is audited and logged, and
			// the alert is still posted.
			parentOrder.stop(message);
		} catch (OrderException e) {
			audit("Error     ", e.getLocalizedMessage());
			logger.error("error", e);
		}
		audit("Error     ", message);
		MessageCenter.getInstance().post(new Message(Message.MessageSeverity.ALERT, "PRISM", message));
		logger.error(message);
	}

	void clearAllAlternativeShadowPrices() {
		for (ClientVSShadowOrder shadow : shadowOrders) {
			shadow.clearAlternativePrice();
		}
	}

	/**
	 * True if at least one shadow still has a working order.
	 */
	boolean hasWorkingShadow() {
		for (ClientVSShadowOrder shadow : shadowOrders) {
			if (shadow.hasWorkingOrder())
				return true;
		}
		return false;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// shadow events can arrive before the principal is made
		if (principalOrder == null)
			return;
		// The principal's subObjects change is re-fired as this order's own; any other event
		// recomputes state.
		if (evt.getSource() == principalOrder && "subObjects".equals(evt.getPropertyName())) {
			firePropertyChange("subObjects", -1, 1);
			return;
		}
		refreshState();
	}

	/**
	 * Filled lots are the smallest count of whole strategies that every leg has filled; the state
	 * follows the principal until all legs are done.
	 */
	private synchronized void refreshState() {
		ClientPrismOrderInfo old = (ClientPrismOrderInfo) getOrderInfo();
		if (old.isCompleted())
			return;
		OrderInfo principalInfo = principalOrder.getOrderInfo();
		// Whole strategies filled are counted per leg as filled lots divided by the ratio, rounded
		// down, and the smallest count is kept. For example, a principal with ratio 2 and 7 filled
		// gives 3, and a shadow with ratio 1 and 2 filled brings it down to 2.
		int filled = (int) ((double) principalOrder.getFilledLots() / principalLeg.getVolumeRatio());
		boolean shadowsDone = true;
		for (ClientVSShadowOrder shadow : shadowOrders) {
			int shadowFilled = (int) ((double) shadow.getOrderInfo().getFilledLots()
					/ shadow.getLeg().getVolumeRatio());
			if (shadowFilled < filled)
				filled = shadowFilled;
			if (shadow.hasWorkingOrder())
				shadowsDone = false;
		}

		int state;
		String reason = null;
		// If the principal is in state 4, this order takes state 4 and the principal's reason.
		if (principalInfo.getOrderState() == 4) {
			state = 4;
			reason = principalInfo.getReason();
		} else if (principalInfo.isCompleted() && shadowsDone) {
			// When every leg is done, 8 means all lots filled. After 21, 9 or a cancelled
			// principal, 6 means some lots filled and 5 none; otherwise the old state stays.
			if (filled >= old.getLots())
				state = 8;
			else if (old.getOrderState() == 21 || old.getOrderState() == 9 || principalInfo.isCancelled())
				state = (filled > 0) ? 6 : 5;
			else
				state = old.getOrderState();
		} else if (old.getOrderState() == 21) {
			state = 21;
		} else if (principalInfo.isCompleted()) {
			// principal finished, shadows still working the triggered volume
			state = 21;
		} else {
			// While the principal works, the state is 7 once any whole strategy has filled, and 3
			// otherwise.
			state = (filled > 0) ? 7 : 3;
		}

		// Nothing is published when both state and filled lots are unchanged, and changes go to a
		// copy of the info.
		if (state == old.getOrderState() && filled == old.getFilledLots())
			return;
		ClientPrismOrderInfo info = old.getCopy();
		info.setFilledLots(filled);
		info.setState(state);
		if (reason != null)
			info.setReason(reason);
		updateOrderInfo(info);
	}

	private void setOrderState(int state, String reason) {
		ClientPrismOrderInfo info = ((ClientPrismOrderInfo) getOrderInfo()).getCopy();
		info.setState(state);
		if (reason != null)
			info.setReason(reason);
		updateOrderInfo(info);
	}

	private void audit(String type, String message) {
		// Audit lines go under the parent prism order's PATS id, not this order's.
		PrismAuditWriter.push(parentOrder.getOrderInfo().getPATSId(), type, message);
	}
}
