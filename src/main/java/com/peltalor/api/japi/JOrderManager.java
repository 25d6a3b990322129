/*
 * Turns OrderSpecification and OrderAmendment objects into STAS entry, amend, cancel, cancel-copy
 * and activation messages, sends them through the JSession, and keeps the Swing list models of
 * open and completed orders. A new order runs through placeOrder and submitOrder. From there it
 * goes either to the SyntheticOrderManager registered for its OrderType or to routeNewOrder, which
 * picks a linked buy/sell pair, a broker-intervention OCOOrder or a single JOrder built by
 * buildStasOrder with an id polled from the OrderIdPool; with no id free, the pool queues the
 * order. Amends and cancels pass through OCO parents, OrderAmender parents and type handlers
 * before falling back to JOrder messages. Lookup maps keyed by STAS id, the fill map and the order
 * counters are shared by these paths, and list-model changes are posted to the Swing event thread.
 */
package com.peltalor.api.japi;

import com.peltalor.api.LoginParams;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.AmendableOrder;
import com.peltalor.api.BaseOrderSpecification;
import com.peltalor.api.IcebergOrderSpecification;
import com.peltalor.api.IcebergAttributes;
import com.peltalor.api.CrossOrderSpecification;
import com.peltalor.api.Exchange;
import com.peltalor.api.Fill;
import com.peltalor.api.FixAlgoUtil;
import com.peltalor.api.Apim;
import com.peltalor.api.AssetAllocationInfo;
import com.peltalor.api.HiddenVolumeOrder;
import com.peltalor.api.InactiveType;
import com.peltalor.api.LiffeAgainstActualsOrderSpecification;
import com.peltalor.api.LiffeBasisOrderSpecification;
import com.peltalor.api.LiffeBlockOrderSpecification;
import com.peltalor.api.MiFID2Data;
import com.peltalor.api.MiFID2Record;
import com.peltalor.api.Option;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderAmender;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderEntryModel;
import com.peltalor.api.OrderValidator;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderManager2;
import com.peltalor.api.OrderOrigin;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderStats;
import com.peltalor.api.Position;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.ProtectionOrderSpecification;
import com.peltalor.api.ServiceException;
import com.peltalor.api.Side;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.SyntheticOrderManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.TriggeredOrderSpecification;
import com.peltalor.api.common.AbstractTraderPosition;
import com.peltalor.api.common.GotoMarketMonitor;
import com.peltalor.api.common.Monitor;
import com.peltalor.api.common.OrderCounterStatistics;
import com.peltalor.api.common.DigestFactory;
import com.peltalor.api.common.apiDingo.OrderAmendRequest;
import com.peltalor.api.common.apiDingo.OrderPlacedRequest;
import com.peltalor.api.common.apiDingo.OrderStateRequest;
import com.peltalor.api.common.prices.AbstractPriceFormat;
import com.peltalor.api.japi.server.Permissions;
import com.peltalor.stas.AbstractStasObject;
import com.peltalor.stas.AbstractStasOrderObject;
import com.peltalor.stas.CancelCopy;
import com.peltalor.stas.FillRequest;
import com.peltalor.stas.NewOrderMessage;
import com.peltalor.stas.OrderCancelMessage;
import com.peltalor.stas.OrderEntryMessage;
import com.peltalor.stas.OrderInactivateMessage;
import com.peltalor.stas.OrderSide;
import com.peltalor.stas.PriceVolume;
import com.peltalor.stas.RemoteActivate;
import com.peltalor.stas.StasFill;
import com.peltalor.stas.StasOrderInfo;
import com.peltalor.stas.StasPreAllocatedOrderIDs;
import com.peltalor.util.CompositeListModel;
import com.peltalor.util.pair.Pair;
import com.peltalor.util.PropertyNotifier;
import com.peltalor.util.Utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Stasys version of the OrderManager Java API interface.
 */
public class JOrderManager extends PropertyNotifier implements OrderManager
{

	/**
	 * An empty subclass of the common RequestDigest; its single instance, DIGEST, is passed to
	 * DigestFactory.forRequest each time applyCurrencyFields reads book entries from a tradable.
	 */
	private static final class RequestDigest extends com.peltalor.api.common.RequestDigest
	{
	}

	private static final com.peltalor.api.common.RequestDigest DIGEST = new RequestDigest();

	private static final Logger logger = Logger.getLogger(JOrderManager.class);

	/**
	 * Top-level orders that are not completed; updateOrderLists moves an order between this model
	 * and completedOrdersModel, and the bulk-cancel methods copy its contents while holding its
	 * monitor before cancelling anything.
	 */
	private final DefaultListModel openOrdersModel = new DefaultListModel<>();
	private final DefaultListModel completedOrdersModel = new DefaultListModel<>();
	/**
	 * Exposed by getAllOrders as one list built from the open and completed models, given in that
	 * order, so a change to either model shows up here without separate bookkeeping.
	 */
	protected ListModel allOrdersModel = new CompositeListModel(new ListModel[] { openOrdersModel,
			completedOrdersModel });

	// map of all orders
	private Map<String, JOrder> ordersByPatsId = new HashMap<String, JOrder>();
	/**
	 * Compound parents keyed by the STAS id given to registerParentOrder and read by
	 * getParentOrder; like ordersByPatsId above, entries leave only through removeOrder or reset.
	 */
	private Map<String, CompoundOrder> parentOrdersByPatsId = new HashMap<String, CompoundOrder>();

	/**
	 * Maps a child order to the STAS id of its parent, recorded by registerOrderId while that
	 * parent may not yet be registered; resolveOrderRefs links the pairs it can and then empties
	 * the map.
	 */
	private Map<JOrder, String> pendingOrderIds = new HashMap<JOrder, String>();

	/**
	 * Fills keyed by their id, written by addFill through putFill and read back with getFill;
	 * cleared by reset.
	 */
	private Map<String, JFill> fillsById = new HashMap<String, JFill>();

	/**
	 * Collects the notifications from notifyProgress; getOrderModelFor hands out its per-user
	 * model.
	 */
	private Monitor progressMonitor = new Monitor();
	/**
	 * Source of pre-allocated order ids, built from the session in the constructor. pollId returns
	 * null when the pool is empty, and createLocalOrder then hands the whole specification to
	 * newOrder so the order is queued.
	 */
	private final OrderIdPool orderQueue;
	/**
	 * Counters keyed by exchange and account: places are counted in createLocalOrder, amends in
	 * amendJOrder, cancels in cancelJOrder and fills in recordFill.
	 */
	private OrderCounterStatistics orderStats = new OrderCounterStatistics();

	protected JSession session;

	/**
	 * Formats protection prices and commodity values with up to nine decimals and no grouping;
	 * trailing zeros are dropped, so 12.50 becomes "12.5" and 0.25 becomes ".25". buildStasOrder
	 * declares a local PriceFormat with the same name, which hides this field inside that method.
	 */
	private DecimalFormat priceFormat = new DecimalFormat("##.#########");

	/**
	 * Order types whose orders are placed, amended, cancelled and stopped by a
	 * SyntheticOrderManager instead of by STAS messages built here; the map is only touched inside
	 * the two synchronized accessors.
	 */
	private Map<OrderType, SyntheticOrderManager> orderTypeHandlers = new HashMap<OrderType, SyntheticOrderManager>();

	// callback interface for order create/amend/cancel
	protected OrderValidator orderValidator;

	/**
	 * Suffix for broker-intervention OCO order names; it starts at 1 and grows by one per routed
	 * order, so the first name is the bundle text followed by 1.
	 */
	private int ocoCounter = 1;

	/**
	 * Shared by every instance for error texts and OCO names; reloadBundle replaces it for all of
	 * them at once.
	 */
	private static ResourceBundle api_bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");

	/**
	 * Replaces the shared bundle for every instance; texts looked up afterwards come from the
	 * newly loaded bundle.
	 */
	public static void reloadBundle()
	{
		api_bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");
	}

	@Override
	public ListModel getAllOrders()
	{
		return allOrdersModel;
	}

	@Override
	public ListModel getOpenOrders()
	{
		return openOrdersModel;
	}

	@Override
	public ListModel getFilledOrders()
	{
		return completedOrdersModel;
	}

	/**
	 * Each manager registers its own OrderIdPool with the static pre-allocated id message handler,
	 * so every instance created adds another listener there.
	 */
	public JOrderManager(JSession session)
	{
		this.session = session;
		this.orderQueue = new OrderIdPool(session);
		StasPreAllocatedOrderIDs.MESSAGE_HANDLER.addListener(orderQueue);
	}

	public OrderIdPool getOrderQueue()
	{
		return orderQueue;
	}

	public JSession getSession()
	{
		return session;
	}

	/**
	 * Returns the account's tradables list when it is a JTraderAccount, and null for any other
	 * account type, null included.
	 */
	@Override
	public ListModel getOrdersForAccount(AbstractTradable2 account)
	{
		if (account instanceof JTraderAccount)
		{
			return ((JTraderAccount) account).getTradables();
		}
		else
		{
			return null;
		}

	}

	/**
	 * Adds one price/volume pair when the level array is present. The price is the absolute first
	 * element times the commodity value, rounded to seven places and formatted; the volume is the
	 * second element. For levels {-4, 2} and commodity 0.25 the pair is ("1", 2); a null array
	 * adds nothing.
	 */
	private void addProtectionField(List<PriceVolume> v, int[] levelInfo, double commodity)
	{
		if (levelInfo != null)
		{
			v.add(new PriceVolume(priceFormat.format(roundPrice(Math.abs(levelInfo[0]) * commodity)),
					levelInfo[1]));
		}
	}

	/**
	 * Stop, limit and trailing levels are appended in that order, but absent ones are skipped. The
	 * array therefore has zero to three entries, and a position in it does not identify the kind
	 * of level.
	 */
	private PriceVolume[] buildProtectionFields(ProtectionOrderSpecification orderSpec, double commodity)
	{
		List<PriceVolume> list = new ArrayList<PriceVolume>();
		addProtectionField(list, orderSpec.getStopLevels(), commodity);
		addProtectionField(list, orderSpec.getLimitLevels(), commodity);
		addProtectionField(list, orderSpec.getTrailingLevels(), commodity);
		return list.toArray(new PriceVolume[list.size()]);
	}

	/**
	 * Applies details from the OrderSpecification passed in to the message.
	 * 
	 * @param orderEntryMessage
	 *            the message to be completed
	 * @param spec
	 *            details to be added to the message
	 */
	private void applyProtectionFields(OrderEntryMessage orderEntryMessage, OrderSpecification spec)
	{
		if (spec instanceof ProtectionOrderSpecification)
		{
			ProtectionOrderSpecification pSpec = (ProtectionOrderSpecification)spec;
			double commodity = pSpec.getTradable().getCommodity();
			orderEntryMessage.setPriceLevels(buildProtectionFields(pSpec, commodity));
			// A trailing-stop loss limit selects one stop order type code, and every other
			// loss-limit type selects the other. The stop loss price is the absolute loss limit
			// times commodity, formatted without roundPrice. Stop status 1 carries the commodity
			// value itself and stop status 2 the trailing offset times commodity.
			if (pSpec.getLossLimitType() == ProtectionOrderSpecification.StopType.TRAILING_STOP)
			{
				orderEntryMessage.setStopOrderType(133);
			}
			else
			{
				orderEntryMessage.setStopOrderType(27);
			}
			orderEntryMessage.setStopLossPrice(priceFormat.format(Math.abs(pSpec.getLossLimit()) * commodity));
			orderEntryMessage.setStopStatus1(priceFormat.format(commodity));
			orderEntryMessage.setStopStatus2(priceFormat.format(pSpec.getTrailingOffset() * commodity));
		}
	}

