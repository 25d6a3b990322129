package com.peltalor.tools.position;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.BuyingPower;
import com.peltalor.api.Market;
import com.peltalor.api.Position;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.settings.GUIContractSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.tools.position.model.TraderPositionTableModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.ListModel;
import javax.swing.event.TableModelEvent;

class PositionTotalsTableModel
   extends TraderPositionTableModel {

   public static final String COPYRIGHT =
      "Copyright (c) Sample Vendor Corp 2000-2005";

   /**
    * The name of the column used to display the commission.
    */
   public static final String COMMISSION_COLUMN_NAME = "Commission";

   /** The localized resource bundle for UI messages. */
   private static final ResourceBundle bundle = 
      ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

   /**
    * The default totalisation row header.
    */
   private static final String TOTAL_ROW_HEADER = bundle.getString("PositionTotal");

   /**
    * The local currency totalisation row header.
    */
   private static final String LOCAL_CURRENCY_TOTAL_ROW_HEADER =
      bundle.getString("PositionLocalCurrencyTotal");

   /**
    * A listener object to listen for a property change event on the local currency checkbox in the
    * position tool.
    */
   private final PropertyChangeListener localCurrencyListener;

   /**
    * Are the position totals flat?
    */
   private boolean flat;

   /**
    * The total profit/loss including commission.
    */
   private double totalProfit;

   /**
    * Values of the total row.
    */
   private Object[] totalRow;

   /**
    * Duplicate values of the <code>totalRow</code> array but with certain columns converted to
    * local currency using the exchange rate of the current quote source.
    */
   private Object[] localCurrencyTotalRow;

   /**
    * Set to true when the table has changed to indicate that the totals are dirty and need
    * recalculating.
    */
   private volatile boolean dirty = false;

   /**
    * The position tool object, used to extract a flag to tell whether the 'local currency'
    * checkbox is selected or not.
    */
   private PositionTool positionTool = (PositionTool)ToolBarModel.getInstance().findTool("Position");

   /**
    * Construct the new table model.
    * @param model the fills to display.
    * @param account account details for commision etc.
    */
   public PositionTotalsTableModel(ListModel model, AbstractTradable2 account) {
      super(model, account);
      // Sized to the column count including the commission column; index 0 holds the row header.
      totalRow = new Object[COLUMN_COUNT + 1];
      localCurrencyTotalRow = new Object[COLUMN_COUNT + 1];
      totalRow[0] = TOTAL_ROW_HEADER;
      localCurrencyTotalRow[0] = LOCAL_CURRENCY_TOTAL_ROW_HEADER;
      // Both rows are filled before the listener is added so the first paint shows totals.
      recalculateTotals();
      updateLocalCurrencyTotals();

      // Listen for property change events on the local currency selection checkbox.
      localCurrencyListener = new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent evt) {
            if(evt.getPropertyName().equals("LOCAL_CURRENCY_PROPERTY_CHANGE"))
               // We only repaint the grid since nothing has been recalculated.
               PositionTotalsTableModel.this.fireTableChanged(
                  new TableModelEvent(PositionTotalsTableModel.this));
         }
      };
      // Registered on the shared position tool; dispose must remove it or the tool keeps this
      // model alive.
      positionTool.addPropertyChangeListener(localCurrencyListener);
   }

   /**
    * Do cleanup.
    */
   public void dispose() {
      positionTool.removePropertyChangeListener(localCurrencyListener);
      super.dispose();
   }

   /**
    * Set the trader account settings to use in the totals calculations.
    * @param account the new account.
    */
   public void setTraderAccount(AbstractTradable2 account) {
      super.setTraderAccount(account);
      recalculateTotals();
      updateLocalCurrencyTotals();
   }

   /**
    * Is there any open qty across the whole position?
    * @return true if position total is zero.
    */
   public boolean isFlat() {
      return flat;
   }

   /**
    * Get the total profit/loss including commission.
    * @return the PnL total.
    */
   public double getTotalProfit() {
      return totalProfit;
   }

   /**
    * Does the model contain any positions?
    * @return true if so.
    */
   public boolean isEmpty() {
      return super.getRowCount() == 0;
   }

   /**
    * Does the row contain a position or the total row?
    * @param row index of Tradable required.
    * @return the Tradable at row, or null if the row is a total row 
    */
   public Tradable getTradableAt(int row) {
      // Number of extra rows, 2 if the 'local currency' row is present and 1 otherwise.
      int extraRows = positionTool.isLocalCurrencyEnabled() ? 2 : 1;
      // The total rows sit after the position rows, so any index at or past the first of them has
      // no tradable behind it and must not reach the superclass.
      return (row >= getRowCount() - extraRows) ? null : super.getTradableAt(row);
   }

   /**
    * Does the row contain a position or the total row?
    * @param row index of position required.
    * @return the position stats at row, or null if the row is a total row 
    */
   public Position getPositionStats(int row) {
      // Number of extra rows, 2 if the 'local currency' row is present and 1 otherwise.
      int extraRows = positionTool.isLocalCurrencyEnabled() ? 2 : 1;
      // Same bound as getTradableAt; the extra row count follows the checkbox so it must be read
      // on each call, not cached.
      return (row >= getRowCount() - extraRows) ? null : super.getPositionStats(row);
   }

   /**
    * Recalculates the totals if the table has changed since the last recalculation.
    */
   public void recalculate() {
      if (dirty) {
         // Cleared before recalculating so a change fired during the recalculation marks the
         // totals dirty again instead of being lost.
         dirty = false;

         recalculateTotals();
         updateLocalCurrencyTotals();

         // Recalculation alone does not repaint; a repaint is scheduled only when none is already
         // queued, so a burst of changes yields one pending repaint.
         if (!getRecalcPending()) {
            // Only raise 1 future event at a time
            scheduleRepaint();
         }
      }
   }

   /**
    * Returns the number of rows in the model.
    * @return the number of rows in the model.
    */
   public int getRowCount() {
      boolean g = positionTool.isLocalCurrencyEnabled();
      // One extra row for the plain total, plus one more when the local currency row is shown;
      // both are appended after the positions.
      return super.getRowCount() + (g ? 2 : 1);
   }

   /**
     * Returns the number of columns in the model.
     * @return the number of columns in the model.
     */
   public int getColumnCount() {
      // One column beyond the superclass count holds the commission.
      return COLUMN_COUNT + 1;
   }

   /**
     * Returns the name of the column at <code>columnIndex</code>.
     * @param columnIndex  the index of the column
     * @return the name of the column
     */
   public String getColumnName(int columnIndex) {
      return(columnIndex == COLUMN_COUNT) ?
             COMMISSION_COLUMN_NAME : super.getColumnName(columnIndex);
   }

   /**
     * Returns the class of the column at <code>columnIndex</code>.
     * @param columnIndex  the column of the class required.
     * @return the class of the column
     */
   public Class getColumnClass(int columnIndex) {
      return (columnIndex == COLUMN_COUNT) ? Double.class : super.getColumnClass(columnIndex);
   }

   /**
    * Returns the value of the cell at <code>rowIndex</code> and  <code>columnIndex</code>.
    * @param rowIndex  the row whose value is to be queried
    * @param columnIndex  the column whose value is to be queried
    * @return the value Object a the cell.
    */
   public Object getValueAt(int rowIndex, int columnIndex) {
      // Check if the 'local currency' option is checked.
      if (positionTool.isLocalCurrencyEnabled()) {
         // If it is check if this is the last or second-to-last row and return the values
         // from one of the two total rows.
         if (rowIndex == getRowCount() - 2) {
            return totalRow[columnIndex];
         }
         else if (rowIndex == getRowCount() - 1) {
            return localCurrencyTotalRow[columnIndex];
         }
      }
      else {
         // If the 'local currency' row is not present check if this is the last row.
         if (rowIndex == getRowCount() - 1) {
            return totalRow[columnIndex];
         }
      }
      // All rows above the total rows come from the superclass, which sees indexes matching its
      // own rows.
      return super.getValueAt(rowIndex, columnIndex);
   }

   /**
    * Marks the totals as dirty and feeds out the change.
    * @param evt the event created.
    */
   public void fireTableChanged(TableModelEvent evt) {
      // Every change, including the repaint-only event from the checkbox listener, marks the
      // totals for recalculation on the next recalculate call.
      dirty = true;
      super.fireTableChanged(evt);
   }

   /**
    * Internal recalculation of the totals.
    */
   private void recalculateTotals() {
      // The superclass constructor can trigger this before totalRow is assigned, so a null array
      // means nothing to fill yet.
      if (totalRow != null) {
         for (int i = 1; i < totalRow.length; i++)
            // Clear any total column values.
            totalRow[i] = null;

         int totalBought = 0;
         int totalSold = 0;
         int totalRevision = 0;
         double totalOpenValue = 0;
         double totalClosedValue = 0;
         double totalCommission = 0;
         double accountCommission = 0;
         double totalAnticipatedStoragePrice = 0;

         GUIContractSettings gcs = GUISettings.getContractSettings();
         Market currentCommodity = null;
         double currentCommoditySpread = 1.0;

         int rowCount = super.getRowCount();
         if (traderAccount != null) {
            for (int row = 0; row < rowCount; row++) {
               // Rows are read from the list model directly; a null element ends the scan early
               // and later rows are not totalled.
               Tradable tradable = (Tradable) getModel().getElementAt(row);
               if (tradable == null) {
                  break;
               }
               double spread = 1.0;
               Market commodity = tradable.getCommodity2();
               if (commodity != null) {
                  // Consecutive rows of the same market reuse the cached price value instead of
                  // asking the market again.
                  if (commodity != currentCommodity) {
                     currentCommodity = commodity;
                     currentCommoditySpread = commodity.getPriceValue();
                     // A zero price value falls back to 1.0 so the divisions below never divide by
                     // zero.
                     if (currentCommoditySpread == 0.0) {
                        currentCommoditySpread = spread;
                     }
                     else {
                        spread = currentCommoditySpread;
                     }
                  }
                  else
                     spread = currentCommoditySpread;
               }
               Position stats = tradable.getBookView(traderAccount);

               if (stats == null) {
                  continue;
               }

               int bought = 0;
               int sold = 0;

               if (todayMode) {
                  bought = stats.getSellCount();
                  sold = stats.getFillCount();
               }
               else if (prevDayMode) {
                  bought = stats.getPendingCount();
                  sold = stats.getOrderCount();
               }
               else {
                  bought = stats.getBuyCount();
                  sold = stats.getOpenCount();
               }
               int revision = stats.getRevision();
               totalBought += bought;
               totalSold += sold;
               totalRevision += revision;

               if (todayMode) {
                  totalOpenValue += stats.getOpenPnl() / spread;
                  totalClosedValue += stats.getLowPrice() / spread;
               }
               else if (prevDayMode) {
                  totalOpenValue += stats.getMinExposure() / spread;
                  totalClosedValue += stats.getSettlementPrice() / spread;
               }
               else {
                  totalOpenValue += stats.getMaxExposure() / spread;
                  totalClosedValue += stats.getHighPrice() / spread;
               }
               double commission = gcs.getCommission(tradable);
               // Commission is charged per lot on both sides and stored as a negative value; e.g.
               // 2.5 per lot, spread 1, 3 bought and 1 sold gives -10.
               totalCommission += -commission / spread * (bought + sold);
               totalAnticipatedStoragePrice += stats.getAskPrice();
            }
            accountCommission = traderAccount.getCommission();
         }

         totalProfit = totalOpenValue + totalClosedValue;
         // The net quantity is stored as a string, so the local currency row leaves this column
         // empty.
         totalRow[1] = String.valueOf(totalBought - totalSold);
         totalRow[2] = totalBought;
         totalRow[3] = totalSold;
         totalRow[8] = totalOpenValue;
         totalRow[9] = totalClosedValue;
         totalRow[10] = totalProfit;
         totalRow[16] = totalCommission;
         totalRow[12] = totalAnticipatedStoragePrice;
         totalRow[17] = totalRevision;
         totalRow[23] = accountCommission;

         if (traderAccount != null) {
            BuyingPower orderSummary = traderAccount.getExchange();
            if (orderSummary != null) {
               totalRow[13] = orderSummary.getOpenPositionExposure();
               totalRow[14] = orderSummary.getBuyingPowerRemaining();
            }
            // Available
            totalRow[15] = traderAccount.getScale() + traderAccount.getValue() - accountCommission;
            // Balance
            totalRow[24] = traderAccount.getScale() + traderAccount.getValue();
         }
         // Commission is added after column 10 is set, so the displayed total profit excludes
         // commission while getTotalProfit includes it.
         totalProfit += totalCommission;
         // Flat means bought and sold lots balance across all rows, whatever the per-row split.
         flat = totalBought == totalSold;
         // The repaint is scheduled even when no account is set, so cleared totals are shown.
         scheduleRepaint();
      }
   }

   /**
    * Set the localCurrencyTotalRow array given the totalRow array by running each totalRow value
    * through the converter.
    */
   private void updateLocalCurrencyTotals() {
      localCurrencyTotalRow[2] = toLocalCurrency(totalRow[2]);
      localCurrencyTotalRow[3] = toLocalCurrency(totalRow[3]);
      localCurrencyTotalRow[8] = toLocalCurrency(totalRow[8]);
      localCurrencyTotalRow[9] = toLocalCurrency(totalRow[9]);
      localCurrencyTotalRow[10]= toLocalCurrency(totalRow[10]);
      localCurrencyTotalRow[16]= toLocalCurrency(totalRow[16]);
      localCurrencyTotalRow[17]= toLocalCurrency(totalRow[17]);
      localCurrencyTotalRow[15]= toLocalCurrency(totalRow[15]);
      localCurrencyTotalRow[24]= toLocalCurrency(totalRow[24]);
      // This column shows the quote source name, labelling which rate converted the row.
      localCurrencyTotalRow[11]= (quoteSource == null) ? "" : quoteSource.getName();
      localCurrencyTotalRow[23]= toLocalCurrency(totalRow[23]);
   }

   /**
    * Takes a single object, multiplies it by the current quote source exchange rate if it is a
    * Double object and returns it, or returns an empty string if it is any other object or the
    * current quote source is null.
    * @return the converted value, or an empty string.
    */
   private Object toLocalCurrency(Object value) {
      // Only Double values convert; Integer totals such as lot counts and revision become empty
      // strings. E.g. rate 0.5 turns 200.0 into 100.0.
      return (value instanceof Double && quoteSource != null) ?
              quoteSource.getExchangeRate() * ((Double)value).doubleValue() :
              "";
   }
}
