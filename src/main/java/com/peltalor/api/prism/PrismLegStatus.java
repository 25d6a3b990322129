package com.peltalor.api.prism;

import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.api.prism.util.PrismAuditWriter;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Tracks the lots of one leg's orders across a PRISM order: exposed, filled and inactive lots,
 * against the limit order lots * volume ratio. Changes are made under the prismOrder lock.
 */
public class PrismLegStatus implements Disposable, PropertyChangeListener
{
    private ClientVSPrincipalOrder principal;
    private PrismPrincipalLeg handler;
   private static Logger logger = Logger.getLogger(PrismLegStatus.class);

    private int maximumExposedLots;
    private int filledLots;
    private int inactiveLots;

    private List<Order> orders = new ArrayList<Order>();
    private final Order prismOrder;
    private PrismStrategyLeg leg;
    private OrderManager orderManager;

    private AmendFailureListener amendFailureListener = new AmendFailureListener();
    private Map<Order, OrderInfo> orderInfoMap = new HashMap<Order, OrderInfo>();

    public PrismLegStatus (ClientPrismOrder order, OrderManager orderManager, PrismStrategyLeg leg)
    {
        this.prismOrder = order;
        this.orderManager = orderManager;
        this.leg = leg;
    }

    public PrismLegStatus(PrismOrder order, OrderManager orderManager, PrismStrategyLeg leg) {
        this.prismOrder = order;
        this.orderManager = orderManager;
        this.leg = leg;
    }

    public String toString()
    {
        return leg.getTradable().getFullDisplayName()+
                " filled "+filledLots+
                " exposed ("+maximumExposedLots+")";
    }

    public void addOrder(Order order)
    {
        //this we need to lock as the calculations become invalid during one part
        synchronized (prismOrder)
        {
            orders.add(order);
            // A null previous info means the order's whole exposure is added.
            updateExposedLotsValues(order, order.getOrderInfo(), null);
            order.addPropertyChangeListener("orderInfo", this);
            order.addPropertyChangeListener("amendable_fields", amendFailureListener);
            // A new order that pushes exposure past the leg's limit stops the whole PRISM.
            if (checkForDanger())
            {
                try
                {
                   audit("Error     ", "Prism is stopped, due to Prism-logic");
                   if (prismOrder instanceof PrismOrder) {
                       ((PrismOrder) prismOrder).stopChildren("Overexposed Prism");
                   } else {
                       ((ClientPrismOrder) prismOrder).stop("Overexposed Prism");
                   }
                }
                catch (OrderException e)
                {
                   audit("Error     ", e.getLocalizedMessage());
                   logger.error("Could not stop PRISM even though it might be in error", e);
                }
            }
        }


    }

    public void dispose()
    {
        //this we need to lock as the calculations become invalid during one part
        synchronized (prismOrder)
        {
            for (Order order: orders)
            {
                order.removePropertyChangeListener("orderInfo", this);
                order.removePropertyChangeListener("amendable_fields", amendFailureListener);
            }
            orders.clear();
        }

    }

    /**
     * In states 1 and 2 the full lots count as exposed; otherwise working + filled, so 10 lots
     * with 3 working and 4 filled count as 7.
     */
    private int getExposedLots(OrderInfo oi)
    {
        // orders in state 1 or 2 count with their full lots
        if (oi.getOrderState() == 1 || oi.getOrderState() == 2)
        {
            return oi.getLots();
        } else
        {
            return oi.getWorkingLots() + oi.getFilledLots();
        }
    }

    private int getExposedDelta(OrderInfo newOrderInfo, OrderInfo oldOrderInfo)
    {
        // A first update with no previous info counts from zero.
        int oldExp = 0;

        if (oldOrderInfo !=null)
        {
            oldExp = getExposedLots(oldOrderInfo);
        }

        int newExp = getExposedLots(newOrderInfo);

        return  newExp - oldExp;
}

    private int calculateInactiveLots()
    {
        int result = 0;

        // make a clone as we do not know if someone else is editing this list
        final List<OrderInfo> orderInfoValues = new LinkedList<OrderInfo>(orderInfoMap.values());

        for (OrderInfo orderInfo : orderInfoValues)
        {
           if (orderInfo.isInactive())
           {
               result += orderInfo.getLots();
           }
        }
        return result;
    }


    /**
     * Predicate that check if this order is a pending state
     * @param orderState Current order state
     * @return Should the state be considered as pending
     */
    private boolean isPending(int orderState)
    {
        switch (orderState)
        {
           case 1:
           case 2:
           case 9:
           case 10:
               return true;
           default:
               return false;
        }
    }

