/*
 * Presents the Fill objects from a Swing ListModel as a fourteen-column read-only table, with the
 * index constants selecting entries from three parallel arrays of names, classes and column info.
 * getValueAt resolves a row to its Fill, then to the Fill's Order and OrderInfo, and maps the
 * column index to one value; the five broker desk columns read the order's extra fields by
 * position. Each child entry added gets an expiry listener registered on the shared Bus, which
 * clears that entry when its own object is reported, and dispose unregisters the stored listeners
 * before the base cleanup runs.
 */
package com.peltalor.tools.fills.model;

import com.peltalor.api.Expirable;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.ExchangeField;
import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.generalgui.ui.models.AbstractTradingTableModel;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.util.Utils;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;
import com.peltalor.util.compound.CompoundObject;
import com.peltalor.util.interconnect.Bus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ListModel;

public class FillsTableModel extends AbstractTradingTableModel {

   /**
    * These indices select entries in COL_NAMES, COL_CLASSES and COLUMN_INFO, and FillsGrid builds
    * its columns from them, so all three arrays must keep the same length and order.
    */
   public static final int CANCEL = 0;
   public static final int CONTRACT = 1;
   public static final int ORDER_ID = 2;
   public static final int BUY_SELL = 3;
   public static final int LOTS = 4;
   public static final int PRICE = 5;
   public static final int ACCOUNT = 6;
   public static final int ORDER_PRICE = 7;
   public static final int TIME_OF_FILL = 8;
   
   public static final int BROKER_DESK_1 = 9;
   public static final int BROKER_DESK_2 = 10;
   public static final int BROKER_DESK_3 = 11;
   public static final int BROKER_DESK_4 = 12;
   public static final int BROKER_DESK_5 = 13;
   
   /**
    * getColumnCount takes its count from this array, so its fourteen entries set the column range
    * for every index the model accepts.
    */
   public static final String[] COL_NAMES = new String[] {
         "Cancel",
         "Contract",
         "Order ID",
         "Buy/Sell",
         "Lots",
         "Price",
         "Account",
         "Order Price",
         "Time of Fill",
         "Broker Desk Field 1",
         "Broker Desk Field 2",
         "Broker Desk Field 3",
         "Broker Desk Field 4",
         "Broker Desk Field 5"
   };

   public static final Class[] COL_CLASSES = new Class[] {
         Boolean.class,
         String.class,
         String.class,
         String.class,
         Integer.class,
         Price.class,
         String.class,
         Price.class,
         Date.class,
         String.class,
         String.class,
         String.class,
         String.class,
         String.class
   };

   /**
    * Handed to the superclass constructor; its names differ in spelling from COL_NAMES in places
    * ("OrderID" against "Order ID"), while getColumnName returns the COL_NAMES form.
    */
   public static final TradeInitiatorColumnInfo[] COLUMN_INFO = new TradeInitiatorColumnInfo[] {
         new TradeInitiatorColumnInfo("Cancel", Boolean.class, null, null),
         new TradeInitiatorColumnInfo("Contract", String.class, null, null),
         new TradeInitiatorColumnInfo("OrderID", String.class, null, null),
         new TradeInitiatorColumnInfo("BuySell", String.class, null, null),
         new TradeInitiatorColumnInfo("Lots", Integer.class, null, null),
         new TradeInitiatorColumnInfo("Price", Price.class, null, null),
         new TradeInitiatorColumnInfo("Account", String.class, null, null),
         new TradeInitiatorColumnInfo("Order Price", Price.class, null, null),
         new TradeInitiatorColumnInfo("Time of Fill", Date.class, null, null),
         new TradeInitiatorColumnInfo("Broker Desk Field 1", String.class, null, null),
         new TradeInitiatorColumnInfo("Broker Desk Field 2", String.class, null, null),
         new TradeInitiatorColumnInfo("Broker Desk Field 3", String.class, null, null),
         new TradeInitiatorColumnInfo("Broker Desk Field 4", String.class, null, null),
         new TradeInitiatorColumnInfo("Broker Desk Field 5", String.class, null, null)
   };

   /**
    * The four add and remove hooks are left empty, so objects and entries being added or removed
    * trigger nothing beyond what the base class does.
    */
   @Override
   protected void onObjectAdded(Object object) {
      return;
   }

