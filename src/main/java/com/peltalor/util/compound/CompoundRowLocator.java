/*
 * Lets cell colour providers find the compound entry behind a table row; subclasses supply the
 * CellColorProvider methods themselves.
 */
package com.peltalor.util.compound;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import com.peltalor.swingext.grid.CellColorProvider;
import com.peltalor.swingext.table.FilteredSortedTableModel;

public abstract class CompoundRowLocator implements CellColorProvider {

  /**
   * Unwraps one filtering and sorting layer, mapping the view index to the underlying row, then
   * returns that model's entry, or null if the underlying model is not a compound model.
   */
  protected AbstractCompoundObjectTableModel.TableRowEntry findRowEntry(JTable table, int rowIx) {
    TableModel model = table.getModel();
    int modelIx = rowIx;
    AbstractCompoundObjectTableModel rowModel = null;
    if (model instanceof FilteredSortedTableModel) {
      FilteredSortedTableModel sortedModel = (FilteredSortedTableModel) model;
      model = sortedModel.getModel();
      modelIx = sortedModel.mappedRowToRealRow(rowIx);
    }
    if (model instanceof AbstractCompoundObjectTableModel) {
      rowModel = (AbstractCompoundObjectTableModel) model;
      return rowModel.getEntry(modelIx);
    } else {
      return null;
    }

  }
  
}
