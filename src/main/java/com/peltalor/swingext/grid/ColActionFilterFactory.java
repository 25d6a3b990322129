/*
 * Abstract base for per-column filter actions on a table model: subclasses supply the actions,
 * apply single filter values and report whether a filter is active. The base class supplies a
 * yellow highlight color, the menu display mode, and a loop that passes each value of a collection
 * to applyFilter.
 */
package com.peltalor.swingext.grid;

import com.peltalor.swingext.BasicAction;
import com.peltalor.util.FilteredSortedListModel;

import java.awt.Color;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.table.TableModel;

public abstract class ColActionFilterFactory<TYPE>
{
  public enum FilterDisplay { MENU_FILTER_SELECTION, POPUP_FILTER_SELECTION}

  private Color highlightColor = Color.yellow;
  protected JDialog dialog;

  public abstract BasicAction[] getActions(TableModel model);
  public abstract BasicAction getAction(TableModel model);
  protected abstract void configure(FilteredSortedListModel filter);
  protected abstract boolean accepts2(FilteredSortedListModel filter);
  public abstract boolean isActive(TableModel model);

  public Color getHighlightColor()
  {
    return highlightColor;
  }

  public FilterDisplay getDisplay()
  {
    return FilterDisplay.MENU_FILTER_SELECTION;
  }

  public abstract void install(final Grid grid, JComponent comp);

  public abstract void applyFilter(TableModel model, TYPE filterValue);

  /**
   * Values are applied one at a time in the collection's iteration order; an empty collection
   * changes nothing.
   */
  public void applyFilters(TableModel model, Collection<TYPE> filterValue)
  {
    for (TYPE type : filterValue)
      applyFilter(model, type);
  }

  public boolean isDialogVisible()
  {
    // Stays false until a subclass assigns the protected dialog field.
    return dialog != null && dialog.isVisible();
  }
}
