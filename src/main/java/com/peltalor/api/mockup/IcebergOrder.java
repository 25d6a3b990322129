/*
 * Simulates an iceberg order by splitting the parent into clips placed one at a time. Each clip is
 * a limit order sent through the session's order manager, and the parent listens to the active
 * clip. On each clip event the parent re-sums the fills over all clips and updates its own state.
 * When the active clip reaches state 8 while lots remain, the next clip is placed. Matching is
 * forwarded to the active clip.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.AmendableOrder;
import com.peltalor.api.IcebergOrderSpecification;
import com.peltalor.api.IcebergAttributes;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderValidator;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Tradable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

class IcebergOrder
    extends MockOrder
    implements PropertyChangeListener
{
    /**
     * Every clip placed so far, in placement order; fills are summed over this whole list, not
     * just the active clip.
     */
    ArrayList<Order> subOrders = new ArrayList<Order>();
    /**
     * Only clip currently listened to and matched against; stays null if the first placement
     * failed or there are no iceberg settings.
     */
    MockOrder activeOrder;

    private Random random;

    IcebergOrder(String id, EESession session, IcebergOrderSpecification order, OrderValidator listener)
    {
        super(id, session, order, listener);
        try
        {
            // If placement fails, the exception is printed and construction still completes,
            // leaving activeOrder null so matchLimit returns 0.
            createNextClip();
        } catch (OrderException e)
        {
            // TODO: What is the correct response here?
            e.printStackTrace();
        }
    }

    private void createNextClip() throws OrderException
    {
        int orderNo = 1;
        for (Order order : subOrders)
        {
            orderNo++;
        }
        OrderInfo currentState = getCurrentState();
        final int lots = currentState.getWorkingLots();
        final IcebergAttributes settings = currentState.getIcebergAttributes();
        // Without iceberg attributes no clip is created and activeOrder keeps its previous value.
        if (settings == null)
            return;
        int nextClipSize;
        if (settings.getIsFixedClipSize())
        {
            nextClipSize = settings.getFixedClipSize();
        } else
        {
            if (random == null)
                random = new Random();
            // nextInt(range) excludes its bound, so with min 5 and max 10 the clip size is 5 to 9;
            // when max is not above min, max is used.
            int range = settings.getMaximumRandomClipSize()-settings.getMinimumRandomClipSize();
            if (range > 0)
                nextClipSize = settings.getMinimumRandomClipSize()+random.nextInt(range);
            else
                nextClipSize= settings.getMaximumRandomClipSize();
        }
        // Caps the clip at the parent's working lots, e.g. size 8 with 3 lots left gives a clip of
        // 3.
        if (nextClipSize > lots)
            nextClipSize = lots;

        // Detaches from the previous clip so its later events no longer drive this parent.
        if (activeOrder != null)
            activeOrder.removePropertyChangeListener(this);

        Tradable contract = getContract();
        OrderType orderType = contract.getExchange().getOrderType(OrderType.ORDER_TYPE_LIMIT);
        // Each clip copies the parent's side, contract, account, price, open/close and reference,
        // but has no stop price or expiry.
        AmendableOrder next = new AmendableOrder(this,
                getBuySell(),
                contract,
                currentState.getTraderAccount(),
                orderType,
                currentState.getPrice(),
                null, //stopPrice
                nextClipSize,
                currentState.getOpenClose(),
                null, //expiry
                currentState.getReference()
                );
        next.setAmendable(true);
        next.setAmendableFields(0);
        // The placed order is cast to MockOrder because listener registration and matchLimit need
        // the mock type.
        activeOrder = (MockOrder)session.getOrderManager().placeOrder(next);
        subOrders.add(activeOrder);
        firePropertyChange("subObjects", null, null);

        activeOrder.addPropertyChangeListener(this);
    }

    @Override
    public AbstractList getSubObjects()
    {
        return getChildOrders();
    }

    @Override
    public ArrayList getChildOrders()
    {
        return subOrders;
    }

    @Override
    public boolean isCompound()
    {
        return true;
    }

    private int totalFilledLots()
    {
        int filled = 0;
        for (Order order : subOrders)
        {
            filled += order.getOrderInfo().getFilledLots();
        }
        return filled;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (activeOrder != null)
        {
            // A clip's "state" event comes before its "filledLots" event, so the total is checked on
            // any event: a clone of the parent state receives the filled-lot total summed over all
            // clips, then is applied as a state change.
            if (totalFilledLots() != getCurrentState().getFilledLots())
            {
                // The state is cloned, so the current state object is not mutated before
                // onStateChanged receives the new filled total.
                EEOrderInfo parentState = (EEOrderInfo)((EEOrderInfo)getCurrentState()).clone();
                final int filledLots = totalFilledLots();
                parentState.setFilledLots(filledLots);
                onStateChanged(parentState);
            }
            // the active clip is completely filled: start the next one
            if (activeOrder.getCurrentState().getOrderState() == 8
                    && getCurrentState().getFilledLots() < getCurrentState().getLots())
            {
                activeOrder.removePropertyChangeListener(this);
                try
                {
                    createNextClip();
                } catch (OrderException e)
                {
                    e.printStackTrace();
                }
            }
            // Parent state follows the summed fills: with lots 100, filled 100 adds state 8,
            // filled 30 adds 7, and filled 0 adds 3.
            if (getCurrentState().getFilledLots() == getCurrentState().getLots())
                this.addState(8);
            else if (getCurrentState().getFilledLots() > 0)
                this.addState(7);
            else
            {
                this.addState(3);
            }
        }
    }

    @Override
    int matchLimit(MockOrder order) {
    	// Matching is delegated to the active clip; with no clip created nothing matches.
    	return activeOrder == null ? 0 : activeOrder.matchLimit(order);
    }

    @Override
    void recordFill(int lots, EEPrice price) {
    	// Delegates directly to MockOrder.
    	super.recordFill(lots, price);
    }

    @Override
    public Date getTimeEntered() {
    	return null;
    }
}
