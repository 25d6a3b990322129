/*
 * Builds a column filter on order type for order grids backed by a DefaultOrderTableModel with a
 * StatusFilter source. The choices are the short display names of the types of all orders in the
 * source model, plus one resource-bundle entry for synthetic orders. Selected names live in the
 * StatusFilter's order-type set, and an emptied selection is stored as null so that accepts2 sees
 * no filter. The actions and applyFilter update that set and hand the filter back to the
 * FilteredSortedListModel, while configure resets it.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.Filter;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ListModel;
import javax.swing.table.TableModel;

public class OrderTypeColFilterAction extends AbstractStatusColActionFilterFactory {

   @Override
   public BasicAction[] getActions(final TableModel model) {
      if (model == null || !(model instanceof DefaultOrderTableModel)) return new BasicAction[0];

      DefaultOrderTableModel dotm = (DefaultOrderTableModel) model;
      final Filter filter = dotm.getSource();
      final ListModel listModel = dotm.getListModel();

      if (!(filter instanceof StatusFilter) || !(listModel instanceof FilteredSortedListModel)) return new BasicAction[0];

      StatusFilter sf = (StatusFilter) filter;
      final Set<String> types = sf.getOrderTypeSet();
      final HashSet<String> typeNames = new HashSet<String>();

      // Names are read from the list's source model rather than from the rows it currently passes,
      // so types hidden by the filter can still be chosen.
      int numOrders = ((FilteredSortedListModel) listModel).getSourceModel().getSize();
      int i;
      for (i = 0; i < numOrders; i++) {
         // Every element must be an Order with a non-null order type, and repeated names collapse
         // in the set.
         typeNames.add(((Order) ((FilteredSortedListModel) listModel).getSourceModel().getElementAt(i)).getOrderType().getShortDisplayName());
      }

      List<BasicAction> al = new Vector<BasicAction>();

      for (final Object typeName : typeNames) {
         FilterAction action = new FilterAction((String) typeName, (FilteredSortedListModel)listModel);
         action.setBooleanValue(types != null && types.contains(typeName));
         al.add(action);
      }

      // Add the synthetic type
      FilterAction action = new FilterAction(bundle.getString("Synthetic"), (FilteredSortedListModel)listModel);
      // This entry is always appended after the order types, even when no order is synthetic, so
      // an empty source model still yields this one action.
      action.setBooleanValue(types != null && types.contains(bundle.getString("Synthetic")));
      al.add(action);

      return al.toArray(new BasicAction[al.size()]);
   }


   @Override
   protected void configure(final FilteredSortedListModel filteredModel) {
      if (filteredModel == null) return;

      final Filter filter = filteredModel.getFilter();
      if (!(filter instanceof StatusFilter)) return;
      StatusFilter filterToUse  = (StatusFilter) filter;
       // Clearing to null rather than to an empty set makes accepts2 report the filter inactive.
       filterToUse.setOrderTypeSet(null);
      filteredModel.setFilter(filterToUse);
   }

   @Override
   protected boolean accepts2(final FilteredSortedListModel filteredModel) {
      if (filteredModel == null) return false;

      final Filter filter = filteredModel.getFilter();

      if (filter == null || !(filter instanceof StatusFilter)) return false;

      StatusFilter sf = (StatusFilter)filter;
      // Both a null set and an empty set count as inactive.
      return (sf.getOrderTypeSet() != null && !sf.getOrderTypeSet().isEmpty());
   }

   @Override
   public void applyFilter(final TableModel model, final Order value) {

      if (model instanceof DefaultOrderTableModel) {

         final ListModel lmod = ((DefaultOrderTableModel)model).getListModel();
         final Filter sourceFilter = ((DefaultOrderTableModel)model).getSource();

         if (!(lmod instanceof FilteredSortedListModel) || !(sourceFilter instanceof StatusFilter)) return;

         final FilteredSortedListModel fslm = (FilteredSortedListModel) lmod;
         final StatusFilter ft = (StatusFilter) sourceFilter;

         Set<String> types = ft.getOrderTypeSet();
         // A null set means no type filter exists yet, so the new set starts with only this row's
         // type.
         if (types == null) types = new HashSet<String>(); 
         // The key is the same short display name that getActions uses, so the row's type matches
         // its listed entry.
         types.add(value.getOrderType().getShortDisplayName());
         ft.setOrderTypeSet((HashSet<String>)types);
         fslm.setFilter(ft);
      }
   }
   
   /**
    * Toggle action for one type name; it holds the list model and reads the current filter from it
    * on each action.
    */
   private class FilterAction extends BasicAction {
      FilteredSortedListModel filterModel;
      
      FilterAction(final String actionCmd, FilteredSortedListModel filterModel) {
         super(actionCmd);
         this.filterModel = filterModel;
      }

      @Override
      public void actionPerformed(final ActionEvent ae) {

         Filter filter = filterModel.getFilter(); 
         if (!(filter instanceof StatusFilter)) return;
         final StatusFilter filterToUse = (StatusFilter) filter;
         HashSet<String> orderSet = filterToUse.getOrderTypeSet();
         if (orderSet == null) orderSet = new HashSet<String>();

         // The action's own boolean value decides between add and remove; the event source is not
         // consulted.
         if (getBooleanValue()) orderSet.add((String) getValue(Action.NAME));
         else orderSet.remove(getValue(Action.NAME));

         // An emptied set is stored as null, keeping the convention that null means no type
         // filter.
         filterToUse.setOrderTypeSet(orderSet.isEmpty() ? null : orderSet);
         filterModel.setFilter(filter);
      }
   }
}
