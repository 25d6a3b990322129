/*
 * Connects STAS client messages to the trading session's order manager, in both directions. The
 * constructor registers listeners on the static message handlers for new-order, amend and cancel
 * messages. Each message becomes an order specification or an amendment, or is matched to a
 * session order by its PATS id, and then goes to the order manager. In the other direction,
 * listeners on the session's order list and on the "Stas" quote model broadcast order snapshots
 * and fills to connected threads, each stamped with the session server's next sequence number.
 * dispose detaches the five listeners the constructor added to shared handlers and models.
 */
package com.peltalor.stas.sessionServer;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.AlgoTag;
import com.peltalor.api.IcebergOrderSpecification;
import com.peltalor.api.IcebergAttributes;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.Fill;
import com.peltalor.api.FillType;
import com.peltalor.api.Market;
import com.peltalor.api.MiFID2Record;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.ServiceException;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.stas.MessageFilter;
import com.peltalor.stas.NewOrderMessage;
import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.OrderCancelMessage;
import com.peltalor.stas.OrderEntryMessage;
import com.peltalor.stas.OrderSide;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasFill;
import com.peltalor.stas.StasObject;
import com.peltalor.stas.StasOrderInfo;
import com.peltalor.stas.ServerClientThread;
import com.peltalor.util.Disposable;
import com.peltalor.util.pair.Pair;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

public class OrderRouter implements Disposable
{
	private static Logger logger = Logger.getLogger(OrderRouter.class);

	protected Session session;
	protected StasSessionServer sessionServer;

	private NewOrderLister newOrderLister = new NewOrderLister();
	private AmendListener amendListener;
	private CancelListener cancelListener;
	private SessionOrderListener sessionOrderListener;
	private FillRouter fillRouter;
	/**
	 * One listener instance is shared by every tracked order's "orderInfo" property, and it also
	 * records which PATS ids are already attached.
	 */
	private OrderInfoListener orderInfoListener = new OrderInfoListener();


	/**
	 * Listeners are registered during construction, so the router receives messages as soon as it
	 * is built. The session is read from the server once and kept.
	 */
	public OrderRouter(StasSessionServer stasSessionServer)
	{
		this.sessionServer = stasSessionServer;
		session = sessionServer.getSession();

		OrderEntryMessage.MESSAGE_HANDLER.addListener(newOrderLister);
		amendListener = new AmendListener();
		NewOrderMessage.MESSAGE_HANDLER.addListener(amendListener);
		cancelListener = new CancelListener();
		OrderCancelMessage.MESSAGE_HANDLER.addListener(cancelListener);
		this.fillRouter = new FillRouter();
		session.getQuoteModel("Stas").addListDataListener(this.fillRouter);
		sessionOrderListener = new SessionOrderListener();
		session.getOrderManager().getOrders().addListDataListener(sessionOrderListener);
	}

	/**
	 * This constructor registers no listeners and leaves session and sessionServer unset, so a
	 * subclass must supply them before calling any method that reads them.
	 */
	protected OrderRouter()
	{}

	/**
	 * Walks the commodity's tradables in list order and returns the first whose getSymbol2 exactly
	 * equals symbol. Returns null when the exchange, the commodity or the symbol is not found.
	 */
	public Tradable findTradable(String exchangeName, String commodityName, String symbol)
	{
		Exchange exchange = session.getDataSource().getExchange(exchangeName);
		if (exchange == null)
		{
			return null;
		}

		Market market = exchange.getCommodity(commodityName);
		if (market == null)
		{
			return null;
		}

		ListModel list = market.getTradablesModel();
		for (int i = 0; i < list.getSize(); i++)
		{
			Tradable tradable = (Tradable) list.getElementAt(i);
			if (tradable.getSymbol2().equals(symbol))
			{
				return tradable;
			}
		}
		return null;
	}

	/**
	 * An OrderException is logged and swallowed, so this path sends the client no reply, unlike
	 * sendOrder.
	 */
	private void amendOrder(Order order, OrderAmendment amendment)
	{
		try
		{
			session.getOrderManager().amend(order, amendment);
		} catch (OrderException e)
		{
			logger.error("could not amend", e);
		}

	}

	private void cancelOrder(Order order, MiFID2Record mifid)
	{
		try
		{
			session.getOrderManager().cancel(order);
		} catch (OrderException e)
		{
			logger.error("Could not cancel", e);
		}
	}