    private int calculateFilledLots()
    {
        int result = 0;

        // make a clone as we do not know if someone else is editing this list
        final List<OrderInfo> orderInfoValues = new LinkedList<OrderInfo>(orderInfoMap.values());
        for (final OrderInfo oi : orderInfoValues)
        {
           result += oi.getFilledLots();
        }

        return result;
    }

    /**
     * updates the inactive, exposed and filled lots of this leg with the new order info
     * @param order order that got the new values
     * @param newData new orderinfo
     * @param lastUsedData the last used orderinfo
     * @return false if the update was skipped
     */
    private boolean updateExposedLotsValues(Order order, final OrderInfo newData, final OrderInfo lastUsedData)
    {
        //then we update the fixed ones
        int exposedDelta = getExposedDelta(newData, lastUsedData);
        
        //If order in pending state do not decrease exposed volume
        if (isPending(newData.getOrderState()) && exposedDelta < 0)
        {
        	return false;
        }
        else
        {
        	// Remove the order and its associated orderinfo
        	orderInfoMap.remove(order);
        	// Add the updated order info
        	orderInfoMap.put(order, newData);

        	//update the inactive lots from the stored order infos
        	inactiveLots = calculateInactiveLots();

        	//increase maximum exposed lots
        	maximumExposedLots += exposedDelta;

        	//Update the filled lots
        	filledLots = calculateFilledLots();

        	return true;
        }       
    }

   public int getMaximumLots()
    {
        // For example, 10 lots with volume ratio 3 gives 30.
        return prismOrder.getOrderInfo().getLots() * leg.getVolumeRatio();
    }

   public ClientVSPrincipalOrder getPrincipal()
   {
      return principal;
   }

   public Tradable getTradable()
   {
       return leg.getTradable();
   }

   public void propertyChange(final PropertyChangeEvent evt)
    {
        // One event rescans every order, because the event does not say which order changed and
        // identical infos are skipped.
        boolean anyChanges = false;

        synchronized (prismOrder)
        {
        // make a clone as we do not know if someone else is editing this list
        final List<Order> clone = new ArrayList<Order>(orders);
        for (Order order: clone)
        {
            final OrderInfo newData = order.getOrderInfo();

            if (newData.isUpdateDuringAmend())
            {
                //skipping updates issued during an amend
                continue;

            }

            final OrderInfo lastUsedData = orderInfoMap.get(order);
            if (newData == lastUsedData)
            {
                //this order info has already been processed
                continue;
            }


            boolean shallContinue = updateExposedLotsValues(order, newData, lastUsedData);
            
            if (!shallContinue)
            {
            	continue;
            }
            
            anyChanges = true;
            
            if (checkForDanger())
            {
               audit("Error     ", "Order has become problematic after state updateExposedLotsValues");
               audit("Error     ", "------------------------------ ");
               // lastUsedData is null the first time an order is seen, so this line would throw
               // NullPointerException.
               audit("Error     ", "Old order info " + lastUsedData.toString());
               audit("Error     ", "------------------------------ ");
               audit("Error     ", "New order info " + newData.toString());
               audit("Error     ", "------------------------------ ");
            }


            // If parent of the order is a prism
            if (order.getParentOrder() instanceof ParentOrder)
            {
                ParentOrder parent = (ParentOrder) order.getParentOrder();
                parent.childOrderChange(order, lastUsedData, newData);
            }
        }
        }

        try
        {
            if (anyChanges)
            {
                synchronized (prismOrder)
                {
                    // Only runs after a real change, so a rejected pending decrease never triggers
                    // activation.
                    activateInactiveOrders();
                }
            }
        } catch (OrderException e)
        {
            logger.error("Could not activate inactive orders ", e);
        }
        return;
    }

    public int getFilledLots()
    {
        return filledLots;
    }

    /**
     * Check to see if prism is in a dangerous state, returns true if this is the case, false otherwise.
     * A Prism will be in a dangerous state when the remaining volume of this leg is below 0.
     */
    private boolean checkForDanger()
    {
        int remainingVolume = getMaximumLots() - getExposedLotsExcluding(null, false);
        if (remainingVolume < 0)
        {
            logger.error("DANGER "+this+" remaining volume "+remainingVolume);
             return true;
        }
        return false;
    }

    /**
     * REMAINING = order volume * volume ratio - exposed volume. Where "exposed volume" is provided by the getExposedLotsExcluding()
     * method. Note that the remaining volume is never allowed to go below 0.
     * @param includeInactiveLots should we include Inactive lots or not
     */
    public int getRemainingVolume(final boolean includeInactiveLots)
    {
       // With 10 lots, ratio 3 and 25 exposed, the result is 5; negatives clamp to 0, so
       // checkForDanger, which tests for less than 0, never fires from this value.
       int result = (prismOrder.getOrderInfo().getLots() * leg.getVolumeRatio()) - getExposedLotsExcluding(null, includeInactiveLots);

       if (result < 0)
       {
         result = 0;
       }

       return result;
    }

