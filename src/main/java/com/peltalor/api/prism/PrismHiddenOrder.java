/*
 * Represents a hidden leg order under a virtual strategy principal: it keeps its side, tradable
 * and order type fixed, while its changing state lives in an OrderInfo at index 0 of its history
 * list. amend and cancel change that OrderInfo in place and fire property change events so that
 * listeners see the new lots, price, account or state. getOrderSpec turns the current info into a
 * limit-order specification. It reports no sub objects, so it can only be a leaf order.
 */
package com.peltalor.api.prism;

import com.peltalor.api.Side;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.VirtualStrategyPrincipalOrder;
import com.peltalor.util.PropertyChangeSupportEx;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public class PrismHiddenOrder extends PropertyChangeSupportEx implements Order
{
    private VirtualStrategyPrincipalOrder parentOrder;
    private Side buySell;
    private Tradable tradable;
    private OrderType orderType;
    private DefaultListModel fills = new DefaultListModel();
    /**
     * Index 0 always holds the current OrderInfo, and getOrderInfo reads only that slot.
     */
    private DefaultListModel orderHistory = new DefaultListModel();
    private boolean checked = false;
    private boolean isPrincipalLegOrder;

    PrismHiddenOrder (OrderSpecification spec, VirtualStrategyPrincipalOrder parent)
   {
      this.parentOrder = parent;
      this.buySell = spec.getBuySell();
      this.tradable = spec.getTradable();
      this.orderType = spec.getOrderType();

      // Stays empty when there is no parent or the parent has no order info yet.
      String user = "";
      if (parent!=null && parent.getOrderInfo()!=null)
      {
         user = parent.getOrderInfo().getUser();
      }


       ClientPrismOrderInfo info = new ClientPrismOrderInfo(spec, "Hidden",  user );
      // A new order starts in state 15, and it is inserted at index 0 so getOrderInfo finds it.
      info.setState(15);
      orderHistory.insertElementAt(info, 0);

   }

   /**
    * Only the fields the amendment sets are changed; -1 lots and null objects mean that field
    * stays unchanged.
    */
   void amend(OrderAmendment amendment)
   {
      final ClientPrismOrderInfo info = (ClientPrismOrderInfo) getOrderInfo();

      if (amendment.getLots() != -1)
      {
         final int oldLots = info.getLots();
         final int lots = amendment.getLots();
         // Negative lots other than -1 are clamped to 0; for example -4 becomes 0.
         info.setLots(lots > 0?lots:0);
         firePropertyChange("lots", oldLots, info.getLots());
      }

      if (amendment.getPrice() != null)
      {
         final Price oldPrice = info.getPrice();
         info.setPrice(amendment.getPrice());
         // The event name here is "prices", so listeners must register for that name.
         firePropertyChange("prices", oldPrice, info.getPrice());
      }

      if (amendment.getTraderAccount() != null)
      {
         final TraderAccount oldAccount = info.getTraderAccount();

         info.setTraderAccount(amendment.getTraderAccount());
         firePropertyChange("traderAccount", oldAccount, info.getTraderAccount());
      }

      // Reference and big-reference changes are applied without firing any event.
      if(amendment.getReference() != null)
      {
         info.setReference(amendment.getReference());
      }

       if (amendment.getBigReference() != null)
      {
         info.setBigReference(amendment.getBigReference());
      }
   }


   /**
    * Moves the current info to state 5 and reports the old state to "state" listeners.
    */
   void cancel()
   {
      final ClientPrismOrderInfo info = (ClientPrismOrderInfo) getOrderInfo();
      final int oldState = info.getOrderState();
      info.setState(5);
      firePropertyChange("state", oldState, 5);
   }

    /**
     * Builds a specification from the current lots, price, account and reference, with the
     * exchange's limit order type rather than the stored orderType.
     */
    OrderSpecification getOrderSpec()
    {
        final OrderInfo info = getOrderInfo();
        final OrderSpecification spec = new OrderSpecification(buySell, tradable, info.getTraderAccount(), tradable.getExchange().getOrderType(OrderType.ORDER_TYPE_LIMIT), info.getPrice(), null, info.getLots(), false, 0, null, info.getReference());
        spec.setUser(info.getUser());
        return spec;

    }


   public OrderType getOrderType()
   {
      return this.orderType;
   }

   public Tradable getTradable()
   {
      return this.tradable;
   }

   public Order getParentOrder()
   {
      return this.parentOrder;
   }

   /**
    * This is the info that amend and cancel mutate, because they work on the same object stored at
    * index 0.
    */
   public OrderInfo getOrderInfo()
   {
      return (OrderInfo)orderHistory.getElementAt(0);
   }

   public Side getBuySell()
   {
      return this.buySell;
   }

   public ListModel getOrderHistory()
   {
      return orderHistory;
   }

   public ListModel getFills()
   {
      return fills;
   }

   public boolean isChecked()
   {
      return checked;
   }

   public boolean isManaged()
   {
      return true;
   }

   public boolean isHidden()
   {
      return true;
   }

   public boolean shouldBeAddedToPosition()
   {
      return true;
   }

   public Date getTimeEntered()
   {
      return null;
   }

   public char getApim()
   {
      return 0;
   }

   public ListModel getLogicalFills()
   {
      return getFills();
   }

   public boolean isGotoMarketAllowed()
   {
      return false;
   }

   public boolean isExternallyPlaced()
   {
      return false;
   }

    public boolean isCompound()
    {
        return false;
    }

    public boolean isDrillable()
   {
      return false;
   }

   public int getSubObjectCount()
   {
      return 0;
   }

   /**
    * Callers should rely on getSubObjectCount, which returns 0, rather than iterate this result.
    */
   public ArrayList<Order> getSubObjects()
   {
      return null;
   }

    public ExpiryStatus getExpiryStatus() {
        return ExpiryStatus.VALID;

    }

    public boolean isPrincipalLegOrder() {
        return isPrincipalLegOrder;
    }

    public void setPrincipalLegOrder(boolean principalLegOrder) {
        isPrincipalLegOrder = principalLegOrder;
    }


}
