package com.peltalor.tools.bulkOrders.filter.actions;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilter;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE;
import com.peltalor.tools.bulkOrders.model.BulkOrderTableModel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.ListModel;
import javax.swing.table.TableModel;

/**
 * This class creates Actions for every tradable in
 * the Tool. 
 * @see com.peltalor.api.Tradable
 */
public class TradableBulkOrderColAction extends AbstractBulkOrderColActionFilterFactory {
	/**
	 * Keyed by symbol; persists between calls, so tradables found earlier stay even once their
	 * orders are gone.
	 */
	private Map<String, Tradable> tradables = new HashMap<String, Tradable>();
	private static BULK_ORDER_FILTER_TYPE TRADABLE_FILTER_TYPE = BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE.TRADABLE;

	/** 
	 * Creates a list of FilterActions, pulled from the tradables of all available commodities.
	 * It also applies all relevant filter to those actions of the filter that is 
	 * attached to the Tool's model
	 * @param - TableModel, the model attached to the tool
	 * @return BasicAction[], a list of tradable filter actions.
	 * @see com.peltalor.swingext.BasicAction
	 */
	@Override
	public BasicAction[] getActions(TableModel model) {
		// Order maturities, matched against tradable symbols below; only tradables that some order
		// refers to get an action.
		Set<String> availableTradables = new HashSet<String>();
		BulkOrderTableModel bulkOrderModel = ((BulkOrderTableModel)model);
		// Uses the model's filter directly, as initFilters is not called here.
		BulkOrderTableFilter filter = bulkOrderModel.getFilter();

		//Retrieve all available maturities from the model in order to efficiently filter
		//those tradables that the user has bulk order exposure in 
		for(int i = 0; i < bulkOrderModel.getRowCount(); ++i){
			BulkOrder order = bulkOrderModel.getBulkOrder(i);
			// Orders with no maturity add no entry.
			if(order.getMaturity() != null)
				availableTradables.add(order.getMaturity());
		}

		List<FilterAction> actions = new ArrayList<FilterAction>();

		//Retrieve a model of all available exchanges and work your way down 
		//to commodities and their tradables
		ListModel exchangeModel = SessionContext.getSessionContext().getSession().getDataSource().getExchanges();
		for(int i =0; i < exchangeModel.getSize(); ++i){
			Exchange exchange = (Exchange) exchangeModel.getElementAt(i);
			ListModel commodities = exchange.getCommodities();
			if(commodities != null){
				for(int x = 0; x < commodities.getSize(); ++x){
					Market commodity =  (Market) commodities.getElementAt(x);
					// No null check on this model, unlike the commodities list above.
					ListModel futures = commodity.getTradablesModel();
					for(int j = 0 ; j < futures.getSize(); ++j){
						Tradable tradable =  (Tradable) futures.getElementAt(j);
						// A matching symbol on a later commodity or exchange replaces the earlier
						// tradable under the same key.
						if(tradable.getSymbol2() != null && availableTradables.contains(tradable.getSymbol2()))
							tradables.put(tradable.getSymbol2(), tradable);
					}
				}
			}
		}

		for(Map.Entry<String,Tradable> entry : tradables.entrySet()){
			Tradable tradable = entry.getValue();
			FilterAction action = new FilterAction(tradable);
			//Making sure the filter actions is applied to the filter attached to the model
			action.setBooleanValue(filter.contains(TRADABLE_FILTER_TYPE, tradable));
			actions.add(action);
		}
		Collections.sort(actions, new TradableFilterActionComparator());
		return actions.toArray(new BasicAction[actions.size()]);

	}

	/**
	 * Given a BulkOrder, adds every known tradable matching the order's
	 * maturity to the filter.
	 * @see com.peltalor.generalgui.csv.bulkorder.BulkOrder
	 */
	@Override
	public void applyOrder(TableModel model, BulkOrder order) {
		// Orders without an exchange are skipped even when they carry a maturity.
		if(this.tradables == null || order.getExchange() == null)
			return;
		String date = order.getMaturity();
		if(date != null){
			for(Map.Entry<String,Tradable> entry  : this.tradables.entrySet()){
				Tradable tradable = entry.getValue();
				if(date.equals(tradable.getSymbol2())){
					// At most one tradable matches, since the map is keyed by that same symbol.
					filter.add(TRADABLE_FILTER_TYPE, tradable);
				}
			}
		}
	}

	/**
	 * Gets the filter type that this class is concerned with.
	 */
	@Override
	public BULK_ORDER_FILTER_TYPE getFilterType() {
		return TRADABLE_FILTER_TYPE;
	}

	/**
	 * Class to for each tradable filter action.
	 * @see com.peltalor.swingext.BasicAction 
	 */
	private class FilterAction extends BasicAction {
		/**
		 * Same value as the exchange filter action's serialVersionUID.
		 */
		private static final long serialVersionUID = 4897144953768169254L;
		private Tradable tradable;

		FilterAction(Tradable tradable) {
			// The symbol is both the label and the sort key.
			super(tradable.getSymbol2());
			this.tradable = tradable;
		}

		public String getDate(){
			if(tradable != null)
				return this.tradable.getSymbol2();
			return null;
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			boolean isSelected = false;
			// A source that is not a button counts as deselected and removes the tradable.
			if(ae.getSource() instanceof AbstractButton){
				isSelected = ((AbstractButton) ae.getSource()).isSelected();
			}
			if(isSelected){
				filter.add(TRADABLE_FILTER_TYPE, this.tradable);
			}else{
				filter.remove(TRADABLE_FILTER_TYPE, this.tradable);
			}
			applyFilter(tableModel, filter);
		}

		@Override
		public boolean getBooleanValue() {
			return filter.contains(TRADABLE_FILTER_TYPE, this.tradable);
		}
	}

	/**
	 * Comparator to compare all filter actions by their date.
	 *
	 */
	public class TradableFilterActionComparator implements Comparator<FilterAction>{

		@Override
		public int compare(FilterAction o1, FilterAction o2) {
			// A null symbol makes the pair compare as equal. The order is plain string order,
			// which is only date order if the symbols are laid out that way.
			if(o1.getDate() != null && o2.getDate() != null)
				return o1.getDate().compareTo(o2.getDate());
			else 
				return 0;
		}

	}

}