	/**
	 * Builds the entry message for a new order as a fixed sequence of writes; later blocks
	 * overwrite fields set by earlier ones, so the position of a block decides which value wins.
	 * Returns null only when no id is given and the pool is empty.
	 */
	OrderEntryMessage buildStasOrder(OrderSpecification spec, String patsId) throws OrderException
	{
		// A null id means take the next pre-allocated one. If the pool has none, the method
		// returns null instead of throwing, and createLocalOrder treats that null as the signal to
		// queue the order.
		if (patsId == null)
		{
			patsId = pollOrderId();
		}

		if (patsId == null)
		{
			return null;
		}

		if (spec.getTraderAccount() == null)
		{
			throw new OrderException(api_bundle.getString("ErrorNoAccount"));
		}

		OrderEntryMessage stasOrder;

		// Only a remote-inactive specification becomes an OrderInactivateMessage flagged inactive;
		// local-inactive and active orders both get a plain OrderEntryMessage, and local-inactive
		// ones are simply not sent later.
		if (spec.isInactive() && spec.getInactiveType() == InactiveType.REMOTE_INACTIVE)
		{
			OrderInactivateMessage inactivateMessage = new OrderInactivateMessage();
			inactivateMessage.setInactive(true);
			stasOrder = inactivateMessage;
		}
		else
		{
			stasOrder = new OrderEntryMessage();
		}
		OrderType orderType = spec.getOrderType();

		String user = spec.getUser();

		if (user == null)
		{
			user = session.getUserName2();
		}
		OrderSide side;

		// Any side other than BUY, SELL or TWO_SIDED, null included, is sent as CROSS.
		if (spec.getSide() == Side.BUY)
		{
			side = OrderSide.BUY;
		}
		else if (spec.getSide() == Side.SELL)
		{
			side = OrderSide.SELL;
		}
		else if (spec.getSide() == Side.TWO_SIDED)
		{
			side = OrderSide.TWO_SIDED;
		}
		else
		{
			side = OrderSide.CROSS;
		}

		String senderLocationId = spec.getSenderLocationID();

		if (senderLocationId == null)
		{
			senderLocationId = getSession().getServerHost();
		}

		// The origin is taken from the specification's API mode, else from the session's risk
		// manager, else MANUAL, so a new-order message never carries a null origin.
		OrderOrigin apim = toOrigin(spec.getApim());
		if (apim == null)
		{
			apim = getSession().getRiskManager();
			if (apim == null)
			{
				apim = OrderOrigin.MANUAL;
			}
		}

		stasOrder.populate(
				patsId,
				user,
				spec.getTraderAccount().getName(),
				orderType.getOrderType(),
				spec.getTradable().getExchange().getName(),
				spec.getTradable().getCommodity2().getName(),
				spec.getTradable().getSymbol2(), side,
				senderLocationId,
				apim);
		stasOrder.setNegotiationHandle(spec.getTradable().getIdentifier());

		applyRemark(spec, stasOrder);
		stasOrder.setTradeId(orderType.getOrderTypeId());
		stasOrder.setClientOrderId(spec.getClientOrderId());
		stasOrder.setTimeInForce(spec.getTimeInForce());

		Price price = spec.getPrice();
		Price price2 = spec.getPrice2();
		// Here priceFormat is the tradable's PriceFormat, not the DecimalFormat field; that field
		// is reached only through applyProtectionFields.
		PriceFormat priceFormat = spec.getTradable().getStatus();

		int priceCount = orderType.getNumPricesReqd();

		// Prices are sent only when the order type needs them and the tradable has a format.
		// price2 also requires price to be present, so a two-price type with a null first price
		// sends neither; a type needing one price sends only price even if price2 is set.
		if ((priceCount > 0) && (priceFormat != null) && (price != null))
		{
			stasOrder.setPrice(priceFormat.format(price));
			if ((priceCount > 1) && (priceFormat != null) && (price2 != null))
			{
				stasOrder.setPrice2(priceFormat.format(price2));
			}
		}

		stasOrder.setTotalLots(spec.getLots());
		stasOrder.setOrderCode(toOpenCloseCode(spec.getOpenClose()));

		// Signed lot count for the risk calculation: a sell of 5 lots gives -5, and any other side
		// gives +5. Inactive orders skip risk amounts, but currency fields are always applied and
		// can still reject the order for a missing currency.
		int lotsFilled = spec.getSide() == Side.SELL ? -spec.getLots() : spec.getLots();

		if (!spec.isInactive())
		{
			applyRiskAmounts(stasOrder, spec.getTradable(), (JTraderAccount)spec.getTraderAccount(),
					lotsFilled);
		}
		applyCurrencyFields(stasOrder, spec.getTradable(), (JTraderAccount)spec.getTraderAccount());

		// Types that need a date must carry a GTD, or the build stops with the GTD-missing error.
		if (orderType.getNumDatesReqd() > 0)
		{
			Date expiryDate = spec.getGtd();
			if (expiryDate == null) { throw new OrderException(api_bundle.getString("ErrorGTDMissing")); }
			stasOrder.setGoodTillDate(expiryDate);
		}

		if (spec.getReference() != null)
		{
			stasOrder.setReference(spec.getReference());
		}

		// The bridge reference is written up to three times and the last write wins: first the
		// specification's big reference, then the asset allocation tag string when present, then a
		// BaseOrderSpecification's own non-null big reference.
		if (spec.getBigReference() != null)
		{
			stasOrder.setBridgeRef(spec.getBigReference());
		}

		// Priority and trigger time go only to real synthetic types; a priority of -1 means none
		// was set and leaves the message value alone.
		if (spec.getOrderType().isRealSynthetic())
		{
			if (spec.getSyomsPriority() != -1)
			{
				stasOrder.setPriority(spec.getSyomsPriority());
			}
			if (spec.getSyomsTriggerTime() != null)
			{
				stasOrder.setTriggerDate(spec.getSyomsTriggerTime());
			}
		}

		List extraFields = spec.getExtraOrderFields();
		// With extra order fields present, the exchange account class goes to the early-account
		// field, the back-office id to badge and the badge number to counterparty. A
		// BaseOrderSpecification can overwrite each of these below, but only with a non-empty
		// value.
		if (extraFields != null && !extraFields.isEmpty())
		{
			stasOrder.setEarlyAccount(spec.getExchangeAccountClass());
			stasOrder.setBadge(spec.getBackOfficeID());
			stasOrder.setCounterParty(spec.getBadgeNumber());
		}

		if (spec.getAssetAllocationInfo() != null)
		{
			stasOrder.setBridgeRef(buildTagString(spec.getAssetAllocationInfo()));
		}

		if (spec instanceof IcebergOrderSpecification)
		{
			IcebergOrderSpecification clipSpec = (IcebergOrderSpecification)spec;

			// Random icebergs send the minimum clip as the min size and the clip size as the max;
			// fixed ones send the clip size for both. A random order with minimum 4 and clip 10
			// gives 4/10, and a fixed order with clip 10 gives 10/10.
			boolean active = clipSpec.isRandom();

			stasOrder.setRanFlag(active);

			if (active)
			{
				stasOrder.setMinCancelSize(clipSpec.getMinimumClipSize());
			}
			else
			{
				stasOrder.setMinCancelSize(clipSpec.getClipSize());
			}

			stasOrder.setMaxCancelSize(clipSpec.getClipSize());
		}

		// Hidden-volume orders reuse the same two size fields, with hidden volume as min and main
		// volume as max. This block runs after the iceberg block, so it wins when a specification
		// is both, and ticket type 4 below overrides both again.
		if (spec instanceof HiddenVolumeOrder)
		{
			HiddenVolumeOrder hdSpec = (HiddenVolumeOrder)spec;

			stasOrder.setMinCancelSize(hdSpec.getHiddenVolume());
			stasOrder.setMaxCancelSize(hdSpec.getMainVolume());
		}

		applyProtectionFields(stasOrder, spec);

		if (spec instanceof LiffeAgainstActualsOrderSpecification)
		{
			LiffeAgainstActualsOrderSpecification aaSpec = (LiffeAgainstActualsOrderSpecification)spec;

			// The trader named in the if-log field depends on side: the offer user for a sell, the
			// bid user for a buy, and nothing for any other side.
			if (spec.getSide() == Side.SELL && aaSpec.getOfferUser() != null)
			{
				stasOrder.setIfLog(aaSpec.getOfferUser());
			}

			if (spec.getSide() == Side.BUY && aaSpec.getBidUser() != null)
			{
				stasOrder.setIfLog(aaSpec.getBidUser());
			}
		}

		if (spec instanceof LiffeBasisOrderSpecification)
		{
			LiffeBasisOrderSpecification bs = (LiffeBasisOrderSpecification)spec;

			if (bs.getIsinCode() != null)
			{
				stasOrder.setIsin(bs.getIsinCode());
			}

			if (bs.getCashPrice() != null)
			{
				stasOrder.setCashPrice(bs.getCashPrice());
			}

			if (bs.getRefNo() != null)
			{
				stasOrder.setRequestName(bs.getRefNo());
			}
			if (bs.getMethodology() != null && bs.getMethodology().length() > 0)
			{
				// only the first character of the methodology is sent
				stasOrder.setValueMethodology(bs.getMethodology().substring(0, 1));
			}
		}

		if (spec instanceof BaseOrderSpecification)
		{
			// Any non-null field of a BaseOrderSpecification overrides what the generic code set
			// earlier, including user and origin. The three prices are formatted only when the
			// tradable has a PriceFormat and are skipped otherwise.
			BaseOrderSpecification bs = (BaseOrderSpecification)spec;

			if (bs.getStrategyName() != null) stasOrder.setStrategyName(String.valueOf(bs.getStrategyName()));
			if (bs.getBigReference() != null) stasOrder.setBridgeRef(bs.getBigReference());
			if (bs.getExchangeCode() != null) stasOrder.setExchangeCode(bs.getExchangeCode());
			if (bs.getSettlementRef() != null) stasOrder.setSettlementRef(bs.getSettlementRef());
			if (bs.getClearingAccount() != null) stasOrder.setClearingAccount(bs.getClearingAccount());
			if (bs.getBookCode() != null) stasOrder.setBookCode(bs.getBookCode());
			if (bs.getUserName() != null) stasOrder.setUser(bs.getUserName());
			if (bs.getClearingMember() != null) stasOrder.setClearingMember(bs.getClearingMember());
			if (bs.getApim() != null) stasOrder.setApim(toOrigin(bs.getApim()));
			if (bs.getAutomatedPriceInjectionModelUser() != null) stasOrder.setApiUser(bs.getAutomatedPriceInjectionModelUser());

			if (priceFormat != null)
			{
				if (bs.getAveragePrice() != null) stasOrder.setAveragePrice(priceFormat.format(bs.getAveragePrice()));
				if (bs.getStopPrice() != null) stasOrder.setStopLossPrice(priceFormat.format(bs.getStopPrice()));
				if (bs.getTriggerPrice() != null) stasOrder.setTriggerPrice(priceFormat.format(bs.getTriggerPrice()));
			}

			String exchangeClass = bs.getExchangeAccountClass();
			if (exchangeClass != null && exchangeClass.length() > 0)
			{
				stasOrder.setEarlyAccount(exchangeClass);
			}
			String backOffice = bs.getBackOfficeID();
			if (backOffice != null && backOffice.length() > 0)
			{
				stasOrder.setBadge(backOffice);
			}

			String badge = bs.getBadgeNumber();
			if (badge != null && badge.length() > 0)
			{
				stasOrder.setCounterParty(badge);
			}
		}
		// Orders whose type has ticket type id 4 send the clip size as both min and max size,
		// replacing any iceberg or hidden-volume sizes set above.
		if (spec.getOrderType().getTicketTypeId() == 4)
		{
			stasOrder.setMinCancelSize(spec.getClipSize());
			stasOrder.setMaxCancelSize(spec.getClipSize());
		}

		if (spec instanceof AmendableOrder)
		{
			AmendableOrder amendable = (AmendableOrder)spec;
			Order parentOrder = amendable.getOrder();
			// Walks up to the top-level order. When that root is an API algo order, a real
			// synthetic child is flagged with null and any other child with the STAS order type of
			// the root's type id.
			if (parentOrder != null)
			{
				while (parentOrder.getParentOrder() != null)
				{
					parentOrder = parentOrder.getParentOrder();
				}
			}
			if (OrderType.isAPIAlgoOrder(parentOrder))
			{
				if (amendable.getOrderType().isRealSynthetic())
				{
					stasOrder.setApiUserFlagged(null);
				}
				else
				{
					stasOrder.setApiUserFlagged(StasOrderInfo.StasOrderType.getStasOrderType(parentOrder
							.getOrderType2().getOrderTypeId()));
				}
			}
		}
		else if (spec.getOrderType().isBrokerIntervention())
		{
			// Broker-intervention specifications that are not an AmendableOrder are flagged with
			// the STAS order type looked up for id 0.
			stasOrder.setApiUserFlagged(StasOrderInfo.StasOrderType.getStasOrderType(0));
		}

		stasOrder.setSpecification(spec);

		return stasOrder;
	}

	private void applyRemark(OrderSpecification spec, OrderEntryMessage stasOrder)
	{
		// Routing is set only for accounts with aliases; a blank route is sent as null, and
		// accounts without aliases leave the routing field untouched.
		if (spec.getTraderAccount().hasAliases())
		{
			String remark = spec.getOrderRoute();
			if (remark == null || remark.trim().length() == 0)
			{
				remark = null;
			}
			stasOrder.setRouting(remark);
		}
	}

	/**
	 * Validate aspects of the order: the trading permission of the user and whether the trader account
	 * may trade.
	 * 
	 * @param spec
	 *            the OrderSpecification for which validation is required.
	 * @throws OrderException
	 *             if the order is not valid.
	 */
	protected void validateOrderPermissions(OrderSpecification spec) throws OrderException
	{
		// Checks run in this sequence. First the resolved user's trading limit is checked with
		// code 0, a check skipped for broker-intervention orders. Then a missing account is
		// refused, and finally the account's isHidden result, which raises the view-only error
		// when false.
		if (!session.checkLimit(resolveAmendUser((OrderAmendment) spec), 0)
				&& !isBrokerInterventionOrder(spec))
		{
			throw new OrderException(api_bundle.getString("ErrorUserCannotTrade"),
					OrderException.Type.USER_CANNOT_TRADE);
		}
		if (spec.getTraderAccount() == null) { throw new OrderException(
				api_bundle.getString("ErrorNoAccount"), OrderException.Type.NO_ACCOUNT); }

		if (!spec.getTraderAccount().isHidden()) { throw new OrderException(api_bundle.getString("ErrorViewOnlyTrader"),
				OrderException.Type.VIEW_ONLY_TRADER); }
	}

	/**
	 * Route the order to the correct 'back-end' sub-system.
	 * 
	 * @param spec
	 *            the order specification
	 * @return the local representation of the routed order
	 * @throws OrderException
	 *             errors
	 */
	protected Order routeNewOrder(OrderSpecification spec) throws OrderException
	{
		int baseOrderTypeId = getBaseOrderTypeId(spec.getOrderType());

		// Wholesale types, those with a positive base id, go out as a linked pair unless they are
		// one of the PRISM types. For example, type id 207 maps to 10001 and is routed as a pair
		// with book type 10001.
		if (baseOrderTypeId > 0 && !isSpecialOrderType(spec.getOrderType()))
		{
			return createLinkedOrderPair(spec, baseOrderTypeId);
		}

		if (spec.getOrderType().isBrokerIntervention())
		{
			// For broker intervention, the first leg is placed as an ordinary local order, and
			// only then is a second id polled for the OCOOrder that wraps it.
			Order firstOrder = createLocalOrder(spec);
			String patsId = pollOrderId();
			OCOOrder ocoOrd = new OCOOrder(session, spec, nextOcoOrderName(), firstOrder, patsId);

			// trigger the notification to ensure the user can activate/cancel the orders as soon as possible
			updateOrderLists(ocoOrd);
			return ocoOrd;
		}

		return createLocalOrder(spec);
	}

	private Order createLocalOrder(OrderSpecification spec) throws OrderException
	{
		String patsId = null;

		// The place counter is bumped before the message is built, so a placement that then throws
		// or is queued is still counted.
		getOrderStatistics().recordCounter(
				new Pair<>(spec.getTradable().getExchange(), (AbstractTradable2) spec.getTraderAccount()),
				OrderStats.CounterType.PLACE_COUNTER, 1);

		// An enforced order id takes priority over a polled one; with neither available and an
		// empty pool, entry is null and the order is queued below.
		OrderEntryMessage entry = buildStasOrder(spec, spec.getEnforcedOrderId());

		JOrder order;
		if (entry != null)
		{
			boolean manual = false;

			// An inactive broker-intervention child gets a local id made of the owning order's
			// STAS id, then "Tmp", then that order's current sub-order count, for example "P7Tmp2"
			// with two sub-orders. It is also marked manual. The entry message keeps the polled
			// id.
			if (isBrokerInterventionOrder(spec) && spec.isInactive())
			{
				Order trueParent = ((AmendableOrder)spec).getOrder();
				patsId = trueParent.getOrderInfo().getPATSId() + "Tmp";

				if (trueParent.getSubObjects() != null)
				{
					patsId = patsId + trueParent.getSubObjects().size();
				}
				manual = true;
			}

			if (patsId == null)
			{
				patsId = entry.getOrderId();
			}

			// The JOrder is created and linked to its entry message before sending, so it exists
			// even if the validator in sendOrderToExchange rejects the request.
			order = new JOrder(getSession(), spec, patsId);
			if (manual)
			{
				order.setManual(true);
			}

			order.applyStasRef(entry);
			order.setDirty(spec.isDirty());

			sendOrderToExchange(order, entry);
		}
		else
		{
			logger.warn("Queueing order... ");
			order = orderQueue.newOrder(spec);
		}

		return order;
	}

	@Override
	public Order placeOrder(OrderSpecification spec) throws OrderException
	{
		// Checks run in sequence: a connected session, permission to trade on the account, then
		// permission to trade the contract. The user is taken as given here, before submitOrder
		// fills in a default for blank users.
		if (!getSession().isLoggedIn()) { throw new OrderException(api_bundle.getString("ErrorNotConnectedNewOrder")); }

		// check the order has rights to be placed under the trader account
		if (!Permissions.getInstance().isPermitted(spec.getUser(),
				Permissions.AccessSubject.TRADER_ACCOUNT,
				Permissions.AccessAction.TRADE,
				spec.getTraderAccount().getName())) { throw new OrderException(
				api_bundle.getString("ErrorTraderAccountNotPermitted")); }

		String exchange;
		String commodity;
		try
		{
			exchange = spec.getTradable().getExchange().getName();
			commodity = spec.getTradable().getCommodity2().getName();
		}
		catch (NullPointerException e)
		{
			// A tradable without an exchange or commodity is checked against null names rather
			// than failing at this point.
			exchange = null;
			commodity = null;
		}

		// check the order has rights to be placed against the instrument
		if (!Permissions.getInstance().isPermitted(spec.getUser(),
				Permissions.AccessSubject.CONTRACT,
				Permissions.AccessAction.TRADE,
				exchange,
				commodity)) { throw new OrderException(api_bundle.getString("ErrorContractNotPermitted")); }

		return submitOrder(spec);
	}

