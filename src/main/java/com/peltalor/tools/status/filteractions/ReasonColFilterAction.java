/*
 * Builds a column filter on an order's reason text. The choices are the distinct reasons of all
 * orders in the source model. Each reason goes through the StatusFilter's nullToEmpty, the same
 * step that applyFilter and the actions use, so the keys match. The selection is the filter's
 * reasons list, changed only through toggleReason, and a non-null list counts as active. configure
 * sets it to null, applyFilter toggles the clicked row's reason, and each action toggles its own
 * reason and gives the filter back to the FilteredSortedListModel.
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
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

public class ReasonColFilterAction extends AbstractStatusColActionFilterFactory {

   @Override
   public BasicAction[] getActions(final TableModel model) {
      if (model == null || !(model instanceof DefaultOrderTableModel)) return new BasicAction[0];

      DefaultOrderTableModel dotm = (DefaultOrderTableModel) model;
      final Filter sourceFilter = dotm.getSource();
      final ListModel lmod = dotm.getListModel();

      if (!(sourceFilter instanceof StatusFilter) || !(lmod instanceof FilteredSortedListModel)) return new BasicAction[0];

      // Holds the distinct reason strings, so many orders with one reason give a single action, in
      // no fixed order.
      final HashSet<String> modelList = new HashSet<String>();
      StatusFilter sf = (StatusFilter) sourceFilter;

      int numOrders = ((FilteredSortedListModel) lmod).getSourceModel().getSize();
      int i;
      for (i = 0; i < numOrders; i++) {
         // Every source element must be an Order with order info; reading the source model lets
         // reasons hidden by the current filter still appear.
         modelList.add(sf.nullToEmpty(((Order) ((FilteredSortedListModel) lmod).getSourceModel().getElementAt(i)).getOrderInfo().getReason()));
      }
      // Selected reasons that no order carries any more get no action, since only modelList
      // entries are offered.
      final List selectedReasons = ((StatusFilter)sourceFilter).getReasons();

      List<BasicAction> al = new Vector<BasicAction>();

      for (final String modelName : modelList) {
         FilterAction action = new FilterAction(modelName, (FilteredSortedListModel)lmod);
         // An action is checked when the filter's reasons list contains its string; a null list
         // leaves all unchecked.
         action.setBooleanValue(selectedReasons != null && selectedReasons.contains(modelName));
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
      // Null means no reason filter, so accepts2 returns false afterwards.
      filterToUse.setReasons(null);
      filteredModel.setFilter(filterToUse);
   }

   @Override
   protected boolean accepts2(final FilteredSortedListModel filteredModel) {
      if (filteredModel == null) return false;

      final Filter filter = filteredModel.getFilter();

      if (filter == null || !(filter instanceof StatusFilter)) return false;

      StatusFilter sf = (StatusFilter)filter;
      // An empty list still counts as active; only null means no filter.
      return (sf.getReasons() != null);
   }

   @Override
   public void applyFilter(final TableModel model, final Order value) {

      if (model instanceof DefaultOrderTableModel) {

         final ListModel lmod = ((DefaultOrderTableModel)model).getListModel();
         final Filter sourceFilter = ((DefaultOrderTableModel)model).getSource();

         if (!(lmod instanceof FilteredSortedListModel) || !(sourceFilter instanceof StatusFilter)) return;

         final FilteredSortedListModel fslm = (FilteredSortedListModel) lmod;
         // The row's reason is normalised by nullToEmpty as in getActions and toggled with false,
         // the value an action passes when its own boolean value is true.
         final StatusFilter ft = (StatusFilter) sourceFilter;

         ((StatusFilter)sourceFilter).toggleReason(ft.nullToEmpty(value.getOrderInfo().getReason()),false);
         fslm.setFilter(ft);
      }
   }
   
   /**
    * Toggle action for one reason string, which is also its label; it reads the current filter
    * from the list model when performed.
    */
   private class FilterAction extends BasicAction {
      private FilteredSortedListModel filterModel;
      private String reason;
      
      FilterAction(final String reason, final FilteredSortedListModel filterModel) {
         super(reason);
         this.reason = reason;
         this.filterModel = filterModel;
      }

      /**
       * Drops both references, so the action must not be performed after dispose.
       */
      public void dispose() {
         reason = null;
         filterModel = null;
      }

      @Override
      public void actionPerformed(final ActionEvent ae) {
         Filter filter = filterModel.getFilter();
         // Does nothing unless the model's filter is a StatusFilter; otherwise it toggles the
         // reason with the negation of this action's boolean value.
         if (!(filter instanceof StatusFilter)) return;
         ((StatusFilter)  filter).toggleReason(((StatusFilter) filter).nullToEmpty(reason),!getBooleanValue());
         filterModel.setFilter(filter);
      }
   }
}
