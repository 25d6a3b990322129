/*
 * Builds the options chain grid, a table that shows call and put market data per strike and lets a
 * cell start an order. A static column and style definition shared by every instance is handed to
 * the superclass, which draws cells from an OptionsTableModel. Cell clicks go through the model's
 * initiators, and a buy request is sent to the order handler and then posted on the message bus on
 * a new thread. copyColumnLayout copies the column order and widths of another grid onto this one.
 * dispose releases the model and drops the window pane, after which error messages fall back to
 * the superclass.
 */
package com.peltalor.tools.options;

import com.peltalor.api.Tradable;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.shared.AbstractTradableGrid;
import com.peltalor.strategy.Strategy2;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridColumn;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.util.Disposable;
import com.peltalor.util.font.FontFactory;
import com.peltalor.util.interconnect.Bus;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

public class OptionsGrid extends AbstractTradableGrid implements Disposable
{
   private final static Logger logger = Logger.getLogger(OptionsGrid.class);
   private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

   /**
    * One definition per model column, with header text taken from the shared UI resource bundle.
    * Entry i takes its name from COLUMN_INFOS[i], so this array must stay in the same order as the
    * model's column infos. isRowHeaderCell and copyColumnLayout both look columns up by model
    * index. The calls reach index 48, so COLUMN_INFOS needs at least 49 entries or class loading
    * fails. The strike entry (index 17) uses a different flag pattern from the call and put
    * columns. The request-volume entries (18 to 24 and 42 to 48) name no renderer class.
    */
   private final static GridColumn[] COL_DEFS = new GridColumn[]
      {
         new GridColumn(OptionsTableModel.COLUMN_INFOS[0].name,  bundle.getString("CallBidSizeHeaderName"),         bundle.getString("CallBidSizeFullName"),     8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, true, true, true, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[1].name,  bundle.getString("CallBidPriceHeaderName"),        bundle.getString("CallBidPriceFullName"),    8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, true, true, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[2].name,  bundle.getString("CallOfferPriceHeaderName"),      bundle.getString("CallOfferPriceFullName"),  8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, true, true, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[3].name,  bundle.getString("CallOfferSizeHeaderName"),       bundle.getString("CallOfferSizeFullName"),   8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, true, true, true, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[4].name,  bundle.getString("CallIndicativeBidPriceHeaderName"), bundle.getString("CallIndicativeBidPriceFullName"),    8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, false, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[5].name,  bundle.getString("CallIndicativeBidSizeHeaderName"),  bundle.getString("CallIndicativeBidSizeFullName"),     8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, false, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[6].name,  bundle.getString("CallIndicativeOfferPriceHeaderName"), bundle.getString("CallIndicativeOfferPriceFullName"),    8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, false, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[7].name,  bundle.getString("CallIndicativeOfferSizeHeaderName"), bundle.getString("CallIndicativeOfferSizeFullName"),    8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, false, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[8].name,  bundle.getString("CallLastPriceHeaderName"),        bundle.getString("CallLastPriceFullName"),   8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[9].name,  bundle.getString("CallLastSizeHeaderName"),         bundle.getString("CallLastSizeFullName"),    8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, true, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[10].name, bundle.getString("CallTotalSizeHeaderName"),        bundle.getString("CallTotalSizeFullName"),   8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, true, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[11].name, bundle.getString("CallHighPriceHeaderName"),        bundle.getString("CallHighPriceFullName"),   8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[12].name, bundle.getString("CallLowPriceHeaderName"),         bundle.getString("CallLowPriceFullName"),    8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[13].name, bundle.getString("CallOpenHeaderName"),             bundle.getString("CallOpenSizeFullName"),    8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[14].name, bundle.getString("CallSettlementPriceHeaderName"),  bundle.getString("CallSettlementPriceFullName"),  8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[15].name, bundle.getString("CallYDSPHeaderName"),             bundle.getString("CallYDSPFullName"),        8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[16].name, bundle.getString("CallNetPositionHeaderName"),      bundle.getString("CallNetPositionFullName"),   8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[17].name, bundle.getString("StrikePriceHeaderName"),          bundle.getString("StrikePriceFullName"),     8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, true, false, false, true, true, false, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[18].name, bundle.getString("CallRFQIBidVolumeHeaderName"),    bundle.getString("CallRFQIBidVolumeFullName"),     8, 0, 0, null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[19].name, bundle.getString("CallRFQIOfferVolumeHeaderName"),  bundle.getString("CallRFQIOfferVolumeFullName"),   8, 0, 0, null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[20].name, bundle.getString("CallRFQI2SidesVolumeHeaderName"), bundle.getString("CallRFQI2SidesVolumeFullName"),  8, 0, 0, null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[21].name, bundle.getString("CallRFQTBidVolumeHeaderName"),    bundle.getString("CallRFQTBidVolumeFullName"),     8, 0, 0, null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[22].name, bundle.getString("CallRFQTOfferVolumeHeaderName"),  bundle.getString("CallRFQTOfferVolumeFullName"),   8, 0, 0, null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[23].name, bundle.getString("CallRFQT2SidesVolumeHeaderName"), bundle.getString("CallRFQT2SidesVolumeFullName"),  8, 0, 0, null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[24].name, bundle.getString("CallRFQTCrossVolumeHeaderName"),  bundle.getString("CallRFQTCrossVolumeFullName"),  8, 0, 0, null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[25].name, bundle.getString("PutBidSizeHeaderName"),           bundle.getString("PutBidSizeFullName"),   8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, true, true, true, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[26].name, bundle.getString("PutBidPriceHeaderName"),          bundle.getString("PutBidPriceFullName"),  8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, true, true, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[27].name, bundle.getString("PutOfferPriceHeaderName"),        bundle.getString("PutOfferPriceFullName"), 8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, true, true, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[28].name, bundle.getString("PutOfferSizeHeaderName"),         bundle.getString("PutOfferSizeFullName"), 8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, true, true, true, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[29].name, bundle.getString("PutIndicativeBidPriceHeaderName"), bundle.getString("PutIndicativeBidPriceFullName"), 8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, false, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[30].name, bundle.getString("PutIndicativeBidSizeHeaderName"), bundle.getString("PutIndicativeBidSizeFullName"), 8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, false, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[31].name, bundle.getString("PutIndicativeOfferPriceHeaderName"), bundle.getString("PutIndicativeOfferPriceFullName"), 8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, false, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[32].name, bundle.getString("PutIndicativeOfferSizeHeaderName"), bundle.getString("PutIndicativeOfferSizeFullName"), 8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, false, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[33].name, bundle.getString("PutLastPriceHeaderName"),          bundle.getString("PutLastPriceFullName"), 8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[34].name, bundle.getString("PutLastSizeHeaderName"),           bundle.getString("PutLastSizeFullName"), 8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, true, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[35].name, bundle.getString("PutTotalSizeHeaderName"),          bundle.getString("PutTotalSizeFullName"), 8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null, false, false, true, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[36].name, bundle.getString("PutHighPriceHeaderName"),          bundle.getString("PutHighPriceFullName"), 8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[37].name, bundle.getString("PutLowPriceHeaderName"),           bundle.getString("PutLowPriceFullName"), 8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[38].name, bundle.getString("PutOpenHeaderName"),               bundle.getString("PutOpenSizeFullName"), 8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[39].name, bundle.getString("PutSettlementPriceHeaderName"),    bundle.getString("PutSettlementPriceFullName"), 8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[40].name, bundle.getString("PutYDSPHeaderName"),               bundle.getString("PutYDSPFullName"), 8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[41].name, bundle.getString("PutNetPositionHeaderName"),        bundle.getString("PutNetPositionFullName"), 8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[42].name, bundle.getString("PutRFQIBidVolumeHeaderName"),      bundle.getString("PutRFQIBidVolumeFullName"), 8, 0, 0, null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[43].name, bundle.getString("PutRFQIOfferVolumeHeaderName"),    bundle.getString("PutRFQIOfferVolumeFullName"), 8, 0, 0, null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[44].name, bundle.getString("PutRFQI2SidesVolumeHeaderName"),   bundle.getString("PutRFQI2SidesVolumeFullName"),8, 0, 0, null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[45].name, bundle.getString("PutRFQTBidVolumeHeaderName"),      bundle.getString("PutRFQTBidVolumeFullName"), 8, 0, 0, null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[46].name, bundle.getString("PutRFQTOfferVolumeHeaderName"),    bundle.getString("PutRFQTOfferVolumeFullName"), 8, 0, 0, null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[47].name, bundle.getString("PutRFQT2SidesVolumeHeaderName"),   bundle.getString("PutRFQT2SidesVolumeFullName"), 8, 0, 0, null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
         new GridColumn(OptionsTableModel.COLUMN_INFOS[48].name, bundle.getString("PutRFQTCrossVolumeHeaderName"),    bundle.getString("PutRFQTCrossVolumeFullName"), 8, 0, 0, null, null, null, null, null, null, null, null, false, false, false, false, false, true, false),
      };

   /**
    * Grid-wide style built once and passed to every instance's superclass constructor. The color
    * provider is named here by class name, and the constructor also sets a provider instance
    * directly. TEXT_COLOR is not declared in this class.
    */
   private final static CellStyle GRID_DEFINITION =
      new CellStyle("OptionsGrid", Color.white, Color.black, null, null, 0, null, null,
         false, false, true, false, true, false, 0, 0, 2, TEXT_COLOR, null, "com.peltalor.tools.options.OptionsColorProvider", COL_DEFS);

   /**
    * Runs once when the class loads, before any grid exists. Locking and the font therefore apply
    * to the single shared definition that all OptionsGrid instances see.
    */
   static
   {
      GRID_DEFINITION.setLocked(true);
      GRID_DEFINITION.setFont(FontFactory.createDefaultFont());
   }

   /**
    * Receives the selected tradable on a buy request from a cell. The constructor also hands it to
    * this grid's color provider.
    */
   private OrderHandler buyOrderHandler;
   /**
    * Off by default, so getTickerType returns null for every cell until setShowTickers(true) is
    * called.
    */
   private boolean showTickers = false;
   /**
    * Target for error messages. It is set to null in dispose, so later messages go to the
    * superclass handler.
    */
   private JWTWindowPane windowPane;

   /**
    * tableModel is typed as the general tradable model, but getPrimaryInitiator, dispose and
    * showTradable cast it to OptionsTableModel. Passing any other model type ends in a
    * ClassCastException at the first of those calls.
    */
   public OptionsGrid(OrderHandler orderHandler, AbstractTradableTableModel tableModel, JWTWindowPane windowPane)
   {
      super(GRID_DEFINITION, tableModel);
      this.buyOrderHandler = orderHandler;
      this.windowPane = windowPane;
      setReorderingAllowed(true);
      setName("oneLineOptions");
      setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
      // A fresh color provider per grid, wired to the same order handler this grid uses for buy
      // requests.
      OptionsColorProvider color = new OptionsColorProvider();
      color.setOrderHandler(orderHandler);
      setColorRule(color);
   }

   /**
    * No cell in this grid has a secondary trade initiator.
    */
   @Override
   protected TradeInitiator getSecondaryInitiator(int row, int column)
   {
      return null;
   }

   public void setShowTickers(boolean show)
   {
      showTickers = show;
   }

   /**
    * Delegates to the model, which decides per row and column which initiator applies.
    */
   @Override
   protected TradeInitiator getPrimaryInitiator(int row, int column)
   {
      return ((OptionsTableModel) getTradableTableModel()).getInitiatorAt(row, column);
   }

   /**
    * Ticker types come from the superclass only while tickers are switched on. Otherwise every
    * cell gets null.
    */
   @Override
   protected PriceTicker.TickerType getTickerType(int row, int column)
   {
      return showTickers ? super.getTickerType(row, column) : null;
   }

   @Override
   protected void onRowSelectionChanged(GridEvent gridEvent)
   {
   }

   /**
    * Releases the superclass first, then the options model, then the window pane reference.
    */
   @Override
   public void dispose()
   {
      super.dispose();

      if (logger.isDebugEnabled())
         logger.debug("Disposing OptionsGrid");

      // The model is fetched after super.dispose(), and the null check guards against it being
      // absent then.
      OptionsTableModel model = (OptionsTableModel) getTradableTableModel();
      if (model != null)
         model.dispose();

      // Dropping the pane makes showErrorMessage use the superclass path from now on.
      windowPane = null;
   }

   /**
    * Makes this grid's view columns match the other grid's: the same model columns, in the same
    * order, with the same preferred, minimum and maximum widths. Passing the grid itself is a
    * no-op. Example: other view holds model columns [17, 1, 2] and this view holds [1, 2, 17, 3].
    * At i=0 column 17 is found at view index 2 and moved to 0, giving [17, 1, 2, 3]. Indexes 1 and
    * 2 already match. The trailing loop then removes column 3, leaving [17, 1, 2].
    */
   public void copyColumnLayout(OptionsGrid otherGrid)
   {
      if (this == otherGrid)
         return;
      TableColumn thisColumn;
      TableColumnModel thisColumnModel = getColumnModel();
      TableColumnModel otherColumnModel = otherGrid.getColumnModel();
      TableColumn otherColumn;
      TableColumn tempColumn;
      // Walks the other grid's view positions in order, so after step i the first i+1 positions of
      // this view match the other grid's.
      for (int i = 0; i < otherColumnModel.getColumnCount(); i++)
      {
         thisColumn = null;
         otherColumn = otherColumnModel.getColumn(i);
         if (i < thisColumnModel.getColumnCount())
            thisColumn = thisColumnModel.getColumn(i);
         // A position is fixed only when this view is shorter than i+1 or holds a different model
         // column there. Matching positions just get their widths copied.
         if (thisColumn == null || thisColumn.getModelIndex() != otherColumn.getModelIndex())
         {
            // Earlier positions already hold the other grid's earlier columns. So a match, if any,
            // lies at i or beyond, and moving it never disturbs positions already aligned.
            int colIndex = findViewColumnIndex(otherColumn);
            if (colIndex < 0)
            {
               // add new column
               tempColumn = (TableColumn) getColumns().get(otherColumn.getModelIndex());
               // A column missing from this view is taken from getColumns() by its model index,
               // appended at the end, then moved into position i.
               thisColumnModel.addColumn(tempColumn);
               thisColumnModel.moveColumn(thisColumnModel.getColumnCount() - 1, i);
               thisColumn = tempColumn;
            }
            else
            {
               thisColumnModel.moveColumn(colIndex, i);
               thisColumn = thisColumnModel.getColumn(i);
            }
         }
         if (thisColumn != null)
         {
            // Copying the preferred width before the minimum and maximum matters. Swing's
            // setMinWidth and setMaxWidth clamp the current widths into the new range.
            thisColumn.setPreferredWidth(otherColumn.getPreferredWidth());
            thisColumn.setMinWidth(otherColumn.getMinWidth());
            thisColumn.setMaxWidth(otherColumn.getMaxWidth());
         }
      }
      // After the loop the first N positions match the other grid's N columns. Any extra columns
      // in this view are then removed.
      if (otherColumnModel.getColumnCount() < thisColumnModel.getColumnCount())
      {
         // Removing from the last index down keeps the lower indexes stable while the loop runs.
         for (int i = thisColumnModel.getColumnCount() - 1; i >= otherColumnModel.getColumnCount(); i--)
            thisColumnModel.removeColumn(thisColumnModel.getColumn(i));
      }
   }

   /**
    * Keeps the superclass's preferred width but replaces the height with the grid's own height.
    */
   @Override
   public Dimension getPreferredSize()
   {
      Dimension dim = super.getPreferredSize();
      dim.height = getGridHeight();
      return dim;
   }


   /**
    * Every column except the call and put bid/offer price columns
    * (model columns 1, 2, 26 and 27) counts as a row header cell.
    */
   @Override
   protected boolean isRowHeaderCell(int rowIdx, int columnIdx)
   {
      // Works on the model index, so the four excluded price columns keep their role however the
      // user reorders the view.
      int modelColIdx = viewColumnToModelColumn(columnIdx);
      return modelColIdx != 1 &&
             modelColIdx != 2 &&
             modelColIdx != 26 &&
             modelColIdx != 27;
   }

   /**
    * Buy requests bypass the superclass. They set the tradable on this grid's order handler and
    * publish it on the bus. Sell requests use the superclass behavior unchanged.
    */
   @Override
   protected void placeOrderFromCell(int rowIndex, int viewColIndex, boolean buyOrder)
   {
      if (buyOrder)
      {
         Tradable tradable = getTradableTableModel().getTradableAtPosition(rowIndex, viewColIndex);
         // The handler is updated on the calling thread, before the bus post is started.
         buyOrderHandler.setSelectedTradable(tradable);
         // The post runs asynchronously, so the handler's selection is already set when bus
         // subscribers receive the tradable.
         postTradableSelected(tradable);

      }
      else
         super.placeOrderFromCell(rowIndex, viewColIndex, buyOrder);
   }

   /**
    * Changing the underlying is left to the model, which supplies the rows shown for it.
    */
   public void showTradable(Tradable tradable)
   {
      ((OptionsTableModel) getTradableTableModel()).setUnderlying(tradable);
   }

   /**
    * Posts the tradable on the bus under the Strategy2 type key. Each call starts a new thread, so
    * the caller returns at once and bus handlers run on that thread, not the caller's.
    */
   private void postTradableSelected(final Tradable tradable)
   {
      Runnable runner = new Runnable()
      {
         @Override
         public void run()
         {
            Bus.getTypedAccessor().post(Strategy2.class, tradable);
         }
      };

      // The thread is neither kept nor joined, and a failure inside the post does not reach the
      // caller.
      new Thread(runner).start();
   }

   /**
    * Looks through the view columns, comparing modelIndex values.
    * <p/>
    * If the pass-in col is in the view columns, that index is returned.
    * Otherwise, -1 is returned.
    */
   private int findViewColumnIndex(TableColumn column)
   {
      TableColumnModel columnModel = getColumnModel();
      // Stays -1 when no view column carries the same model index. The loop stops at the first
      // match.
      int colIndex = -1;
      for (int i = 0; i < columnModel.getColumnCount(); i++)
      {
         if (columnModel.getColumn(i).getModelIndex() == column.getModelIndex())
         {
            colIndex = i;
            break;
         }
      }

      return colIndex;
   }

   /**
    * The message goes to the window pane while one is set, including before dispose. Otherwise it
    * goes to the superclass.
    */
   @Override
   protected void showErrorMessage(String message)
   {
      if (windowPane != null)
         windowPane.postUserInputMessage(message, 2);
      else
         super.showErrorMessage(message);
   }

   /**
    * The grid font from the superclass serves as the default font for this grid.
    */
   @Override
   public Font getDefaultFont()
   {
      return super.getGridFont();
   }
}