	/**
	 * Blank users are replaced with the session's default target code before validation. Synthetic
	 * types go to their handler, whose result is put into the lists; non-JOrder results also get
	 * an OrderAssigner, so every later state change reclassifies them. On both paths, API users
	 * are told of the placement with the new order's STAS id.
	 */
	protected Order submitOrder(OrderSpecification spec) throws OrderException
	{
		String user = spec.getUser();
		if (user == null || user.trim().length() == 0)
		{
			spec.setUser(session.getDefaultTarget().getCode());
		}

		validateOrderPermissions(spec);

		Order order;

		SyntheticOrderManager som = getOrderTypeHandler(spec.getOrderType());
		if (som == null)
		{
			order = routeNewOrder(spec);
		}
		else
		{
			order = som.placeOrder(spec);
			if (!(order instanceof JOrder))
			{
				order.addPropertyChangeListener("state", new OrderAssigner());
			}
			updateOrderLists(order);
		}

		notifyOrderPlaced(spec, order.getOrderInfo().getPATSId());
		return order;
	}

	/**
	 * Validates the pre-built order entry message for the specified queued JOrder and sends it to the
	 * exchange unless the order is local inactive.
	 * 
	 * @param order
	 * @param entry
	 * @throws OrderException
	 */
	public void sendOrderToExchange(JOrder order, OrderEntryMessage entry) throws OrderException
	{
		// The specification is given the message's order id before validation, so the validator
		// sees the id the order will have; a non-null error message aborts before anything is
		// sent. Local-inactive orders stop after validation and stay on the client.
		OrderInfo info = order.getOrderInfo();
		if (!(info instanceof JApiOrder)) { throw new OrderException("Attempted to send a non queued order"); }
		JApiOrder apiOrder = (JApiOrder)info;
		addAlgoString(apiOrder.getOrderSpecification(), entry);

		if (orderValidator != null)
		{
			apiOrder.getOrderSpecification().setEnforcedOrderId(entry.getOrderId());

			String errorMessage = orderValidator.validateNewOrderRequest(apiOrder.getOrderSpecification());
			if (errorMessage != null) { throw new OrderException(errorMessage); }
		}

		if (!order.getOrderInfo().isLocalInactive())
		{
			getSession().sendOrderRequest(entry, order);
		}
	}

	/**
	 * Joins the tag strings of the given values, then those of the type's constants, with "|";
	 * values a and b with constant c give "a|b|c". Nothing is set when the constants are null or
	 * there are no values, so an amend without algo values leaves the dynamic type unset.
	 */
	private void addAlgoValues(Collection<AlgoValue> algoValues, OrderType orderType, AbstractStasOrderObject order)
			throws ServiceException
	{
		List constants = orderType.getAlgoConstants();

		StringBuilder builder = new StringBuilder();
		boolean empty = true;

		if (constants != null && algoValues != null && algoValues.size() != 0)
		{
			for (AlgoValue value : algoValues)
			{
				if (!empty) builder.append("|");
				else
				{
					empty = false;
				}
				builder.append(value.getTagValueString());
			}

			for (AlgoValue value : (List<AlgoValue>) constants)
			{
				if (!empty) builder.append("|");
				else
				{
					empty = false;
				}
				builder.append(value.getTagValueString());
			}

			order.setDynamicType(builder.toString());
		}
	}

	/**
	 * Joins values the same way as addAlgoValues. For types where OrderType.isFixAlgo is true,
	 * values that FixAlgoUtil does not require are left out; if all of them are left out, the
	 * string starts with the first constant. A ServiceException is reported as an OrderException.
	 */
	private void addAlgoString(OrderSpecification spec, AbstractStasOrderObject order) throws OrderException
	{
		try
		{
			OrderType orderType = spec.getOrderType();
			List constants = orderType.getAlgoConstants();
			StringBuilder builder = new StringBuilder();
			boolean empty = true;

			Collection algoValues = spec.getAlgoValues();
			if (algoValues == null || algoValues.size() == 0 || constants == null)
			{
				return;
			}

			for (AlgoValue value : (Collection<AlgoValue>) algoValues)
			{
				if (OrderType.isFixAlgo(orderType.getOrderTypeId()) && !FixAlgoUtil.isValueRequired(value))
				{
					continue;
				}

				if (!empty) builder.append("|");
				else
				{
					empty = false;
				}
				builder.append(value.getTagValueString());
			}

			for (AlgoValue value : (List<AlgoValue>) constants)
			{
				if (!empty) builder.append("|");
				else
				{
					empty = false;
				}
				builder.append(value.getTagValueString());
			}

			order.setDynamicType(builder.toString());
		}
		catch (ServiceException e)
		{
			throw new OrderException("Invalid ALgo XML");
		}
	}

	private Order createLinkedOrderPair(OrderSpecification spec, int bookType)
			throws OrderException
	{
		// Both messages are built with the same enforced id, and when it is null each polls its
		// own. Both are retyped to the exchange's limit order type. The FillRequest keyed on the
		// buy message's id carries the buy body, then the sell body, then any strategy legs.
		OrderEntryMessage buyMessage = buildStasOrder(spec, spec.getEnforcedOrderId());
		OrderType newOrderType = spec.getTradable().getExchange().getOrderType(OrderType.ORDER_TYPE_LIMIT);
		buyMessage.setOrderType(newOrderType.getOrderType());
		buyMessage.setTradeId(newOrderType.getOrderTypeId());

		OrderSpecification spec2 = spec.getOpposingOrderSpecification();
		OrderEntryMessage sellMessage = buildStasOrder(spec2, spec.getEnforcedOrderId());
		sellMessage.setOrderType(newOrderType.getOrderType());
		sellMessage.setTradeId(newOrderType.getOrderTypeId());

		String patsId = buyMessage.getOrderId();
		FillRequest request = new FillRequest(patsId);
		request.writeBody(buyMessage);
		buyMessage.setBookType(bookType);
		JOrder buyOrder = new JOrder(session, spec, buyMessage.getOrderId());

		sellMessage.setBookType(bookType);
		JOrder sellOrder = new JOrder(session, spec2, sellMessage.getOrderId());

		LinkedList<Order> list = new LinkedList<Order>();
		list.add(buyOrder);
		list.add(sellOrder);

		request.writeBody(sellMessage);

		// The parent takes the buy message's id as its own, and it is the order the caller gets
		// back.
		CompoundOrder parentOrder = new CompoundOrder(session, spec, list, bookType, patsId);

		//for strategies, add the child elements
		if (spec.getTradable() instanceof Strategy)
		{
			ArrayList legPrices = null;

			if (spec instanceof LiffeBlockOrderSpecification)
			{
				legPrices = ((LiffeBlockOrderSpecification)spec).getStrategyPrices();
			}
			else if (spec instanceof CrossOrderSpecification)
			{
				legPrices = ((CrossOrderSpecification)spec).getStrategyPrices();
			}

			int lots = spec.getLots();

			// Leg fills alternate buy and sell for each leg, with fill numbers counting from 1.
			// Two legs give buy leg 1 = 1, sell leg 1 = 2, buy leg 2 = 3 and sell leg 2 = 4. The
			// price list is read by leg index.
			if (legPrices != null && legPrices.size() > 0)
			{
				Strategy strategy = (Strategy)spec.getTradable();
				int counter = 1;
				for (int i = 0; i < strategy.getLegCount(); i++)
				{
					// leg request for strategy legs ... passed with the fill request
					request.addFill(buildStrategyLeg(strategy, i, lots, (Price)legPrices.get(i), buyMessage
							.getOrderId(), OrderSide.BUY, counter++));
					request.addFill(buildStrategyLeg(strategy, i, lots, (Price)legPrices.get(i), sellMessage
							.getOrderId(), OrderSide.SELL, counter++));
				}
			}
		}
		sendStasMessageEntry(request);

		// trigger the notification to ensure the user can activate/cancel the orders as soon as possible
		updateOrderLists(parentOrder);

		return parentOrder;
	}

	private StasFill buildStrategyLeg(Strategy strategy, int index, int size, Price price,
			String patsId, OrderSide side, int id) throws OrderException
	{
		StasFill leg = new StasFill();
		final StrategyLeg parentLeg = strategy.getLeg(index);
		double ratio = 1.0;

		// Lot ratio per leg: a future in a volatility strategy uses its delta divided by 100;
		// other legs use their volume ratio when it is positive, else 1.
		if (strategy.isInCategory(Strategy.StrategyCategory.VOLATILITY)
				&& parentLeg.getTradable().getTradableType() == Tradable.Type.FUTURE)
		{
			ratio = parentLeg.getDelta() / 100.0d;
		}
		else
		{
			int volumeRatio = parentLeg.getVolumeRatio();
			if (volumeRatio > 0)
			{
				ratio = volumeRatio;
			}
		}

		Tradable tradable = parentLeg.getTradable();
		PriceFormat format = tradable.getStatus();

		leg.setExchange(tradable.getExchange().getName());
		leg.setTradeId("OFFMARKET");
		leg.setFillNumber(id);
		leg.setCounterparty(tradable.getName());
		leg.setCdCode(tradable.getSymbol2());
		leg.setSide(side);

		// The cast truncates toward zero, so 10 lots with delta 35 give 10 * 0.35 = 3.5, sent as
		// 3. A result of zero or less rejects the whole order.
		int lotSize = (int)(size * ratio);

		if (lotSize <= 0) { throw new OrderException(api_bundle.getString("ErrorInvalidLegLots")); }
		leg.setFillSequence(lotSize);

		// A missing price is sent as "0"; without a PriceFormat, the price's own string form is
		// used.
		if (price == null)
		{
			leg.setPrice("0");
		}
		else if (format != null)
		{
			leg.setPrice(format.format(price));
		}
		else
		{
			leg.setPrice(price.getStringValue(false, false));
		}

		leg.setOrderId(patsId);
		leg.setFillType(52);
		// Leg numbers are 1-based, while index is 0-based.
		leg.setLeg(index + 1);

		return leg;
	}

	private void applyRiskAmounts(AbstractStasOrderObject stasOrder, Tradable tradable,
			JTraderAccount account, int filledLots) throws OrderException
	{
		// Risk amounts exist only for accounts with a rating table. The price is parsed back from
		// the message, so the caller must set the message price first, as buildStasOrder does.
		if (account.getRatingTable() != null)
		{
			Price price = tradable.getStatus().parse(stasOrder.getPrice());

			double risk = account.getCommission();
			// The mark price is the commission plus the book value floored at zero: commission 2.0
			// with a book value of -5.0 gives 2.0, and with 5.0 gives 7.0.
			double value = tradable.computeBookValue(account, price, filledLots);

			if (value < 0.0)
			{
				value = 0.0;
			}
			stasOrder.setMarkPrice(risk + value);

			// When JORMManager.isOptionOrmApplicable holds, a positive lot count is treated as a
			// buy and any other as a sell. With no order price the offer level is used, and with
			// neither the open price is sent as 0.
			if (JORMManager.isOptionOrmApplicable(session, tradable))
			{
				Side side = filledLots > 0 ? Side.BUY : Side.SELL;
				double openPrice = 0.0;
				if (price == null)
				{
					price = tradable.getLevel(Tradable.OFFER_PRICE);
				}

				if (price != null)
				{
					openPrice = ((Option)tradable).calculateValue(price.getValue(), 1, side);
				}

				stasOrder.setOpenPrice(openPrice);
			}
		}
	}

	private void applyCurrencyFields(AbstractStasOrderObject stasOrder, Tradable tradable,
			JTraderAccount account) throws OrderException
	{
		// Any zero-position currency names on the account reject the order, and those names are
		// listed in the error text.
		Set ccyName = account.getZeroPositionNames();
		if (!ccyName.isEmpty()) { throw new OrderException(MessageFormat
				.format(api_bundle.getString("ErrorMissingCurrency"), ccyName.toString()),
				OrderException.Type.MISSING_CURRENCY); }

		Double accountBalance = account.getValue();

		// Four book entries are read through the digest. Each string stays null when the tradable
		// has no format or the entry is missing, and the last entry also supplies its type as a
		// scale string.
		Price bid = tradable.getBookEntryByType(DigestFactory.forRequest(DIGEST), 0);
		Price ask = tradable.getBookEntryByType(DigestFactory.forRequest(DIGEST), 1);
		Price last = tradable.getBookEntryByType(DigestFactory.forRequest(DIGEST), 5);
		Price close = tradable.getBookEntryByType(DigestFactory.forRequest(DIGEST), 77);

		PriceFormat format = tradable.getStatus();

		String bidStr = null;
		String askStr = null;
		String lastStr = null;
		String lastScaleStr = null;
		String closeStr = null;

		if (format != null)
		{
			if (bid != null)
			{
				bidStr = format.format(bid);
			}
			if (ask != null)
			{
				askStr = format.format(ask);
			}
			if (last != null)
			{
				lastStr = format.format(last);
				lastScaleStr = Utils.getCachedInteger(last.getType()).toString();
			}
			if (close != null)
			{
				closeStr = format.format(close);
			}
		}

		stasOrder.setMarketData(accountBalance.doubleValue(), bidStr, askStr, lastStr, lastScaleStr, closeStr);
	}

	/**
	 * The order origin of an API mode: the same three codes.
	 */
	private static OrderOrigin toOrigin(Apim apim)
	{
		// Maps an API mode to the order origin with the same code; null stays null so callers can
		// choose their own default.
		return apim == null ? null : OrderOrigin.fromCode(apim.getCode());
	}

	private String pollOrderId()
	{
		return getOrderQueue().pollId();
	}

	private String nextOcoOrderName()
	{
		// Not synchronized; the counter is post-incremented, so names run 1, 2, 3 in the sequence
		// OCO orders are routed.
		return api_bundle.getString("OCOOrderType") + (this.ocoCounter++);
	}

	/**
	 * Places all orders specified, in the given order. Throws an exception on the first error.
	 */
	@Override
	public List<Order> placeOrders(List<OrderSpecification> specs) throws OrderException
	{
		// Orders placed before a failing one stay placed and are not returned, since the exception
		// ends the loop.
		if (!session.isLoggedIn()) { throw new OrderException(api_bundle.getString("ErrorNotConnected")); }

		List<Order> orders = new ArrayList<Order>();

		for (OrderSpecification spec : specs)
		{
			orders.add(placeOrder(spec));
		}
		return orders;
	}

	/**
	 * Notifies API users that an order has been placed.
	 * 
	 * @param specification
	 *            The order spec
	 * @param patsID
	 *            The PATSID
	 */
	private void notifyOrderPlaced(OrderSpecification specification, String patsID)
	{
		// Sent once the order exists, so the notification can carry its STAS id.
		OrderPlacedRequest dingoRequest = new OrderPlacedRequest(specification, session.getUserName2(), patsID);
		session.sendRequest(dingoRequest);
	}

	/**
	 * Notifies API users that an amend request is to be made
	 * 
	 * @param spec
	 *            The spec to which the order is to be amended
	 * @param order
	 *            The order to which the spec is being applied
	 * @param cancelReplace
	 *            True if the amend request is to be handled by a cancel and replace.
	 */
	private void notifyAmendRequest(OrderAmendment spec, Order order, boolean cancelReplace)
	{
		OrderAmendRequest dingoRequest = new OrderAmendRequest(order, spec, cancelReplace, session.getUserName2());
		session.sendRequest(dingoRequest);
	}

