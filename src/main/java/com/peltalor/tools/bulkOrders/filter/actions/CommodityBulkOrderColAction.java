package com.peltalor.tools.bulkOrders.filter.actions;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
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
 * This class creates Actions for every commodity in
 * the Tool. 
 * @see com.peltalor.api.Market
 */
public class CommodityBulkOrderColAction extends AbstractBulkOrderColActionFilterFactory{
	/**
	 * Filled only as a side effect of getActions; applyOrder finds no match until getActions has
	 * run at least once.
	 */
	private Set<Market> commodities = new HashSet<Market>();
	private static BULK_ORDER_FILTER_TYPE COMMODITY_FILTER_TYPE = BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE.COMMODITY;

	/** 
	 * Creates a list of FilterActions, pulled from all available commodities.
	 * It also applies all relevant filter to those actions of the filter that is 
	 * attached to the Tool's model
	 * @param - TableModel, the model attached to the tool
	 * @return BasicAction[], a list of commodity filter actions.
	 * @see com.peltalor.swingext.BasicAction
	 */
	@Override
	public BasicAction[] getActions(TableModel model) {
		Set<String> availableCommodities = new HashSet<String>();
		// Keyed by short display name because orders hold only the contract string, so that name
		// is what links an order to a Market.
		Map<String, Market> commodityFilter = new HashMap<String, Market>();
		BulkOrderTableModel bulkOrderModel = ((BulkOrderTableModel)model);
		// The filter comes from the model passed in, not from the inherited field, since this
		// method never calls initFilters.
		BulkOrderTableFilter filter = bulkOrderModel.getFilter();
		
		//Retrieve all available Commodities from the model in order to efficiently filter
		//those commodities that the user has bulk order exposure in 
		for(int i = 0; i < bulkOrderModel.getRowCount(); ++i){
			BulkOrder order = bulkOrderModel.getBulkOrder(i);
			// Orders with no contract are left out, so they never add a menu entry.
			if(order.getContract() != null)
				availableCommodities.add(order.getContract());
		}
		
		List<FilterAction> actions = new ArrayList<FilterAction>();
		
		//Retrieve a model of all available exchanges and work your way down 
		//to commodities
		ListModel exchangeModel = SessionContext.getSessionContext().getSession().getDataSource().getExchanges();
		for(int i =0; i < exchangeModel.getSize(); ++i){
			Exchange exchange = (Exchange) exchangeModel.getElementAt(i);
			ListModel commodities = exchange.getCommodities();
			if(commodities != null){
				for(int x = 0; x < commodities.getSize(); ++x){
					Market commodity =  (Market) commodities.getElementAt(x);
					this.commodities.add(commodity);
					if(availableCommodities.contains(commodity.getShortDisplayName()))
						commodityFilter.put(commodity.getShortDisplayName(), commodity);
				}
			}
		}
		
		// One action per distinct short display name: when several exchanges list a commodity with
		// the same short name, the one seen last replaces the earlier ones.
		for(Map.Entry<String,Market> entry : commodityFilter.entrySet()){
			Market commodity = entry.getValue();
			FilterAction action = new FilterAction(commodity);
			//Making sure the filter actions is applied to the filter attached to the model
			action.setBooleanValue(filter.contains(COMMODITY_FILTER_TYPE, commodity));
			actions.add(action);
		}
		Collections.sort(actions, new CommodityFilterActionComparator());
		return actions.toArray(new BasicAction[actions.size()]);

	}

	/**
	 * Given a BulkOrder, adds every known commodity whose short display name
	 * matches the order's contract to the filter.
	 * @see com.peltalor.generalgui.csv.bulkorder.BulkOrder
	 */
	@Override
	public void applyOrder(TableModel model, BulkOrder order) {
		// A null contract also ends the method through the check below; orders with no exchange
		// are skipped even when they carry a contract.
		if(this.commodities == null || order.getExchange() == null)
			return;
		String contractName = order.getContract();
		if(contractName != null){
			for(Market commodity : this.commodities){
				if(contractName.equals(commodity.getShortDisplayName())){
					// This is the inherited filter field; it may be a different object from the
					// model's filter that getActions reads.
					filter.add(COMMODITY_FILTER_TYPE, commodity);
				}
			}
		}
	}

	/**
	 * Gets the filter type that this class is concerned with.
	 */
	@Override
	public BULK_ORDER_FILTER_TYPE getFilterType() {
		return COMMODITY_FILTER_TYPE;
	}

	/**
	 * Class to for each commodity filter action.
	 * @see com.peltalor.swingext.BasicAction 
	 */
	private class FilterAction extends BasicAction {
		private static final long serialVersionUID = 3665465628785073458L;
		private Market commodity;

		FilterAction(Market commodity) {
			super(commodity.getShortDisplayName());
			this.commodity = commodity;
		}

		public String getCommodityShortDisplayName(){
			if(commodity != null)
				return this.commodity.getShortDisplayName();
			return null;
		}
		
		@Override
		public void actionPerformed(ActionEvent ae) {
			// A source that is not a button counts as deselected, so the entry is removed from the
			// filter.
			boolean isSelected = false;
			if(ae.getSource() instanceof AbstractButton){
				isSelected = ((AbstractButton) ae.getSource()).isSelected();
			}
			if(isSelected){
				filter.add(COMMODITY_FILTER_TYPE, commodity);
			}else{
				filter.remove(COMMODITY_FILTER_TYPE, commodity);
			}
			// Re-applies the whole filter so the table reflects the toggle straight away.
			applyFilter(tableModel, filter);
		}

		@Override
		public boolean getBooleanValue() {
			return filter.contains(COMMODITY_FILTER_TYPE, commodity);
		}
	}
	
	/**
	 * Comparator to compare all filter actions by their short display name.
	 *
	 */
	public class CommodityFilterActionComparator implements Comparator<FilterAction>{

		@Override
		public int compare(FilterAction o1, FilterAction o2) {
			// When either name is null the two compare as equal, so those actions keep their place
			// from the unordered map.
			if(o1.getCommodityShortDisplayName() != null && o2.getCommodityShortDisplayName() != null)
				return o1.getCommodityShortDisplayName().compareTo(o2.getCommodityShortDisplayName());
			else 
				return 0;
		}
		
	}
	
}
