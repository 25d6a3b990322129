package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * What a tool window is opened for: either one tradable with the order handler it is traded
 * through (and the tab it was opened from), or a list of tradables or commodities. The purpose
 * tells a ticket whether it trades, amends or intervenes on an order.
 */
public class TradingContext
{
	/**
	 * Why the window is opened: a new trade, an amendment of the selected order, or a broker
	 * intervention on a cross order.
	 */
	public enum Purpose {
		TRADE, AMEND, BROKER_INTERVENTION
	}

	private TabbableComponent tabbableComponent;
	private OrderHandler orderHandler;
	private Tradable tradable;
	/**
	 * Only the list constructor sets tradables and commodities, and it leaves tradable and
	 * orderHandler null. The other constructors leave both lists null.
	 */
	private ArrayList<Tradable> tradables;
	private List<Market> commodities;
	private boolean pinned;
	/**
	 * Never null, because the constructors map a null purpose to TRADE.
	 */
	private Purpose purpose = Purpose.TRADE;

	/**
	 * A context of several tradables or commodities, e.g. a selection dropped on a tool. The
	 * tradables of the list are kept apart from its commodities.
	 */
	public TradingContext(List items)
	{
		// Items of other types are skipped. A list stays null, not empty, when no item of its type
		// is given, and a null items list throws NullPointerException.
		for (Object item : items)
		{
			if (item instanceof Tradable)
			{
				if (tradables == null)
					tradables = new ArrayList<Tradable>();
				tradables.add((Tradable) item);
			}
			else if (item instanceof Market)
			{
				if (commodities == null)
					commodities = new ArrayList<Market>();
				commodities.add((Market) item);
			}
		}
	}

	public TradingContext(OrderHandler orderHandler, Tradable tradable)
	{
		// Not made in a tab, not pinned, and opened for a trade.
		this(null, orderHandler, tradable, false, Purpose.TRADE);
	}

	/**
	 * @param pinned true when the tool opened is pinned to the window it is opened from, and
	 * shares its order handler.
	 */
	public TradingContext(OrderHandler orderHandler, Tradable tradable, boolean pinned)
	{
		this(null, orderHandler, tradable, pinned, Purpose.TRADE);
	}

	public TradingContext(OrderHandler orderHandler, Tradable tradable, boolean pinned, Purpose purpose)
	{
		this(null, orderHandler, tradable, pinned, purpose);
	}

	public TradingContext(TabbableComponent tabbableComponent, OrderHandler orderHandler, Tradable tradable, boolean pinned)
	{
		this(tabbableComponent, orderHandler, tradable, pinned, Purpose.TRADE);
	}

	public TradingContext(TabbableComponent tabbableComponent, OrderHandler orderHandler, Tradable tradable, boolean pinned, Purpose purpose)
	{
		this.tabbableComponent = tabbableComponent;
		this.orderHandler = orderHandler;
		this.tradable = tradable;
		this.pinned = pinned;
		this.purpose = (purpose == null ? Purpose.TRADE : purpose);
	}

	/**
	 * The tab the context was made in, null when it was not made in a tab.
	 */
	public TabbableComponent getParent()
	{
		return tabbableComponent;
	}

	public OrderHandler getOrderHandler()
	{
		return orderHandler;
	}

	/**
	 * The single tradable of the context, or null for a list context.
	 */
	public Tradable getTradable()
	{
		return tradable;
	}

	/**
	 * The tradables of a list context, or null when it holds none.
	 */
	public ArrayList<Tradable> getTradables()
	{
		return tradables;
	}

	/**
	 * The commodities of a list context, or null when it holds none.
	 */
	public List<Market> getCommodities()
	{
		return commodities;
	}

	public boolean isPinned()
	{
		return pinned;
	}

	public Purpose getPurpose()
	{
		return purpose;
	}
}