	private void notifyStateChange(Order order, boolean sendToExchange)
	{
		OrderStateRequest dingoRequest = new OrderStateRequest(session, session.getUserName2(), order,
				sendToExchange);
		session.sendRequest(dingoRequest);
	}

	/**
	 * Child orders of wholesale (linked) orders cannot be amended.
	 * 
	 * @param order
	 *            .
	 * @throws OrderException
	 *             if the order is a child of a wholesale order.
	 */
	private void checkWholesaleAmend(Order order) throws OrderException
	{
		// Only children of a CompoundOrder of the six listed wholesale types are refused; children
		// of other compound types continue on the normal amend path.
		if (order.getParentOrder() != null && order.getParentOrder() instanceof CompoundOrder)
		{
			int orderTypeId = ((CompoundOrder)order.getParentOrder()).getOrderType().getOrderTypeId();
			if (orderTypeId == OrderType.ORDER_TYPE_BASIS
					|| orderTypeId == OrderType.ORDER_TYPE_AGAINST_ACTUAL
					|| orderTypeId == OrderType.ORDER_TYPE_BLOCK
					|| orderTypeId == OrderType.ORDER_TYPE_CROSSING
					|| orderTypeId == OrderType.ORDER_TYPE_EFS
					|| orderTypeId == OrderType.ORDER_TYPE_ASSET_ALLOCATION)
			{
				throw new OrderException(api_bundle.getString("ErrorWholesaleChildAmend"));
			}
		}
	}

	/**
	 * Checks if the order belongs to an OCO order to handle the amend request; other orders are forwarded
	 * to amendOrderChecked.
	 * 
	 * @param order
	 *            Order - order to amend
	 * @param spec
	 *            OrderAmendment - amend specification
	 * @throws OrderException Order Exception
	 */
	@Override
	public void amendOrder(Order order, OrderAmendment spec) throws OrderException
	{
		Order parent = order.getParentOrder();

		// Plain orders and children of non-OCO parents go straight to amendOrderChecked. Both
		// branches below can apply when the order is itself an OCOOrder with an OCO parent.
		if (!(order instanceof OCOOrder)
				&& (parent == null || !(parent instanceof OCOOrder)))
		{
			amendOrderChecked(order, spec, false);
		}
		else
		{
			if (order instanceof OCOOrder)
			{
				OCOOrder ocoOrder = ((OCOOrder)order);

				// For an OCO order, the first leg is amended if it can be, and the second leg gets
				// the specification's separate OCO-order-2 amendment. The wrapper takes the main
				// amendment only if the first leg can still be amended after its own amend.
				if (ocoOrder.getFirstOrder().getOrderInfo().canAmend())
				{
					amendOrderChecked(ocoOrder.getFirstOrder(), spec, false);
				}

				if (ocoOrder.getSecondOrder().getOrderInfo().canAmend())
				{
					ocoOrder.applyAmendment(((OCOOrder)order).getSecondOrder(), spec.getOcoOrder2Amendment(),
							true);
				}

				if (ocoOrder.getFirstOrder().getOrderInfo().canAmend())
				{
					ocoOrder.applyAmendment(order, spec, false);
				}
			}

			if (parent != null && order instanceof JOrder && parent instanceof OCOOrder)
			{
				JOrder targetOrder = (JOrder)order;
				OCOOrder ocoOrder = ((OCOOrder)parent);

				String pId1 = ocoOrder.getFirstOrder().getOrderInfo().getPATSId();
				String pId2 = ocoOrder.getSecondOrder().getOrderInfo().getPATSId();

				// A leg is recognised by comparing its STAS id with those of the two legs. The
				// second leg is changed only through the OCO wrapper; the first is amended
				// normally and the wrapper is then updated. A leg matching neither id is left
				// alone.
				String pId = order.getOrderInfo().getPATSId();

				if (pId2.equals(pId))
				{
					if (ocoOrder.getSecondOrder().getOrderInfo().canAmend())
					{
						ocoOrder.applyAmendment(targetOrder, spec, false);
					}
				}
				else if (pId1.equals(pId) && order.getOrderInfo().canAmend())
				{
					amendOrderChecked(order, spec, false);
					ocoOrder.applyAmendment(ocoOrder, spec, false);
				}
			}
		}
	}

	/**
	 * Implements the amend of an order.
	 * 
	 * @param spec
	 *            the amendment details
	 * @param cancelReplace
	 *            flag to indicate whether a cancel-replace should be applied
	 * @throws OrderException
	 */
	@Override
	public void amendOrderChecked(Order order, OrderAmendment spec, boolean cancelReplace)
			throws OrderException
	{
		if (!session.isLoggedIn()) { throw new OrderException(api_bundle.getString("ErrorNotConnectedAmend")); }

		// Listeners are told of the request before any check, so they also see amends that are
		// rejected below.
		notifyAmendRequest(spec, order, cancelReplace);

		// Completed orders with fills can be amended only if the resolved user passes limit check
		// 25.
		if (!session.checkLimit(resolveAmendUser(spec), 25)
				&& order.getOrderInfo().isCompleted() && order.getOrderInfo().getFilledLots() > 0) { throw new OrderException(
				api_bundle.getString("ErrorPostTradeAmendsNotPermitted")); }

		if (!order.getOrderInfo().getTraderAccount().isHidden()) { throw new OrderException(
				api_bundle.getString("ErrorViewOnlyTrader"),
				OrderException.Type.VIEW_ONLY_TRADER); }

		// A broker-intervention parent's settings receive the amendment first; the amend then
		// continues below as for any other order.
		if (order.getParentOrder() != null && order.getParentOrder().getOrderType2().isBrokerIntervention())
		{
			session.getSettings().amendOrder(order.getParentOrder(), spec, order.getOrderType2());
		}

		checkWholesaleAmend(order);

		// an amendment to zero lots cancels the order
		if (spec.getLots() == 0)
		{
			// Lots of -1 mean unchanged in buildAmendRequest, so only an explicit 0 cancels; the
			// MiFID2 record for that cancel is built from the amendment.
			cancelOrder(order, cancelReplace, new MiFID2Record(spec));
			return;
		}

		OrderInfo info = order.getOrderInfo();
		SyntheticOrderManager som = getOrderTypeHandler(order.getOrderType2());

		// An OrderAmender parent handles the amend unless a cancel-replace is requested. Otherwise
		// a JOrder is amended here even if its type has a handler, and other orders need a
		// handler. Without one, the four wholesale types get the not-supported error and all other
		// types the not-yet-implemented error.
		if (cancelReplace || !(order.getParentOrder() instanceof OrderAmender))
		{
			if (order instanceof JOrder)
			{
				amendJOrder(order, spec, info);
			}
			else if (som == null)
			{
				int orderTypeId = order.getOrderType2().getOrderTypeId();
				if (orderTypeId == OrderType.ORDER_TYPE_AGAINST_ACTUAL
						|| orderTypeId == OrderType.ORDER_TYPE_BASIS
						|| orderTypeId == OrderType.ORDER_TYPE_BLOCK
						|| orderTypeId == OrderType.ORDER_TYPE_CROSSING)
				{
					throw new OrderException(api_bundle.getString("ErrorAmendmentNotSupported"));
				}
				else
				{
					throw new OrderException(api_bundle.getString("ErrorNotYetImplemented"));
				}
			}
			else
			{
				som.amend(order, spec);
			}
		}
		else
		{
			((OrderAmender)order.getParentOrder()).amend(order, spec);
		}
	}

	/**
	 * Sends JOrder amendment request to the server.
	 * 
	 * @param order
	 *            order to amend
	 * @param spec
	 *            amend specification
	 * @param info
	 *            OrderInfo object of the order
	 * @throws OrderException Order Exception
	 */
	protected void amendJOrder(Order order, OrderAmendment spec, OrderInfo info)
			throws OrderException
	{
		JOrder jorder = (JOrder)order;

		orderStats.recordCounter(
				new Pair<>(order.getTradable().getExchange(), (AbstractTradable2) order.getOrderInfo().getTraderAccount()),
				OrderStats.CounterType.AMEND_COUNTER, 1);

		// Local-inactive orders are amended only on the client. While an amend is pending, the new
		// amendment is applied to the order instead of sending a second request; otherwise one
		// amend message is built and sent.
		if (info.isLocalInactive())
		{
			jorder.applyOrderInfo(((JApiOrder)info).amend(spec));
		}
		else
		{
			if (jorder.isAmendPending())
			{
				jorder.applyAmendment(spec);
			}
			else
			{
				NewOrderMessage message = buildAmendRequest(order, spec, info, jorder);
				sendStasMessageEntry(message);
			}
		}
	}

	/**
	 * Resolves the user supplied in the amend request. If none is supplied the current user is used.
	 * 
	 * @param spec
	 *            the amendment specification
	 * @return the user supplied in the request or the current user if none is supplied
	 */
	private String resolveAmendUser(OrderAmendment spec)
	{
		String user = spec.getUser();
		if (user == null || user.trim().length() == 0)
		{
			user = session.getUserName2();
		}
		return user;
	}

