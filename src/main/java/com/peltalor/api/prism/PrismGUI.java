/*
 * Shows a live log of one PRISM order in a table: the constructor writes a specification row, then
 * one row per existing sub order, and registers listeners so that new sub orders, order-info
 * changes and added fills each append rows. Each TableRow stamps its creation time and holds one
 * string per leg plus one for the whole strategy. PrismTableModel stores rows in a
 * DefaultListModel and maps table columns onto those strings. Rows are only ever appended, so the
 * table reads top to bottom in event order.
 */
package com.peltalor.api.prism;

import com.peltalor.api.Side;
import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.PrismOrderSpecification;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.StrategyLeg;
import com.peltalor.util.ListModelTableModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Dialog that lists the specification, sub orders, fills and status changes
 * of a PRISM order as timestamped table rows, one column per leg.
 */
public class PrismGUI extends JDialog
{
   /**
    * Shared by every dialog; formats only minutes, seconds and milliseconds, for example
    * 07:42.315.
    */
   private static final DateFormat dateFormat = new SimpleDateFormat("mm:ss.SSS");

   private ClientPrismOrder order;
   private PrismTableModel model;
   /**
    * Number of sub orders already written as rows, so writeNewOrder appends only those beyond this
    * index.
    */
   private int subOrderCount=0;

   public PrismGUI(ClientPrismOrder order)
   {
      this.order = order;
      model = new PrismTableModel();
      setTitle(order.getOrderInfo().getPATSId());
      buildGUI();
      // The specification row is added before any order rows, so it stays the first row.
      addSpecLine();
      pack();
      setVisible(true);

      // Called before the listener is registered, so sub orders that already exist are written
      // once.
      writeNewOrder();
      order.addPropertyChangeListener("subObjects", new PropertyChangeListener()
      {
         public void propertyChange(PropertyChangeEvent evt)
         {
            writeNewOrder();
         }
      });

      order.addPropertyChangeListener("orderInfo", new PropertyChangeListener()
      {
         public void propertyChange(PropertyChangeEvent evt)
         {
            writePrismOrderInfo();
         }
      });

      // Only additions to the fills list produce rows; removals and in-place changes are ignored.
      order.getFills().addListDataListener(new ListDataListener()
      {
         public void intervalAdded(ListDataEvent e)
         {
            for (int i = e.getIndex0(); i <= e.getIndex1(); i++)
            {
               Fill f = (Fill) order.getFills().getElementAt(i);
               writeFill(f);
            }
         }

         public void intervalRemoved(ListDataEvent e)
         {
         }

         public void contentsChanged(ListDataEvent e)
         {
         }
      });
   }

   /**
    * Appends one row such as "PFILL5@<price>(<PATS id>)" in the column of the leg the fill belongs
    * to.
    */
   private void writeFill(Fill f)
   {
      TableRow row = new TableRow();
      final Order order = f.getOrder();
      final Order parent = order.getParentOrder();
      // Default column when the parent is neither a principal nor a shadow order.
      int legNumber = order.getSubObjectCount();
      StringBuilder b = new StringBuilder();

      // For principal orders the column comes from the principal leg of the principal's parent,
      // and the text gets a "P" prefix.
      if (parent instanceof ClientVSPrincipalOrder)
      {
         final ClientVSPrincipalOrder principal = (ClientVSPrincipalOrder) parent;
         b.append("P");
         legNumber = principal.getParentOrder().getPrincipalLeg().getLegNumber();
      }

      if (parent instanceof ClientVSShadowOrder)
      {
         final ClientVSShadowOrder shadow = (ClientVSShadowOrder) parent;
         legNumber = shadow.getLeg().getLegNumber();
      }

      b.append("FILL");
      b.append(f.getLots());
      b.append("@");
      b.append(f.getPrice().getStringValue());
      b.append("(");
      b.append(order.getOrderInfo().getPATSId());
      b.append(")");

      // legNumber is a zero-based index into legStrings, so it also selects table column legNumber
      // + 1.
      row.setLegString(legNumber, b.toString());

      model.addRow(row);
   }

   /**
    * Puts working and filled lots, for example "W3F2 hung", in the strategy column and each leg's
    * debug status in its own column.
    */
   private void writePrismOrderInfo()
   {
      TableRow row = new TableRow();
      final OrderInfo info = order.getOrderInfo();
      StringBuilder sb = new StringBuilder();
      sb.append("W").append(info.getWorkingLots());
      sb.append("F").append(info.getFilledLots());
      if (order.isPrismHung())
         sb.append(" hung");
      // Index equal to the leg count is the last slot, which the model shows as the strategy
      // column.
      row.setLegString(this.order.getTradable().getSubObjectCount(), sb.toString());
      for (int i = 0; i < this.order.getTradable().getSubObjectCount(); i++)
      {
         row.setLegString(i, this.order.getLegStatusDebugString(i));
      }
      model.addRow(row);
   }