	/**
	 * When placement succeeds nothing is sent from here: clients hear of the order when it enters
	 * the order list and SessionOrderListener broadcasts it. On OrderException, a rejection built
	 * from the spec goes only to the connection that sent the request, not to every thread.
	 */
	protected void sendOrder(OrderSpecification spec, StasConnection connection)
	{
		try
		{
			session.getOrderManager().placeOrder(spec);

		} catch (OrderException e)
		{
			logger.error("Order exception ", e);
			// The demo's own generated orders come without a client connection.
			if (connection != null)
			{
				connection.send(buildRefusal(spec, e.getMessage()));
			}
		}
	}

	/** The order the session refused, rejected (STAS status 4) with the reason as its text. */
	private StasOrderInfo buildRefusal(OrderSpecification spec, String reason)
	{
		StasOrderInfo refusal = new StasOrderInfo();
		Tradable tradable = spec.getTradable();
		// The refusal carries the id the client supplied (set as the enforced id in onNewOrder),
		// so the client can match it to its request.
		refusal.setOrderId(spec.getEnforcedOrderId());
		refusal.setExchange(tradable.getExchange().getName());
		refusal.setContract(tradable.getCommodity2().getName());
		refusal.setContractDate(tradable.getSymbol2());
		refusal.setTradeId(spec.getOrderType().getOrderTypeId());
		refusal.setOrderType(spec.getOrderType().getOrderType());
		refusal.setSide(orderSide(spec.getBuySell()));
		refusal.setTotalLots(spec.getLots());
		if (spec.getPrice() != null)
		{
			refusal.setPrice(spec.getPrice().getDisplayString());
		}
		if (spec.getTraderAccount() != null)
		{
			refusal.setTraderAccount(spec.getTraderAccount().getName());
		}
		refusal.setUser(spec.getUser());
		refusal.setStatus(4);
		refusal.setText(reason);
		// A fresh number is drawn from the same server counter that order infos and fills use.
		refusal.setSequenceNumber(sessionServer.getNextSequenceNumber());
		return refusal;
	}

	/**
	 * Expects the message's exchange, contract and contract date to name a known tradable, because
	 * that tradable is used directly to look up the order type and to parse both prices.
	 */
	public void onNewOrder(OrderEntryMessage msg, StasConnection connection)
	{
		ExchangeList exchanges = session.getDataSource();
		OrderSpecification spec;

		OrderSide side = msg.getBuySell();
		Side tpSide;
		// Any side other than BUY, SELL or TWO_SIDED, including null, maps to Side.CROSS.
		if (side == OrderSide.BUY)
		{
			tpSide = Side.BUY;
		} else if (side == OrderSide.SELL)
		{
			tpSide = Side.SELL;
		} else if (side == OrderSide.TWO_SIDED)
		{
			tpSide = Side.TWO_SIDED;
		} else
		{
			tpSide = Side.CROSS;
		}

		Tradable tradable = findTradable(msg.getExchange(), msg.getContract(), msg.getContractDate());
		AbstractTradable2 account = exchanges.getAccount(msg.getTraderAccount());

		com.peltalor.api.OrderType type = tradable.getExchange().getOrderType(msg.getOrderType());

		// A price left out of the message stays null in the spec; a price that is present is
		// parsed with the tradable's own price format.
		Price price = null;
		if (msg.getPrice() != null)
		{
			price = tradable.getStatus().parsePrice(msg.getPrice());
		}
		Price price2 = null;
		if (msg.getPrice2() != null)
		{
			price2 = tradable.getStatus().parsePrice(msg.getPrice2());
		}

		int lots = msg.getTotalLots();
		Date GTD = msg.getGoodTillDate();
		String reference = msg.getReference();

		// Order type 130 carries clip sizes
		if (type != null && type.getOrderTypeId() == OrderType.ORDER_TYPE_ICEBERG)
		{
			// The message's min and max cancel sizes are passed as the iceberg clip bounds.
			spec = new IcebergOrderSpecification(tpSide, tradable, account, type, price, price2, lots, false, 0, GTD, reference,
					msg.getMinCancelSize(), msg.getMaxCancelSize());
		} else
		{
			spec = new OrderSpecification(tpSide, tradable, account, type, price, price2, lots, false, 0, GTD, reference);
		}
		// Algo values are optional. A ServiceException while reading them is logged, and the order
		// is still placed without them.
		if (msg.getDynamicType() != null)
		{
			try
			{
				addAlgoValues(spec, type, msg.getDynamicType(), tradable);
			} catch (ServiceException e)
			{
				logger.error("ALGO:", e);
			}
		}

		// Must be set before sendOrder, because a refusal built from this spec reports the
		// enforced id as its order id.
		spec.setEnforcedOrderId(msg.getOrderId());
		spec.setUser(msg.getUser());

		sendOrder(spec, connection);
	}

