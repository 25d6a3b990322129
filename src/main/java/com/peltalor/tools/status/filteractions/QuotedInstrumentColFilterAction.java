/*
 * Builds a column filter on quoted instrument. The choices are the instruments already selected in
 * the StatusFilter, plus those of orders in the source model whose exchange and commodity the
 * current filter accepts. The selection is kept as the filter's list of Tradable objects and is
 * changed only through toggleTradable. Any non-null list, even an empty one, counts as an active
 * filter, and after each change the filter is passed back to the FilteredSortedListModel.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.Order;
import com.peltalor.api.Tradable;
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

public class QuotedInstrumentColFilterAction extends AbstractStatusColActionFilterFactory {

   @Override
   public BasicAction[] getActions(final TableModel model) {
      if (model == null || !(model instanceof DefaultOrderTableModel)) {
         return new BasicAction[0];
      }

      DefaultOrderTableModel dotm = (DefaultOrderTableModel) model;
      final Filter filter = dotm.getSource();
      final ListModel listModel = dotm.getListModel();

      if (!(filter instanceof StatusFilter) || !(listModel instanceof FilteredSortedListModel)) {
         return new BasicAction[0];
      }

      StatusFilter sf = (StatusFilter) filter;
      final List<Tradable> modelList = sf.getTradables();
      final HashSet<Tradable> allTradables;

      if (modelList != null) {
         // Copying the selected instruments first keeps them listed even when no order in the
         // model still refers to them.
         allTradables = new HashSet<Tradable>(modelList);
      } else {
         allTradables = new HashSet<Tradable>();
      }

      int numOrders = ((FilteredSortedListModel) listModel).getSourceModel().getSize();
      Tradable tradable;
      // These are declared outside the loop, so an order without a tradable keeps the previous
      // values; such an order is then skipped by the tradable != null test.
      Market market = null;
      Exchange exchange = null;
      for (int i = 0; i < numOrders; i++) {
         tradable = ((Order)((FilteredSortedListModel) listModel).getSourceModel().getElementAt(i)).getTradable();
         if (tradable != null) {
            market = tradable.getCommodity2();
            exchange = tradable.getExchange();
         }

         // The filter is read from the list model on every pass and must be a StatusFilter, or
         // this cast fails.
         final StatusFilter currentFilter = (StatusFilter) ((FilteredSortedListModel) listModel).getFilter();
         // A null exchange or commodity passes, and otherwise both must be accepted; for example,
         // if the filter accepts one exchange only, instruments of orders on other exchanges are
         // not offered.
         if (tradable != null
               && (exchange == null || currentFilter.isExchangeAccepted(exchange))
               && (market == null || currentFilter.isCommodityAccepted(market))) {
            allTradables.add(tradable);
         }
      }

      List<BasicAction> al = new Vector<BasicAction>();
      
      for (final Tradable test : allTradables) {
         // The HashSet removes equal instruments, so many orders on one instrument give one
         // action.
         FilterAction action = new FilterAction(test, (FilteredSortedListModel)listModel);
         // An action is checked only when its instrument is in the filter's selected list; a null
         // list leaves all unchecked.
         action.setBooleanValue(modelList != null && modelList.contains(test));
         al.add(action);
      }

      return al.toArray(new BasicAction[al.size()]);
   }

   @Override
   protected void configure(final FilteredSortedListModel filteredModel) {
      if (filteredModel == null) {
         return;
      }

      final Filter filter = filteredModel.getFilter();
      if (!(filter instanceof StatusFilter)) return;
      StatusFilter filterToUse  = (StatusFilter) filter;
      // Null means no instrument filter, which accepts2 then reports as inactive.
      filterToUse.setTradables(null);
      filteredModel.setFilter(filterToUse);
   }

   @Override
   protected boolean accepts2(final FilteredSortedListModel filteredModel) {
      if (filteredModel == null) return false;

      final Filter filter = filteredModel.getFilter();

      if (filter == null || !(filter instanceof StatusFilter)) return false;

      StatusFilter sf = (StatusFilter)filter;
      // Only null counts as inactive; an empty list still filters.
      return (sf.getTradables() != null);
   }

   @Override
   public void applyFilter(final TableModel model, final Order value) {

      if (model instanceof DefaultOrderTableModel) {

         final ListModel lmod = ((DefaultOrderTableModel)model).getListModel();
         final Filter sourceFilter = ((DefaultOrderTableModel)model).getSource();

         if (!(lmod instanceof FilteredSortedListModel) || !(sourceFilter instanceof StatusFilter)) return;

         final FilteredSortedListModel fslm = (FilteredSortedListModel) lmod;
         final StatusFilter ft = (StatusFilter) sourceFilter;

         // Passes false as the second argument, the same value that FilterAction passes when its
         // boolean value is true.
         ft.toggleTradable(value.getTradable(),false);
         fslm.setFilter(ft);
      }
   }
   
   /**
    * Toggle action for one instrument, labelled with its full display name; the constructor needs
    * a non-null tradable.
    */
   private class FilterAction extends BasicAction {
      private FilteredSortedListModel filterModel;
      private Tradable tradable;
      
      FilterAction(final Tradable tradable, final FilteredSortedListModel filterModel) {
         super(tradable.getFullDisplayName());
         this.tradable = tradable;
         this.filterModel = filterModel;
      }

      @Override
      public void actionPerformed(final ActionEvent ae) {

         Filter filter = filterModel.getFilter();
         if (!(filter instanceof StatusFilter)) return;
         // The new state comes from the action's own value, not from the check box.
         ((StatusFilter) filter).toggleTradable(tradable,!getBooleanValue());
         // The filter, changed in place, is passed back to the list model, as every change path in
         // these filters does.
         filterModel.setFilter(filter);
      }
   }
}
