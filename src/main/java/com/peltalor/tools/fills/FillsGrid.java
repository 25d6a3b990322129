/*
 * Defines the Swing grid that shows fills: fourteen static column definitions are built from the
 * UI resource bundle, gathered into a locked shared cell style, and paired with a FillsTableModel
 * whose column index constants they follow one for one. Class initialisation runs in textual
 * order, so each static that reads another must stay below it. A grid holds the list model handed
 * to its constructor so that clearFillsList can empty it. On reloading saved preferences it
 * selects again the first row that was selected before.
 */
package com.peltalor.tools.fills;

import com.peltalor.generalgui.ui.shared.AbstractCompoundObjectGrid;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridColumn;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.tools.fills.model.FillsTableModel;
import com.peltalor.util.font.FontFactory;

import java.awt.Color;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;

public class FillsGrid extends AbstractCompoundObjectGrid {

   public final static String COPYRIGHT =
      "Copyright (c) Acme Trading Software 2000-2005";

   /**
    * Every column definition below reads headers from this bundle while the class initialises, so
    * it must stay declared above them; a missing key fails class loading with a
    * MissingResourceException.
    */
   private static final ResourceBundle bundle = 
      ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

   protected static final int VOLUME_WIDTH = 8;
   protected static final int PRICE_WIDTH = 8;

   /**
    * Renderer and editor classes are given to GridColumn as fully qualified class-name strings, so
    * renaming or moving one of those classes needs the matching string changed here too.
    */
   protected static final String VOLUME_RENDERER = "com.peltalor.generalgui.ui.rendering.VolumeRenderer";
   protected static final String PRICE_RENDERER = "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer";
   protected static final String CANCEL_RENDERER = "com.peltalor.generalgui.ui.rendering.CancelRenderer";
   protected static final String TIME_RENDERER = "com.peltalor.generalgui.ui.rendering.MediumDateTableCellRenderer";

   protected static final String ACCOUNT_EDITOR = "com.peltalor.tools.status.AmendAccountCellEditor";

   /**
    * Unlike the other columns, this one takes its short header from an image loaded from the
    * bundle under the Cancel_image key rather than from a string, while its full name still comes
    * from a string key.
    */
   protected static GridColumn cancelColumnDef = new GridColumn(
      FillsTableModel.COL_NAMES[FillsTableModel.CANCEL],
      ImageLoader.loadImageFromBundle(bundle, "Cancel_image"),
      bundle.getString("FillsCancelFullName"),
      1,
      0,
      0,
      null,
      null,
      null,
      null,
      CANCEL_RENDERER,
      null,
      null,
      null,
      true,
      false,
      false,
      true,
      true,
      true,
      false);

   /**
    * The first argument of each definition is the model's column name at the matching index
    * constant, which ties the definition to the value that FillsTableModel.getValueAt returns for
    * that column.
    */
   protected static GridColumn orderIdColumnDef = new GridColumn(
         FillsTableModel.COL_NAMES[FillsTableModel.ORDER_ID],
         bundle.getString("FillsOrderID"),
         bundle.getString("FillsOrderIDFullName"),
         10,
         2,
         2,
         null,
         null,
         null,
         null,
         null,
         null,
         null,
         null,
         true,
         false,
         false,
         true,
         false,
         true,
         false);

   /**
    * Uses a longer GridColumn constructor than the other columns, with three extra trailing
    * arguments (null, false, false), and names its renderer inline rather than through a constant.
    */
   protected static GridColumn contractColumnDef = new GridColumn(
      FillsTableModel.COL_NAMES[FillsTableModel.CONTRACT], 
      bundle.getString("FillsContractName"), 
      bundle.getString("FillsContractFullName"),
      25, 
      2, 
      2,
      null,
      null,
      null,
      null,
      "com.peltalor.generalgui.ui.rendering.TradableNameRenderer",
      null,
      null,
      null,
      true,
      false,
      false,
      true,
      true,
      true,
      false,
      null,
      false,
      false);

   protected static GridColumn buySellColumnDef = new GridColumn(
      FillsTableModel.COL_NAMES[FillsTableModel.BUY_SELL], 
      bundle.getString("FillsBuySellName"), 
      bundle.getString("FillsBuySellFullName"),
      7, 
      2, 
      2,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      true,
      false,
      false,
      true,
      false,
      true,
      false);