	/**
	 * Finds the live order by comparing the message's order id with PATS ids; an unknown id is
	 * logged and dropped. The tradable and order type come from the existing order, not from the
	 * message, so the message's exchange and contract fields are not used here.
	 */
	public void onAmend(NewOrderMessage msg, StasConnection connection)
	{
		ExchangeList exchanges = session.getDataSource();

		String clientId = msg.getOrderId();
		Order order = findOrder(clientId);
		if (order == null)
		{
			logger.error("Could not find order ");
			return;
		}
		Tradable tradable = order.getTradable();
		AbstractTradable2 account = exchanges.getAccount(msg.getTraderAccount());
		tradable.getExchange();

		Price price = null;
		if (msg.getPrice() != null)
		{
			price = tradable.getStatus().parsePrice(msg.getPrice());
		}

		Price price2 = null;
		if (msg.getPrice2() != null)
		{
			price2 = tradable.getStatus().parsePrice(msg.getPrice2());
		}

		int lots = msg.getTotalLots();
		msg.getGoodTillDate();
		String reference = msg.getReference();

		OrderAmendment amendment = new OrderAmendment(account, price, price2, lots, -1, null, reference);
		amendment.setUser(msg.getUser());
		try
		{
			// addAlgoValues returns at once when the dynamic type is null, so an amend without
			// algo values adds none.
			addAlgoValues(amendment, order.getOrderType(), msg.getDynamicType(), order.getTradable());
		} catch (ServiceException e)
		{
			logger.error("ALGO", e);
		}
		if(clientId != null){
			amendOrder(order, amendment);
		}
	}

	/**
	 * Cancels only when a session order's PATS id matches. An unknown id is ignored with no log
	 * entry and no reply.
	 */
	public void onCancel(OrderCancelMessage msg, StasConnection connection)
	{

		String clientId = msg.getOrderId();
		Order order = findOrder(clientId);

		if(order != null){
			cancelOrder(order, msg.buildClientDetails());
		}
	}

	/**
	 * Removes exactly the listeners the constructor registered, from the same handlers and models.
	 */
	@Override
	public void dispose()
	{
		OrderEntryMessage.MESSAGE_HANDLER.removeListener(this.newOrderLister);
		NewOrderMessage.MESSAGE_HANDLER.removeListener(this.amendListener);
		OrderCancelMessage.MESSAGE_HANDLER.removeListener(this.cancelListener);
		this.session.getQuoteModel("Stas").removeListDataListener(this.fillRouter);
		session.getOrderManager().getOrders().removeListDataListener(sessionOrderListener);
	}

	private class NewOrderLister implements ObjectListener<OrderEntryMessage>
	{

		@Override
		public void newObject(OrderEntryMessage newOrderMsg, StasConnection connection)
		{
			onNewOrder(newOrderMsg, connection);
		}

	}

	// Parses "tag=value|tag=value" pairs and adds those known to the order type
	private void addAlgoValues(OrderAmendment amendment, OrderType type, String algoString, Tradable tradable)
			throws ServiceException
	{
		if (algoString == null)
			return;

		List<Pair> values = new ArrayList<Pair>();
		// Splits on the pipe character. For example, "A=1|B|C=x=y" gives the pairs (A,1) and
		// (C,x): "B" has no "=" and is skipped, and text after a second "=" is dropped.
		String[] entries = algoString.split("\\x7C");
		for (String e : entries)
		{
			String[] tagAndValue = e.split("=");
			if (tagAndValue.length < 2)
				continue;
			values.add(new Pair(tagAndValue[0], tagAndValue[1]));
		}
		// Pairs whose tag is not defined on the order type are dropped. With no type, or no tag
		// list, the string is still parsed but nothing is added.
		if (type != null && type.getAlgoTags() != null)
		{
			for (Pair e : values)
			{
				AlgoTag atag = findAlgoTag(type, (String) e.getFirst());
				if (atag != null)
					amendment.addAlgoValue(atag.createValue((String) e.getSecond(), tradable));
			}
		}
	}

