/*
 * Filters orders by one extra order field, chosen by a column index given at construction.
 * Matching is done on a text label built from the field's name and display value. getActions
 * offers one toggle for each label found across the unfiltered source orders or already held in
 * the StatusFilter's desk set for that index. Toggles and applyFilter add labels to that set or
 * remove them and store it back with addDeskFilterValues, while configure clears it. Every change
 * ends with setFilter on the FilteredSortedListModel.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.ExchangeField;
import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.FilteredSortedListModel;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

/**
 * We work out the property to toggle
 * by the incoming column position.
 *
 * Further, we do the matching on the
 * 'displayed string value of the FIELD'
 * rather than on any 'underlying' model object.
 */
public class BrokerDeskColFilterAction extends
  AbstractStatusColActionFilterFactory {

  /**
   * Zero-based: orders are read through extra field number fieldIndex + 1, so index 0 reads field
   * 1.
   */
  private int fieldIndex;

  public BrokerDeskColFilterAction(int index) {
    fieldIndex = index;
  }

  @SuppressWarnings("unchecked")
  public BasicAction[] getActions(TableModel model) {
    if (model != null && model instanceof DefaultOrderTableModel) {
      DefaultOrderTableModel dtm = (DefaultOrderTableModel) model;
      Filter filter = dtm.getSource();
      ListModel l = dtm.getListModel();

      if (filter instanceof StatusFilter
          && l instanceof FilteredSortedListModel) {

        StatusFilter sFilter = (StatusFilter) filter;

        // Labels already in the desk set are seeded first, so they keep a toggle even if no order
        // shows them now.
        Set brokerValues = sFilter.getDeskFilter(fieldIndex);

        HashSet values;

        if (brokerValues != null) {
          values = new HashSet<String>(brokerValues);
        }
        else {
          values = new HashSet<String>();
        }

        int count = ((FilteredSortedListModel) l).getSourceModel().getSize();
        FilteredSortedListModel lm = (FilteredSortedListModel) l;
        for (int i = 0; i < count; i++) {
          Order order = (Order) lm.getSourceModel().getElementAt(i);
          // Orders that lack the field add nothing.
          ExchangeField field = order.getDetails().getExtraOrderFieldByFieldNumber(
              fieldIndex + 1);
          if (field != null) {
            String f = field.getDisplayValue();
            // A blank or null display value is stored through nullToEmpty; otherwise the label is
            // the name plus ": " plus the value, so a field "Desk" with value "EQ1" gives "Desk:
            // EQ1".
            if (f == null || f.trim().length() <= 0) {
              values.add(sFilter.nullToEmpty(f));
            } else {
              values.add(field.getName() + ": " + f);
            }
          }
        }
        List<BasicAction> list = new Vector<BasicAction>();
        // When the only label is "", no toggles are offered and an empty array is returned.
        if (!(values.size() == 1 && values.contains(""))) {
          for (Iterator iter = values.iterator(); iter.hasNext();) {
            String ff = (String) iter.next();
            FilterAction fa = new FilterAction(ff,
                (FilteredSortedListModel) l);
            fa.setBooleanValue(brokerValues != null
                && brokerValues.contains(ff));
            list.add(fa);
          }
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

      FilterAction(String value, FilteredSortedListModel model) {
        super(value);
        listModel = model;
      }

    /**
     * Reads the label back from the action's "Name" value; a checked action adds it to the desk
     * set and an unchecked one removes it.
     */
    public void actionPerformed(ActionEvent ae) {
      Filter filter = listModel.getFilter();

      if (!(filter instanceof StatusFilter)) {
        return;
      }
      Set fStrings = ((StatusFilter) filter).getDeskFilter(fieldIndex);

      if (fStrings == null) {
        // A missing set is replaced by a new empty one, so the first selection has somewhere to be
        // stored.
        fStrings = new HashSet();
      }

      if (getBooleanValue()) {
        fStrings.add((String) getValue("Name"));
      } else {
        fStrings.remove((String) getValue("Name"));
      }
      ((StatusFilter) filter).addDeskFilterValues(fStrings, fieldIndex);
      listModel.setFilter(filter);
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
    ((StatusFilter) f).clearDeskFilter(fieldIndex);
    fslm.setFilter(f);
  }

  /**
   * The column counts as active when the desk set for this index is non-empty.
   */
  protected boolean accepts2(FilteredSortedListModel model) {
    if (null == model) {
      return false;
    }
    Filter f = model.getFilter();
    if (f != null && f instanceof StatusFilter) {
      return ((StatusFilter) f).getDeskFilter(fieldIndex).size() != 0;
    }
    return false;
  }

  /**
   * Adds the clicked order's label for this field, built the same way as in getActions, to the
   * desk set. An order without the field leaves the set unchanged, but the set is still stored and
   * the filter re-set.
   */
  public void applyFilter(TableModel model, Order order) {
    if (model instanceof DefaultOrderTableModel) {
      ListModel listModel = ((DefaultOrderTableModel) model).getListModel();
      Filter f = ((DefaultOrderTableModel) model).getSource();
      if (listModel instanceof FilteredSortedListModel
        && f instanceof StatusFilter) {
        FilteredSortedListModel fsModel = (FilteredSortedListModel) listModel;
        StatusFilter sFilter = (StatusFilter) f;

        Set fStrings = sFilter.getDeskFilter(fieldIndex);
        if (fStrings == null) {
          fStrings = new HashSet();
        }
        ExchangeField exchangeField = order.getDetails().getExtraOrderFieldByFieldNumber(fieldIndex + 1);
        //the field may be null
        if (null != exchangeField) {
          if (exchangeField.getDisplayValue() != null
              && exchangeField.getDisplayValue().trim().length() > 0) {
            fStrings.add(exchangeField.getName() + ": " + exchangeField.getDisplayValue());
          } else {
            fStrings.add(sFilter.nullToEmpty(exchangeField.getDisplayValue()));
          }
        }
        sFilter.addDeskFilterValues(fStrings, fieldIndex);
        fsModel.setFilter(sFilter);
      }
    }
  }
}
