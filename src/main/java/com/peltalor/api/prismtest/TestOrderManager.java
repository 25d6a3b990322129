/*
 * Keeps the orders of a test trading session in memory and moves them between the all, open and
 * filled lists the user interface shows. An order placed through placeOrder goes to the synthetic
 * manager registered for its order type, or else becomes a local test order; it is then listed,
 * watched for "state" changes and added to its account-and-tradable position group. Cancels run
 * later on the Swing event thread. Each change of list contents goes through updateOrderLists, so
 * the open and filled lists only change on that thread. Per-account, per-tradable and per-group
 * models are created lazily on first lookup and kept in maps for reuse.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.AmendableOrder;
import com.peltalor.api.IcebergOrderSpecification;
import com.peltalor.api.InactiveType;
import com.peltalor.api.MiFID2Data;
import com.peltalor.api.MiFID2Record;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderAmender;
import com.peltalor.api.OrderValidator;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderStats;
import com.peltalor.api.Position;
import com.peltalor.api.Price;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.Side;
import com.peltalor.api.SyntheticOrderManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.GotoMarketMonitor;
import com.peltalor.api.TraderAccount;
import com.peltalor.util.NamedListModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

/**
 * A dummy order list. 
 *
 */
public class TestOrderManager extends TestFinancialObject implements OrderManager, PropertyChangeListener
{
	/**
	 * Created by the first addPropertyChangeListener call, so it stays null until a listener is
	 * added.
	 */
	private PropertyChangeSupport changeSupport;
	
	/**
	 * Every order placed or added here lands in this list, including those on the "Market" account
	 * that are kept out of the open and filled lists.
	 */
	private NamedObjectList activeOrders = new NamedObjectList(true, false);
	private DefaultListModel workingOrders = new DefaultListModel(); //List of working orders
	private DefaultListModel completedOrders = new DefaultListModel(); 
	private HashMap accountModels = new HashMap(); //account->NamedListModel of positions
	private HashMap modelsByKey = new HashMap(); //tradableName->DefaultListModel of orders
	private HashMap keyedModels = new HashMap(); //tradableName->DefaultListModel of trades and orders
	/**
	 * Position groups keyed by account name joined directly to the tradable's full display name,
	 * as built in getOrCreateGroup.
	 */
	private HashMap groupsByName = new HashMap(); 
	/**
	 * Maps an order type to the synthetic manager that handles it; types with no entry are handled
	 * here as test orders.
	 */
	private HashMap managersByOrderType = new HashMap();
	
	/**
	 * Static, so setFillOnAmend changes the flag for every manager in the process.
	 */
	private static boolean fillOnAmend = false;
	
	TestOrderManager(TestSession session)
	{
		super("ordermanager", session);
		
		// Only the exchange's first order type, index 0, gets a handler here; the protected
		// constructor below registers every order type instead.
		setOrderTypeOptions(session.getPrismManager().getExchange().getOrderType(0), new com.peltalor.api.prism.PrismOrderManager(session));
	}
	

	/**
	 * Returns the same group for repeated calls with an equal account name and tradable display
	 * name. For example, account "Arne" and a tradable shown as "X" give the key "ArneX".
	 */
	TestTraderPosition getOrCreateGroup(AbstractTradable2 account, Tradable tradable)
	{
		String key = account.getName() + tradable.getFullDisplayName();
		TestTraderPosition group = (TestTraderPosition) groupsByName.get(key);
		if(group == null)
		{
			group = new TestTraderPosition(tradable, account);
			groupsByName.put(key, group);
		}
		return group;
	}
	
	@Override
	public ListModel getAllOrders() { return activeOrders; }
	@Override
	public Order findOrderByReference(String reference)
	{
		ListModel allOrders = this.getAllOrders();
		for(int i = 0; i < allOrders.getSize(); i++)
		{
			Order element = (Order)allOrders.getElementAt(i);
			if(element.getOrderInfo().getPATSId().equals(reference))
				return element;
		}
		return null;
	}
	
	@Override
	public ListModel getOpenOrders() { return workingOrders; }
	@Override
	public ListModel getFilledOrders() { return completedOrders; }
	
