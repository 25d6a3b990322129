/*
 * Defines the completed order grid: a long fixed column list, a CellStyle that selects
 * CompletedOrderRowColorizer, and ticker methods that return null for every cell. The superclass
 * receives GRID_DEFINITION and the model in the constructor. Unlike the working and broker
 * intervention grids, no model column is given a price or lots ticker here.
 */
package com.peltalor.tools.status;

import com.peltalor.generalgui.ui.comp.LotsTicker;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridColumn;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Disposable;

import java.awt.Color;

public class CompletedOrderGrid extends AbstractStatusOrderGrid implements Disposable
{
	/**
	 * Protected and non-final, but COL_DEFS copies its value during class initialisation, so
	 * reassigning it later changes only what getColumnDefinition returns.
	 */
	protected static GridColumn STATUS_COLUMN_DEFINITION = OrderTableColumns.cStatusColumnDef;
	
	/**
	 * Uses typeColumnDef_Completed rather than the shared TYPE_COLUMN_DEFINITION, has no cancel
	 * column, and includes the checked and filled-time columns.
	 */
	private static final GridColumn[] COL_DEFS =
		{
	        OrderTableColumns.shortOrderIDColumnDef,
	        OrderTableColumns.exchangeOrderIDColumnDef,
	        STATUS_COLUMN_DEFINITION,
	        OrderTableColumns.checkedColumnDef,
	        OrderTableColumns.exportedColumnDef,
	        OrderTableColumns.exchangeColumnDef,
	        OrderTableColumns.commodityColumnDef,
	        OrderTableColumns.dateColumnDef,
	        OrderTableColumns.buySellColumnDef,
	        OrderTableColumns.typeColumnDef_Completed,
	        OrderTableColumns.lotsColumnDef,
	        OrderTableColumns.priceColumnDef,
	        OrderTableColumns.price2ColumnDef,
	        OrderTableColumns.filledLotsColumnDef,
	        OrderTableColumns.avgPriceColumnDef,
	        OrderTableColumns.accountColumnDef,
	        OrderTableColumns.userIDColumnDef,
	        OrderTableColumns.gtdColumnDef,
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
            OrderTableColumns.filledTimeColumnDef,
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
	 * Rows are colored by CompletedOrderRowColorizer, where the working and broker intervention grids use StatusRowColorizer2.
	 */
	private static final CellStyle GRID_DEFINITION = new CellStyle(
			"CompletedGrid",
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
			"com.peltalor.tools.status.CompletedOrderRowColorizer",
			COL_DEFS);
	
	/**
	 * Name and divider position are fixed here, so only the model differs between instances.
	 */
	public CompletedOrderGrid(DefaultOrderTableModel model)
	{
		super(GRID_DEFINITION, model);
		setName("CompletedOrders");
		setDividerPosition(25);
	}
	
	@Override
	protected PriceTicker.TickerType getPriceTickerType(int modelRow, int modelColumn)
	{
		// Null for every cell means this grid never shows a price ticker.
		return null;
	}
	
    @Override
    protected LotsTicker.TickerType getLotsTickerType(int modelRow, int modelColumn)
    {
    	// Null for every cell means this grid never shows a lots ticker.
    	return null;
    }
	
	@Override
	public GridColumn getColumnDefinition()
	{
		// Reads the field at call time, so a subclass that reassigns the protected field changes
		// this result.
		return STATUS_COLUMN_DEFINITION;
	}
}
