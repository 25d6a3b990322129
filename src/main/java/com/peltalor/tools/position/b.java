package com.peltalor.tools.position;

import com.peltalor.api.Fill2;
import com.peltalor.api.model.FillTableModel;
import com.peltalor.generalgui.ui.rendering.ObjectStatusColorRuleHelper;
import com.peltalor.swingext.grid.CellColorProvider;
import com.peltalor.swingext.table.FilteredSortedTableModel;

import java.awt.Color;

import javax.swing.JTable;

/**
 * Provides the cell color for a table's cell, this provider takes the colours of the table stored
 * in PositionTool and applies additional colours to the fills view based on each fill's status.
 * The fills grid definition refers to this class by its name.
 */
public class b
       implements CellColorProvider {

   public static final String COPYRIGHT =
      "Copyright (c) Sample Vendor Corp 2000-2005";

   /**
    * Array of cell color values to return. This array is returned with the colour values changed
    * rather than generating a new array.
    */
   private static final Color[] colors = new Color[2];

   /**
    * A helper class to set cell colours.
    */
   private ObjectStatusColorRuleHelper colorRuleHelper = new ObjectStatusColorRuleHelper();

   /**
    * This is called to get the colors that will be used to renderer the cell. It is up to the
    * implementation whether it wants to return a new array or return the same array each each,
    * if it returns the same array you will have to change the values at the correct index to
    * the color you want before returning out else the renderer will use the previous values.
    * @param table            the table.
    * @param value            the current value of the cell.
    * @param rowIdx           the row index.
    * @param colIdx           the col index.
    * @param isSelected       whether the cell is active.
    * @param hasFocus         whether the cell is selected and still has focus.
    * @return  an array with the fg and bg colors.
    */
   public Color[] getColors(JTable table, Object value, int rowIdx, int colIdx,
                            boolean isSelected, boolean hasFocus) {
      // Set the cell colours for the row using the ones set up in the position tool.
      if ((rowIdx & 1) == 0) {
         // Even and odd view rows alternate between the two fill background colours.
         colors[1] = PositionTool.COLOR_POSITION_FILL_BG.getColor(); 
      }
      else {
         colors[1] = PositionTool.COLOR_POSITION_FILL_ALT_BG.getColor(); 
      }
      colors[0] = PositionTool.COLOR_POSITION_FILL_FG.getColor(); 

      // Get the model for the row using the fills model.
      FilteredSortedTableModel mappedModel = (FilteredSortedTableModel)table.getModel();
      Fill2 fill =
         ((FillTableModel)mappedModel.getModel()).getFillAt(mappedModel.mappedRowToRealRow(rowIdx));

      // Get the cell colour to use from a helper class, this implements a rule based colour
      // provider.
      colorRuleHelper.applyExecutionStatus(fill, colors);

      return colors;
   }

}
