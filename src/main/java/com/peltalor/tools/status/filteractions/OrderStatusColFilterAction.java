/*
 * Builds a column filter on order state, with one toggle action per state description. The states
 * are limited to completed ones or to working ones, as chosen at construction. The selection lives
 * in the StatusFilter's order-state set of description strings, and an empty selection is stored
 * as null, which accepts2 treats as no filter. Each action writes the set and passes the filter
 * back to its FilteredSortedListModel; configure clears the set, and applyFilter adds the state of
 * a clicked row's order.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.grid.ColActionFilterFactory;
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
import javax.swing.JCheckBox;
import javax.swing.ListModel;
import javax.swing.table.TableModel;

/**
 * Filters orders by order state. 
 */
public class OrderStatusColFilterAction extends AbstractStatusColActionFilterFactory {

   /**
    * When true, the filter lists states for which OrderInfo.isCompleted is false; when false, it
    * lists those for which it is true.
    */
   private boolean workingStates = false;
   
   public OrderStatusColFilterAction(final boolean workingStates) {
      this.workingStates = workingStates;
   }
   
   @Override
   public ColActionFilterFactory.FilterDisplay getDisplay() {
      return ColActionFilterFactory.FilterDisplay.POPUP_FILTER_SELECTION;
   }

   @Override
   public BasicAction[] getActions(final TableModel model) {
      if (model == null || !(model instanceof DefaultOrderTableModel)) return new BasicAction[0];

      DefaultOrderTableModel dotm = (DefaultOrderTableModel) model;
      final Filter filter = dotm.getSource();
      final ListModel listModel = dotm.getListModel();

      if (!(filter instanceof StatusFilter) || !(listModel instanceof FilteredSortedListModel)) return new BasicAction[0];

      StatusFilter sf = (StatusFilter) filter;
      final Set<String> states = sf.getOrderStateSet();
      // Using a set means codes that share a description give a single action, and HashSet
      // iteration leaves the actions in no fixed order.
      final HashSet<String> stateNames = new HashSet<String>();

      // order state codes 1 to 26
      for (int i = 1; i < 27; i++) {
         // With workingStates true, a code whose isCompleted is false passes because false !=
         // true, while a completed code is skipped.
         if (OrderInfo.isCompleted(i) != this.workingStates) stateNames.add(OrderInfo.getStateDescription(i));
      }

      List<BasicAction> al = new Vector<BasicAction>();

      for (final Object stateName : stateNames) {
         // Each action keeps the list model and reads the filter from it when performed, so it
         // always acts on the model's current filter.
         FilterAction action = new FilterAction((String) stateName, (FilteredSortedListModel)listModel);
         action.setBooleanValue(states != null && states.contains(stateName));
         al.add(action);
      }

      return al.toArray(new BasicAction[al.size()]);
   }


   @Override
   protected void configure(final FilteredSortedListModel filteredModel) {
      if (filteredModel == null) return;

      final Filter filter = filteredModel.getFilter();
      if (!(filter instanceof StatusFilter)) return;
      StatusFilter filterToUse  = (StatusFilter) filter;
      // The set is cleared to null rather than to an empty set, matching actionPerformed, so
      // accepts2 returns false afterwards.
      filterToUse.setOrderStateSet(null);
      filteredModel.setFilter(filterToUse);
   }

   @Override
   protected boolean accepts2(final FilteredSortedListModel filteredModel) {
      if (filteredModel == null) return false;

      final Filter filter = filteredModel.getFilter();

      if (filter == null || !(filter instanceof StatusFilter)) return false;

      StatusFilter sf = (StatusFilter)filter;
      // Both a null set and an empty set count as inactive.
      return (sf.getOrderStateSet() != null && !sf.getOrderStateSet().isEmpty());
   }

   @Override
   public void applyFilter(final TableModel model, final Order value) {

      if (model instanceof DefaultOrderTableModel) {

         final ListModel lmod = ((DefaultOrderTableModel)model).getListModel();
         final Filter sourceFilter = ((DefaultOrderTableModel)model).getSource();

         if (!(lmod instanceof FilteredSortedListModel) || !(sourceFilter instanceof StatusFilter)) return;

         final FilteredSortedListModel fslm = (FilteredSortedListModel) lmod;
         final StatusFilter ft = (StatusFilter) sourceFilter;

         Set<String> states = ft.getOrderStateSet();
         // A null set means no state filter exists yet, so the new set starts with just this row's
         // state description.
         if (states == null) states = new HashSet<String>(); 
         states.add(OrderInfo.getStateDescription(value.getOrderInfo().getOrderState()));
         ft.setOrderStateSet((HashSet<String>)states);
         fslm.setFilter(ft);
      }
   }
   
   /**
    * Toggle action for one state description, named by it; it holds the list model rather than the
    * filter itself.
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
         HashSet<String> orderSet = filterToUse.getOrderStateSet();
         if (orderSet == null) orderSet = new HashSet<String>();

         // The event source must be a JCheckBox, and its selected state decides whether the name
         // is added or removed.
         if (((JCheckBox)ae.getSource()).isSelected()) orderSet.add((String) getValue(Action.NAME));
         else orderSet.remove(getValue(Action.NAME));

         // An emptied set is stored as null, so the filter reads as inactive in accepts2.
         filterToUse.setOrderStateSet(orderSet.isEmpty() ? null : orderSet);
         filterModel.setFilter(filter);
      }

      @Override
      public boolean getBooleanValue () {
         // Reads the live filter instead of a stored flag, so the check state follows changes made
         // elsewhere, such as by applyFilter; the model's filter must be a StatusFilter or this
         // cast fails.
         StatusFilter filter = (StatusFilter) filterModel.getFilter();
         if (filter.getOrderStateSet () == null) {
            return false;
         }
         return filter.getOrderStateSet ().contains (getValue(Action.NAME));
      }
   }
}
