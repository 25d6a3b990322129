/*
 * Base for column filter factories over a status table of Order rows, where each subclass drives
 * one part of a StatusFilter. install opens a FilterOptionsPane with the subclass's toggle actions
 * from getActions and a clear action from getAction. The clear action calls the subclass's
 * configure to reset its part, and isActive asks accepts2 whether that part is set. The model must
 * be a DefaultOrderTableModel whose list model is a FilteredSortedListModel; otherwise the clear
 * action is disabled and isActive reports false.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.filter.FilterOptionsPane;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.swingext.table.FilteredSortedTableModel;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.FilteredSortedListModel;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public abstract class AbstractStatusColActionFilterFactory extends ColActionFilterFactory<Order> {

  protected static final ResourceBundle bundle = ResourceBundle.getBundle(
    "com.peltalor.generalgui.ui.ui_resources");

  /**
   * Builds the per-value toggle actions that the options pane shows for this column.
   */
  public abstract BasicAction[] getActions(TableModel model);

  /**
   * Resets this subclass's part of the StatusFilter held by the list model; the clear action calls
   * it.
   */
  protected abstract void configure(FilteredSortedListModel fslm);

  /**
   * Reports whether this subclass's part of the filter is currently set; isActive returns this
   * answer.
   */
  protected abstract boolean accepts2(FilteredSortedListModel model);

  /**
   * Returns a clear action bound to the table's FilteredSortedListModel, or a disabled placeholder
   * that does nothing. The model is not unwrapped here, so any model other than a
   * DefaultOrderTableModel itself, or one whose list model is not filterable, gets the
   * placeholder.
   */
  public BasicAction getAction(TableModel model) {
    if (null != model && model instanceof DefaultOrderTableModel) {

      ListModel lm = ((DefaultOrderTableModel) model).getListModel();

      if (!(lm instanceof FilteredSortedListModel)) {
        BasicAction clearAction;
        clearAction = new BasicAction(bundle.getString("ClearFilter")) {
          public void actionPerformed(ActionEvent ae) {}
        };
        clearAction.setEnabled(false);
        return clearAction;
      }
      else {
        return new ClearAction((FilteredSortedListModel) lm);
      }
    }
    else {
      BasicAction clearAction;
      clearAction = new BasicAction(bundle.getString("ClearFilter")) {
        public void actionPerformed(ActionEvent ae) {}
      };
      clearAction.setEnabled(false);
      return clearAction;
    }
  }

  public boolean isActive(TableModel model) {
    boolean act = false;
    if (null != model) {
      // A wrapping FilteredSortedTableModel is peeled once to reach the DefaultOrderTableModel
      // underneath.
      if (model instanceof FilteredSortedTableModel) {
        model = ((FilteredSortedTableModel) model).getModel();
      }
      ListModel lm = null;
      if (null != model && model instanceof DefaultOrderTableModel) {
        lm = ((DefaultOrderTableModel) model).getListModel();
      }
      if (lm instanceof FilteredSortedListModel) {
        act = accepts2((FilteredSortedListModel) lm);
      }
    }
    return act;
  }

  public String getTitle() {
    return "Set Filter";
  }

  /**
   * The pane opens only when the grid's window ancestor is a Frame; in any other window, or with
   * no ancestor, nothing is shown.
   */
  public void install(Grid grid, JComponent field) {
    Window topLevel = SwingUtilities.getWindowAncestor(grid);
    if (topLevel instanceof Frame) {
      // show the options pane.
      new FilterOptionsPane(grid, (Frame) topLevel,
        getActions(grid.getModel()), getAction(grid.getModel()), getTitle(), field);
    }
  }


  class ClearAction extends BasicAction {
    private FilteredSortedListModel listModel;

    public ClearAction(FilteredSortedListModel listModel) {
      super(bundle.getString("ClearFilter"));
      this.listModel = listModel;
    }
    public void actionPerformed(ActionEvent ae) {
      configure(listModel); //reset the filter
    }
  }


  /**
   * Returns the StatusFilter of the incoming model, or null if it has none.
   */
  protected static StatusFilter getStatusFilter(TableModel model) {
    StatusFilter sFilter = null;
    if (model instanceof DefaultOrderTableModel) {
      Filter f = ((DefaultOrderTableModel) model).getSource();
      if (f instanceof StatusFilter) {
        sFilter = (StatusFilter) f;
      }
    }
    return sFilter;
  }

}