   @Override
   protected void onEntryAdded(TableRowEntry entry) {
      return;
   }

   @Override
   protected void onEntryRemoved(TableRowEntry entry) {
      return;
   }

   @Override
   protected void onObjectRemoved(Object object) {
      return;
   }

   public FillsTableModel(ListModel model) {
      super(model, COLUMN_INFO, false);
   }
   
   /**
    * Returns -1 for every row, whatever index it is given.
    */
   @Override
   protected int drillDown(int row) {
      return -1;
   }

   /**
    * String.valueOf gives the object's toString result, or the text "null" for a null object.
    */
   @Override
   public String getStateKey(Object o) {
      return String.valueOf(o);
   }

   /**
    * The cast throws ClassCastException if the list holds anything other than a Fill; getValueAt
    * relies on it for every cell.
    */
   public Fill getFillAt(int row) {
      return (Fill) getObjectAt(row);
   }

   @Override
   public int getColumnCount() {
      return COL_NAMES.length; 
   }

   @Override
   public String getColumnName(int column) {
      return COL_NAMES[column];
   }

   @Override
   public Class getColumnClass(int columnIndex) {
      return COL_CLASSES[columnIndex];
   }

   // entry type 2 marks a cancelled order
   public boolean isCancellable(int index) {
      // Gives true when no entry exists at the index at all; otherwise it gives true only when the
      // entry type is anything other than 2.
      return (getEntry(index) == null || getEntry(index).getEntryType() != 2);
   }

   @Override
   public Object getValueAt(int row, int col) {
      // A row with no Fill gives null in every column, before any order lookup is tried.
      Fill fill = getFillAt(row);
      if(fill == null){
         return null;
      }
      Order order = fill.getOrder(); 

      // Stays null when the fill has no order, so ORDER_PRICE and the broker desk columns fall
      // back to null or "" instead of dereferencing it.
      OrderInfo newOrderInfo = null;
      if (order != null){
         newOrderInfo = order.getOrderInfo();
      }
      
      switch (col) {
         case CANCEL :
            // Matches isCancellable: an entry of type 2 shows nothing here, and every other row,
            // including one with no entry, shows TRUE.
            if(getEntry(row) != null 
                  && getEntry(row).getEntryType() == 2){
               return null;
            }
            return Boolean.TRUE;
         case CONTRACT :
            return fill.getTradable().getFullDisplayName();
         case ORDER_ID :
               if (fill.getOrder() != null) {
                  return fill.getOrder().getOrderInfo().getPATSId();
               } else {
                  return null;
               }
         case BUY_SELL :
            return fill.getBuySell().toString();
         case LOTS :
            // The lot count is boxed through Utils.getCachedInteger rather than with a new
            // Integer, which fits the Integer class declared for this column.
            return  Utils.getCachedInteger(fill.getLots());
         case PRICE:
            return fill.getPrice();
         case ACCOUNT:
            return  fill.getTraderAccount();
         case ORDER_PRICE:
            if(newOrderInfo != null) {
               return newOrderInfo.getPrice();
            }
            return null;
         case TIME_OF_FILL:
         {
            return fill.getTimeFilled();
         }
         // Column BROKER_DESK_n reads extra field n-1; for example, with two extra fields and the
         // second named "Desk" with display value " A1 ", BROKER_DESK_2 gives "Desk: A1" while
         // BROKER_DESK_3 gives "" because the list size of 2 is not greater than 2.
         case BROKER_DESK_1:
         {
            if(newOrderInfo != null){
               List extraFields = newOrderInfo.getExtraOrderFields();
               if(extraFields != null && extraFields.size() > 0) {
                  ExchangeField extraField = (ExchangeField) extraFields.get(0);
                  // A display value that is null or only whitespace leaves the cell as "", so that
                  // a field with a name but no value shows nothing.
                  if(extraField.getDisplayValue() != null && !extraField.getDisplayValue().trim().equals("")){
                     return extraField.getName() + ": " + extraField.getDisplayValue().trim();
                  }
               }
            }
            return "";
         }
         case BROKER_DESK_2:
         {
            if(newOrderInfo != null){
               List extraFields = newOrderInfo.getExtraOrderFields();
               if(extraFields != null && extraFields.size() > 1) {
                  ExchangeField extraField = (ExchangeField) extraFields.get(1);
                  if(extraField.getDisplayValue() != null && !extraField.getDisplayValue().trim().equals("")){
                     return extraField.getName() + ": " + extraField.getDisplayValue().trim();
                  }
               }
            }
            return "";
         }
         case BROKER_DESK_3:
         {
            if(newOrderInfo != null){
               List extraFields = newOrderInfo.getExtraOrderFields();
               if(extraFields != null && extraFields.size() > 2) {
                  ExchangeField extraField = (ExchangeField) extraFields.get(2);
                  if(extraField.getDisplayValue() != null && !extraField.getDisplayValue().trim().equals("")){
                     return extraField.getName() + ": " + extraField.getDisplayValue().trim();
                  }
               }
            }
            return "";
         }
         case BROKER_DESK_4:
         {
            if(newOrderInfo != null){
               List extraFields = newOrderInfo.getExtraOrderFields();
               if(extraFields != null && extraFields.size() > 3) {
                  ExchangeField extraField = (ExchangeField) extraFields.get(3);
                  if(extraField.getDisplayValue() != null && !extraField.getDisplayValue().trim().equals("")){
                     return extraField.getName() + ": " + extraField.getDisplayValue().trim();
                  }
               }
            }
            return "";
         }
         case BROKER_DESK_5:
         {
            if(newOrderInfo != null){
               List extraFields = newOrderInfo.getExtraOrderFields();
               if(extraFields != null && extraFields.size() > 4) {
                  ExchangeField extraField = (ExchangeField) extraFields.get(4);
                  if(extraField.getDisplayValue() != null && !extraField.getDisplayValue().trim().equals("")){
                     return extraField.getName() + ": " + extraField.getDisplayValue().trim();
                  }
               }
            }
            return "";
         }
         default:
            return null;
      }
   }

