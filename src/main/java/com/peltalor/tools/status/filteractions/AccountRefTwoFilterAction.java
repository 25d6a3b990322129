/*
 * Filters the status table's orders by their second account reference, read through
 * getAccountRefTwo on each order's details. getActions lists one toggle action for every reference
 * seen in the unfiltered source list, plus any already chosen in the StatusFilter, and marks the
 * chosen ones checked. Toggles, applyFilter and configure all edit the StatusFilter's chosen list
 * and push the filter back into the FilteredSortedListModel with setFilter. A null list stands for
 * no choice, and accepts2 then reports the column as inactive.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.FilteredSortedListModel;

import java.awt.event.ActionEvent;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

public class AccountRefTwoFilterAction extends AbstractStatusColActionFilterFactory {

  public BasicAction[] getActions(TableModel model) {
    if (model != null && model instanceof DefaultOrderTableModel) {
      DefaultOrderTableModel dtm = (DefaultOrderTableModel) model;
      Filter filter = dtm.getSource();
      ListModel l = dtm.getListModel();

      if (filter instanceof StatusFilter
        && l instanceof FilteredSortedListModel) {

        StatusFilter sFilter = (StatusFilter) filter;
        // Chosen values are seeded into the set first, so they keep an action after their orders
        // disappear.
        List<String> accountRefValues = sFilter.getAccountRefTwoValues();

        Comparator c = null;

        HashSet<String> vValues;
        if (accountRefValues != null) {
          vValues = new HashSet(accountRefValues);
        }
        else {
          vValues = new HashSet();
        }
        
        // Walks the source model rather than the filtered view, so hidden references are offered
        // too: refs "X", "Y", "X" with nothing chosen give two actions, neither one checked.
        int count = ((FilteredSortedListModel) l).getSourceModel().getSize();
        FilteredSortedListModel lm = (FilteredSortedListModel) l;

        for (int i = 0; i < count; i++) {
          Order order = (Order) lm.getSourceModel().getElementAt(i);
          String ref = sFilter.nullToEmpty(order.getDetails().getAccountRefTwo());
          vValues.add(ref);
        }

        List<BasicAction> list = new Vector<BasicAction>();

        // The iteration order of the HashSet decides the order of the actions.
        for (String s: vValues) {
          FilterAction fa = new FilterAction(s, (FilteredSortedListModel) l);
          fa.setBooleanValue(accountRefValues != null
            && accountRefValues.contains(s));
          list.add(fa);
        }

        BasicAction[] a = new BasicAction[list.size()];
        return list.toArray(a);

      }
      else {
        return new BasicAction[0];
      }
    }
    else {
      return new BasicAction[0];
    }
  }

  private class FilterAction extends BasicAction {
    private FilteredSortedListModel listModel;
    private String text;

    FilterAction(String value, FilteredSortedListModel model) {
      super(value);
      text = value;
      listModel = model;
    }

    /**
     * The toggle receives the inverse of the action's checked flag, and the edited filter is then
     * set again on the list model.
     */
    public void actionPerformed(ActionEvent ae) {
      Filter filter = listModel.getFilter();
      if (filter instanceof StatusFilter) {
        ((StatusFilter) filter).toggleAccountRefTwo(
          ((StatusFilter) filter).nullToEmpty(text), !getBooleanValue());
        listModel.setFilter(filter);
      }
    }
  }

  protected void configure(FilteredSortedListModel fslm) {
    if (fslm == null) {
      return;
    }
    Filter f = fslm.getFilter();
    if (!(f instanceof StatusFilter)) {
      return;
    }
    ((StatusFilter) f).setAccountRefTwoValues(null);
    fslm.setFilter(f);
  }

  protected boolean accepts2(FilteredSortedListModel model) {
    if (model == null) {
      return false;
    }
    Filter f = model.getFilter();
    if (f != null && f instanceof StatusFilter) {
      return ((StatusFilter) f).getAccountRefTwoValues() != null;
    }
    return false;
  }

  /**
   * Uses the clicked order's reference and calls toggleAccountRefTwo with false, the same argument
   * a checked toggle action passes.
   */
  public void applyFilter(TableModel model, Order order) {
    if (model instanceof DefaultOrderTableModel) {
      ListModel listModel = ((DefaultOrderTableModel) model).getListModel();
      Filter f = ((DefaultOrderTableModel) model).getSource();
      if (listModel instanceof FilteredSortedListModel
        && f instanceof StatusFilter) {
        FilteredSortedListModel fsModel = (FilteredSortedListModel) listModel;
        StatusFilter sFilter = (StatusFilter) f;
        String filterString = sFilter.nullToEmpty(order.getDetails().getAccountRefTwo());

        sFilter.toggleAccountRefTwo(filterString, false);
        fsModel.setFilter(sFilter);
      }
    }
  }
}
