package com.peltalor.tools.position;

import com.peltalor.api.model.FillTableModel;
import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridColumn;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * This class contains the Trades view grid within the position tool.
 *
 */
public class PositionFillsGrid
       extends ProMarkGrid {

   /** The localized resource bundle for UI messages. */
   private static final ResourceBundle bundle = 
      ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

   /** default gui text colour */
   private static final Color TEXT_COLOR = new JLabel().getForeground();

   /** Default grid price component for Position column */
   private static final String PRICE_RENDERER =
      "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer";

   /** Default grid formatter. */
   private static final String DATE_RENDERER =
      "com.peltalor.generalgui.ui.rendering.MediumDateTableCellRenderer";

   /**
    * Flag if the Global features such as the orderRoute column are enabled.
    */
   private static boolean globalTrading =
      SessionContext.getSessionContext().getSession().isGlobalTrading();

   /*
    * This defines the columns for the Trades view grid.
    */
   private static final GridColumn[] COL_DEFS =
      {
      // trade reference column
      new GridColumn(FillTableModel.COLUMN_NAMES[0],
      bundle.getString("PositionFillIDName"),
      bundle.getString("PositionFillIDFullName"), 6, 2,
      SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, false, false,
      true, true, true, false),

      // order reference column
      new GridColumn(FillTableModel.COLUMN_NAMES[1],
      bundle.getString("PositionOrderIDName"),
      bundle.getString("PositionOrderIDFullName"), 6, 2,
      SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, false, false,
      true, false, true, false),

      // bought column
      new GridColumn(FillTableModel.COLUMN_NAMES[2],
      bundle.getString("PositionBoughtLotsName"),
      bundle.getString("PositionBoughtLotsFullName"), 6,
      4, SwingConstants.RIGHT, null, null, null, null, null, null, null, null, true,
      false, false, true, false, true, false),

      // sold column
      new GridColumn(FillTableModel.COLUMN_NAMES[3],
      bundle.getString("PositionSoldLotsName"),
      bundle.getString("PositionSoldLotsFullName"), 6,
      4, SwingConstants.RIGHT, null, null, null, null, null, null, null, null, true,
      false, false, true, false, true, false),

      // price column
      new GridColumn(FillTableModel.COLUMN_NAMES[4],
      bundle.getString("PositionPriceName"),
      bundle.getString("PositionPriceFullName"), 6,
      4, SwingConstants.RIGHT, null, null, null, null, PRICE_RENDERER, null, null, null,
      true, false, false, true, false, true, false),

      // trade time column
      new GridColumn(FillTableModel.COLUMN_NAMES[6],
      bundle.getString("PositionFilledName"),
      bundle.getString("PositionFilledFullName"), 10,
      2, SwingConstants.LEFT, null, null, null, null, DATE_RENDERER, null, null, null,
      true, false, false, true, false, true, false),

      // order received column
      new GridColumn(FillTableModel.COLUMN_NAMES[5],
      bundle.getString("PositionReceivedName"),
      bundle.getString("PositionReceivedFullName"), 10,
      2, SwingConstants.LEFT, null, null, null, null, DATE_RENDERER, null, null, null,
      true, false, false, true, false, true, false),

      // order route.. this column is displayed only if we have a global option available
      new GridColumn(FillTableModel.COLUMN_NAMES[7],
      bundle.getString("OrderRouteName"),
      bundle.getString("OrderRouteFullName"), 10,
      2, SwingConstants.LEFT, null, null, null, null, null, null, null, null,
      true, false, false, true, true, globalTrading, false)
      };

   /*
    * Grid definition for the Trades view.
    */
   private static final CellStyle GRID_DEFINITION =
      new CellStyle("FillsGrid", Color.white, Color.black,
         null, null, 0, null, null, // total row
         false, // use break
         false, // serialize sort keys
         false, // serialize column order
         false, // serialize column widths
         true, // inset table
         false, // serialize column width ratios
         0, // default resizing mode
         0, // default vert intercell spacing
         1, // default horiz intercell spacing
         TEXT_COLOR, // color of vertical gridlines
         null,
         "com.peltalor.tools.position.b", // cell color provider class
         COL_DEFS); // column defs

   /**
    * Construct a Grid component which renders the 'Trade' view of the Position Tool table, uses the
    * default configurable defaults.
    * @param model the position data
    */
   public PositionFillsGrid(FillTableModel model) {
      // The grid is built from the static definition shared by every instance.
      super(GRID_DEFINITION, model);
      setName("FillsGrid");
      // Columns shrink together to fit the view rather than scrolling horizontally.
      setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
   }
}
