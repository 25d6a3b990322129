package com.peltalor.tools.bulkOrders.filter.actions;

import com.peltalor.api.Side;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilter;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE;
import com.peltalor.tools.bulkOrders.model.BulkOrderUtils;

import java.awt.event.ActionEvent;

import javax.swing.table.TableModel;

/**
 * Shows buy and sell as two entries over a single-valued filter: buy, sell, or neither, meaning
 * both.
 */
public class BuySellBulkOrderColAction extends AbstractBulkOrderColActionFilterFactory {

    private static final int BUY_INDEX = 0;
    private static final int SELL_INDEX = 1;
    
    private FilterAction[] filterActions;
    private static BULK_ORDER_FILTER_TYPE BUY_SELL_FILTER_TYPE = BULK_ORDER_FILTER_TYPE.BUY_SELL;
    
    public void initFilterActions() {
        if (filterActions == null) {
            filterActions = new FilterAction[2];
            filterActions[BUY_INDEX] = new FilterAction(Side.BUY);
            filterActions[SELL_INDEX] = new FilterAction(Side.SELL);
        }
        
    }
    /**
     * The task here is to represent buy and sell as filters on the interface.
     * Because in the filter itself we have the option of having no buy/sell set which
     * implies we want both buys and sells, We need a way for the user to see this and 
     * change the view from buy only, to sell only to both
     */
    @Override
    public BasicAction[] getActions(TableModel tableModel) {
        
        super.initFilters(tableModel);
        initFilterActions();
        
        // Only one side can be held, so at most one of these is true.
        boolean buyIsChecked = filter.contains(BUY_SELL_FILTER_TYPE, Side.BUY);
        boolean sellIsChecked = filter.contains(BUY_SELL_FILTER_TYPE, Side.SELL);

        if (buyIsChecked || sellIsChecked) {
            //if buy is checked, then sell should not be checked
            filterActions[BUY_INDEX].setBooleanValue(buyIsChecked);
            // Here exactly one side is set, so sell is checked exactly when buy is not.
            filterActions[SELL_INDEX].setBooleanValue(!buyIsChecked);       
        } else {
            filterActions[BUY_INDEX].setBooleanValue(false);   
            filterActions[SELL_INDEX].setBooleanValue(false);   

        }
        
        return filterActions;
    }

    @Override
    public void applyOrder(TableModel tableModel, BulkOrder order) {
        // Uses the model's filter directly, not the cached field, so it works before
        // initFilters().
        BulkOrderTableFilter filter = super.getFilter(tableModel);
        // An unparsable side adds null, clearing the side filter so all rows show.
        filter.add(BUY_SELL_FILTER_TYPE, BulkOrderUtils.parseBuySell(order.getBuySell()));
    }
    
    class FilterAction extends BasicAction {
        private static final long serialVersionUID = 2440135672287437241L;
        private Side buySell;
        
        
        FilterAction(Side buySell) {
            super(buySell.toString());
            this.buySell = buySell;
        }
        
        public void update(){
            setModelFilter(tableModel, filter);
        }
        
        @Override
        public void actionPerformed(ActionEvent e){
            // Checking sets this side and replaces the other; unchecking stores null, so both
            // sides show.
            filter.add(BUY_SELL_FILTER_TYPE, getBooleanValue()?buySell : null);
            update();
        }
    }

    @Override
    public BULK_ORDER_FILTER_TYPE getFilterType() {
        return BUY_SELL_FILTER_TYPE;
    }
}