	/**
	 * Get the list allocated to the given account. The list will be sorted, and will be refreshed when changes occur.
	 * @return The given model as a NamedListModel.
	 */
	@Override
	public ListModel getOrdersForAccount(AbstractTradable2 account)
	{
		return accountModel(account);
	}

	/**
	 * The tradables with fills for the given account; empty when it has none.
	 */
	@Override
	public ListModel getTradablesWithFilledOrders(TraderAccount account)
	{
		NamedListModel model = (NamedListModel)accountModels.get(account);
		return model == null ? new NamedListModel() : model;
	}
	
	@Override
	public synchronized Order placeOrder(OrderSpecification order) throws OrderException
	{
		orderCounter++;
		Order newOrder = null;
		SyntheticOrderManager manager = getOrderTypeHandler(order.getOrderType());
		order.getOrderType().getOrderTypeId();
		
		// Amendable specifications return straight from placeChildOrder, so they skip the list
		// updates, listener registration and activeOrders below.
		if(order instanceof AmendableOrder)
		{
			AmendableOrder amendableOrder = (AmendableOrder)order;
			return placeChildOrder(order, amendableOrder.getOrder(), amendableOrder.isAmendable(), amendableOrder.getAmendableFields());
		}
		else if(order.getOrderType().isSynthetic() && manager != null)
		{
			newOrder = manager.placeOrder(order);
		}
		else if(order instanceof IcebergOrderSpecification)
			newOrder = new TestIcebergOrder(Integer.toString(orderCounter), session, (IcebergOrderSpecification)order);
		else //Not a synthetic order manage it here
		{
			newOrder = new TestOrder(Integer.toString(orderCounter), session, order);
		}
			
		// Orders on the account named "Market" are neither shown in the open or filled lists nor
		// listened to.
		if(!newOrder.getOrderInfo().getTraderAccount().getName().equals("Market"))
		{
			updateOrderLists(newOrder);
			newOrder.addPropertyChangeListener(this);
		}
		// An inactive test order is switched to the inactive state instead of joining its position
		// group. Iceberg orders never join a group here.
		if(newOrder instanceof TestOrder && order.isInactive())
			((TestOrder)newOrder).changeState(OrderInfo.ORDER_STATE_INACTIVE);
		else if((newOrder instanceof TestOrder && !(order instanceof IcebergOrderSpecification)))
			getOrCreateGroup((TestPosition)order.getTraderAccount(), order.getTradable()).addOrder(newOrder);
			
		activeOrders.add(newOrder);
		return newOrder;
	}
	
	/**
	 * Shared by all instances and increased before use, so the first order gets id "1".
	 */
	static int orderCounter = 0;

	@Override
	public void amendOrder(Order order, OrderAmendment amendment) throws OrderException
	{
		amendOrderChecked(order, amendment, false);
	}
	
	@Override
	public void amend(List<Order> orders, OrderAmendment amendment) throws OrderException
	{
		for(Order order : orders)
			amendOrder(order, amendment);
	}

	@Override
	public void amendOrderChecked(Order order, OrderAmendment amendment, boolean checked) throws OrderException
	{
		if(amendment.getLots() == 0)
		{
			cancelOrder(order, checked, new MiFID2Record(amendment), amendment.getUser());
			return;
		}
		SyntheticOrderManager manager = getOrderTypeHandler(order.getOrderType());
		if(manager != null)
		{
			manager.amend(order, amendment );
		}
		else
		{
			Order parent = order.getParentOrder();
			if(checked || parent == null || !(parent instanceof OrderAmender))
				((TestOrder)order).amend(amendment);
			else
				((OrderAmender)parent).amend(order, amendment);
		}
	}
	
	@Override
	public ArrayList findMatchingOrders(Side side, Tradable tradable, Price price, AbstractTradable2 account)
	{
		ArrayList orders = new ArrayList();
		for(int i = 0, length = workingOrders.getSize(); i < length; i++)
		{
			Order element = (Order)workingOrders.get(i);
			OrderInfo info = element.getOrderInfo();
			if(tradable != null && tradable != element.getTradable())
				continue;
			if(account != null && account != info.getTraderAccount())
				continue;
			if(price != null && price.compareTo(info.getPrice()) != 0)
				continue;
			if(side != null && side != element.getSide())
				continue;
			if(!info.canCancel())
				continue;
			orders.add(element);
		}
		return orders;
	}
	