	/**
	 * Builds the request message sent to the engine to handle the order amendment.
	 * 
	 * @param order
	 * @param spec
	 * @param info
	 * @param jorder
	 * @return the message to be sent to the engine
	 * @throws OrderException
	 */
	private NewOrderMessage buildAmendRequest(Order order, OrderAmendment spec,
			OrderInfo info, JOrder jorder) throws OrderException
	{
		NewOrderMessage message = new NewOrderMessage();

		// Account, sender and origin default to the order's account, the server host and the risk
		// manager. Unlike new orders there is no MANUAL fallback, so the origin is null when both
		// sources are missing.
		AbstractTradable2 account = (AbstractTradable2) (spec.getTraderAccount() == null ? info.getTraderAccount() : spec
				.getTraderAccount());

		String sender = spec.getSenderLocationID();
		if (sender == null)
		{
			sender = session.getServerHost();
		}

		OrderOrigin apimOrigin = toOrigin(spec.getApim());
		if (apimOrigin == null)
		{
			apimOrigin = session.getRiskManager();
		}

		// determine the user set on the amend request
		String user = spec.getUser();
		if (user == null || user.trim().length() == 0)
		{
			user = session.getUserName2();
		}

		message.populate(
				info.getPATSId(),
				info.getExchangeOrderId(),
				user,
				account.getName(),
				sender,
				apimOrigin);

		message.setNegotiationHandle(order.getTradable().getIdentifier());

		message.setClientOrderId(spec.getClientOrderId());
		message.setTimeInForce(spec.getTimeInForce());
		if (spec.getApim() != null)
		{
			message.setExecutionDecision(String.valueOf(spec.getApim().getCode()));
		}
		message.setApiUser(spec.getAutomatedPriceInjectionModelUser());

		PriceFormat format = order.getTradable().getStatus();

		Price price = spec.getPrice();
		// Lots of -1 in the amendment mean unchanged. This variable first holds the new total for
		// the algo LOTS field and is reused further down for the risk delta.
		int lotsFilled = order.getOrderInfo().getLots();

		if (spec.getLots() != -1)
		{
			lotsFilled = spec.getLots();
		}

		if (info.getOrderType().isAlgo())
		{
			replaceAlgoValue(info, Integer.valueOf(lotsFilled), AlgoTag.PatsField.LOTS_FIELD);
		}

		// Each price falls back to the order's current price. A price present either way is also
		// written into the order's algo values for algo types, and price2 is written for
		// broker-intervention limit orders as well.
		if (price == null)
		{
			price = order.getOrderInfo().getPrice();
		}

		if (price != null)
		{
			message.setPrice(format.format(price));
		}

		if (price != null && info.getOrderType().isAlgo())
		{
			replaceAlgoValue(info, price, AlgoTag.PatsField.PRICE1_FIELD);
		}

		Price price2 = spec.getPrice2();

		if (price2 == null)
		{
			price2 = order.getOrderInfo().getPrice2();
		}

		if (price2 != null)
		{
			message.setPrice2(format.format(price2));
		}

		if (price2 != null
				&& (info.getOrderType().isAlgo() || info.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_BROKER_INT_LIMIT))
		{
			replaceAlgoValue(info, price2, AlgoTag.PatsField.PRICE2_FIELD);
		}

		OrderType orderType = order.getOrderInfo().getOrderType();

		// Broker-intervention types send no order type; all others send the amendment's type or,
		// if it has none, the current one.
		if (orderType != null && !orderType.isBrokerIntervention())
		{
			//use new order type within spec, else old order type
			OrderType newOrderType = ((spec.getOrderType() == null) ? orderType : spec.getOrderType());
			message.setOrderType(newOrderType.getOrderType());
			message.setTradeId(newOrderType.getOrderTypeId());
		}

		// Total lots are the amended value, else the filled lots of a completed order, else the
		// current lots. An order in state 6 overrides this with 0 for a limit FAK order on an
		// exchange with the behaviour checked here, and with its filled lots otherwise.
		if (spec.getLots() != -1)
		{
			message.setTotalLots(spec.getLots());
		}
		else
		{
			if (order.getOrderInfo().isCompleted())
			{
				message.setTotalLots(order.getOrderInfo().getFilledLots());
			}
			else
			{
				message.setTotalLots(order.getOrderInfo().getLots());
			}
		}

		if (info.getOrderState() == 6)
		{
			if (order.getTradable().getExchange().getExchangeBehaviour().equals(
					Exchange.ExchangeBehaviour.EUREX)
					&& order.getOrderType2().getOrderTypeId() == OrderType.ORDER_TYPE_LIMIT_FAK)
			{
				message.setTotalLots(0);
			}
			else
			{
				message.setTotalLots(info.getFilledLots());
			}
		}

		// An open/close value of -1 keeps the order's current code.
		if (spec.getOpenClose() != -1)
		{
			message.setOrderCode(toOpenCloseCode(spec.getOpenClose()));
		}
		else
		{
			message.setOrderCode(toOpenCloseCode(order.getOrderInfo().getOpenClose()));
		}

		// check if either the account or the lots have been updated
		if (spec.getTraderAccount() != null && spec.getTraderAccount() != info.getTraderAccount())
		{
			if (spec.getLots() == -1)
			{
				lotsFilled = info.getLots();
			}
			else
			{
				lotsFilled = spec.getLots();
			}
		}
		else
		{
			if (spec.getLots() > info.getLots())
			{
				lotsFilled = spec.getLots() - info.getLots();
			}
			else
			{
				lotsFilled = 0;
			}
		}

		if (order.getSide() == Side.SELL)
		{
			lotsFilled = -lotsFilled;
		}

		if (!info.isInactive())
		{
			applyRiskAmounts(message, order.getTradable(), (JTraderAccount)account, lotsFilled);
		}
		applyCurrencyFields(message, order.getTradable(), (JTraderAccount)account);

		// References keep their current values unless the amendment supplies new ones.
		if (spec.getReference() != null)
		{
			message.setReference(spec.getReference());
		}
		else
		{
			message.setReference(order.getOrderInfo().getReference());
		}

		if (spec.getBigReference() != null)
		{
			message.setBridgeRef(spec.getBigReference());
		}
		else
		{
			message.setBridgeRef(order.getOrderInfo().getBigReference());
		}

		if (order.getOrderType2().isRealSynthetic())
		{
			// For real synthetic types, priority and trigger time fall back to the order's values;
			// a -1 priority and a null date on both sides leave the message fields unset.
			int priority = spec.getSyomsPriority();
			if (priority == -1)
			{
				priority = order.getOrderInfo().getSyomsPriority();
			}

			if (priority != -1)
			{
				message.setPriority(priority);
			}

			Date date = spec.getSyomsTriggerTime();
			if (date == null)
			{
				date = order.getOrderInfo().getSyomsTriggerTime();
			}
			if (date != null)
			{
				message.setTriggerDate(date);
			}
		}

		if (order.getOrderInfo().getIcebergAttributes() != null)
		{
			IcebergAttributes attrs = order.getOrderInfo().getIcebergAttributes();
			// The random flag is the inverse of fixed clip size. Limit FAS icebergs take main and
			// hidden volume from the amendment as max and min, with -1 keeping the current random
			// bounds. Fixed icebergs given a new clip send it as both values, and all other cases
			// resend the current bounds.
			message.setRanFlag(!attrs.getIsFixedClipSize());
			if (attrs.isLimitFAS())
			{
				if (spec.getMainVolume() != -1)
				{
					message.setMaxCancelSize(spec.getMainVolume());
				}
				else
				{
					message.setMaxCancelSize(attrs.getMaximumRandomClipSize());
				}

				if (spec.getHiddenVolume() != -1)
				{
					message.setMinCancelSize(spec.getHiddenVolume());
				}
				else
				{
					message.setMinCancelSize(attrs.getMinimumRandomClipSize());
				}
			}
			else if (attrs.getIsFixedClipSize() && spec.getClipSize() != -1)
			{
				message.setMaxCancelSize(spec.getClipSize());
				message.setMinCancelSize(spec.getClipSize());
			}
			else
			{
				message.setMaxCancelSize(attrs.getMaximumRandomClipSize());
				message.setMinCancelSize(attrs.getMinimumRandomClipSize());
			}
		}

		List fields = spec.getExtraOrderFields();
		// Falls back to the order's own extra fields when the amendment carries none.
		if (fields == null)
		{
			fields = order.getOrderInfo().getExtraOrderFields();
		}
		if (fields != null)
		{
			//save the old extra fields to restore later
			List oldFields = spec.getExtraOrderFields();
			//change the spec extra fields so the getters below read them
			spec.setExtraOrderFields(fields);

			message.setEarlyAccount(spec.getExchangeAccountClass());
			message.setBadge(spec.getBackOfficeID());
			message.setCounterParty(spec.getBadgeNumber());

			//revert back to old fields
			spec.setExtraOrderFields(oldFields);
		}
		// Check if the OrderValidator is interested in the amendment
		if (orderValidator != null)
		{
			// The validator can veto here, before the order's info is replaced, so a rejected
			// amend leaves the order unchanged.
			String errorMessage = orderValidator.validateAmendRequest(order, info, spec);
			if (errorMessage != null)
			{
				throw new OrderException(errorMessage);
			}
		}

		// Current algo values keep their sequence, but each is replaced by an amendment value with
		// the same tag string, the last match winning; tags found only in the amendment are
		// dropped. Failures while joining are logged rather than thrown, and the amend goes ahead
		// without a dynamic type.
		Collection dynamic = order.getOrderInfo().getAlgoValues();
		if (dynamic != null)
		{
			Collection replace = spec.getAlgoValues();
			Collection<AlgoValue> algo2 = new ArrayList<AlgoValue>();

			for (AlgoValue base : (Collection<AlgoValue>) dynamic)
			{
				AlgoValue current = base;
				if (replace != null)
				{
					for (AlgoValue value2 : (Collection<AlgoValue>) replace)
					{
						if (base.getTag().getTag().equals(value2.getTag().getTag()))
						{
							current = value2;
						}
					}
				}
				algo2.add(current);
			}

			try
			{
				addAlgoValues(algo2, order.getOrderType2(), message);
			}
			catch (ServiceException e)
			{
				logger.error("Error adding algo values to order amendment.");
			}
		}
		else if (order.getOrderType2().getOrderTypeId() == OrderType.ORDER_TYPE_BROKER_INT_LIMIT)
		{
			try
			{
				// Broker-intervention limit orders without current algo values send the
				// amendment's values as given.
				addAlgoValues(spec.getAlgoValues(), order.getOrderType2(), message);
			}
			catch (ServiceException e)
			{
				logger.error("Error adding algo values to order amendment.");
			}
		}

		String traderCode = spec.getUser();
		// A blank but non-null user is still sent as trader user; only null skips it.
		if (traderCode != null)
		{
			message.setTraderUser(traderCode);
		}

		if (spec instanceof TriggeredOrderSpecification)
		{
			// Triggered amendments override fields already set. The settlement price goes to the
			// settlement reference and the clearing price to the clearing member field, both
			// formatted with the tradable's PriceFormat.
			TriggeredOrderSpecification tSpec = (TriggeredOrderSpecification)spec;

			if (tSpec.getBigReference() != null)
				message.setBridgeRef(tSpec.getBigReference());
			if (tSpec.getRouting() != null)
				message.setRouting(tSpec.getRouting());
			if (tSpec.getBookingId() != null)
				message.setBookingId(tSpec.getBookingId());
			if (tSpec.getStopPrice() != null)
				message.setStopLossPrice(tSpec.getStopPrice());
			if (tSpec.getTriggerPrice() != null)
				message.setTriggerPrice(tSpec.getTriggerPrice());
			if (tSpec.getUserName() != null)
				message.setUser(tSpec.getUserName());
			if (tSpec.getExchangeCode() != null)
				message.setExchangeCode(tSpec.getExchangeCode());

			if (format != null)
			{
				if (tSpec.getSettlementPrice() != null)
					message.setSettlementRef(format.format(tSpec.getSettlementPrice()));
				if (tSpec.getClearingPrice() != null)
					message.setClearingMember(format.format(tSpec.getClearingPrice()));
				if (tSpec.getAveragePrice() != null)
					message.setAveragePrice(format.format(tSpec.getAveragePrice()));
			}

			String exchangeClass = tSpec.getExchangeAccountClass();
			if (exchangeClass != null && !exchangeClass.isEmpty())
			{
				message.setEarlyAccount(exchangeClass);
			}
			String backOffice = tSpec.getBackOfficeID();
			if (backOffice != null && !backOffice.isEmpty())
			{
				message.setBadge(backOffice);
			}

			String badge = tSpec.getBadgeNumber();
			if (badge != null && !badge.isEmpty())
			{
				message.setCounterParty(badge);
			}
		}

		Date goodTillDate = info.getGTD();
		Date amendDate = spec.getGoodTillDate();

		OrderType amendOrderType = spec.getOrderType();

		// A GTD is sent only when the amendment names a type that needs dates. It is the amended
		// date, else the current one, else the amend is refused; without a new type, no date is
		// sent.
		if (amendOrderType != null && amendOrderType.getNumDatesReqd() > 0)
		{
			if (amendDate != null)
			{
				message.setGoodTillDate(amendDate);
			}
			else if (goodTillDate != null)
			{
				message.setGoodTillDate(goodTillDate);
			}
			else
			{
				throw new OrderException(api_bundle.getString("ErrorGTDMissing"));
			}
		}
		// The order takes the amended info only after all the validation above, so any rejected
		// amend leaves it as it was.
		jorder.applyOrderInfo(new JAmendedOrder(info, spec));

		Order root = order.getParentOrder();
		if (root != null)
		{
			while (root.getParentOrder() != null)
			{
				root = root.getParentOrder();
			}
		}
		// Same API-algo flagging as for new orders, using the root's type id.
		if (OrderType.isAPIAlgoOrder(root))
		{
			int orderTypeId = root.getOrderType2().getOrderTypeId();
			if (order.getOrderType2().isRealSynthetic())
			{
				message.setApiUserFlagged(null);
			}
			else
			{
				message.setApiUserFlagged(StasOrderInfo.StasOrderType.getStasOrderType(orderTypeId));
			}
		}

		message.setSpecification(spec);

		return message;
	}

	/**
	 * Translates the open/close value to its STAS order code.
	 * 
	 * @param code
	 *            int
	 * @return String
	 */
	private String toOpenCloseCode(int code)
	{
		// Codes 1 and 3 to 7 map to letters, and 0, 2, -1 and any other value send "O"; for
		// example, 4 gives "E".
		switch (code)
		{
		case 1:
			return "C";
		case 3:
			return "D";
		case 4:
			return "E";
		case 5:
			return "F";
		case 6:
			return "G";
		case 7:
			return "Y";
		default:
			return "O";
		}
	}

	private void replaceAlgoValue(OrderInfo info, Object value, AlgoTag.PatsField field)
	{
		// Broker-intervention types are skipped. Each algo value whose tag maps to the field is
		// replaced in the order's own list at the same position, so size and sequence are kept;
		// values [L, P] with P mapped to PRICE1 become [L, P'].
		if (!info.getOrderType().isBrokerIntervention())
		{
			//Loop through all Algo values and replace those mapped to the given field
			List algo = info.getAlgoValues();

			for (int index = 0; index < algo.size(); index++)
			{
				AlgoValue srcValue = (AlgoValue)algo.get(index);
				AlgoTag tag = srcValue.getTag();
				AlgoTag.PatsField patsField = tag.getPatsField();

				if (patsField != null && patsField == field)
				{
					AlgoValue newValue = new AlgoValue<>(tag, value);

					// indexOf finds the value just read, so pos equals index, and removing then
					// inserting at pos keeps the loop index valid.
					int pos = algo.indexOf(srcValue) == -1 ? 0 : algo.indexOf(srcValue);

					algo.remove(srcValue);
					algo.add(pos, newValue);
				}
			}
		}
	}

	/**
	 * Sends a local inactive order to the market.
	 * 
	 * @param jorder
	 *            JOrder
	 * @return Order
	 * @throws OrderException
	 */
	private Order activateLocalOrder(JOrder jorder) throws OrderException
	{
		// Only JApiOrder infos are activated here; any other info returns the order unchanged and
		// sends nothing.
		OrderInfo info = jorder.getOrderInfo();
		if (info instanceof JApiOrder)
		{
			JApiOrder apiOrder = (JApiOrder)info;

			OrderSpecification newSpec = apiOrder.getOrderSpecification();

			// now it is being sent to the market...
			newSpec.setInactive(false);

			// Clearing the inactive flag first makes buildStasOrder produce a plain entry message
			// with risk amounts, reusing the order's existing STAS id instead of polling a new
			// one.
			OrderEntryMessage message = buildStasOrder(newSpec, apiOrder.getPATSId());

			addAlgoString(newSpec, message);

			JApiOrder newInfo = new JApiOrder(newSpec, message.getOrderId());

			// if the order is part of a compound order, find the top level parent
			Order trueParent = jorder;
			while (trueParent.getParentOrder() != null)
			{
				trueParent = trueParent.getParentOrder();
			}

			// A compound child carries the root's first STAS id as booking id and the root's
			// wholesale book type, which is -1 for non-wholesale roots.
			if (trueParent != jorder)
			{
				message.setBookingId(findPatsId(trueParent));
				message.setBookType(getBaseOrderTypeId(trueParent.getOrderType2()));
			}

			// The new info is attached before the send, and the message goes out directly, without
			// the validator step that sendOrderToExchange applies.
			jorder.attach(newInfo, jorder.getTradable());

			sendStasMessageEntry(message);
		}

		return jorder;
	}

	private Order dispatchAmend(Order order, MiFID2Data mifid2Data) throws OrderException
	{
		JOrder jorder = (JOrder)order;
		// Inactive orders are returned unchanged, as are pending ones; state 10 only triggers an
		// expiry change on the order.
		if (order.getOrderInfo().isInactive())
		{
			return order;
		}

		if (jorder.getOrderInfo().getOrderState() == 10)
		{
			jorder.applyExpiryChange();
			return order;
		}

		if (jorder.getOrderInfo().isPending()) { return order; }

		OrderInfo info = order.getOrderInfo();
		// Deactivation is a cancel followed by a new order for the unfilled lots, so 10 lots with
		// 4 filled are re-placed as 6. The cancel is requested first, and the new order is
		// returned in place of the old one.
		cancelOrderWithReason(order, new MiFID2Record(mifid2Data));

		// re-place the remaining lots as an inactive order
		OrderSpecification spec;

		if (info.getIcebergAttributes() != null)
		{
			IcebergAttributes attrs = info.getIcebergAttributes();

			// Iceberg attributes carry over to the new order: either the fixed clip size, or the
			// minimum and maximum random clip sizes.
			if (attrs.getIsFixedClipSize())
			{
				spec = new IcebergOrderSpecification(
						jorder.getSide(),
						jorder.getTradable(),
						info.getTraderAccount(),
						info.getOrderType(),
						info.getPrice(),
						info.getPrice2(),
						info.getLots() - info.getFilledLots(), true,
						info.getOpenClose(),
						info.getGTD(),
						info.getReference(),
						attrs.getFixedClipSize());
			}
			else
			{
				spec = new IcebergOrderSpecification(
						jorder.getSide(),
						jorder.getTradable(),
						info.getTraderAccount(),
						info.getOrderType(),
						info.getPrice(),
						info.getPrice2(),
						info.getLots() - info.getFilledLots(), true,
						info.getOpenClose(),
						info.getGTD(),
						info.getReference(),
						attrs.getMinimumRandomClipSize(),
						attrs.getMaximumRandomClipSize());
			}
		}
		else
		{
			// Under a broker-intervention parent, the replacement is an AmendableOrder wrapping
			// that parent and marked inactive, so createLocalOrder gives it a local id.
			if (jorder.getParentOrder() != null && jorder.getParentOrder().getOrderType2().isBrokerIntervention())
			{
				spec = new AmendableOrder(
						jorder.getParentOrder(),
						jorder.getSide(),
						jorder.getTradable(),
						info.getTraderAccount(),
						info.getOrderType(),
						info.getPrice(),
						info.getPrice2(),
						info.getLots() - info.getFilledLots(), info.getOpenClose(), info.getGTD(), info.getReference());
				spec.setInactive(true);
			}
			else
			{
				spec = new OrderSpecification(
						jorder.getSide(),
						jorder.getTradable(),
						info.getTraderAccount(),
						info.getOrderType(), info.getPrice(), info.getPrice2(),
						info.getLots() - info.getFilledLots(), true,
						info.getOpenClose(),
						info.getGTD(),
						info.getReference());
			}
		}
		// The replacement goes through placeOrder, with all of its connection and permission
		// checks.
		spec.populateMiFID2Data(mifid2Data);
		return placeOrder(spec);
	}

	private Order sendCancelCopy(Order order, MiFID2Data mifid2Data)
	{
		// Remote deactivation is a single message carrying the order's STAS id and the session
		// user; the order is returned as is.
		CancelCopy message = new CancelCopy();
		message.setOrderId(order.getOrderInfo().getPATSId());
		message.setUser(session.getUserName2());
		message.populateFrom(mifid2Data);
		sendStasMessageEntry(message);
		return order;
	}

	/**
	 * Sends a STAS message through the session.
	 * 
	 * @param orderMessage
	 *            AbstractStasObject
	 */
	private void sendStasMessageEntry(AbstractStasObject orderMessage)
	{
		// Stamps the session name before sending. Every STAS message built here goes out this way
		// except new-order entries, which use sendOrderRequest in sendOrderToExchange.
		orderMessage.setSessionId(session.getSessionName());
		session.sendRequest(orderMessage);
	}

