/*
 * Colours each cell of the position grid. The trailing totals rows (two when local currency is
 * enabled, otherwise one) get the totals background. Every other row alternates its background by
 * even or odd index, then has its tradable's status applied through the helper. The table's model
 * is treated as a FilteredSortedTableModel wrapping a TraderPositionTableModel, and both are
 * cached on first use.
 */
package com.peltalor.tools.position;

import com.peltalor.api.Position;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.rendering.ObjectStatusColorRuleHelper;
import com.peltalor.swingext.grid.CellColorProvider;
import com.peltalor.swingext.table.FilteredSortedTableModel;
import com.peltalor.tools.position.model.TraderPositionTableModel;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class PositionGridColorProvider
       implements CellColorProvider {

   public static final String COPYRIGHT =
      "Copyright (c) Sample Vendor Corp 2000-2005";

   /**
    * Shared by all instances and refilled on every call, with foreground at index 0 and background
    * at 1, so a caller must read it before the next call.
    */
   private static final Color[] colors = new Color[2];

   /** A helper class to set cell colours. */
   private ObjectStatusColorRuleHelper colorRuleHelper = new ObjectStatusColorRuleHelper();

   private PositionTool positionTool;

   public PositionGridColorProvider() {
      // Looked up once here; each later call asks it whether local currency is enabled.
      positionTool = (PositionTool) ToolBarModel.getInstance().findTool("Position");
   }

   public Color[] getColors(JTable table, Object value, int rowIdx, int colIdx,
                            boolean isSelected, boolean hasFocus) {

      int totaliseRowCount = positionTool.isLocalCurrencyEnabled() ? 2 : 1;
      // For example, with local currency enabled and 10 rows, rows 8 and 9 are totals rows.
      if (rowIdx >= table.getRowCount() - totaliseRowCount) {
         // Totals Row
         colors[1] = PositionTool.COLOR_POSITION_TOTAL_BG.getColor();
         colors[0] = PositionTool.COLOR_POSITION_FG.getColor();
      }
      else {
         if ((rowIdx & 1) == 0) { 
            colors[1] = PositionTool.COLOR_POSITION_BG.getColor();
         }
         else {
            colors[1] = PositionTool.COLOR_POSITION_ALT_BG.getColor();
         }
         colors[0] = PositionTool.COLOR_POSITION_FG.getColor();

         Position stats;
         Tradable tradable;

         if (mappedTableModel == null || positionModel == null) {
            // Make sure these are initted.
            initModels(table);
         }

         // Sorting and filtering reorder the view, so the view row is mapped back to the
         // underlying model row before the position is fetched.
         int fixedModelRow = mappedTableModel.mappedRowToRealRow(rowIdx);
         stats = positionModel.getPositionStats(fixedModelRow);
         tradable = null;
         // Extract the tradable.
         if (stats != null) {
            tradable = stats.getTradable();
         }

         if (colIdx == 0) {
            colorRuleHelper.applyTradableStatus(tradable, colors);
         }
         else {
            colorRuleHelper.applyTradableStatus(tradable, colors);
         }
      }

      return colors;
   }

   private TraderPositionTableModel positionModel = null;

   private FilteredSortedTableModel mappedTableModel = null;

   /**
    * Each model is resolved and cast only once, from the table's current model.
    */
   private void initModels(JTable table) {
      if (mappedTableModel == null) {
         TableModel model = table.getModel();
         mappedTableModel = (FilteredSortedTableModel) model;
      }
      if (positionModel == null) {
         positionModel = (TraderPositionTableModel) mappedTableModel.getModel();
      }
   }
}
