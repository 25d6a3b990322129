/*
 * Defines the working order grid and a periodic refresh of two derived columns. At construction
 * the column set is chosen from the session: BI_COL_DEFS when it has feature 26, otherwise
 * COL_DEFS. Whenever the superclass changes the visible or scrollable columns, updateRefreshFlags
 * checks whether the columns named for model indexes 12 or 21 are shown, and starts a repeating
 * timer if so. Each tick checks the model's price-updated flag and, when set, posts refreshTask to
 * the Swing event thread, which fires cell updates on every row. The timer stops itself once
 * neither column is shown, and dispose stops it as well.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Session;
import com.peltalor.generalgui.ui.comp.LotsTicker;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridColumn;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.NamedThreadFactory;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

public class WorkingOrderGrid extends AbstractStatusOrderGrid implements Disposable
{
	/**
	 * Declared before both column arrays so that their static initializers see a non-null value.
	 */
	private static GridColumn STATUS_COLUMN_DEFINITION = OrderTableColumns.wStatusColumnDef;

	/**
	 * Set only by updateRefreshFlags; refreshTask reads these flags to pick which column to
	 * refresh, and UpdateOrderBookTimer reads them to decide whether to keep running.
	 */
	private boolean priceRefreshActive = false;
	private boolean secondaryRefreshActive = false;
	/**
	 * Null whenever no timer is running; stopRefreshTimer resets it, so a later start creates a
	 * fresh executor.
	 */
	private ScheduledExecutorService refreshTimer;
	private Runnable refreshTask;
	/**
	 * Period handed to scheduleRepeating, after an initial delay of 0.
	 */
	private static final long TIMER_INTERVAL = 1000;
	
	/**
	 * Used when the session lacks feature 26; it includes the increment and decrement price
	 * columns on either side of the price column.
	 */
	private static final GridColumn[] COL_DEFS =
		{
			OrderTableColumns.cancelColumnDef,
			OrderTableColumns.shortOrderIDColumnDef,
			OrderTableColumns.exchangeOrderIDColumnDef,
			STATUS_COLUMN_DEFINITION,
			OrderTableColumns.exportedColumnDef,
			OrderTableColumns.exchangeColumnDef,
			OrderTableColumns.commodityColumnDef,
			OrderTableColumns.dateColumnDef,
			OrderTableColumns.buySellColumnDef,
			TYPE_COLUMN_DEFINITION,
			OrderTableColumns.lotsColumnDef,
			OrderTableColumns.incPriceColumnDef,
			OrderTableColumns.priceColumnDef,
			OrderTableColumns.decPriceColumnDef,
			OrderTableColumns.price2ColumnDef,
			OrderTableColumns.lastTradedColumnDef,
			OrderTableColumns.filledLotsColumnDef,
			OrderTableColumns.workingLotsColumnDef,
			OrderTableColumns.avgPriceColumnDef,
			OrderTableColumns.accountColumnDef,
			OrderTableColumns.userIDColumnDef,
			OrderTableColumns.gtdColumnDef,
			OrderTableColumns.distanceColumnDef,
			OrderTableColumns.positionColumDef,
			OrderTableColumns.gotoMarketColumnDef,
			OrderTableColumns.referenceColumDef,
			OrderTableColumns.accountRefOneColumnDef,
			OrderTableColumns.accountRefTwoColumnDef,
			OrderTableColumns.timeEnteredColumnDef,
			OrderTableColumns.brokerDeskFieldOneColumDef,
			OrderTableColumns.brokerDeskFieldTwoColumDef,
			OrderTableColumns.brokerDeskFieldThreeColumDef,
			OrderTableColumns.brokerDeskFieldFourColumDef,
			OrderTableColumns.brokerDeskFieldFiveColumDef,
			OrderTableColumns.syomsPriorityColumnDef,
			OrderTableColumns.syomsTriggerDateColumnDef,
			OrderTableColumns.syomsTriggerTimeColumnDef,
			OrderTableColumns.reasonColumnDef,
            OrderTableColumns.openCloseColumnDef,
            OrderTableColumns.externallyPlacedColumnDef,
            OrderTableColumns.filledValueColumnDef,
            OrderTableColumns.orderRouteColumnDef,
            OrderTableColumns.startTimeColumnDef,
            OrderTableColumns.endTimeColumnDef,
            OrderTableColumns.pegOffsetColumnDef,
            OrderTableColumns.thresholdTypeColumnDef,
            OrderTableColumns.thresholdValueColumnDef,
            OrderTableColumns.sliceToMarketOptionColumnDef,
            OrderTableColumns.sliceTimeToMarketColumnDef,
            OrderTableColumns.specHedgeColumnDef,
            OrderTableColumns.executionIDColumnDef,
            OrderTableColumns.goodTillDateColumnDef,
            OrderTableColumns.amountColumnDef,
            OrderTableColumns.esaRefColumnDef,
            OrderTableColumns.apimCodeColumnDef,
            OrderTableColumns.bigRefColumnDef
            };
	
	/**
	 * Chosen instead when the session has feature 26; it adds brokerInterventionBtnColumnDef after
	 * price2.
	 */
	private static final GridColumn[] BI_COL_DEFS =
		{
				OrderTableColumns.cancelColumnDef,
				OrderTableColumns.shortOrderIDColumnDef,
				OrderTableColumns.exchangeOrderIDColumnDef,
				STATUS_COLUMN_DEFINITION,
				OrderTableColumns.exportedColumnDef,
				OrderTableColumns.exchangeColumnDef,
				OrderTableColumns.commodityColumnDef,
				OrderTableColumns.dateColumnDef,
				OrderTableColumns.buySellColumnDef,
				TYPE_COLUMN_DEFINITION,
				OrderTableColumns.lotsColumnDef,
				// NO INC/DEC PRICE
				OrderTableColumns.priceColumnDef,
				OrderTableColumns.price2ColumnDef,
				OrderTableColumns.brokerInterventionBtnColumnDef,
				OrderTableColumns.lastTradedColumnDef,
				OrderTableColumns.filledLotsColumnDef,
				OrderTableColumns.workingLotsColumnDef,
				OrderTableColumns.avgPriceColumnDef,
				OrderTableColumns.accountColumnDef,
				OrderTableColumns.userIDColumnDef,
				OrderTableColumns.gtdColumnDef,
				OrderTableColumns.distanceColumnDef,
				OrderTableColumns.positionColumDef,
				OrderTableColumns.gotoMarketColumnDef,
				OrderTableColumns.referenceColumDef,
				OrderTableColumns.accountRefOneColumnDef,
				OrderTableColumns.accountRefTwoColumnDef,
				OrderTableColumns.timeEnteredColumnDef,
				OrderTableColumns.brokerDeskFieldOneColumDef,
				OrderTableColumns.brokerDeskFieldTwoColumDef,
				OrderTableColumns.brokerDeskFieldThreeColumDef,
				OrderTableColumns.brokerDeskFieldFourColumDef,
				OrderTableColumns.brokerDeskFieldFiveColumDef,
				// NO SYOMS PRIORITY
				// NO SYOMS DATE
				// NO SYOMS TIME
				OrderTableColumns.reasonColumnDef,
				OrderTableColumns.openCloseColumnDef,
				// NO EXT PLACED
				OrderTableColumns.filledValueColumnDef,
				// NO ORDER ROUTE
				// NO START TIME
				// NO END TIME
				// NO PEG OFFSET
				// NO THRESH TYPE
				// NO THRESH VALUE
				// NO SLICE TO MKT OPT
				// NO SLICE TO MKT TIME
				OrderTableColumns.specHedgeColumnDef,
				OrderTableColumns.executionIDColumnDef,
	            OrderTableColumns.goodTillDateColumnDef,
	            OrderTableColumns.amountColumnDef,
	            OrderTableColumns.esaRefColumnDef,
	            OrderTableColumns.apimCodeColumnDef,
	            OrderTableColumns.bigRefColumnDef
		};
    
    /**
     * Static because it runs inside the super(...) call, before this instance exists; the feature
     * check happens once, so later session changes do not alter the columns.
     */
    private static CellStyle createGridDefinition(Session session)
    {
        
		return new CellStyle(
				"WorkingGrid",
				Color.white,
				Color.black,
				null,
				null,
				0,
				null,
				null,
				true,
				true,
				false,
				false,
				true,
				true,
				0,
				0,
				1,
				TEXT_COLOR,
				null,
				"com.peltalor.tools.status.StatusRowColorizer2",
				session.hasFeature(26) ? BI_COL_DEFS : COL_DEFS);
    }
	
	public WorkingOrderGrid(DefaultOrderTableModel model)
	{
		// A session must already be set in SessionContext when the grid is built.
		super(createGridDefinition(SessionContext.getSessionContext().getSession()), model);
		setName("WorkingOrders");
		setDividerPosition(25);
	}
	
	private void startRefreshTimer()
	{
		// only one timer may run at a time
		stopRefreshTimer();
		// Each restart creates a new executor and, just below, a new refreshTask.
		refreshTimer = NamedThreadFactory.scheduleRepeating(new UpdateOrderBookTimer(), "Timer - WorkingOrderGrid", 0, TIMER_INTERVAL);
        
        refreshTask = new Runnable()
        {
            @Override
            public void run()
            {
            	// Runs on the Swing event thread through invokeLater, so the table events fired
            	// here stay on that thread.
            	AbstractCompoundObjectTableModel model = getCompoundModel();
                // Each row index is mapped through getListIndexAt before firing; with both flags
                // on and 3 rows, 6 cell-update events are fired.
                for (int ii = 0; ii < model.getRowCount(); ++ii)
                {
                    if (priceRefreshActive)
                    {
                    	model.fireTableCellUpdated(model.getListIndexAt(ii), 12);
                    }
                    
                    if (secondaryRefreshActive)
                    {
                        model.fireTableCellUpdated(model.getListIndexAt(ii), 21);
                    }
                }
            }
        };
	}
	
    private void stopRefreshTimer()
    {
        if (refreshTimer != null)
        {
            // shutdownNow also cancels the repeating task; with no timer the method does nothing.
            refreshTimer.shutdownNow();
            refreshTimer = null;
        }
    }
    
    /**
     * Will perform a refresh every second when the price level or secondary price is shown.
     */
    private class UpdateOrderBookTimer implements Runnable
    {
        @Override
        public void run()
        {
            // Runs on the timer thread, so it fires no table events itself and hands refreshTask
            // to the event thread instead.
            DefaultOrderTableModel ordTabModel = (DefaultOrderTableModel) getCompoundModel();
            
            if (ordTabModel.isPriceUpdated())
            {
                SwingUtilities.invokeLater(refreshTask);
            }
            
            // The flag is cleared on every tick, so several price updates within one period cause
            // a single refresh.
            ordTabModel.setPriceUpdated(false);
            
            // The timer ends itself here once neither refreshed column is shown;
            // updateRefreshFlags starts a new one when one reappears.
            if (!priceRefreshActive && !secondaryRefreshActive)
            {
                stopRefreshTimer();
            }
            
        }
    }
	
	@Override
	protected PriceTicker.TickerType getPriceTickerType(int modelRow, int modelColumn)
    {
        // Same mapping as BrokerInterventionGrid: model columns 10, 11, 29 and 30 get
        // AMEND_TICKER, others null.
        switch(modelColumn)
        {
        case 10:
        case 11:
        case 29:
        case 30:
        	return PriceTicker.TickerType.AMEND_TICKER;
        default:
        	return null;
        }
    }
    
    @Override
    protected LotsTicker.TickerType getLotsTickerType(int modelRow, int modelColumn)
    {
    	// Only model column 9 gets an amend lots ticker.
    	if (modelColumn == 9)
    	{
    		return LotsTicker.TickerType.AMEND_TICKER;
    	}
    	
    	return null;
    }
    
    @Override
    public GridColumn getColumnDefinition()
    {
    	return STATUS_COLUMN_DEFINITION;
    }
    
    @Override
    public void setScrollableColumns(ArrayList scrollableColumnsOrder)
    {
		// Flags are recomputed after the superclass has changed the column model, so they reflect
		// the new layout.
		super.setScrollableColumns(scrollableColumnsOrder);
		updateRefreshFlags();
    }
    
    @Override
    protected void setVisibleColumns(List orderOfNames, boolean isScrollable)
    {
		// Recomputed after the superclass call for the same reason as in setScrollableColumns.
		super.setVisibleColumns(orderOfNames, isScrollable);
		updateRefreshFlags();
    }
    
    /**
     * Both flags are reset first, so removing a column from view turns its refresh off; if neither
     * column is found, the timer is not stopped here but by its own next tick.
     */
    private void updateRefreshFlags()
    {
    	TableColumnModel cols = getColumnModel();
    	priceRefreshActive = false;
    	secondaryRefreshActive = false;

    	// search for a price column in the display
    	for (int ii = 0; ii < cols.getColumnCount(); ++ii)
    	{
    		// String.valueOf turns a null identifier into "null" instead of throwing, and the
    		// names are compared ignoring case.
    		String colName = String.valueOf(cols.getColumn(ii).getIdentifier());
    		
    		// Indexes 12 and 21 here match the model columns that refreshTask fires, so the names
    		// checked and the columns refreshed must be kept in step.
    		if (DefaultOrderTableModel.COLUMN_INFOS[12].name.equalsIgnoreCase(colName))
    		{
    			priceRefreshActive = true;
    		}
    		else if (DefaultOrderTableModel.COLUMN_INFOS[21].name.equalsIgnoreCase(colName))
    		{
    			secondaryRefreshActive = true;
    		}
    	}
    	
    	if (priceRefreshActive || secondaryRefreshActive)
    	{
    		// Called even when a timer is already running, which replaces that timer with a new
    		// one.
    		startRefreshTimer();
    	}
    }
    
    @Override
    public void dispose()
    {
        super.dispose();
        // Shuts down the refresh executor along with the grid, so no further ticks run after
        // dispose.
        stopRefreshTimer();
    }
}
