/*
 * Chooses background and foreground colors for cells of a table whose model is a
 * FilteredSortedTableModel wrapping either a StrategyTableModel or a StrategyLegTableModel.
 * getColors first sets contract colors for view column 0. It then maps the view row to the real
 * row, fetches that row's tradable and passes it to the applyRowColors overload for the wrapped
 * model type. Both overloads write into one static two-slot array, slot 0 background and slot 1
 * foreground. They apply fixed display-setting colors, then the price color rule, then the
 * tradable's status rule, and return that array.
 */
package com.peltalor.tools.strategy;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.rendering.ObjectStatusColorRuleHelper;
import com.peltalor.generalgui.ui.rendering.PriceColorRuleHelper;
import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.table.FilteredSortedTableModel;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;
import com.peltalor.util.compound.CompoundRowLocator;

import java.awt.Color;

import javax.swing.JTable;

// The class name is referenced by StrategyLegGrid's grid definition.
public class a extends CompoundRowLocator
{
   private PriceColorRuleHelper priceColorRuleHelper = new PriceColorRuleHelper();
   private ObjectStatusColorRuleHelper statusColorRuleHelper = new ObjectStatusColorRuleHelper();

   /**
    * Static, so all instances and calls share and return the same array; a slot that a call does
    * not set keeps the color from the previous cell.
    */
   private static final Color[] colors = new Color[2];

   @Override
   public Color[] getColors(JTable table, Object value, int row, int column, boolean isSelected, boolean hasFocus)
   {
      // The table's model must be a FilteredSortedTableModel, or this cast throws
      // ClassCastException.
      FilteredSortedTableModel filteredSortedTableModel = (FilteredSortedTableModel) table.getModel();

      AbstractCompoundObjectTableModel.TableRowEntry rowInfo = findRowEntry(table, row);
      int columnIndex = table.convertColumnIndexToModel(column);

      // column is the view index, so only the first displayed column gets the contract's colors;
      // every other column gets null in both slots when a row entry is found.
      if (rowInfo != null)
      {
         colors[1] = column == 0 ? GUISettings.getContractSettings().getFgColor(rowInfo.getObject()) : null;
      }
      if (rowInfo != null)
      {
         colors[0] = column == 0 ? GUISettings.getContractSettings().getBgColor(rowInfo.getObject()) : null;
      }

      Color colourRules[] = null;
      if (filteredSortedTableModel.getModel() instanceof StrategyTableModel)
      {
         StrategyTableModel model = (StrategyTableModel) filteredSortedTableModel.getModel();
         // The last argument holds only when the value is a Price and the cell's renderer is a
         // PriceTableCellRenderer.
         colourRules = applyRowColors(model, columnIndex, model.getTradableAt(filteredSortedTableModel.mappedRowToRealRow(row)), value, (value instanceof Price) &&
                 table.getCellRenderer(row, column) instanceof PriceTableCellRenderer);
      }
      else if (filteredSortedTableModel.getModel() instanceof StrategyLegTableModel)
      {
         StrategyLegTableModel model = (StrategyLegTableModel) filteredSortedTableModel.getModel();
         colourRules = applyRowColors(model, columnIndex, model.getTradableAt(filteredSortedTableModel.mappedRowToRealRow(row)), value, (value instanceof Price) &&
                 table.getCellRenderer(row, column) instanceof PriceTableCellRenderer);
      }
      else
      {
         // Other wrapped models get only the contract colors set above.
         colourRules = colors;
      }

      return colourRules;
   }

   private Color[] applyRowColors(StrategyLegTableModel model, int modelColumnIndex, Tradable tradable, Object value, boolean isPrice)
   {
      if (modelColumnIndex == StrategyLegTableModel.BID_PRICE_COLUMN && value != null)
      {
         colors[0] = GUISettings.getDisplaySettings().getColor(0);
         colors[1] = GUISettings.getDisplaySettings().getColor(1);
      }

      if (modelColumnIndex == StrategyLegTableModel.OFFER_PRICE_COLUMN && value != null)
      {
         colors[0] = GUISettings.getDisplaySettings().getColor(12);
         colors[1] = GUISettings.getDisplaySettings().getColor(13);
      }

      // A side text starting with B takes one color pair and any other text the other; a null side
      // returns at once, skipping the price and status rules.
      if (modelColumnIndex == StrategyLegTableModel.SIDE_COLUMN)
      {
         if (value == null)
         {
            return colors;
         }
         else if (((String)value).startsWith("B")) // we just need the first character
         {
            colors[0] = GUISettings.getDisplaySettings().getColor(32);
            colors[1] = GUISettings.getDisplaySettings().getColor(31);
         }
         else
         {
            colors[0] = GUISettings.getDisplaySettings().getColor(34);
            colors[1] = GUISettings.getDisplaySettings().getColor(33);
         }
      }

      if (isPrice)
      {
         priceColorRuleHelper.chooseColors((Price) value, tradable, colors);
      }

      // Applied last, so the tradable's status rule can change colors chosen above.
      statusColorRuleHelper.applyTradableStatus(tradable, colors);

      return colors;
   }

   private Color[] applyRowColors(StrategyTableModel model, int modelColumnIndex, Tradable tradable, Object value, boolean isPrice)
   {
      // Uses StrategyTableModel's column indices 2 and 4 as literals, with the same color pairs as
      // the leg model's bid and offer price columns.
      if (modelColumnIndex == 2 && value != null)
      {
         colors[0] = GUISettings.getDisplaySettings().getColor(0);
         colors[1] = GUISettings.getDisplaySettings().getColor(1);
      }
      else if (modelColumnIndex == 4 && value != null)
      {
         colors[0] = GUISettings.getDisplaySettings().getColor(12);
         colors[1] = GUISettings.getDisplaySettings().getColor(13);
      }

      if (isPrice)
      {
         priceColorRuleHelper.chooseColors((Price) value, tradable, colors);
      }

      statusColorRuleHelper.applyTradableStatus(tradable, colors);

      return colors;
   }

}