   protected static GridColumn lotsColumnDef = new GridColumn(
      FillsTableModel.COL_NAMES[FillsTableModel.LOTS], 
      bundle.getString("FillsLotsName"), 
      bundle.getString("FillsLotsFullName"),
      5, 
      4, 
      4,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      true,
      false,
      false,
      true,
      false,
      true,
      false);

   protected static GridColumn priceColumnDef = new GridColumn(
      FillsTableModel.COL_NAMES[FillsTableModel.PRICE], 
      bundle.getString("FillsPriceName"), 
      bundle.getString("FillsPriceFullName"),
      8, 
      4, 
      4,
      null,
      null,
      null,
      null,
      PRICE_RENDERER,
      null,
      null,
      null,
      true,
      false,
      false,
      true,
      false,
      true,
      false);

   /**
    * This is the only column given an editor class, yet FillsTableModel.isCellEditable returns
    * false for every cell.
    */
   protected static GridColumn accountColumnDef = new GridColumn(
      FillsTableModel.COL_NAMES[FillsTableModel.ACCOUNT], 
      bundle.getString("FillsAccountName"), 
      bundle.getString("FillsAccountFullName"),
      10, 
      2, 
      2,
      null,
      null,
      null,
      null,
      null,
      ACCOUNT_EDITOR,
      null,
      null,
      true,
      false,
      false,
      true,
      false,
      true,
      false);

   protected static GridColumn orderPriceColumnDef = new GridColumn(
      FillsTableModel.COL_NAMES[FillsTableModel.ORDER_PRICE], 
      bundle.getString("FillsOrderPriceName"), 
      bundle.getString("FillsOrderPriceFullName"),
      8, 
      4, 
      4,
      null,
      null,
      null,
      null,
      PRICE_RENDERER,
      null,
      null,
      null,
      true,
      false,
      false,
      true,
      false,
      true,
      false);

   protected static GridColumn timeOfFillColumnDef = new GridColumn(
         FillsTableModel.COL_NAMES[FillsTableModel.TIME_OF_FILL],
         bundle.getString("TimeOfFill"),
         bundle.getString("TimeOfFillFullName"),
         25,
         4,
         4,
         null,
         null,
         null,
         null,
         TIME_RENDERER,
         null,
         null,
         null,
         true,
         false,
         false,
         true,
         false,
         true,
         false);

   /**
    * The five broker desk definitions differ only in their model index and bundle keys; each one
    * shows the extra order field at one position, from the first to the fifth.
    */
   protected static GridColumn brokerDeskFieldOneColumDef = new GridColumn(
         FillsTableModel.COL_NAMES[FillsTableModel.BROKER_DESK_1],
         bundle.getString("BrokerDeskFieldOne"),
         bundle.getString("BrokerDeskFieldOneFullName"),
         8,
         4,
         4,
         null,
         null,
         null,
         null,
         null,
         null,
         null,
         null,
         true,
         false,
         false,
         false,
         false,
         true,
         false);

   protected static GridColumn brokerDeskFieldTwoColumDef = new GridColumn(
         FillsTableModel.COL_NAMES[FillsTableModel.BROKER_DESK_2],
         bundle.getString("BrokerDeskFieldTwo"),
         bundle.getString("BrokerDeskFieldTwoFullName"),
         8,
         4,
         4,
         null,
         null,
         null,
         null,
         null,
         null,
         null,
         null,
         true,
         false,
         false,
         false,
         false,
         true,
         false);

   protected static GridColumn brokerDeskFieldThreeColumDef = new GridColumn(
         FillsTableModel.COL_NAMES[FillsTableModel.BROKER_DESK_3],
         bundle.getString("BrokerDeskFieldThree"),
         bundle.getString("BrokerDeskFieldThreeFullName"),
         8,
         4,
         4,
         null,
         null,
         null,
         null,
         null,
         null,
         null,
         null,
         true,
         false,
         false,
         false,
         false,
         true,
         false);

