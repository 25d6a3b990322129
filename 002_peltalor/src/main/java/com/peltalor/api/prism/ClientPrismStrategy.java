package com.peltalor.api.prism;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Order;
import com.peltalor.api.Position;
import com.peltalor.api.PositionEventListener;
import com.peltalor.api.PrismSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.StatusListener;
import com.peltalor.api.Strategy;
import com.peltalor.api.common.QuoteEntry;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Client-side prism strategy. It keeps a position per listened item and tracks
 * its working prism orders so that they receive price updates.
 */
public class ClientPrismStrategy extends AbstractPrismStrategy {
    /**
     * One position per item, created lazily by getListener and never removed from this map.
     */
    private HashMap<AbstractTradable2, ValidPosition> listenerMap = new HashMap<AbstractTradable2, ValidPosition>();

    /**
     * Guarded by its own monitor. Both the price update loop and the order listener synchronise on
     * it.
     */
    private final ArrayList<PrismOrder> activeOrders = new ArrayList<PrismOrder>();

    private final PrismOrderListener orderListener = new PrismOrderListener();

    private static final Logger logger = Logger.getLogger(ClientPrismStrategy.class);

    /** bundle - the prism strategy properties */
    private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.prism.prism");

    
    /**
     * Creates the strategy from the given specification for the given session.
     */
    public ClientPrismStrategy(PrismSpecification specification, Session session)
	    throws NullPointerException {
	// The null check runs after super(), so a bad argument fails only after the base class has
	// been constructed.
	super();
	if (specification == null || session == null) {
	    throw new NullPointerException();
	}

	this.session = session;
	// The session is initialised before the specification is applied, which may depend on it.
	session.initialize();

	// Start with the given specification
	applySpecification(specification);
    }

    /**
     * Returns the position for the given item, creating it on first use.
     */
    @Override
    public Position getListener(AbstractTradable2 item) {
	// A null item gets no position and is not stored in the map.
	if (item == null) {
	    return null;
	}
	ValidPosition p = listenerMap.get(item);
	if (p == null) {
	    p = new ValidPosition(this, item);
	    listenerMap.put(item, p);
	}
	return p;
    }

    /**
     * Adds a position listener for the given item.
     *
     * @param item
     *            the item to listen to
     * @param listener
     *            the listener to add
     */
    @Override
    public void onEvent(AbstractTradable2 item, PositionEventListener listener) {
	if (item == null) {
	    return;
	}
	// getListener creates the position if needed, so adding a listener always succeeds for a
	// non-null item.
	ValidPosition position = (ValidPosition) getListener(item);
	if (position != null) {
	    position.addPositionListener(listener);
	}
    }

    /**
     * Removes a position listener for the given item. See onEvent for more detail
     *
     * @param item
     *            the item listened to
     * @param listener
     *            the listener to remove
     */
    @Override
    public void onEventRemoved(AbstractTradable2 item, PositionEventListener listener) {
	if (item == null) {
	    return;
	}
	// Unlike onEvent, the map is read directly so that removing a listener never creates a
	// position.
	ValidPosition position = listenerMap.get(item);
	if (position != null) {
	    position.removePositionListener(listener);
	}
    }

    /**
     * Called when the prices change. Updates the calculations, fires the price
     * change and passes the prices on to the tracked orders.
     *
     * @param updateables
     *            the price holders
     * @param bestPrice
     *            the best price holder
     */
    @Override
    public void onPricesChanged(PrismPriceHolder[] updateables, PrismPriceHolder bestPrice) {

	// The returned builder is non-null only when debug logging is requested, so the trace is built
	// only at debug level.
	StringBuilder sb = updateCalculations(updateables, bestPrice, logger
		.isDebugEnabled());

	if (sb != null)
	    logger.debug(sb.toString());

	// Send out the update of prices.
	firePriceChange();

	// Update each of the orders so that they can see what the implieds are
	// doing...
	synchronized (activeOrders) {
	    // Orders removed by the state listener wait on this lock, so removal never interleaves
	    // with this iteration.
	    Iterator<PrismOrder> it = activeOrders.iterator();
	    while (it.hasNext()) {
		PrismOrder order = it.next();
		order.updatePrices(bestPrice, updateables);
	    }
	}
    }

    @Override
    public boolean isCategorySupported(Strategy.StrategyCategory category) {
	return false;
    }

    @Override
    public void setDepthLevel(int depthLevel) {
	// The value is stored even when there is no calculator yet, so it is available once one
	// exists.
	if (priceCalculator != null)
	    priceCalculator.setDepthLevel(depthLevel);
	this.depthLevel = depthLevel;
    }

    /**
     * Method called by the PrismOrder(s) associated with this strategy to add
     * themselves to the list of active orders.
     *
     * @param order
     *            the other side of the callback
     */
    void trackOrder(PrismOrder order) {
	// Only working orders are tracked
	if (order.getOrderInfo().getOrderState() == 3) {
	    // Subscribe to this order
	    order.addPropertyChangeListener("state",
		    orderListener);
	    // Now add to the list
	    synchronized (activeOrders) {
		activeOrders.add(order);
	    }
	}
    }

    /**
     * Checks to see if we have any active orders
     *
     * @return boolean
     */
    public boolean hasActiveOrders() {
	// This read is not synchronised, so the result may lag a concurrent add or remove.
	return !activeOrders.isEmpty();
    }

    /**
     * A flag to loosely check if this strategy has any listeners
     */
    protected boolean hasListeners() {
	if (listeners != null) {
	    return listeners.getListenerCount() != 0;
	}

	return false;
    }

    public PrismPriceHolder[] getPriceHolders() {
	return priceCalculator.getPriceHolders();
    }

    /**
     * @return The currently active holder
     */
    public PrismPriceHolder getPriceHolder() {
	return priceCalculator.getBestHolder();
    }

    /**
     * Listener - tidies up when an Order becomes inactive.
     */
    class PrismOrderListener implements PropertyChangeListener {
	@Override
	public void propertyChange(PropertyChangeEvent event) {
	    // Check the property and see what's going on
	    if ("state".equals(event.getPropertyName())) {
		// Get the order
		Order order = (Order) event.getSource();
		// The order stays tracked through every state change until it reports completed.
		if (!order.getOrderInfo().isCompleted()) {
		    // Still active; keep tracking it
		    return;
		}
		// Remove this listener
		order.removePropertyChangeListener(this);
		// Stop tracking the order
		synchronized (activeOrders) {
		    activeOrders.remove(order);
		}
	    }
	}

    }

    @Override
    public boolean isAggregate() {
	return false;
    }

    @Override
    public QuoteEntry getPosition(Side side, int position) {
	return null;
    }

    @Override
    public void onDataRemoved(StatusListener observer) {

    }

    @Override
    public void onSnapshot(StatusListener observer) {

    }
}