	/**
	 * Deactivates an order, either remotely (cancel copy) or by cancelling it and placing the remainder
	 * as a new inactive order.
	 * 
	 * @param order
	 *            Order
	 * @param orderStatus
	 *            requested inactive status
	 * @param mifid2Data
	 *            MiFID2Data
	 * @return Order - the modified order.
	 * @throws OrderException
	 */
	@Override
	public Order setOrderOnHoldMode(Order order, InactiveType orderStatus,
			MiFID2Data mifid2Data) throws OrderException
	{
		if (!order.getOrderInfo().getTraderAccount().isHidden()) { throw new OrderException(
				api_bundle.getString("ErrorViewOnlyTrader")); }

		// Remote deactivation applies when the order is not a broker-intervention child and either
		// remote inactive is asked for, or no type is given and the session has feature 16. All
		// other cases cancel and re-place through dispatchAmend.
		if (!isCompoundChild(order)
				&& (orderStatus == InactiveType.REMOTE_INACTIVE
						|| (orderStatus == null && session.hasFeature(16))))
		{
			return sendCancelCopy(order, mifid2Data);
		}

		return dispatchAmend(order, mifid2Data);
	}

	/**
	 * Checks whether this order can be transferred to the ACTIVE state.
	 * 
	 * @param order
	 *            Order
	 * @return boolean
	 */
	@Override
	public boolean canActivate(Order order)
	{
		boolean result = false;

		// Broker-intervention parents can activate when any sub-order can; other orders can when
		// their info allows it or they are remote inactive.
		if (order.getOrderType2().isBrokerIntervention())
		{
			result = anySubOrderCanActivate(order);
		}
		else if (order.getOrderInfo().canActivate() || order.getOrderInfo().isRemoteInactive())
		{
			result = true;
		}

		return result;
	}

	/**
	 * Checks whether this order can be transferred to the inactive state.
	 * 
	 * @param order
	 *            Order
	 * @return boolean
	 */
	@Override
	public boolean canDeactivate(Order order)
	{
		boolean result = false;

		if (order.getOrderType2().isBrokerIntervention())
		{
			result = anySubOrderCanDeactivate(order);
		}
		else
		{
			// Children of OCO parents cannot be deactivated, unless that parent is also a
			// broker-intervention type.
			if (order.getOrderInfo().canDeactivate(null) &&
					(order.getParentOrder() == null ||
							!order.getParentOrder().getOrderType2().isOCO() || order.getParentOrder()
							.getOrderType2().isBrokerIntervention()))
			{
				result = true;
			}
		}

		return result;
	}