	/**
	 * Returns a new list, so callers can cancel its entries without touching the open-orders model
	 * they came from.
	 */
	public ArrayList getCancellableOrders()
	{
		ArrayList orders = new ArrayList();
		for(int i = 0, length = workingOrders.getSize(); i < length; i++)
		{
			Order element = (Order)workingOrders.get(i);
			OrderInfo info = element.getOrderInfo();
			if(info.canCancel())
				orders.add(element);
		}
		return orders;
	}
	
	@Override
	public void cancelOrder(Order order) throws OrderException
	{
	}
		
	/**
	 * Cancel the order; when isLocked is set, a parent order amender is bypassed.
	 */
	@Override
	public void setOrderLocked(Order order, boolean isLocked) throws OrderException
	{
		// Passes the session version where the other overloads also pass it as the user argument.
		cancelOrder(order, isLocked, (MiFID2Record)null, session.getVersion());
	}
	@Override
	public void cancelOrder(Order order,
			boolean isLocked, MiFID2Record record)
			throws OrderException {
		cancelOrder(order, isLocked, record, session.getVersion());
		
	}
	
	
	@Override
	public void cancelOrderWithReason(Order order, MiFID2Record record) throws OrderException
	{
		cancelOrder(order, false, record, session.getVersion());
	}
	
