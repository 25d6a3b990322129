/*
 * Filters orders by side with two toggle actions, buy and sell. The actions are created once and
 * kept. Each getActions call re-reads the StatusFilter's side to set their checked states and
 * rebinds them to the current FilteredSortedListModel. Toggling, applyFilter and configure all
 * write the side as text through setSideFromText, then pass the filter back with setFilter.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.api.Side;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.FilteredSortedListModel;

import java.awt.event.ActionEvent;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

public class BuySellColFilterAction extends AbstractStatusColActionFilterFactory {

  /**
   * Created lazily on the first call with a DefaultOrderTableModel and then reused, so every
   * caller gets the same array and the same action objects.
   */
  private FilterAction[] actions;

  private static final int BUY_INDEX = 0;

  private static final int SELL_INDEX = 1;

  public BuySellColFilterAction() {}

  public BasicAction[] getActions(TableModel model) {
    if (model != null && model instanceof DefaultOrderTableModel) {

      if (actions == null) {
        actions = new FilterAction[2];
        actions[BUY_INDEX] = new FilterAction(Side.BUY);
        actions[SELL_INDEX] = new FilterAction(Side.SELL);
      }
      DefaultOrderTableModel dtm = (DefaultOrderTableModel) model;
      Filter filter = dtm.getSource();
      ListModel l = dtm.getListModel();

      if (filter instanceof StatusFilter
        && l instanceof FilteredSortedListModel) {

        StatusFilter sFilter = (StatusFilter) filter;
        Side sideValue = sFilter.getSide();

        // A null side leaves both actions unchecked; any side other than BUY checks the sell
        // action.
        if (sideValue == null) {
          actions[BUY_INDEX].setBooleanValue(false);
          actions[SELL_INDEX].setBooleanValue(false);
        }
        else if (sideValue.equals(Side.BUY)) {
          actions[BUY_INDEX].setBooleanValue(true);
          actions[SELL_INDEX].setBooleanValue(false);
        }
        else {
          actions[BUY_INDEX].setBooleanValue(false);
          actions[SELL_INDEX].setBooleanValue(true);
        }

        // Rebinding here gives the actions the list model they edit.
        actions[BUY_INDEX].setModel((FilteredSortedListModel) l);
        actions[SELL_INDEX].setModel((FilteredSortedListModel) l);

        return (BasicAction[]) actions;
      }
      else {
        return new BasicAction[0];
      }
    }
    else {
      return new BasicAction[0];
    }
  }

  class FilterAction extends BasicAction {
    private FilteredSortedListModel listModel;
    private Side buySell;

    FilterAction(Side value) {
      super(value.toString());
      buySell = value;
    }
    void setModel(FilteredSortedListModel fslm) {
      listModel = fslm;
    }
    /**
     * A checked action passes its own side text, and an unchecked one passes null.
     */
    public void actionPerformed(ActionEvent ae) {
      Filter filter = listModel.getFilter();

      if (listModel == null)
        return;

      if (filter instanceof StatusFilter) {
        ((StatusFilter) filter).setSideFromText(getBooleanValue() ? buySell.toString() : null);
        listModel.setFilter(filter);
      }
    }
  }

  protected void configure(FilteredSortedListModel fslm) {
    if (null == fslm) {
      return;
    }
    Filter f = fslm.getFilter();
    if (!(f instanceof StatusFilter)) {
      return;
    }

    ((StatusFilter) f).setSideFromText((String) null);
    fslm.setFilter(f);
  }

  protected boolean accepts2(FilteredSortedListModel model) {
    if (null == model) {
      return false;
    }
    Filter f = model.getFilter();

    if (f != null && f instanceof StatusFilter) {
      return ((StatusFilter) f).getSide() != null;
    }
    return false;
  }

  /**
   * Always sets and never clears: the side text comes from the clicked order's getSide.
   */
  public void applyFilter(TableModel model, Order order) {
    if (model instanceof DefaultOrderTableModel) {
      ListModel listModel = ((DefaultOrderTableModel) model).getListModel();
      Filter f = ((DefaultOrderTableModel) model).getSource();
      if (listModel instanceof FilteredSortedListModel
        && f instanceof StatusFilter) {
        FilteredSortedListModel fsModel = (FilteredSortedListModel) listModel;
        StatusFilter sFilter = (StatusFilter) f;
        String filterString = order.getSide().toString();
        sFilter.setSideFromText(filterString);
        fsModel.setFilter(sFilter);
      }
    }
  }
}
