package com.peltalor.tools.bulkOrders.filter.actions;

import com.peltalor.api.Exchange;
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
 * Creates an Action for each Exchange that is found 
 * in the application.
 * @see com.peltalor.api.Exchange
 */
public class ExchangeBulkOrderColAction extends AbstractBulkOrderColActionFilterFactory {
	private ListModel exchanges;
	private static BULK_ORDER_FILTER_TYPE EXCHANGE_FILTER_TYPE = BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE.EXCHANGE;


	/** 
	 * Creates a list of FilterActions, pulled from all available exchanges.
	 * It also applies all relevant filter to those actions of the filter that is 
	 * attached to the Tool's model
	 * @param - TableModel, the model attached to the tool
	 * @return BasicAction[], a list of exchange filter actions.
	 * @see com.peltalor.swingext.BasicAction
	 */

	@Override
	public BasicAction[] getActions(TableModel model) {
		// Sets up the inherited filter before it is read below.
		super.initFilters(model);
		// The set removes exchanges that appear more than once in the session model.
		Set<Exchange> availableExchanges = new HashSet<Exchange>(); 

		ListModel exchangeModel = SessionContext.getSessionContext().getSession().getDataSource().getExchanges();
		// Only the first exchange model is kept; later calls leave it alone even if the session
		// returns a different one.
		if(this.exchanges == null)
			this.exchanges = exchangeModel;

		for(int i = 0; i < exchangeModel.getSize(); ++i){
			availableExchanges.add((Exchange) exchangeModel.getElementAt(i));
		}
		List<FilterAction> actions = new ArrayList<FilterAction>();
		// Every exchange in the session gets an action, even one with no bulk orders, unlike the
		// commodity and tradable filters.
		for(Exchange exchange : availableExchanges){
			FilterAction action = new FilterAction(exchange);
			//Making sure the filter actions are applied to the model's filter
			action.setBooleanValue(this.filter.contains(EXCHANGE_FILTER_TYPE, exchange));
			actions.add(action);
		}
		Collections.sort(actions, new ExchangeFilterActionComparator());
		return actions.toArray(new BasicAction[actions.size()]);
	}

	/**
	 * Given a BulkOrder, adds every known exchange whose name matches
	 * the order's exchange to the filter.
	 * @see com.peltalor.generalgui.csv.bulkorder.BulkOrder
	 */
	@Override
	public void applyOrder(TableModel model, BulkOrder order) {
		// Does nothing until getActions has stored the exchange model.
		if(this.exchanges == null || order.getExchange() == null)
			return;
		String exchange = order.getExchange();
		if(exchange != null){
			for(int exchangeIndex = 0; exchangeIndex < this.exchanges.getSize(); ++exchangeIndex){
				Exchange exch = (Exchange) this.exchanges.getElementAt(exchangeIndex);
				if(exchange.equals(exch.getName())){
					this.filter.add(EXCHANGE_FILTER_TYPE, exch);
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
		return EXCHANGE_FILTER_TYPE;
	}

	/**
	 * Class to for each Exchange filter action.
	 * @see com.peltalor.swingext.BasicAction 
	 */
	private class FilterAction extends BasicAction{
		private static final long serialVersionUID = 4897144953768169254L;
		private Exchange exchange;

		FilterAction(Exchange exchange) {
			// The label is the short name, but the sort goes by full display name, so the menu may
			// not look alphabetical by label.
			super(exchange.getShortDisplayName());
			this.exchange = exchange;
		}

		public String getExchangeFullDisplayName(){
			if(this.exchange != null)
				return this.exchange.getFullDisplayName();
			return null;
		}
		
		@Override
		public void actionPerformed(ActionEvent ae) {
			boolean isSelected = false;
			// Anything other than a button source counts as deselected and removes the exchange.
			if(ae.getSource() instanceof AbstractButton){
				isSelected = ((AbstractButton) ae.getSource()).isSelected();
			}
			if(isSelected){
				filter.add(EXCHANGE_FILTER_TYPE, this.exchange);
			}else{
				filter.remove(EXCHANGE_FILTER_TYPE, this.exchange);
			}
			applyFilter(tableModel, filter);
		}

		@Override
		public boolean getBooleanValue() {
			return filter.contains(EXCHANGE_FILTER_TYPE, this.exchange);
		}
	}

	/**
	 * Comparator to compare all filter actions by their full display name.
	 *
	 */
	public class ExchangeFilterActionComparator implements Comparator<FilterAction>{

		@Override
		public int compare(FilterAction o1, FilterAction o2) {
			// With a null full name the pair compares as equal and keeps its order from the set.
			if(o1.getExchangeFullDisplayName() != null && o2.getExchangeFullDisplayName() != null)
				return o1.getExchangeFullDisplayName().compareTo(o2.getExchangeFullDisplayName());
			else 
				return 0;
		}

	}
}
