/*
 * Offers a column filter on order route for an order grid whose table model is a
 * DefaultOrderTableModel, with a StatusFilter source and a FilteredSortedListModel list. The route
 * choices come from the aliases of the session's accounts, not from the orders shown. Each alias
 * becomes a toggle action that adds or removes its route in the StatusFilter's route set. install
 * opens an options dialog over the grid with those actions. configure clears the route set,
 * accepts2 reports the filter active while the set is non-empty, and applyFilter adds the route of
 * a clicked row's order.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.tools.status.OrderRouteFilterOptionsDialog;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.Filter;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public class OrderRouteFilterAction extends AbstractStatusColActionFilterFactory {


   @Override
   public ColActionFilterFactory.FilterDisplay getDisplay() {
      return ColActionFilterFactory.FilterDisplay.POPUP_FILTER_SELECTION;
   }

   @Override
   public void install(final Grid grid, final JComponent dialogParent) {
      // The dialog needs a Frame owner, so when the grid's window is not a Frame, or there is no
      // window, install does nothing.
      final Window parent = SwingUtilities.getWindowAncestor(grid);    

      if (parent instanceof Frame) {
         final TableModel tm = grid.getModel();       

         // Only an order table model exposes the filtered list the dialog works on; any other
         // model leaves install without effect.
         if (tm == null || !(tm instanceof DefaultOrderTableModel)) {
            return;
         }

         final DefaultOrderTableModel dotm = (DefaultOrderTableModel) tm;
         // This cast is unchecked, so the list model must be a FilteredSortedListModel here;
         // getActions instead returns an empty array in that case.
         final FilteredSortedListModel filteredModel = (FilteredSortedListModel) dotm.getListModel();

         // The actions are built from the grid's current model each time the dialog opens, so
         // their checked states match the filter's routes at that moment.
         final OrderRouteFilterOptionsDialog dialog = new OrderRouteFilterOptionsDialog(grid, (Frame) parent, getTitle(), dialogParent, filteredModel, getActions(grid.getModel()), getAction(grid.getModel()));

         dialog.setVisible(true);

      }
   }


   @Override
   public BasicAction[] getActions(final TableModel model) {

      // There are no choices unless the model is an order table model with a StatusFilter source
      // and a filtered list model; callers then get an empty array, never null.
      if (model == null || !(model instanceof DefaultOrderTableModel)) return new BasicAction[0];

      final DefaultOrderTableModel dotm = (DefaultOrderTableModel) model;
      final Filter filter = dotm.getSource();
      final ListModel listModel = dotm.getListModel();

      if (!(filter instanceof StatusFilter) || !(listModel instanceof FilteredSortedListModel)) return new BasicAction[0];

      List<BasicAction> al = new Vector<BasicAction>();

      StatusFilter statusFilter = (StatusFilter) filter;

      // Routes are offered only when the filter has no trading session name; otherwise the list
      // stays empty and an empty array is returned.
      if (statusFilter.getTradingSessionName() == null) {
         Set<String> routes = statusFilter.getOrderRoutes();
         // Candidate routes are the aliases of every account in the session data source; elements
         // are cast to AbstractTradable2, so that model must hold only that type.
         ListModel aliasableObjects = SessionContext.getSessionContext().getSession().getDataSource().getAccounts();
         for (int i = 0; i < aliasableObjects.getSize(); i++) {
            AbstractTradable2 aliasableObject = (AbstractTradable2) aliasableObjects.getElementAt(i);
            if (aliasableObject.hasAliases()) {
               for (int j = 0; j < aliasableObject.getAliases().size(); j++) {
                  final String route = aliasableObject.getAliases().get(j);
                  // Null and blank aliases are skipped, and an alias held by two accounts yields
                  // two actions.
                  if (route != null && route.trim().length() != 0) {
                     FilterAction action = new FilterAction(route, statusFilter);
                     // An action is checked when the filter already holds its route; a null route
                     // set leaves nothing checked.
                     action.setBooleanValue(routes != null && routes.contains(route));
                     // SELECTED_KEY mirrors the boolean value so that toggle components bound to
                     // the action show the state.
                     action.putValue(Action.SELECTED_KEY, action.getBooleanValue());
                     al.add(action);
                  }
               }
            }
         }
      }

      BasicAction[] actions = al.toArray(new BasicAction[al.size()]);

      // Sorting uses String.compareTo on the route, which is case-sensitive, so "Zeta" comes
      // before "alpha" because uppercase letters sort first.
      Arrays.sort(actions, new FilterComparator());

      return actions;
   }


   @Override
   protected void configure(final FilteredSortedListModel filteredModel) {
      if (filteredModel != null) {
         final Filter filter = filteredModel.getFilter();
         // The routes are cleared, then the same filter object is passed back to setFilter so the
         // model sees the change.
         if (filter instanceof StatusFilter) {
            ((StatusFilter) filter).clearOrderRoutes();
            filteredModel.setFilter(filter);
         }
      }
   }

   @Override
   protected boolean accepts2(final FilteredSortedListModel filteredModel) {
      boolean accepts = false;

      if (filteredModel != null) {
         final Filter filter = filteredModel.getFilter();
         if (filter instanceof StatusFilter) {
            StatusFilter sf = (StatusFilter) filter;
            // The filter is active only while at least one route is selected; getOrderRoutes must
            // not return null at this point.
            accepts = !sf.getOrderRoutes().isEmpty();
         }
      }

      return accepts;
   }

   @Override
   public void applyFilter(final TableModel model, final Order value) {

      if (model instanceof DefaultOrderTableModel) {
         FilteredSortedListModel fslm;

         ListModel lmod = ((DefaultOrderTableModel) model).getListModel();
         Filter sourceFilter = ((DefaultOrderTableModel) model).getSource();

         if (!(lmod instanceof FilteredSortedListModel) || !(sourceFilter instanceof StatusFilter)) {
            return;
         }

         fslm = (FilteredSortedListModel) lmod;

         StatusFilter statusFilter = (StatusFilter) sourceFilter;
         // A null set is replaced by a new one, so the first quick filter starts from just this
         // row's route.
         Set<String> routes = statusFilter.getOrderRoutes();
         if (routes == null) {
            routes = new HashSet<String>();
         }
         // Quick filtering from a row keeps the orders of that row's route.
         routes.add(value.getOrderInfo().getOrderRoute());
         statusFilter.setOrderRoutes(routes);
         fslm.setFilter(statusFilter);
      }
   }

   /**
    * Orders two FilterActions by route and treats any other pair as equal; getActions puts only
    * FilterActions into the array.
    */
   private class FilterComparator implements Comparator<BasicAction> {

      @Override
      public int compare(final BasicAction o1, final BasicAction o2) {
         if (o1 instanceof FilterAction && o2 instanceof FilterAction) {
            FilterAction fa1 = (FilterAction) o1;
            FilterAction fa2 = (FilterAction) o2;
            return fa1.getOrderRoute().compareTo(fa2.getOrderRoute());
         }
         return 0;
      }

   }

   /**
    * Check-box action for one route; it holds no list model, so it changes only the shared
    * StatusFilter's route set.
    */
   private class FilterAction extends BasicAction {
      private String orderRoute;
      private StatusFilter filter;

      FilterAction(final String route, final StatusFilter filter) {
         super(route);
         orderRoute = route;
         this.filter = filter;
      }

      public String getOrderRoute() {
         return orderRoute;
      }

      /**
       * Drops both references, so actionPerformed must not run after dispose.
       */
      public void dispose() {
         orderRoute = null;
         filter = null;
      }

      @Override
      public void actionPerformed(final ActionEvent ae) {
         Set<String> routes;

         routes = filter.getOrderRoutes();
         if (routes == null) {
            routes = new HashSet<String>();
         }

         // The action's boolean value, not the event source, decides whether the route is added or
         // removed.
         if (getBooleanValue()) routes.add(orderRoute);
         else routes.remove(orderRoute);

         filter.setOrderRoutes(routes);
      }
   }
}