   /**
    * Every cell is read-only, whatever its row or column.
    */
   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex) {
      return false;
   }

   @Override
   protected boolean shouldSaveState(CompoundObject object) {
      // Only Expirable objects whose status is PURGED have state saved; everything else, including
      // objects that are not Expirable, gives false.
      return object instanceof Expirable && ((Expirable) object).getExpiryStatus() == ExpiryStatus.PURGED;
   }
   
   /**
    * Static, so this one list gathers the listeners from every FillsTableModel instance, with one
    * listener for each child entry ever added.
    */
   public static final List<TableRowEntryExpirationListener> listeners = new ArrayList<TableRowEntryExpirationListener>();

   @Override
   protected void beforeChildAdded(final TableRowEntry newEntry) {
      // The listener holds the new entry itself, so it can later compare that entry's current
      // object against objects reported on the bus.
      TableRowEntryExpirationListener listener = new TableRowEntryExpirationListener(newEntry);
      listeners.add(listener);
      // Registered on the process-wide Bus under the ExpiryDelegate class key, which is how expiry
      // notifications reach grab.
      Bus.getInstance().addListener(ExpiryDelegate.class, listener);
   }
   
   @Override
   public void dispose() {
      for (TableRowEntryExpirationListener listener : listeners) {
         // Walks the whole static list, so it unregisters the listeners added by every instance,
         // not only by this one, before the base dispose runs.
         Bus.getInstance().removeListener(listener);
      }
      
      super.dispose();
   }

   // clears the row entry once its object expires
   private static class TableRowEntryExpirationListener implements Bus.Listener {
      /**
       * The entry's type is declared through AbstractCompoundObjectTableModel parameterised with
       * TradeInitiator, which is how a nested static class names the inner entry type.
       */
      private final AbstractCompoundObjectTableModel<TradeInitiator>.TableRowEntry newEntry;

      public TableRowEntryExpirationListener(AbstractCompoundObjectTableModel<TradeInitiator>.TableRowEntry newEntry) {
         this.newEntry = newEntry;
      }
      
      @Override
      public void grab(Object key, Object value) {
         // The match is by reference (==), not equals, and the bus key is ignored, so only the
         // exact object held by this entry leads to the clear.
         if (newEntry.getObject() == value) {
            newEntry.clear();
         }
      }
   }
}