	/**
	 * Returns before anything is cancelled: the work runs later on the Swing event thread, and an
	 * OrderException there is printed, never thrown to the caller. In both branches an amending
	 * parent takes the cancel unless ignoreDelegates is set. After that the order is re-sorted
	 * between the open and filled lists.
	 */
	public void cancelOrder(final Order order, final boolean ignoreDelegates, final MiFID2Record record, String user) throws OrderException
	{
		System.out.println("cancelling o.getOrderInfo().getPATSId() = " + order.getOrderInfo().getPATSId());
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					SyntheticOrderManager manager = getOrderTypeHandler(order.getOrderType());
					if(manager != null)
					{
						Order parent = order.getParentOrder();
						if(!ignoreDelegates && parent != null && parent instanceof OrderAmender)
							((OrderAmender)parent).cancel(order);
						else
							manager.cancel(order);
					}
					else
					{
						Order parent = order.getParentOrder();
						if(!ignoreDelegates && parent != null && parent instanceof OrderAmender)
							((OrderAmender)parent).cancel(order);
						else
							((TestOrder)order).checkFillState();
					}
					updateOrderLists(order);
				}
				catch(OrderException e)
				{
					System.err.println("Exception cancelling order " + e.getLocalizedMessage());
					e.printStackTrace();
				}
			}});
	}
	
	@Override
	public void cancel(Order order, boolean balanceCancelled, OrderAmendment amendment, String rejectCause) throws OrderException
	{
		cancelOrder(order, balanceCancelled, (MiFID2Record)null, session.getVersion());
	}

	@Override
	public void cancel(Order order, String reason) throws OrderException
	{
		cancelOrder(order, false, (MiFID2Record)null, session.getVersion());
	}

	@Override
	public void cancel(Order order, boolean balanceCancelled) throws OrderException
	{
		cancelOrder(order, balanceCancelled, (MiFID2Record)null, session.getVersion());
	}

	@Override
	public void cancel(List<Order> orders, boolean balanceCancelled) throws OrderException
	{
		cancelOrders(orders, balanceCancelled, (MiFID2Record)null);
	}

	@Override
	public void stop(List<PrismOrder> orders) throws OrderException
	{
		for(PrismOrder order : orders)
			stop(order);
	}

	/**
	 * The test session accepts every order, so there is nothing to check.
	 */
	@Override
	public void checkOrder(Order order, boolean checkOnly) throws OrderException
	{
	}

	/**
	 * Orders placed by a synthetic manager join the lists like any other order.
	 */
	@Override
	public void addSyntheticOrder(Order order)
	{
		updateOrderLists(order);
		order.addPropertyChangeListener(this);
		activeOrders.add(order);
	}

	/**
	 * Test orders keep no prices of their own, so there is nothing to update.
	 */
	@Override
	public void updatePrices(Tradable tradable)
	{
	}

	/**
	 * Each cancel is queued separately. A failure in one queued cancel is printed and does not
	 * stop the others.
	 */
	@Override
	public void cancelOrders(List<Order> orders, boolean ignoreDelegates, MiFID2Record record) throws OrderException
	{
		int length = orders.size();
		for(int i = 0; i < length; i++)
		{
			cancelOrder(orders.get(i), ignoreDelegates, record, session.getVersion());
		}
	}
	
	@Override
	public void cancelAllOrders() throws OrderException
	{
		// Works from a snapshot of cancellable open orders taken before any cancel is queued.
		ArrayList orders = getCancellableOrders();
		int length = orders.size();
		for(int i = 0; i < length; i++)
		{
			cancelOrderWithReason((Order)orders.get(i), new MiFID2Record());
		}
	}
	
	/**
	 * Registers a prism order manager for every prism order type, then the BEP synthetic manager
	 * for every BEP order type. A type that appears in both ends up mapped to the BEP manager,
	 * because the later put replaces the earlier entry.
	 */
	protected TestOrderManager(String s, TestSession session)
	{
		super(s, session);
		ListModel otypes = session.getPrismManager().getExchange().getOrderTypes();
		for(int i = 0; i < otypes.getSize(); i++)
			setOrderTypeOptions( (OrderType)otypes.getElementAt(i), new com.peltalor.api.prism.PrismOrderManager(session));
		
		otypes = session.getBepManager().getExchange().getOrderTypes();
		for(int i = 0; i < otypes.getSize(); i++)
		{
			setOrderTypeOptions( (OrderType)otypes.getElementAt(i), session.getBepManager().getSyntheticOrderManager() );
		}
	}
	
	boolean connected =false;
	public void onConnectionChanged(boolean nowConnected)
	{
		// The data source reloads on the first call and on every call reporting a connection;
		// later false calls do nothing. The "Reconnection" event fires only when nowConnected is
		// true.
		if(!connected || nowConnected)
		{
			session.getDataSource().setConnected(true);
			connected = true;
			if(nowConnected)
			{
				firePropertyChange("Reconnection", null, null);
			}
		}
	}
	
	/**
	 * [Internal method] get the order list associated with the given tradable name. This is created as necessary.
	 * @param tradableName
	 */
	@Override
	public DefaultListModel getOrderModelFor(String tradableName)
	{
		DefaultListModel model = (DefaultListModel)modelsByKey.get(tradableName);
		if(model == null)
		{
			model = new DefaultListModel();
			modelsByKey.put(tradableName, model);
		}
		return model;
	}
	
	/**
	 * [Internal method] get the trade list associated with the given tradable name. This is created as necessary.
	 * @param tradableName
	 */
	@Override
	public DefaultListModel getTradeModelFor(String tradableName)
	{
		DefaultListModel model = (DefaultListModel)keyedModels.get(tradableName);
		if(model == null)
		{
			model = new DefaultListModel();
			keyedModels.put(tradableName, model);
		}
		return model;
	}

	@Override
	public void removeOrderGroup(String tradableName)
	{
		// Clears the model before dropping it, so views still holding it show it empty. A later
		// getTradeModelFor with the same name creates a fresh model.
		DefaultListModel model = (DefaultListModel)keyedModels.get(tradableName);
		if(model != null)
		{
			model.clear();
			keyedModels.remove(tradableName);
		}
	}
	
	@Override
	public void removeOrder(Order order)
	{
	}
	
	@Override
	public void clearOrdersFor(Tradable tradable)
	{
	}
	/**
	 * On an order change - we need to move it between the open/filled lists as necessary
	 * @param order
	 */
	protected void updateOrderLists(final Order order)
	{
		// Hidden orders are never listed. Both branches use contains checks, so repeated calls for
		// one order leave at most one copy in each list.
		if(order.isHidden())
			return;
		if(order.getOrderInfo().isCompleted())
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					if(workingOrders.contains(order))
						workingOrders.removeElement(order);
					if(!completedOrders.contains(order))
						completedOrders.addElement(order);
				}});
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					if(!workingOrders.contains(order))
						workingOrders.addElement(order);
					if(completedOrders.contains(order))
						completedOrders.removeElement(order);
				}});
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent e)
	{
		// Only "state" changes can move an order between the open and filled lists, so other
		// property names are ignored.
		Order order = (Order)e.getSource();
		if(e.getPropertyName().equals("state"))
		{
			updateOrderLists(order);	
		}
	}
	
	
	/**
	 * Get the model associated with the given account. This is the list of positions a user holds for that account.
	 * @param name
	 * @return
	 */
	protected NamedListModel accountModel(AbstractTradable2 name)
	{
		// Every lookup first calls onConnectionChanged(false), so the very first lookup marks the
		// data source connected. After that, the call does nothing.
		onConnectionChanged(false);
		NamedListModel accountModel = (NamedListModel)accountModels.get(name);
		if(accountModel == null)
		{
			accountModel = new NamedListModel();
			// Created sorted and monitored, then cached, so later calls for the same account reuse
			// the same model.
			accountModel.setSorted(true);
			accountModel.setMonitored(true);
			accountModels.put(name, accountModel);
		}
		return accountModel;
	}
	public void addTradableToModel(AbstractTradable2 account, Tradable tradable)
	{
		final NamedListModel model = accountModel(account);
		
		if(!model.contains(tradable))
		{
			Position group = getOrCreateGroup((TestPosition)account, (TestTradable)tradable);
			// The tradable is added only when its group's buy count differs from its open count.
			// The add is queued on the Swing event thread. For example, buy count 2 with open
			// count 2 adds nothing.
			if(group.getBuyCount() != group.getOpenCount())
			{
				SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							model.add(tradable);
						}});
			}
		}
	}

	void addToAllModels(TestFill line)
	{
		// Appends the same fill to every trade model created so far; models created later do not
		// receive it.
		for(DefaultListModel model : (Collection<DefaultListModel>)keyedModels.values())
		{
			model.addElement(line);
		}
	}
	/**
	 * Pairs a notification type code with its order.
	 */
	public static class PLSOrderProgressNotification implements OrderManager.OrderProgressNotification
	{
		private int type;
		private Order order;
		PLSOrderProgressNotification(int type, Order order) { this.type = type; this.order = order;  }
		@Override
		public int getType() { return type; }
		@Override
		public Order getOrder() { return order; }
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener l) 
	{
		// Removing a listener before any was added is a no-op, because changeSupport is still
		// null.
		if(changeSupport == null)
			changeSupport = new PropertyChangeSupport(this);
		changeSupport.addPropertyChangeListener(l);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		if(changeSupport != null)
			changeSupport.removePropertyChangeListener(l);
	}

	@Override
	public void stop(PrismOrder filter) throws com.peltalor.api.OrderException
	{
		SyntheticOrderManager manager = getOrderTypeHandler(filter.getOrderType());
		if(manager != null)
		{
			manager.stop(filter);
		}
	}

		public Order setLocalInactive(Order order, boolean inInactive)
			throws OrderException
		{
			// With inInactive set and the order locally inactive, the order rejoins its group and
			// its state is chosen from filled versus total lots. With lots 10: filled 10 gives
			// filled, filled 0 gives working, filled 4 gives part filled. With inInactive clear
			// and the order not locally inactive, the order is made inactive; the group is only
			// fetched or created.
			if(inInactive && order.getOrderInfo().isLocalInactive())
			{
				getOrCreateGroup((TestPosition)order.getOrderInfo().getTraderAccount(), (TestTradable)order.getTradable()).addOrder(order);
				if(order.getOrderInfo().getFilledLots() == order.getOrderInfo().getLots())
					((TestOrder)order).changeState(OrderInfo.ORDER_STATE_FILLED);
				else if(order.getOrderInfo().getFilledLots() == 0)
					((TestOrder)order).changeState(OrderInfo.ORDER_STATE_WORKING);
				else
					((TestOrder)order).changeState(OrderInfo.ORDER_STATE_PART_FILLED);
			}
			else if(!inInactive && !order.getOrderInfo().isLocalInactive())
			{
				getOrCreateGroup((TestPosition)order.getOrderInfo().getTraderAccount(), (TestTradable)order.getTradable());
				((TestOrder)order).changeState(OrderInfo.ORDER_STATE_INACTIVE);
			}
			return order;
		}


		public void setOrderOnHold(Order order, boolean onHold) throws com.peltalor.api.OrderException
		{
			((TestOrder)order).setChecked(onHold);
		}


		@Override
		public List<Order> placeOrders(List<OrderSpecification> orderList)
			throws OrderException
		{
			ArrayList results = new ArrayList();
			for(OrderSpecification order : orderList)
			{
				results.add(placeOrder(order));
			}

			return results;
		}


		public Order placeChildOrder(OrderSpecification order, Order parent, boolean ammendable, int fields)
		{
			SyntheticOrderManager manager = getOrderTypeHandler(order.getOrderType());
			Order result = null;
			if(manager != null)
				try 
				{
					result = manager.placeChildOrder(order, parent, ammendable, fields);
				} 
				catch (OrderException e) 
				{
					e.printStackTrace();
				}
			else
			{
				orderCounter++;
				result = new TestOrder(Integer.toString(orderCounter), session, order, parent, ammendable);
				getOrCreateGroup((TestPosition)order.getTraderAccount(), (TestTradable)order.getTradable()).addOrder(result);
			}
			return result;
		}
		
	
	@Override
	public SyntheticOrderManager getOrderTypeHandler(OrderType orderType)
	{
		return (SyntheticOrderManager)managersByOrderType.get(orderType);
	}


	@Override
	public OrderStats getOrderStatistics()
	{
		return null;
	}


	@Override
	public void registerOrderHandler(OrderValidator orderHandler)
	{
		throw new RuntimeException("Not yet implemented");	
	}


	@Override
	public void resetOrder(Order order) throws OrderException
	{
		if(!order.isGotoMarketAllowed())
			throw new OrderException("Order cannot be sent to market");
		
		if(order.getParentOrder() instanceof OrderAmender)
			((OrderAmender)order.getParentOrder()).cancel(order);
		OrderType type = order.getTradable().getExchange().getOrderType(OrderType.ORDER_TYPE_MARKET);
		
		if(type == null)
			throw new OrderException("Order cannot be sent to market, as market order is not supported by exchange");
		
		Order newOrder = placeOrder(new OrderSpecification(order.getSide(), order.getTradable(), order .getOrderInfo().getTraderAccount(), type, order .getOrderInfo().getPrice(), order .getOrderInfo().getPrice2(), order .getOrderInfo().getWorkingLots(), true, order .getOrderInfo().getOpenClose(), order .getOrderInfo().getGTD(), order .getOrderInfo().getReference() ));
		cancelOrderWithReason(order, new MiFID2Record());
		new GotoMarketMonitor(this, order, newOrder);
	}


	@Override
	public void reallocateOrders(Position position, AbstractTradable2 account)
	{
	}


	@Override
	public void revokeOrders(Position position, AbstractTradable2 account)
	{
	}


	@Override
	public void setOrderTypeOptions(OrderType orderType,
			SyntheticOrderManager manager)
	{
		managersByOrderType.put(orderType, manager);
	}
	public static void setFillOnAmend(boolean set)
	{
		System.out.println("setFillOnAmend("+set + ")");
		fillOnAmend = set;
	}

	public boolean isFillOnAmend()
	{
		return fillOnAmend;
	}

	@Override
	public boolean canActivate(Order order)
	{
		return false;
	}

	@Override
	public boolean canDeactivate(Order order)
	{
		return false;
	}

	@Override
	public Order activateOrder(Order order, MiFID2Data data) throws OrderException
	{
		// Activation reactivates a locally inactive order through setLocalInactive.
		return setLocalInactive(order, true);
	}

	@Override
	public Order setOrderOnHoldMode(Order order, InactiveType checked, MiFID2Data data) throws OrderException{
		// Putting an order on hold marks it locally inactive; the InactiveType and MiFID2 data are
		// not used.
		return setLocalInactive(order, false);
	}
}