	/**
	 * Linear search by exact tag text. A ServiceException from getAlgoTags is swallowed and
	 * reported as not found.
	 */
	private AlgoTag findAlgoTag(OrderType type, String tag)
	{
		try
		{
			if (type.getAlgoTags() == null)
				return null;
			for (Object element : type.getAlgoTags())
			{
				AlgoTag algoTag = (AlgoTag) element;
				if (algoTag.getTag().equals(tag))
					return algoTag;
			}
		} catch (ServiceException e)
		{
		}

		return null;
	}

	/**
	 * Builds two snapshots of the same order that share one sequence number. The first goes to
	 * threads whose isClient() is true and the second to all other threads, so each thread gets
	 * one copy.
	 */
	private void sendOrderInfo(Order order)
	{
		long seq = sessionServer.getNextSequenceNumber();
		StasOrderInfo orderInfo = buildOrderInfo(order, order.getOrderInfo(), true);
		StasOrderInfo orderInfoCounterparty = buildOrderInfo(order, order.getOrderInfo(), false);

		// Overwrites the order's own sequence, which buildOrderInfo set, with the server-wide
		// counter.
		orderInfo.setSequenceNumber(seq);
		orderInfoCounterparty.setSequenceNumber(seq);
		ServerClientThread.broadcast(orderInfo, new MessageFilter()
		{
			@Override
			public boolean shouldSend(StasObject message, ServerClientThread clientThread)
			{
				return message != null && clientThread.isClient();
			}
		});
		ServerClientThread.broadcast(orderInfoCounterparty, new MessageFilter()
		{
			@Override
			public boolean shouldSend(StasObject message, ServerClientThread clientThread)
			{
				return message != null && !clientThread.isClient();
			}
		});
	}

	/**
	 * orderIds holds the PATS ids already attached, so an order that reappears in the list gets
	 * neither a second registration nor a second initial snapshot.
	 */
	private class OrderInfoListener implements PropertyChangeListener
	{
		private Set<String> orderIds = new HashSet<String>();

		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			Order order = (Order) evt.getSource();
			// Orders whose user is "INTERNAL_USE_ONLY" never reach clients. Putting the constant
			// first makes a null user count as an ordinary order.
			if (! "INTERNAL_USE_ONLY".equals(order.getOrderInfo().getUser()))
			{
				sendOrderInfo(order);
			}
		}

		public boolean isListening(String patsId)
		{
			return this.orderIds.contains(patsId);
		}