	/**
	 * Returns whether any sub-order of the parent order can be activated.
	 * 
	 * @param parentOrder
	 *            Order
	 * @return boolean
	 */
	private boolean anySubOrderCanActivate(Order parentOrder)
	{
		// Stops at the first sub-order that can; an order with no sub-objects gives false.
		boolean result = false;
		if (parentOrder.getSubObjects() != null)
		{
			for (Order order : parentOrder.getSubObjects())
			{
				if (order.getOrderInfo().canActivate())
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Returns whether any sub-order of the parent order can be deactivated.
	 * 
	 * @param parentOrder
	 *            Order checked order
	 * @return boolean
	 */
	private boolean anySubOrderCanDeactivate(Order parentOrder)
	{
		boolean result = false;
		if (parentOrder.getSubObjects() != null)
		{
			for (Order order : parentOrder.getSubObjects())
			{
				if (order.getOrderInfo().canDeactivate(null))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Checks whether this order is a child of a broker intervention order.
	 * 
	 * @param order
	 *            Order
	 * @return boolean
	 */
	private boolean isCompoundChild(Order order)
	{
		boolean result = false;
		// Each step is checked for null, so an order with no parent, or with a parent that has no
		// type, counts as not being a child.
		if (order != null
				&& order.getParentOrder() != null
				&& order.getParentOrder().getOrderType2() != null
				&& order.getParentOrder().getOrderType2().isBrokerIntervention())
		{
			result = true;
		}

		return result;
	}

	/**
	 * Checks if the specification belongs to a broker intervention order.
	 * 
	 * @param spec
	 *            OrderSpecification specification for checked order
	 * @return boolean
	 */
	private boolean isBrokerInterventionOrder(OrderSpecification spec)
	{
		boolean result = false;
		// True only for AmendableOrder specifications wrapping an order of a broker-intervention
		// type.
		if (spec instanceof AmendableOrder && ((AmendableOrder)spec).getOrder() != null
				&& ((AmendableOrder)spec).getOrder().getOrderType2().isBrokerIntervention())
		{
			result = true;
		}

		return result;
	}

	/**
	 * Used to activate inactive orders.
	 * 
	 * @param order
	 *            Order
	 * @param mifid2Data
	 *            MiFID2Data
	 * @return Order
	 * @throws OrderException
	 */
	@Override
	public Order activateOrder(Order order, MiFID2Data mifid2Data) throws OrderException
	{
		// Needs a live host connection, not just a login.
		if (!session.isConnectedToHost()) { throw new OrderException(api_bundle.getString("HOST_NOT_CONNECTED")); }

		if (!order.getOrderInfo().getTraderAccount().isHidden()) { throw new OrderException(
				api_bundle.getString("ErrorViewOnlyTrader")); }

		// A broker-intervention parent activates by turning each local-inactive child into a new
		// active specification and handing the list to splitOrder on the broker intervention
		// manager. Children still local inactive afterwards are then marked not manual.
		if (order.getOrderType2() != null && order.getOrderType2().isBrokerIntervention() && order.getSubObjects() != null
				&& order.getSubObjects().size() > 0)
		{
			List<OrderSpecification> specs = new ArrayList<OrderSpecification>();

			// send only local inactive sub-orders
			for (Order child : order.getSubObjects())
			{
				if (child.getOrderInfo().isLocalInactive())
				{
					specs.add(new OrderSpecification(
							child.getSide(),
							child.getTradable(),
							child.getOrderInfo().getTraderAccount(),
							child.getOrderType2(),
							child.getOrderInfo().getPrice(),
							child.getOrderInfo().getPrice2(),
							child.getOrderInfo().getLots(),
							false,
							child.getOrderInfo().getOpenClose(),
							child.getOrderInfo().getGTD(),
							child.getOrderInfo().getReference()));
				}
			}

			new AlgoBrokerInterventionManager(session).splitOrder(order, specs);

			// mark the children as not manual
			for (Order child : order.getSubObjects())
			{
				if (child.getOrderInfo().isLocalInactive() && child instanceof JOrder)
				{
					((JOrder)child).setManual(false);
				}
			}
			return order;
		}

		// child order must be sent via a new order linked to the parent
		if (isCompoundChild(order))
		{
			// A single re-specified child goes to splitOrder on its parent.
			List<OrderSpecification> specs = new ArrayList<OrderSpecification>();
			specs.add(new OrderSpecification(
					order.getSide(),
					order.getTradable(),
					order.getOrderInfo().getTraderAccount(),
					order.getOrderType2(), order.getOrderInfo().getPrice(),
					order.getOrderInfo().getPrice2(),
					order.getOrderInfo().getLots(), false, order.getOrderInfo().getOpenClose(),
					order.getOrderInfo().getGTD(),
					order.getOrderInfo().getReference()));

			new AlgoBrokerInterventionManager(session).splitOrder(order.getParentOrder(), specs);
			// mark as not manual
			if (order instanceof JOrder)
			{
				((JOrder)order).setManual(false);
			}

			return order;
		}

		// Otherwise, remote-inactive orders get an activation message and local-inactive JOrders
		// are rebuilt and sent; anything else cannot be activated.
		if (order.getOrderInfo().isRemoteInactive())
		{
			return sendActivation(order, mifid2Data);
		}
		else if (order.getOrderInfo().isLocalInactive() && order instanceof JOrder)
		{
			return activateLocalOrder((JOrder)order);
		}

		throw new OrderException(api_bundle.getString("ErrorCannotActivateOrder"));
	}

	private Order sendActivation(Order order, MiFID2Data data) throws OrderException
	{
		RemoteActivate message = new RemoteActivate();
		message.setOrderId(order.getOrderInfo().getPATSId());
		message.setUser(session.getUserName2());
		message.populateFrom(data);

		// Risk uses the full lot count as a positive number for either side, and the currency
		// check can still reject the activation before it is sent.
		int lotsFilled = order.getOrderInfo().getLots();

		applyRiskAmounts(message, order.getTradable(),
				(JTraderAccount)order.getOrderInfo().getTraderAccount(), lotsFilled);
		applyCurrencyFields(message, order.getTradable(), (JTraderAccount)order.getOrderInfo()
				.getTraderAccount());

		sendStasMessageEntry(message);
		return order;
	}

	/**
	 * Builds a string from the FIX tags and their values.
	 * 
	 * @param tags
	 *            AssetAllocationInfo
	 * @return String
	 */
	private String buildTagString(AssetAllocationInfo tags)
	{
		// Writes four tag=value pairs, each followed by "|", such as "1003=a|1042=b|880=c|654=d|";
		// a null value is appended as the text "null".
		StringBuffer buffer = new StringBuffer();

		buffer.append("1003");
		buffer.append("=");
		buffer.append(tags.getITMSequence());
		buffer.append("|");

		buffer.append("1042");
		buffer.append("=");
		buffer.append(tags.getMatchingITMSequence());
		buffer.append("|");

		buffer.append("880");
		buffer.append("=");
		buffer.append(tags.getMatchingCode());
		buffer.append("|");

		buffer.append("654");
		buffer.append("=");
		buffer.append(tags.getComponentLegKey());
		buffer.append("|");

		return buffer.toString();
	}

	/**
	 * Marks a JOrder as locked or unlocked.
	 * 
	 * @param order
	 *            Order
	 * @param lock
	 *            boolean true means lock order
	 * @throws OrderException
	 */
	@Override
	public void setOrderLocked(Order order, boolean lock) throws OrderException
	{
		// Only JOrder supports locking; other orders are left as they are without an error.
		if (order instanceof JOrder)
			((JOrder)order).setTerminal(lock);
	}

	/**
	 * Finds cancellable orders that match the passed in parameters.
	 * 
	 * @param side
	 *            Side, expected buy/sell side, or null
	 * @param tradable
	 *            Tradable, expected tradable, or null
	 * @param price
	 *            Price, expected price, or null
	 * @param account
	 *            expected account, or null
	 * @return List all matched orders
	 */
	@Override
	public ArrayList findMatchingOrders(Side side, Tradable tradable, Price price,
			AbstractTradable2 account)
	{
		ArrayList<Order> orders = new ArrayList<Order>();
		Order order;
		ListModel model = null;

		// With all four filters null, every cancellable open order is returned. If any of
		// tradable, account or price is null, the open orders are scanned. With all three given,
		// only the book leg at that price is scanned, and a missing leg gives an empty list.
		if (tradable == null || account == null || price == null)
		{
			if (price == null && tradable == null && account == null && side == null)
			{
				return getCancellableOrders();
			}
			else
			{
				model = openOrdersModel;
			}
		}
		else
		{
			if (tradable.getBookView(account).getLeg(price) != null)
			{
				model = tradable.getBookView(account).getLeg(price).getListModel();
			}
		}

		if (model != null)
		{
			for (int index = 0; index < model.getSize(); index++)
			{
				order = (Order)model.getElementAt(index);
				if (order.getOrderInfo().canCancel())
				{
					// Side, account and tradable are compared by identity and price by equals; an
					// order without a price never matches a price filter.
					if ((side == null || order.getSide() == side)
							&& (account == null || order.getOrderInfo().getTraderAccount() == account)
							&& (tradable == null || order.getTradable() == tradable)
							&& (price == null ||
							(order.getOrderInfo().getPrice() != null && price.equals(order
									.getOrderInfo()
									.getPrice()))))
						orders.add(order);
				}

				// PRISM orders are also searched one level down, whether or not the parent itself
				// matched or was cancellable.
				if (order instanceof com.peltalor.api.PrismOrder)
				{
					for (Order subOrder : order.getSubObjects())
					{
						if (subOrder.getOrderInfo().canCancel())
						{
							if ((side == null || subOrder.getSide() == side)
									&& (account == null || subOrder.getOrderInfo().getTraderAccount() == account)
									&& (tradable == null || subOrder.getTradable() == tradable)
									&& (price == null ||
									(subOrder.getOrderInfo().getPrice() != null && price.equals(subOrder
											.getOrderInfo().getPrice()))))
								orders.add(subOrder);
						}
					}
				}
			}
		}

		return orders;
	}

	public ArrayList getCancellableOrders()
	{
		// Top-level open orders only; sub-orders are not included.
		ArrayList<Order> orders = new ArrayList<Order>();

		for (int index = 0; index < openOrdersModel.getSize(); index++)
		{
			Order order = (Order)openOrdersModel.getElementAt(index);

			if (order.getOrderInfo().canCancel())
			{
				orders.add(order);
			}
		}
		return orders;
	}

	/**
	 * Requests cancellation of an order.
	 * 
	 * @param order
	 *            Order
	 * @throws OrderException
	 */
	@Override
	public void cancelOrder(Order order) throws OrderException
	{
		// Cancels as the session user with no MiFID2 record.
		cancelWithReason(order, null, session.getUserName2());
	}

	@Override
	public void cancelOrderWithReason(Order order, MiFID2Record record) throws OrderException
	{
		cancelWithReason(order, record, session.getUserName2());
	}

	public void cancelWithReason(Order order, MiFID2Record record, String user) throws OrderException
	{
		Order parent = order.getParentOrder();

		// Cancelling an OCO order, or any leg of one, cancels every leg of that OCO order.
		if (!(order instanceof OCOOrder)
				&& (parent == null || !(parent instanceof OCOOrder)))
		{
			cancelOrder(order, false, record, user);
		}
		else if (parent != null && parent instanceof OCOOrder)
		{
			((OCOOrder)parent).cancelAllLegs();
		}
		else
		{
			((OCOOrder)order).cancelAllLegs();
		}
	}

	@Override
	public void cancelOrder(Order order, boolean cancelReplace) throws OrderException
	{
		cancelOrder(order, cancelReplace, null, session.getUserName2());
	}

	/**
	 * Requests cancellation of an order.
	 * 
	 * @param order
	 *            Order
	 * @param cancelReplace
	 *            boolean true Cancel/Replace operation
	 * @throws OrderException
	 */
	@Override
	public void cancelOrder(Order order, boolean cancelReplace, MiFID2Record record)
			throws OrderException
	{
		cancelOrder(order, cancelReplace, record, session.getUserName2());
	}

	/**
	 * Requests cancellation of an order.
	 * 
	 * @param order
	 *            Order
	 * @param cancelReplace
	 *            boolean true Cancel/Replace operation
	 * @param user
	 *            the user to send with the request
	 * @throws OrderException
	 */
	public void cancelOrder(Order order, boolean cancelReplace,
			MiFID2Record record, String user)
			throws OrderException
	{
		if (!session.isLoggedIn()) { throw new OrderException(api_bundle.getString("ErrorNotConnectedCancel")); }

		OrderInfo info = order.getOrderInfo();

		// The view-only check is skipped for broker-intervention children and for orders without
		// info.
		if (!isCompoundChild(order) && info != null && !info.getTraderAccount().isHidden()) { throw new OrderException(
				api_bundle.getString("ErrorViewOnlyTrader"), OrderException.Type.VIEW_ONLY_TRADER); }

		// The state-change notice goes out before dispatch, so it is sent even when no path below
		// can cancel the order.
		notifyStateChange(order, cancelReplace);
		SyntheticOrderManager som = getOrderTypeHandler(order.getOrderType2());

		// A registered handler takes precedence over the JOrder path here, unlike in
		// amendOrderChecked. Compound orders cancel their sub-orders, and OCO orders cancel all
		// legs. An OrderAmender parent receives the cancel as an event unless cancel-replace is
		// requested.
		if (cancelReplace || !(order.getParentOrder() instanceof OrderAmender))
		{
			if (som != null)
			{
				som.cancel(order);
			}
			else if (order instanceof JOrder)
			{
				cancelJOrder((JOrder)order, record, user);
			}
			else if (order instanceof CompoundOrder)
			{
				((CompoundOrder)order).cancelSubOrders(this);
			}
			else if (order instanceof OCOOrder)
			{
				((OCOOrder)order).cancelAllLegs();
			}
			else
			{
				throw new OrderException(api_bundle.getString("ErrorCannotCancelType"));
			}
		}
		else
		{
			((OrderAmender)order.getParentOrder()).handleEvent(order, record);
		}
	}

	/**
	 * Package-level shortcut that cancels a JOrder as the session user without a record.
	 */
	void cancelOrderDefault(JOrder order) throws OrderException
	{
		cancelJOrder(order, null, session.getUserName2());
	}

	/**
	 * Send cancel request for JOrder to server.
	 * 
	 * @param order
	 *            JOrder
	 * @throws OrderException
	 */
	protected void cancelJOrder(JOrder order, MiFID2Record record, String user) throws OrderException
	{
		OrderInfo info = order.getOrderInfo();

		// Local-inactive orders are cancelled on the client only; an info of another type is first
		// wrapped in a JApiOrder.
		if (info.isLocalInactive())
		{
			if (!(info instanceof JApiOrder))
			{
				info = new JApiOrder(info, order, true, info.getPATSId());
			}
			order.applyOrderInfo(((JApiOrder)info).cancel());
		}
		else
		{
			// If a cancel is already pending, no second message is sent; the order is marked
			// cancel pending again and its pending fills are cancelled.
			if (order.isCancelPending())
			{
				JApiOrder apiOrder = new JApiOrder(info, order, false, info.getPATSId());
				apiOrder.setOrderStateToCancelPending();
				order.applyOrderInfo(apiOrder);
				order.cancelPendingFills();
			}
			else
			{
				if (info.isLocalInactive() && info instanceof JAmendedOrder)
				{
					order.applyOrderInfo(((JAmendedOrder)info).copyAsCancelled());
				}
				// The order shows an amended copy of its info before the cancel message is built
				// and sent.
				order.applyOrderInfo(new JAmendedOrder(info));

				OrderCancelMessage message = new OrderCancelMessage();
				if (user == null || user.trim().length() == 0)
				{
					user = session.getUserName2();
				}
				message.populate(order.getOrderInfo().getPATSId(), user, record);

				message.setNegotiationHandle(order.getTradable().getIdentifier());

				// From the record, the comment becomes the client order id, the order detail code
				// the execution decision, and a non-empty venue code the API user.
				if (record != null)
				{
					message.setClientOrderId(record.getComment());
					if (record.getOrderDetail() != null)
					{
						message.setExecutionDecision(String.valueOf(record.getOrderDetail().getCode()));
					}
					String venue = record.getVenueCode();
					if (venue != null && venue.length() > 0)
					{
						message.setApiUser(venue);
					}
				}

				applyCurrencyFields(message, order.getTradable(), (JTraderAccount)info.getTraderAccount());

				// Counted only on the path that builds a cancel message, not for local cancels or
				// repeated cancels.
				orderStats.recordCounter(new Pair<>(order.getTradable().getExchange(),
						(AbstractTradable2) order.getOrderInfo().getTraderAccount()), OrderStats.CounterType.CANCEL_COUNTER, 1);

				Order root = order.getParentOrder();
				if (root != null)
				{
					while (root.getParentOrder() != null)
					{
						root = root.getParentOrder();
					}
				}
				// Same API-algo flagging as for new orders and amends.
				if (OrderType.isAPIAlgoOrder(root))
				{
					int orderTypeId = root.getOrderType2().getOrderTypeId();

					if (order.getOrderType2().isRealSynthetic())
					{
						message.setApiUserFlagged(null);
					}
					else
					{
						message.setApiUserFlagged(StasOrderInfo.StasOrderType.getStasOrderType(orderTypeId));
					}
				}

				sendStasMessageEntry(message);
			}
		}
	}

	/**
	 * Requests cancellation of multiple orders.
	 * 
	 * @param orders
	 *            List
	 * @param cancelReplace
	 *            boolean true Cancel/Replace operation
	 * @throws OrderException
	 */
	@Override
	public void cancelOrders(List<Order> orders, boolean cancelReplace, MiFID2Record record) throws OrderException
	{
		// Elements that are not an Order are skipped; an exception stops the loop, leaving earlier
		// cancels already requested.
		for (Object orderObject : orders)
		{
			if (orderObject instanceof Order)
			{
				cancelOrder((Order)orderObject, cancelReplace, record);
			}
		}
	}

	/**
	 * Requests cancellation of multiple orders.
	 * 
	 * @param orders
	 *            List
	 * @param cancelReplace
	 *            boolean true Cancel/Replace operation
	 * @throws OrderException
	 */
	public void cancelOrders(List<Order> orders, boolean cancelReplace) throws OrderException
	{
		for (Object orderObject : orders)
		{
			if (orderObject instanceof Order)
			{
				Order order = (Order)orderObject;
				// Each order gets a MiFID2 record built from itself.
				cancelOrder(order, cancelReplace, new MiFID2Record(order));
			}
		}
	}

	/**
	 * Cancels the handled orders and the OCO orders, then all open orders unless the session's login
	 * parameters say otherwise.
	 */
	@Override
	public void cancelAllOrders() throws OrderException
	{
		// Orders of handled types are cancelled first, then OCO orders, then every open order, the
		// last step only under the pull-all-orders login policy.
		cancelHandledOrders();
		cancelAllOcoOrders();

		if (session.loginParams.existingOrderPolicy == LoginParams.PULL_ALL_ORDERS)
		{
			ArrayList<Order> openOrders = new ArrayList<Order>();
			synchronized (openOrdersModel)
			{
				for (int index = 0; index < openOrdersModel.size(); index++)
				{
					openOrders.add((Order)openOrdersModel.getElementAt(index));
				}
			}
			if (!openOrders.isEmpty())
			{
				cancelOrders(openOrders, false);
			}
		}
	}

	/**
	 * Cancels all open OCO orders.
	 * 
	 * @throws OrderException
	 */
	public void cancelAllOcoOrders() throws OrderException
	{
		ArrayList<OCOOrder> ocoOrders = new ArrayList<OCOOrder>();
		// Copies while holding the model's lock and cancels after releasing it, so cancellations
		// that change the model do not run while it is being iterated.
		synchronized (openOrdersModel)
		{
			for (int index = 0; index < openOrdersModel.size(); index++)
			{
				Order order = (Order)openOrdersModel.getElementAt(index);
				if (order instanceof OCOOrder)
				{
					ocoOrders.add(((OCOOrder)order));
				}
			}
		}

		for (OCOOrder ocoOrder : ocoOrders)
		{
			ocoOrder.cancelAllLegs();
		}
	}

	/**
	 * Cancels all open orders whose order type has a registered handler.
	 * 
	 * @throws OrderException
	 */
	public void cancelHandledOrders() throws OrderException
	{
		ArrayList<Order> pendingCancels = new ArrayList<Order>();
		synchronized (openOrdersModel)
		{
			// Open orders whose type has a handler are copied while holding the lock and cancelled
			// afterwards.
			for (int index = 0; index < openOrdersModel.size(); index++)
			{
				if (getOrderTypeHandler(((Order)openOrdersModel.getElementAt(index)).getOrderType2()) != null)
				{
					pendingCancels.add(((Order)openOrdersModel.getElementAt(index)));
				}
			}
		}

		if (!pendingCancels.isEmpty())
		{
			cancelOrders(pendingCancels, false);
		}
	}

	/**
	 * Returns list of current orders for a particular user.
	 * 
	 * @param user
	 *            String
	 * @return DefaultListModel
	 */
	@Override
	public DefaultListModel getOrderModelFor(String user)
	{
		// Returns the per-user model from the progress monitor; getTradeModelFor instead returns
		// the session's order model for that user.
		return progressMonitor.getModel(user);
	}

	/**
	 * Returns current list of trades for a particular user.
	 * 
	 * @param user
	 *            String
	 * @return DefaultListModel
	 */
	@Override
	public DefaultListModel getTradeModelFor(String user)
	{
		DefaultListModel tradeModel = session.getOrderModel(user);

		return tradeModel;
	}

	@Override
	public void removeOrderGroup(String userName)
	{
		// Only sets the session's login user to the given name.
		session.setLoginUser(userName);
	}

	public void stopOrder(com.peltalor.api.PrismOrder prismOrder) throws OrderException
	{
		// A null order is ignored; an order whose type has no handler is refused, with its type
		// named in the message.
		if (prismOrder == null)
		{
			return;
		}
		SyntheticOrderManager mgr = getOrderTypeHandler(prismOrder.getOrderType2());
		if (mgr != null)
		{
			mgr.stop(prismOrder);
			return;
		}
		throw new OrderException(MessageFormat.format(api_bundle.getString("ErrorCannotStopType"),
				prismOrder.getOrderType2()));
	}

	@Override
	public synchronized void setOrderTypeOptions(OrderType orderType, SyntheticOrderManager manager)
	{
		// Registering a type again replaces its handler; a null manager leaves the type unhandled,
		// because lookups then return null.
		orderTypeHandlers.put(orderType, manager);
	}

	public synchronized SyntheticOrderManager getOrderTypeHandler(OrderType orderType)
	{
		return orderTypeHandlers.get(orderType);
	}

	@Override
	public OrderCounterStatistics getOrderStatistics()
	{
		return orderStats;
	}

	public OrderValidator getOrderValidator()
	{
		return orderValidator;
	}

	@Override
	public void registerOrderHandler(OrderValidator validator)
	{
		// Replaces any earlier validator; null turns off the validator calls on new orders, amends
		// and fills.
		orderValidator = validator;
	}

	@Override
	public void resetOrder(Order o) throws OrderException
	{
		// An OrderAmender parent resets the order itself. Otherwise the exchange must offer a
		// market order type, and the unfilled lots, for example 10 - 4 = 6, are re-specified as a
		// market order with the same big reference.
		if (!o.isGotoMarketAllowed()) { throw new OrderException(
				api_bundle.getString("ErrorCannotSendToMarket")); }

		if (o.getParentOrder() instanceof OrderAmender)
		{
			((OrderAmender)o.getParentOrder()).reset(o);
		}
		else
		{
			OrderType marketType = o.getTradable().getExchange().getOrderType(OrderType.ORDER_TYPE_MARKET);
			if (marketType == null) { throw new OrderException(
					api_bundle.getString("ErrorMarketNotSupported")); }

			// an order with a parent uses an amendable order that wraps the parent
			OrderSpecification s;

			if (o.getParentOrder() != null)
			{
				s = new AmendableOrder(
						o.getParentOrder(),
						o.getSide(),
						o.getTradable(),
						o.getOrderInfo().getTraderAccount(),
						marketType,
						o.getOrderInfo().getPrice(),
						o.getOrderInfo().getPrice2(),
						o.getOrderInfo().getLots() - o.getOrderInfo().getFilledLots(),
						o.getOrderInfo().getOpenClose(),
						o.getOrderInfo().getGTD(),
						o.getOrderInfo().getReference());
			}
			else
			{
				s = new OrderSpecification(
						o.getSide(),
						o.getTradable(),
						o.getOrderInfo().getTraderAccount(),
						marketType,
						o.getOrderInfo().getPrice(),
						o.getOrderInfo().getPrice2(),
						o.getOrderInfo().getLots() - o.getOrderInfo().getFilledLots(), true, o.getOrderInfo()
								.getOpenClose(), o.getOrderInfo().getGTD(), o.getOrderInfo().getReference());
			}

			s.setBigReference(o.getOrderInfo().getBigReference());

			// Outside broker intervention, the market order is placed before the old order is
			// cancelled. A failed placement therefore throws and leaves the old order working, and
			// GotoMarketMonitor then receives both orders.
			if (o.getParentOrder() != null && o.getParentOrder().getOrderType2().isBrokerIntervention())
			{
				// broker intervention: cancel first, the monitor places the market order afterwards
				this.cancelOrder(o);
				new GotoMarketMonitor(this, session.getSettings(), o, s);
			}
			else
			{
				Order submittedOrder = this.placeOrder(s);
				this.cancelOrder(o);
				new GotoMarketMonitor(this, o, submittedOrder);
			}
		}
	}

	/**
	 * Flattens a position with a market order.
	 * 
	 * @param position
	 *            source position
	 * @param traderAccount
	 *            target trader account
	 * @throws OrderException
	 */
	@Override
	public void revokeOrders(Position position, AbstractTradable2 traderAccount) throws OrderException
	{
		if (position != null && traderAccount != null)
		{
			// Net lots are open (sold) minus sell (bought) count, so a short position is positive
			// and bought back, e.g. 3 lots short buys 3.
			int netLots = (position.getOpenCount() - position.getSellCount());
			if (netLots != 0)
			{
				OrderType marketType = position.getTradable().getExchange().getOrderType(OrderType.ORDER_TYPE_MARKET);
				if (marketType == null) { throw new OrderException(
						api_bundle.getString("ErrorFlattenNoMarketOrderType")); }

				// The level for the side, the offer for a buy and the bid for a sell, must exist;
				// it becomes the market order's price. Working orders on the account are cancelled
				// before the flatten order is placed.
				Side side = netLots > 0 ? Side.BUY : Side.SELL;
				Price price = side == Side.BUY ? position.getTradable().getLevel(Tradable.OFFER_PRICE)
						: position.getTradable().getLevel(Tradable.BID_PRICE);
				if (price == null) { throw new OrderException(api_bundle.getString("ErrorFlattenNoMarket")); }

				// 1. Cancel any working orders to avoid inadvertently increasing the exposure
				cancelWorkingOrders(position, traderAccount);

				// 2. Place the flatten order
				placeOrder(new OrderSpecification(
						side,
						position.getTradable(),
						traderAccount,
						marketType,
						price,
						null,
						Math.abs(netLots), false, 0, null, ""));
			}
		}
	}

	/**
	 * Reverses a position with a market order.
	 * 
	 * @param position
	 *            source position
	 * @param traderAccount
	 *            target trader account
	 * @throws OrderException
	 */
	@Override
	public void reallocateOrders(Position position, AbstractTradable2 traderAccount) throws OrderException
	{
		if (position != null && traderAccount != null)
		{
			// Twice the net lots reverses the position: 3 net lots give a BUY of 6, ending 3 lots
			// the other way, under the same sign convention as revokeOrders.
			int netLots = 2 * (position.getOpenCount() - position.getSellCount());
			if (netLots != 0)
			{
				OrderType marketType = position.getTradable().getExchange().getOrderType(OrderType.ORDER_TYPE_MARKET);
				if (marketType == null) { throw new OrderException(
						api_bundle.getString("ErrorReverseNoMarketOrderType")); }

				Side side = netLots > 0 ? Side.BUY : Side.SELL;
				Price price = side == Side.BUY ? position.getTradable().getLevel(Tradable.OFFER_PRICE)
						: position.getTradable().getLevel(Tradable.BID_PRICE);
				if (price == null) { throw new OrderException(api_bundle.getString("ErrorReverseNoMarket")); }

				// 1. Cancel any working orders to avoid inadvertently increasing the exposure
				cancelWorkingOrders(position, traderAccount);

				// 2. Place the reversing order
				placeOrder(new OrderSpecification(
						side,
						position.getTradable(),
						traderAccount,
						marketType,
						price,
						null,
						Math.abs(netLots), false, 0, null, ""));
			}
		}
	}

	private void cancelWorkingOrders(Position position, AbstractTradable2 traderAccount)
			throws OrderException
	{
		// Walks each leg model of the position and cancels every uncompleted order on the same
		// account object; positions without a tradable are skipped.
		if (position != null && position.getTradable() != null)
		{
			Iterator itt = position.getLegIterator();

			while (itt.hasNext())
			{
				ListModel listModel = ((OrderEntryModel)itt.next()).getListModel();

				for (int i = 0; i < listModel.getSize(); i++)
				{
					Order order = (Order)listModel.getElementAt(i);

					if (traderAccount == order.getOrderInfo().getTraderAccount()
							&& !order.getOrderInfo().isCompleted())
					{
						cancelOrder(order);
					}
				}
			}
		}
	}

	/**
	 * Updates the open and completed list models to match the current order state.
	 */
	public void updateOrderLists(final Order order)
	{
		// Decides on the Swing thread where a top-level order belongs. With no account it is
		// removed from both lists. A JOrder that the settings report as cancellable is handed to
		// them as an intervention and leaves both lists. Otherwise completed orders move to the
		// completed list and others to the open list, without duplicates.
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				OrderManager2 settings = session.getSettings();

				if (order.getParentOrder() == null)
				{
					if (order.getOrderInfo().getTraderAccount() == null)
					{
						synchronized (completedOrdersModel)
						{
							completedOrdersModel.removeElement(order);
						}
						synchronized (openOrdersModel)
						{
							openOrdersModel.removeElement(order);
						}
					}
					else if (settings != null && order instanceof JOrder && settings.isCancellable(order))
					{
						((AlgoBrokerInterventionManager)settings).addIntervention((JOrder)order);
						synchronized (completedOrdersModel)
						{
							completedOrdersModel.removeElement(order);
						}
						synchronized (openOrdersModel)
						{
							openOrdersModel.removeElement(order);
						}
					}
					else
					{
						if (order.getOrderInfo().isCompleted())
						{
							synchronized (openOrdersModel)
							{
								openOrdersModel.removeElement(order);
							}
							synchronized (completedOrdersModel)
							{
								if (!completedOrdersModel.contains(order))
								{
									completedOrdersModel.addElement(order);
								}
							}
						}
						else
						{
							synchronized (openOrdersModel)
							{
								if (!openOrdersModel.contains(order))
								{
									openOrdersModel.addElement(order);
								}
							}
							synchronized (completedOrdersModel)
							{
								completedOrdersModel.removeElement(order);
							}
						}
					}
				}
				else if (order.getParentOrder() != null && order.getParentOrder() instanceof OCOOrder)
				{
					// An OCO leg refreshes its parent instead: the parent is removed and appended
					// to the list matching its state, which moves it to the end. Other children
					// are removed from both lists, since only parents are listed.
					if (order.getParentOrder().getOrderInfo().isCompleted())
					{
						synchronized (openOrdersModel)
						{
							openOrdersModel.removeElement(order.getParentOrder());
						}
						synchronized (completedOrdersModel)
						{
							// first remove old version in the completed model
							completedOrdersModel.removeElement(order.getParentOrder());
							completedOrdersModel.addElement(order.getParentOrder());
						}
					}
					else
					{
						synchronized (completedOrdersModel)
						{
							completedOrdersModel.removeElement(order.getParentOrder());
						}
						synchronized (openOrdersModel)
						{
							// first remove old version in the open orders model
							openOrdersModel.removeElement(order.getParentOrder());
							openOrdersModel.addElement(order.getParentOrder());
						}
					}
				}
				else
				{
					synchronized (completedOrdersModel)
					{
						completedOrdersModel.removeElement(order);
					}
					synchronized (openOrdersModel)
					{
						openOrdersModel.removeElement(order);
					}
				}
			}
		};

		// add the order to the trader account's position unless it is local inactive
		if (!order.getOrderInfo().isLocalInactive() && order.canCancel3())
		{
			((AbstractTraderPosition)order.getTradable()
					.getBookView((AbstractTradable2) order.getOrderInfo().getTraderAccount())).addOrder(order);
		}

		// Model changes run later on the Swing event thread, so callers return before the lists
		// change; the trader position above, by contrast, is updated immediately on the calling
		// thread.
		SwingUtilities.invokeLater(runnable);
	}

	public void addFill(JFill newFill)
	{
		// The fill is stored, added to its order, recorded on the tradable, passed to the main
		// listener, and only then shown to the validator.
		putFill(newFill.getId(), newFill);

		// add the fill to the order
		addFillToOrder(newFill);

		// add fill to the tradable
		recordFill(newFill);

		// notify the main listener
		session.addMainListener((Fill)newFill);

		// notify the order validator
		if (orderValidator != null)
		{
			orderValidator.fillReceived(newFill);
		}
	}

	protected void recordFill(JFill newFill)
	{
		// Only JTradable tradables record the fill, but the fill counter is bumped for every fill,
		// keyed by exchange and the fill's account.
		if (newFill.getTradable() instanceof JTradable)
		{
			((JTradable)newFill.getTradable()).addFill(newFill);
		}

		orderStats.recordCounter(new Pair<>(newFill.getTradable().getExchange(),
				newFill.getAccount()), OrderStats.CounterType.FILL_COUNTER, 1);
	}

	protected void addFillToOrder(Fill fill)
	{
		// Only JOrder orders keep fills; fills on other orders are ignored here and in
		// removeFillFromOrder.
		if (fill.getOrder() instanceof JOrder)
		{
			((JOrder)fill.getOrder()).addFill(fill);
		}
	}

	public void removeFillFromOrder(Fill fill)
	{
		if (fill.getOrder() instanceof JOrder)
		{
			((JOrder)fill.getOrder()).removeFill(fill);
		}
	}

	/**
	 * Does nothing for this manager.
	 */
	@Override
	public void clearOrdersFor(Tradable tradable)
	{
	}

	public void tradableChanged(Tradable tradable, Price price, int depth, Side side)
	{
	}

	/**
	 * STAS orders take their prices from the host, so nothing is refreshed here.
	 */
	public void updatePrices(Tradable tradable)
	{
	}

	/**
	 * The tradables the account has fills on: the account's own list, which grows as it first fills
	 * on a tradable.
	 */
	public ListModel getTradablesWithFilledOrders(TraderAccount account)
	{
		// Accounts that are not a JTraderAccount get a new empty model on each call.
		return account instanceof JTraderAccount ? ((JTraderAccount) account).getTradables() : new DefaultListModel();
	}

	public void amend(List<Order> orders, OrderAmendment amendment) throws OrderException
	{
		// Amends one order at a time; an exception stops the loop, leaving earlier amends already
		// sent.
		for (Order order : orders)
		{
			amendOrder(order, amendment);
		}
	}

	public void checkOrder(Order order, boolean checked) throws OrderException
	{
		if (order instanceof JOrder)
		{
			((JOrder) order).setChecked(checked);
		}
	}

	public void cancel(Order order, String reason) throws OrderException
	{
		// Cancels through cancelOrder as the session user with no record.
		cancelOrder(order);
	}

	/**
	 * The amendment, when given, is sent before the cancel.
	 */
	public void cancel(Order order, boolean cancelReplace, OrderAmendment amendment, String reason)
			throws OrderException
	{
		if (amendment != null)
		{
			// If the amend throws, no cancel is sent.
			amendOrder(order, amendment);
		}
		cancelOrder(order, cancelReplace);
	}

	/**
	 * The handler of the order's type stops it (stopOrder).
	 */
	public void stop(com.peltalor.api.PrismOrder order) throws OrderException
	{
		stopOrder(order);
	}

	public void stop(List<com.peltalor.api.PrismOrder> orders) throws OrderException
	{
		// Stops at the first order that is null-free and whose type has no handler, since
		// stopOrder throws for it.
		for (com.peltalor.api.PrismOrder order : orders)
		{
			stop(order);
		}
	}

	public void addSyntheticOrder(Order order)
	{
		// Lists and positions are updated as for any other order; nothing is sent to the host.
		updateOrderLists(order);
	}

	/**
	 * Completely removes an order from the internal data-structures.
	 * 
	 * @param order
	 */
	@Override
	public void removeOrder(final Order order)
	{
		// All removal runs on the Swing thread: both lists, the three id maps, and the trader
		// position. The position is touched only when canCancel3 holds, the same test
		// updateOrderLists uses when adding.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (openOrdersModel)
				{
					openOrdersModel.removeElement(order);
				}

				synchronized (completedOrdersModel)
				{
					completedOrdersModel.removeElement(order);
				}

				String patsId = order.getOrderInfo().getPATSId();
				ordersByPatsId.remove(patsId);
				parentOrdersByPatsId.remove(patsId);
				if (order instanceof JOrder)
				{
					JOrder jorder = (JOrder)order;
					pendingOrderIds.remove(jorder);
				}

				if (order.canCancel3())
				{
					((AbstractTraderPosition)order.getTradable()
							.getBookView((AbstractTradable2) order.getOrderInfo().getTraderAccount())).removeOrder(order);
				}
			}
		});

	}

	public void setQueueEnabled(boolean enabled)
	{
		// Passes the flag straight to the pool's requestIds.
		this.orderQueue.requestIds(enabled);
	}

	@Override
	public JOrder findOrderByReference(String id)
	{
		// Returns null for ids never given to registerOrder or already removed.
		return ordersByPatsId.get(id);
	}

	public CompoundOrder getParentOrder(String subOrderId)
	{
		return parentOrdersByPatsId.get(subOrderId);
	}

	public void registerOrderId(JOrder order, String orderId)
	{
		pendingOrderIds.put(order, orderId);
	}

	public void resolveOrderRefs()
	{
		// Children whose parent id is registered by now get their parent; the rest are dropped by
		// the clear, so this must run after the parents are registered. A child waiting on "P1" is
		// linked only if registerOrder("P1", ...) ran first.
		for (Map.Entry<JOrder, String> entry : pendingOrderIds.entrySet())
		{
			JOrder parentOrder = findOrderByReference(entry.getValue());
			if (parentOrder != null)
			{
				entry.getKey().setParent(parentOrder);
			}
		}
		pendingOrderIds.clear();
	}

	/**
	 * Marks open orders still in the initial state as failed because the host is not connected.
	 */
	public void notifyDisconnectedOrders()
	{
		ListModel model = getOpenOrders();
		for (int i = 0; i < model.getSize(); i++)
		{
			Order order = (Order)model.getElementAt(i);

			// For open orders in state 1 whose STAS id does not contain "Temp", requestCancel is
			// called with the host-not-connected text, after casting each such order to JOrder.
			if (order.getOrderInfo().getOrderState() == 1)
			{
				String patsId = order.getOrderInfo().getPATSId();
				if (patsId != null && !patsId.contains("Temp"))
				{
					((JOrder)order).requestCancel(api_bundle.getString("HOST_NOT_CONNECTED"));
				}
			}
		}
	}

	/**
	 * Attached by submitOrder to non-JOrder results of a type handler; each "state" change re-runs
	 * updateOrderLists for the order that changed.
	 */
	private class OrderAssigner implements PropertyChangeListener
	{
		@Override
		public void propertyChange(PropertyChangeEvent e)
		{
			Order order = (Order)e.getSource();
			updateOrderLists(order);
		}
	}

	/**
	 * Maps wholesale order types to the book type sent to STAS; -1 for other order types.
	 */
	static int getBaseOrderTypeId(OrderType orderType)
	{
		// Ids 42 to 46 map to themselves, 207, 208 and 10009 share 10001, and 10013 and 10014
		// share 10000. routeNewOrder treats any positive result as a linked pair, and
		// activateLocalOrder sends it as the book type.
		switch (orderType.getOrderTypeId())
		{
		case 42:
			return 42;
		case 43:
			return 43;
		case 44:
			return 44;
		case 45:
			return 45;
		case 46:
			return 46;
		case 207:
		case 208:
		case 10009:
			return 10001;
		case 10013:
		case 10014:
			return 10000;
		default:
			return -1;
		}
	}

	static boolean isSpecialOrderType(OrderType type)
	{
		boolean ok = false;
		// These three PRISM types keep the normal route even when their base id is positive.
		if (type.getOrderTypeId() == OrderType.ORDER_TYPE_PRISM || type.getOrderTypeId() == OrderType.ORDER_TYPE_PRISM_ICEBERG || type.getOrderTypeId() == OrderType.ORDER_TYPE_PRISM_STOP)
		{
			ok = true;
		}
		return ok;
	}

	/**
	 * Returns the STAS id of the order, or the first one found among its sub-orders.
	 */
	static String findPatsId(Order order)
	{
		// Searches depth-first: a JOrder gives its STAS id, otherwise sub-orders are searched in
		// sequence and the first non-null id wins; an order with no sub-orders gives null.
		String ret = null;
		if (order instanceof JOrder)
		{
			ret = ((JOrder)order).getStasId();
		}
		else if (order.getSubObjectCount() > 0)
		{
			Iterator itt = order.getSubObjects().iterator();
			while (itt.hasNext())
			{
				ret = findPatsId((Order)itt.next());
				if (ret != null)
				{
					break;
				}
			}
		}
		return ret;
	}

	public void registerOrder(String patsId, JOrder order)
	{
		ordersByPatsId.put(patsId, order);
	}

	public void registerParentOrder(String patsId, CompoundOrder order)
	{
		parentOrdersByPatsId.put(patsId, order);
	}

	public void notifyProgress(int type, JOrder order)
	{
		// Each notification pairs the type code with the order and is added to the monitor.
		if (progressMonitor != null)
		{
			progressMonitor.addItem(new JOrderProgressNotification(type, order));
		}
	}

	public JFill getFill(String id)
	{
		return fillsById.get(id);
	}

	public void putFill(String id, JFill fill)
	{
		fillsById.put(id, fill);
	}

	public void reset()
	{
		// Clears fills, both lists, the id maps and the pool on the calling thread rather than
		// through invokeLater; handlers, validator, counters and the OCO counter are kept.
		logger.warn("Resetting...");
		fillsById.clear();
		openOrdersModel.clear();
		completedOrdersModel.clear();
		ordersByPatsId.clear();
		parentOrdersByPatsId.clear();
		pendingOrderIds.clear();
		orderQueue.reset();
	}

	// rounds to 7 decimal places
	private double roundPrice(double value)
	{
		// Math.rint rounds halves to even. For example, 0.123456789 scales to 1234567.89, rounds
		// to 1234568 and gives 0.1234568.
		return Math.rint(value * 1E07) / 1E07;
	}

	/**
	 * Value holder passed to the progress monitor: the type code and order are set once in the
	 * constructor and only read afterwards.
	 */
	private class JOrderProgressNotification implements OrderManager.OrderProgressNotification
	{
		int type;
		JOrder order;

		JOrderProgressNotification(int type, JOrder order)
		{
			this.order = order;
			this.type = type;
		}

		@Override
		public Order getOrder()
		{
			return order;
		}

		@Override
		public int getType()
		{
			return type;
		}
	}
}