   /**
    * @param excludingMySubOrders leaves out this order and its sub orders unless they are inactive
    * @param includeInactiveLots should we include Inactive lots or not
    */
   int getExposedLotsExcluding(final Order excludingMySubOrders, boolean includeInactiveLots)
    {
       int result = 0;

       // make a clone as we do not know if someone else is editing this map
       final Map<Order, OrderInfo> mapOrderInfo = new HashMap<Order, OrderInfo>(orderInfoMap);

       for (final Order order : mapOrderInfo.keySet())
       {
          // && binds before ||: an order is counted if it is neither the excluded order nor its
          // child, and inactive orders are always counted.
          if ( order != excludingMySubOrders && order.getParentOrder() != excludingMySubOrders || order.getOrderInfo().isInactive())
          {
             // add up SIBLINGS that are NOT me.
             result += getExposedLots(orderInfoMap.get(order));
          }
       }

       if (includeInactiveLots)
       {
           // Inactive orders may be counted twice when this is true, once above and once here.
           result += calculateInactiveLots();
       }

       return result;

    }

    public void removeOrder(Order order)
    {
        //this we need to lock as the calculations become invalid during one part
        synchronized (prismOrder)
        {
            order.removePropertyChangeListener("orderInfo", this);
            order.removePropertyChangeListener("amendable_fields", amendFailureListener);
            orders.remove(order);
        }
    }

    /**
     * The idea is too activates an inactive orders as needed in order to fill the prism
     */
    private synchronized void activateInactiveOrders()
         throws OrderException
    {
       // first lock the outer parent and make sure we exclude all inactions.
       synchronized (prismOrder)
       {
           int volToActivate = getRemainingVolume(false);

           audit("Info      ", volToActivate + " lots to activate for " + leg.getTradable().getFullDisplayName());

           // We have no problem with changes in the orders list as we have "protected" the code above using the prism lock.
           for (final Order order : orders)
           {
               if (volToActivate <= 0)
               {
                    return;
               }


               final OrderInfo orderInfo = order.getOrderInfo();

               // Get the order lots in order to find out how much volume we could activate.
               int lots = orderInfo.getLots();
               if (orderInfo.canActivate())
               {
                   // Continue only if we need to activate something
                   if (volToActivate >= 0)
                   {
                       // An order bigger than the remaining need is first reduced by amendment;
                       // with 4 still needed, a 10-lot order is cut to 4.
                       if (volToActivate < lots)
                       {
                           // reduce the order to the volume still to activate
                           orderManager.amend(order, new OrderAmendment(volToActivate));
                           //only the amended volume counts against the volume still to activate
                           lots = volToActivate;
                       }

                       volToActivate -= lots;

                       // audit the activation of the shadow orders
                       audit(prismOrder.getOrderInfo().getPATSId(), "activating shadow order " + lots + " lots exposed volume = " + maximumExposedLots + " " + order.getOrderInfo());

                       // Activation is requested right after the amend call, before any amend
                       // result is seen.
                       orderManager.activateOrder(order);
                   }
               }
           }
        }

        // Also runs after the early return is skipped, that is, only when the loop finishes
        // without reaching zero.
        if ( checkForDanger() )
        {
            audit(prismOrder.getOrderInfo().getPATSId(), "Activateing order caused Prism to enter a risky state");
        }
    }

    public int getInactiveLots()
   {
      return inactiveLots;
   }

   public int getVolRatio()
   {
       return leg.getVolumeRatio();
   }

   /**
    * Writes a message to the PRISM audit log
    * @param type the message type
    * @param message the message to audit
    */
   private void audit(final String type, final String message)
   {
      PrismAuditWriter.push(prismOrder.getOrderInfo().getPATSId(), type, message);
   }

   public OrderInfo getOrderInfo(final Order order)
   {
       return orderInfoMap.get(order);
   }

   private class AmendFailureListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            Order order = (Order) evt.getSource();
            if (order.getParentOrder() instanceof ParentOrder)
            {
                synchronized (prismOrder)
                {
                    ParentOrder parent = (ParentOrder) order.getParentOrder();
                    // The old and new values are taken as Integers; other value types throw
                    // ClassCastException.
                    parent.amendFailures(order, (Integer) evt.getOldValue(), (Integer) evt.getNewValue());
                }
            }
        }
    }

   public void setPrincipal(ClientVSPrincipalOrder pri)
   {
        principal = pri;
   }

   public PrismPrincipalLeg getHandler() {
       return handler;
   }

   public void setHandler(PrismPrincipalLeg handler) {
       this.handler = handler;
   }
}