		public void setListening(String patsId, boolean isListening)
		{
			if (isListening)
			{
				this.orderIds.add(patsId);
			} else
			{
				this.orderIds.remove(patsId);
			}
		}
	}

	/**
	 * Static and free of router state. Optional fields (average price, both prices, trader
	 * account, clip sizes, parent id) are left unset when the source value is null.
	 */
	public static StasOrderInfo buildOrderInfo(Order order, OrderInfo orderInfo, boolean user)
	{
		StasOrderInfo stasOrderInfo = new StasOrderInfo();
		stasOrderInfo.setTotalLots(orderInfo.getLots());
		stasOrderInfo.setContract(order.getTradable().getCommodity2().getName());
		stasOrderInfo.setContractDate(order.getTradable().getSymbol2());
		stasOrderInfo.setExchange(order.getTradable().getExchange().getName());
		stasOrderInfo.setExchangeId(orderInfo.getExchangeOrderId());
		stasOrderInfo.setFilledQuantity(orderInfo.getFilledLots());
		if (orderInfo.getAveragePrice(false) != null)
		{
			// The average price is sent as String.valueOf of the value, not as a display string
			// like the order prices.
			stasOrderInfo.setAveragePrice(String.valueOf(orderInfo.getAveragePrice(false)));
		}
		stasOrderInfo.setGoodTillDate(orderInfo.getGTD());
		stasOrderInfo.setOrderId(orderInfo.getPATSId());
		stasOrderInfo.setClientOrderId(orderInfo.getClientOrderId());
		stasOrderInfo.setTimeInForce(orderInfo.getTimeInForce());
		stasOrderInfo.setStatus(mapOrderState(orderInfo.getOrderState()));
		stasOrderInfo.setTradeId(order.getOrderType().getOrderTypeId());
		stasOrderInfo.setOrderType(order.getOrderType().getOrderType());
		Price ordPrice1 = orderInfo.getPrice();
		if (ordPrice1 != null)
		{
			stasOrderInfo.setPrice(ordPrice1.getDisplayString());
		}
		Price ordPrice2 = orderInfo.getPrice2();
		if (ordPrice2 != null)
		{
			stasOrderInfo.setPrice2(ordPrice2.getDisplayString());
		}
		stasOrderInfo.setText(orderInfo.getReason());
		stasOrderInfo.setReference(orderInfo.getReference());
		stasOrderInfo.setBridgeRef(orderInfo.getBigReference());

		stasOrderInfo.setSide(orderSide(order.getBuySell()));
		stasOrderInfo.setTotalLots(orderInfo.getLots());
		if (orderInfo.getTraderAccount() != null)
		{
			stasOrderInfo.setTraderAccount(orderInfo.getTraderAccount().getName());
		}
		stasOrderInfo.setUser(orderInfo.getUser());
		stasOrderInfo.setFillCount(order.getFills().getSize());
		stasOrderInfo.setSequenceNumber(orderInfo.getSequence());
		stasOrderInfo.setEntryDate(orderInfo.getTimeExchangeAck());
		stasOrderInfo.setExpiryDate(orderInfo.getTimeExchangeReceived());
		stasOrderInfo.setHistoryDate(orderInfo.getTimeHostReceived());

		IcebergAttributes clipSettings = orderInfo.getIcebergAttributes();
		if (clipSettings != null)
		{
			// A fixed clip sets min and max to the same size; for example, a fixed clip of 10
			// gives min 10 and max 10. Otherwise the random range bounds are copied.
			if (clipSettings.getIsFixedClipSize())
			{
				stasOrderInfo.setMaxCancelSize(clipSettings.getFixedClipSize());
				stasOrderInfo.setMinCancelSize(clipSettings.getFixedClipSize());
			} else
			{
				stasOrderInfo.setMaxCancelSize(clipSettings.getMaximumRandomClipSize());
				stasOrderInfo.setMinCancelSize(clipSettings.getMinimumRandomClipSize());
			}
		}
		if (order.getParentOrder() != null)
		{
			stasOrderInfo.setParentOrderId(order.getParentOrder().getOrderInfo().getPATSId());
		}

		return stasOrderInfo;
	}

	/**
	 * Reverses the side mapping in onNewOrder. Any other side, including null, becomes CROSS.
	 */
	private static OrderSide orderSide(Side side)
	{
		if (side == Side.BUY)
		{
			return OrderSide.BUY;
		} else if (side == Side.SELL)
		{
			return OrderSide.SELL;
		} else if (side == Side.TWO_SIDED)
		{
			return OrderSide.TWO_SIDED;
		} else
		{
			return OrderSide.CROSS;
		}
	}

	// Maps API order states to STAS order state codes
	private static int mapOrderState(int orderState)
	{
		// States 1 to 7 and 17 to 19 pass through unchanged, and states 8 to 14 move up by two (8
		// gives 10, 14 gives 16). Everything else, including 15 and 16, gives 20.
		switch (orderState)
		{
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 3;
			case 4:
				return 4;
			case 5:
				return 5;
			case 6:
				return 6;
			case 7:
				return 7;
			case 8:
				return 10;
			case 9:
				return 11;
			case 10:
				return 12;
			case 11:
				return 13;
			case 12:
				return 14;
			case 13:
				return 15;
			case 14:
				return 16;
			case 17:
				return 17;
			case 18:
				return 18;
			case 19:
				return 19;
			default:
				return 20;
		}
	}

	private class AmendListener implements ObjectListener<NewOrderMessage>
	{

		@Override
		public void newObject(NewOrderMessage amendMsg, StasConnection connection)
		{
			onAmend(amendMsg, connection);
		}

	}

	private class CancelListener implements ObjectListener<OrderCancelMessage>
	{

		@Override
		public void newObject(OrderCancelMessage cancellationMsg, StasConnection connection)
		{
			onCancel(cancellationMsg, connection);
		}

	}

	/**
	 * Linear scan of the session's order list that returns the first order whose PATS id equals
	 * the argument exactly, or null if none does.
	 */
	private Order findOrder(String pats_id)
	{
		ListModel model = session.getOrderManager().getOrders();
		for (int i = 0; i < model.getSize(); i++)
		{
			Order order = (Order) model.getElementAt(i);
			if (order.getOrderInfo().getPATSId().equals(pats_id))
				return order;
		}
		return null;
	}

	/**
	 * Treats each element added to the "Stas" quote model as a Fill, walking index0 to index1
	 * inclusive. Removals and changes are ignored, so only newly added fills are sent.
	 */
	private class FillRouter implements ListDataListener {

		public void intervalAdded(ListDataEvent listDataEvent) {
			ListModel model = (ListModel) listDataEvent.getSource();
			for (int i = listDataEvent.getIndex0(); i <= listDataEvent.getIndex1(); i++) {
				Fill fill = (Fill) model.getElementAt(i);
				if (! "INTERNAL_USE_ONLY".equals(fill.getUserName()))
				{
					// Unlike order snapshots, each fill is broadcast once, with no filter.
					ServerClientThread.broadcast(buildFill(fill), null);
				}
			}
		}

		public void intervalRemoved(ListDataEvent listDataEvent) {
		}

		@Override
		public void contentsChanged(ListDataEvent listDataEvent) {
		}
	}



	/**
	 * Each fill takes a fresh sequence number and the current time for both date fields, rather
	 * than any time held on the execution.
	 */
	protected StasFill buildFill(Fill execution)
	{
		StasFill fill = new StasFill();
		if (execution.getTraderAccount() != null)
		{
			fill.setTradeAccount(execution.getTraderAccount().getName());
		}
		Tradable tradable = execution.getTradable();
		fill.setExchange(tradable.getExchange().getName());
		fill.setCounterparty(tradable.getCommodity2().getName());
		fill.setCdCode(tradable.getSymbol2());
		fill.setFillId(execution.getId());
		fill.setFillType(mapFillType(execution.getFillType()));
		if (execution.getOrder() != null)
		{
			fill.setOrderId(execution.getOrder().getOrderInfo().getPATSId());
		}
		fill.setFillSequence(execution.getLots());
		if (execution.getTraderAccount() != null)
		{
			fill.setTradeAccount(execution.getTraderAccount().getName());
		}
		if (execution.getPrice() != null)
		{
			fill.setPrice(execution.getPrice().getDisplayString());
		}
		fill.setDate(new Date());
		fill.setHrxTime(new Date());
		fill.setSequenceNumber((long) sessionServer.getNextSequenceNumber());
		// Only BUY maps to BUY; every other side, including TWO_SIDED, is sent as SELL.
		fill.setSide(execution.getBuySell() == Side.BUY ? OrderSide.BUY : OrderSide.SELL);
		return fill;
	}

	/**
	 * NORMAL gives 1, EXTERNAL gives 2 and RETAINED gives 5. Any other type, or null, also gives
	 * 1.
	 */
	private static int mapFillType(FillType fillType)
	{
		if (fillType == FillType.NORMAL)
		{
			return 1;
		} else if (fillType == FillType.EXTERNAL)
		{
			return 2;
		} else if (fillType == FillType.RETAINED)
		{
			return 5;
		} else
		{
			return 1;
		}
	}

	// Order types 207, 208 and 10009 are algo orders
	protected boolean isAlgoOrder(Order o)
	{
		// SessionOrderListener uses this to keep algo orders out of order-info tracking and
		// broadcasts.
		int id = o.getOrderType().getOrderTypeId();
		if (id == 207 || id == 10009 || id == 208) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * For each order added to the session list, algo orders are skipped. Any other order gets the
	 * shared orderInfo listener once per PATS id and an immediate snapshot, so clients see the
	 * order as soon as it exists. Removals and changes do nothing.
	 */
	private class SessionOrderListener implements ListDataListener
	{
		SessionOrderListener()
		{

		}

		public void intervalAdded(ListDataEvent listDataEvent)
		{
			ListModel model = (ListModel) listDataEvent.getSource();
			for (int i = listDataEvent.getIndex0(); i <= listDataEvent.getIndex1(); i++)
			{
				Order order = (Order) model.getElementAt(i);
				if (isAlgoOrder(order)){
					continue;
				}

				String patsId = order.getOrderInfo().getPATSId();
				if (!orderInfoListener.isListening(patsId))
				{
					order.addPropertyChangeListener("orderInfo", orderInfoListener);
					orderInfoListener.setListening(patsId, true);
					sendOrderInfo(order);
				}
			}
		}

		public void intervalRemoved(ListDataEvent listDataEvent)
		{

		}


		@Override
		public void contentsChanged(ListDataEvent listDataEvent) {

		}
	}
}