   protected static GridColumn brokerDeskFieldFourColumDef = new GridColumn(
         FillsTableModel.COL_NAMES[FillsTableModel.BROKER_DESK_4],
         bundle.getString("BrokerDeskFieldFour"),
         bundle.getString("BrokerDeskFieldFourFullName"),
         8,
         4,
         4,
         null,
         null,
         null,
         null,
         null,
         null,
         null,
         null,
         true,
         false,
         false,
         false,
         false,
         true,
         false);

   protected static GridColumn brokerDeskFieldFiveColumDef = new GridColumn(
         FillsTableModel.COL_NAMES[FillsTableModel.BROKER_DESK_5],
         bundle.getString("BrokerDeskFieldFive"),
         bundle.getString("BrokerDeskFieldFiveFullName"),
         8,
         4,
         4,
         null,
         null,
         null,
         null,
         null,
         null,
         null,
         null,
         true,
         false,
         false,
         false,
         false,
         true,
         false);

   /**
    * Kept only so that clearFillsList can empty it; it is never read anywhere else in this class.
    */
   private DefaultListModel fillsListModel;

   /**
    * Lets the caller supply its own cell style, whereas the two-argument constructor uses the
    * shared, locked GRID_DEFINITION.
    */
   public FillsGrid(CellStyle cellStyle, FillsTableModel tableModel, DefaultListModel fillsListModel) {
      super(cellStyle, tableModel);
      setName("FillsGrid");
      // Makes the contract column the one that expands, matching the wide contract definition.
      setExpandColumn(FillsTableModel.CONTRACT);
      this.fillsListModel = fillsListModel;
   }

   @Override
   public void loadState(Preferences preferences) throws BackingStoreException {
      // The selection has to be captured before the super call, because loading state can replace
      // or clear it.
      int[] selectedRows = getSelectedRows();
      super.loadState(preferences);
      
      // keep the first previously selected row selected after reloading
      if (selectedRows != null && selectedRows.length > 0) {
         // Passing the same index as both the start and the end selects a single row; with rows
         // {4, 7} selected before the reload, only row 4 is selected afterwards.
         setSelectedRows(selectedRows[0], selectedRows[0]);
      }
   }

   /**
    * The order here matches the model's index constants, from CANCEL at 0 to BROKER_DESK_5 at 13,
    * and it must be declared after every column definition so that none of its slots is still null
    * when the array is built.
    */
   private static final GridColumn[] COL_DEFS = new GridColumn[] {
         cancelColumnDef, contractColumnDef, orderIdColumnDef, buySellColumnDef,
         lotsColumnDef, priceColumnDef, accountColumnDef, orderPriceColumnDef,
         timeOfFillColumnDef, brokerDeskFieldOneColumDef, brokerDeskFieldTwoColumDef,
         brokerDeskFieldThreeColumDef, brokerDeskFieldFourColumDef, brokerDeskFieldFiveColumDef
   };
   
   /**
    * One style instance is shared by every grid built with the two-argument constructor, so any
    * change made to it later shows up in all of those grids.
    */
   private static final CellStyle GRID_DEFINITION =  new CellStyle(
         "FillsGrid",
         Color.WHITE,
         Color.BLACK,
         null,
         null,
         0,
         null,
         null,
         false,
         false,
         false,
         false,
         true,
         false,
         0,
         0,
         1,
         Color.BLACK,
         null,
         "com.peltalor.tools.fills.FillsRowColorizer",
         COL_DEFS);

   static {
      // Runs once, when the class loads and after GRID_DEFINITION exists; it locks the shared
      // style and gives it the default font before any constructor can use it.
      GRID_DEFINITION.setLocked(true);
      GRID_DEFINITION.setFont(FontFactory.getDefaultFont());
   }
   
   public FillsGrid(FillsTableModel tableModel, DefaultListModel fillsListModel) {
      super(GRID_DEFINITION, tableModel);
      setName("FillsGrid");
      setExpandColumn(FillsTableModel.CONTRACT);
      this.fillsListModel = fillsListModel;
   }

   /**
    * Removes every element from the list model passed in at construction, so that list must not be
    * null.
    */
   public void clearFillsList() {
      fillsListModel.removeAllElements();
   }
}
