package com.peltalor.tools.bulkOrders.filter.actions;

import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilter;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.ListModel;
import javax.swing.table.TableModel;

/**
 * Creates an Action for each OrderType that is found 
 * in the application.
 * @see com.peltalor.api.Order2
 */

public class OrderTypeBulkOrderColAction extends AbstractBulkOrderColActionFilterFactory {
	/**
	 * Accumulates across calls and is never cleared, so types from exchanges since removed stay
	 * listed.
	 */
	private Set<String> orderTypes = new HashSet<String>();
	private static BULK_ORDER_FILTER_TYPE ORDER_FILTER_TYPE = BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE.ORDER_TYPE_FILTER;

	/** 
	 * Creates a list of FilterActions, pulled from the order types of all available exchanges.
	 * It also applies all relevant filter to those actions of the filter that is 
	 * attached to the Tool's model
	 * @param - TableModel, the model attached to the tool
	 * @return BasicAction[], a list of OrderType filter actions.
	 * @see com.peltalor.swingext.BasicAction
	 */
	@Override
	public BasicAction[] getActions(TableModel model) {
		super.initFilters(model);
		ListModel exchangeModel = SessionContext.getSessionContext().getSession().getDataSource().getExchanges();
		for(int i = 0; i < exchangeModel.getSize(); ++i){
			Exchange exchange = (Exchange) exchangeModel.getElementAt(i);
			// No null check here, unlike getCommodities in the other filters; an exchange must
			// return a non-null model.
			ListModel orders = exchange.getOrderTypes();
			for(int x = 0; x < orders.getSize(); ++x){
				OrderType order = (OrderType) orders.getElementAt(x);
				// Distinct short display names only; the same type on several exchanges gives a
				// single action.
				orderTypes.add(order.getShortDisplayName());
			}
		}
		List<FilterAction> actions = new ArrayList<FilterAction>();
		for(String orderType : orderTypes){
			FilterAction action = new FilterAction(orderType);
			//Making sure the filter actions are applied to the model's filter
			action.setBooleanValue(this.filter.contains(ORDER_FILTER_TYPE, orderType));
			actions.add(action);
		}
		Collections.sort(actions, new OrderTypeFilterActionComparator());
		return actions.toArray(new BasicAction[actions.size()]);
	}

	/**
	 * Given a BulkOrder, adds the known order type matching the order's
	 * order type to the filter.
	 * @see com.peltalor.generalgui.csv.bulkorder.BulkOrder
	 */
	@Override
	public void applyOrder(TableModel model, BulkOrder order) {
		// The null check on the set never triggers because the field starts filled; an empty set
		// just finds no match.
		if(this.orderTypes == null || order.getOrderType() == null)
			return;
		String orderType = order.getOrderType();
		if(orderType != null){
			for(String o : this.orderTypes){
				if(orderType.equals(o)){
					// Holds at most one match, as the set has unique strings.
					filter.add(ORDER_FILTER_TYPE, o);
				}
			}
		}
	}

	/**
	 * Returns the filter type that this class is concerned with.
	 * @return
	 */
	@Override
	public BULK_ORDER_FILTER_TYPE getFilterType() {
		return ORDER_FILTER_TYPE;
	}

	/**
	 * Class for each OrderType filter action.
	 * @see com.peltalor.swingext.BasicAction 
	 */
	private class FilterAction extends BasicAction{
		private static final long serialVersionUID = -9207255298408695451L;
		private String orderType;

		FilterAction(String orderType) {
			// The order type string is both the label and the sort key.
			super(orderType);
			this.orderType = orderType;
		}

		public String getOrderType(){
			return this.orderType;
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			boolean isSelected = false;
			// A source that is not a button counts as deselected.
			if(ae.getSource() instanceof AbstractButton){
				isSelected = ((AbstractButton) ae.getSource()).isSelected();
			}
			if(isSelected){
				filter.add(ORDER_FILTER_TYPE, this.orderType);
			}else{
				filter.remove(ORDER_FILTER_TYPE, this.orderType);
			}
			applyFilter(tableModel, filter);
		}

		@Override
		public boolean getBooleanValue() {
			return filter.contains(ORDER_FILTER_TYPE, this.orderType);
		}
	}
	/**
	 * Comparator to compare all filter actions by their order type.
	 *
	 */
	public class OrderTypeFilterActionComparator implements Comparator<FilterAction>{

		@Override
		public int compare(FilterAction o1, FilterAction o2) {
			// With a null type the pair compares as equal.
			if(o1.getOrderType()!= null && o2.getOrderType() != null)
				return o1.getOrderType().compareTo(o2.getOrderType());
			else 
				return 0;
		}

	}
}
