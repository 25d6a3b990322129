/*
 * Configures the table that shows strategy legs: a fixed column layout tied to
 * StrategyLegTableModel's columns and a cell style, handed to AbstractTradableGrid together with
 * the table model. Each column definition takes its first argument from a COLUMN_INFO name and its
 * header texts from the shared UI resource bundle, and it names renderer or editor classes by
 * fully qualified string. The style names class a as a class to load. The constructor then
 * attaches the order handler and sets row height and focus-loss editing. loadState and saveState
 * only delegate to the base grid, while the contract list itself is stored by
 * StrategyLegTableModel.saveState.
 */
package com.peltalor.tools.strategy;

import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.AbstractTradableGrid;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridColumn;

import java.awt.Color;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

public class StrategyLegGrid extends AbstractTradableGrid
{
   /**
    * Same bundle as StrategyConfirmDialog; every header key used below must exist there, or
    * getString throws MissingResourceException while this class initialises.
    */
   private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
   private static final Logger logger = Logger.getLogger(StrategyLegGrid.class);

   /**
    * Entries do not follow model-index order: the offer price (COLUMN_INFO[4]) is listed before
    * the offer volume (COLUMN_INFO[3]), so the bid pair reads volume then price and the offer pair
    * price then volume. The Side, Ratio, Price and Delta entries name editor classes. The values
    * those editors deliver must fit the casts in StrategyLegTableModel.setValueAt: a Side, an
    * Integer, a Price or null, and an Integer, since any other delta value is ignored.
    */
   private static final GridColumn[] COL_DEFS = new GridColumn[]
   {
           new GridColumn(StrategyLegTableModel.COLUMN_INFO[0].name,
                   bundle.getString("TradableHeaderName"),
                   bundle.getString("TradableFullName"), 30, 2, 2, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TradableNameRenderer",
                   null, null, null, true, true, false, true, true, true, false),
           new GridColumn(StrategyLegTableModel.COLUMN_INFO[1].name,
                   bundle.getString("TradableBidVolName"),
                   bundle.getString("TradableBidVolFullName"), 8, 4, 4, null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer",
                   null, null, null, false, false, true, true, false, true, false),
           new GridColumn(StrategyLegTableModel.COLUMN_INFO[2].name,
                   bundle.getString("TradableBidPriceName"),
                   bundle.getString("TradableBidPriceFullName"), 8, 2, 2, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                   null, null, null, false, false, true, true, false, true, false),
           new GridColumn(StrategyLegTableModel.COLUMN_INFO[4].name,
                   bundle.getString("TradableOfferPriceName"),
                   bundle.getString("TradableOfferPriceFullName"), 8, 4, 4, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                   null, null, null, false, false, true, true, false, true, false),
           new GridColumn(StrategyLegTableModel.COLUMN_INFO[3].name,
                   bundle.getString("TradableOfferVolName"),
                   bundle.getString("TradableOfferVolFullName"), 8, 2, 2, null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer",
                   null, null, null, false, false, true, true, false, true, false),
           new GridColumn(StrategyLegTableModel.COLUMN_INFO[5].name,
                   bundle.getString("TradableLastTradedPriceName"),
                   bundle.getString("TradableLastTradedPriceFullName"), 8, 4, 4, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                   null, null, null, false, false, true, true, false, true, false),
           new GridColumn(StrategyLegTableModel.COLUMN_INFO[6].name,
                   bundle.getString("TradableLastTradedVolName"),
                   bundle.getString("TradableLastTradedVolFullName"), 8, 4, 2, null, null, null, null, "com.peltalor.generalgui.ui.rendering.VolumeRenderer",
                   null, null, null, false, false, true, true, false, true, false),
           new GridColumn(StrategyLegTableModel.COLUMN_INFO[7].name,
                   bundle.getString("TradableStrike"),
                   bundle.getString("TradableStrike"), 8, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                   null, null, null, false, false, false, true, false, true, false),
           new GridColumn(StrategyLegTableModel.COLUMN_INFO[8].name,
                   bundle.getString("TradableSide"),
                   bundle.getString("TradableSide"), 7, 4, 4, null, null, null, null, null,
                   "com.peltalor.generalgui.ui.rendering.BuySellCellEditor", null, null, false, false, false, true, false, true, true),
           new GridColumn(StrategyLegTableModel.COLUMN_INFO[9].name,
                   bundle.getString("TradableRatioName"),
                   bundle.getString("TradableRatioFullName"), 5, 0, 0, null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                   "com.peltalor.generalgui.ui.editing.PositiveIntegerCellEditor", null, null, false, false, false, true, false, true, true),
           new GridColumn(StrategyLegTableModel.COLUMN_INFO[10].name,
                   bundle.getString("TradablePriceName"),
                   bundle.getString("TradablePriceFullName"), 8, 0, 0, null, null, null, null, null,
                   "com.peltalor.generalgui.ui.editing.PriceCellEditor",
                   null, null, false, false, false, true, false, true, true),
           new GridColumn(StrategyLegTableModel.COLUMN_INFO[11].name,
                   bundle.getString("TradableDeltaName"),
                   bundle.getString("TradableDeltaFullName"), 5, 0, 0, null, null, null, null, null,
                   "com.peltalor.generalgui.ui.editing.PositiveIntegerCellEditor", null, null, false, false, false, true, false, true, true)
   };

   /**
    * The class is given as a text string, so renaming class a in this package does not update it
    * and the name here must be changed by hand; TEXT_COLOR is inherited, not declared here.
    */
   private static final CellStyle GRID_DEFINITION = new CellStyle("StrategyOutrightLegTable", Color.white, Color.black, null, null, 0, null, null, true, false, true, false, true, false, 0, 0,
           1, TEXT_COLOR, null, "com.peltalor.tools.strategy.a", COL_DEFS);

   public StrategyLegGrid(AbstractTradableTableModel model, OrderHandler orderHandler)
   {
      super(GRID_DEFINITION, model);
      setOrderHandler(orderHandler);
      setName("StrategyLegTable");

      setTerminateEditOnFocusLost(true);
      setGridRowMinimumHeight(18);
   }

   /**
    * Only delegates; the grid keeps no state of its own, and the leg contracts are written by
    * StrategyLegTableModel.saveState under their own keys.
    */
   @Override
   public void loadState(Preferences prefs) throws BackingStoreException
   {
      super.loadState(prefs);
   }

   @Override
   public void saveState(Preferences prefs) throws BackingStoreException
   {
      super.saveState(prefs);
   }
}