   /**
    * Writes a row for each sub order from subOrderCount up to the current count, placing it by the
    * leg whose tradable matches the sub order's tradable.
    */
   private void writeNewOrder()
   {
      final int newSubCount = order.getSubObjectCount();
      for (int i = subOrderCount; i < newSubCount; i++)
      {
         TableRow row = new TableRow();
         Order sub = order.getSubObjects().get(i);
         Order parent = sub.getParentOrder();
         PrismStrategyLeg leg = order.getTradable().getLeg(sub.getTradable());
         StringBuilder sb = new StringBuilder();
         if (parent instanceof ClientVSPrincipalOrder)
            sb.append("P ");
         sb.append(sub.getBuySell() == Side.BUY ? "B" : "S").append(sub.getOrderInfo().getLots());
         sb.append(" ");
         sb.append(sub.getOrderInfo().getPrice().getStringValue());
         sb.append(" ");
         sb.append(sub.getOrderInfo().getPATSId());
         row.setLegString(leg.getLegNumber(), sb.toString());
         model.addRow(row);
      }
      // Recording the new count makes repeated "subObjects" events idempotent for rows already
      // written.
      subOrderCount = newSubCount;
   }

   /**
    * One table line: its creation time, plus one string per leg and a final string for the
    * strategy; unset slots show as empty cells.
    */
   private class TableRow
   {
      Date d = new Date();
      String[] legStrings;

      TableRow()
      {
         // With 3 legs this gives 4 slots: indexes 0 to 2 for the legs and 3 for the strategy.
         legStrings = new String[order.getTradable().getSubObjectCount() + 1];
      }

      Object getValueAt(int column)
      {
         if (column < 0)
            return null;
         if (column == 0)
            return dateFormat.format(d);
         // Column c maps to slot c - 1, so with 3 legs column 4 reads slot 3, the strategy text.
         return legStrings[column - 1];
      }

      void setLegString(int leg, String value)
      {
         legStrings[leg] = value;
      }
   }

   private class PrismTableModel extends ListModelTableModel
   {
      PrismTableModel()
      {
         super(new DefaultListModel());
      }

      public String getColumnName(int column)
      {
         if (column == 0)
            return "time";
         // The last column is checked before the leg lookup, because it has no leg behind it.
         if (column == getColumnCount() - 1)
            return order.getTradable().getShortDisplayName();
         StrategyLeg leg = order.getTradable().getLeg(column - 1);
         return leg.getTradable().getFullDisplayName();
      }

      public int getColumnCount()
      {
         // One time column, one per leg, and one strategy column; with 3 legs that is 5.
         return order.getTradable().getSubObjectCount() + 2;
      }

      public Object getValueAt(int rowIndex, int columnIndex)
      {
         TableRow r = getRow(rowIndex);
         if (r == null)
         {
            return null;
         }
         return r.getValueAt(columnIndex);
      }

      /**
       * The model was built on a DefaultListModel, so the cast matches the model that the
       * constructor passes in.
       */
      public void addRow(TableRow row)
      {
         ((DefaultListModel) getModel()).addElement(row);
      }

      public TableRow getRow(int row)
      {
         return (TableRow) getModel().getElementAt(row);
      }

   }


   /**
    * Builds the first row: each leg as side and volume ratio, with the price ratio and offset
    * ticks added only when they are not 1 or 0, then the order's side, lots, price and order type
    * in the strategy column.
    */
   private void addSpecLine()
   {
      TableRow r = new TableRow();
      PrismStrategy strat = (PrismStrategy) order.getTradable();
      for (int i = 0; i < strat.getSubObjectCount(); i++)
      {
         PrismStrategyLeg leg = strat.getLeg(i);
         StringBuilder b = new StringBuilder();
         if (leg.isPrincipal())
            b.append("P ");
         if (leg.getBuySell() == Side.BUY)
            b.append("B");
         else
            b.append("S");
         b.append(leg.getVolumeRatio());
         if (leg.getPriceRatio() != 1)
         {
            b.append(" Pratio=");
            b.append(leg.getPriceRatio());
         }

         if (leg.getOffsetTicks() != 0)
         {
            b.append(" OT=").append(leg.getOffsetTicks());
         }

         b.append(" VP=").append(leg.getVolumeProtection());
         r.setLegString(i, b.toString());
      }
      StringBuilder b = new StringBuilder();
      PrismOrderSpecification spec = order.getPrismSpecification();
      if (spec.getBuySell() == Side.BUY)
         b.append("B");
      else
         b.append("S");
      b.append(spec.getLots());
      b.append(" ").append(spec.getPrice().getStringValue()).append(" ");
      b.append(spec.getOrderType().getOrderType());
      // The slot after the last leg is the strategy column.
      r.setLegString(strat.getSubObjectCount(), b.toString());
      model.addRow(r);
   }

   private void buildGUI()
   {
      JTable table = createJTable();

      JScrollPane pane = new JScrollPane();
      pane.setViewportView(table);
      getContentPane().add(pane);
   }

   private JTable createJTable()
   {
      JTable jTable = new JTable(model);
      jTable.setShowHorizontalLines(false);
      return jTable;
   }
}
