/*
 * Defines the broker intervention order grid: a fixed column layout, a CellStyle that names its
 * row colorizer by class, and the ticker types for given model columns. The superclass is built
 * from GRID_DEFINITION and the supplied model. The two ticker methods map a model column to a
 * ticker type, or to null where none applies.
 */
package com.peltalor.tools.status;

import com.peltalor.generalgui.ui.comp.LotsTicker;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridColumn;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Disposable;

import java.awt.Color;

public class BrokerInterventionGrid extends AbstractStatusOrderGrid implements Disposable
{
	/**
	 * Must be declared before COL_DEFS, because Java runs static initializers in textual order and
	 * the array would otherwise hold null in this slot.
	 */
	private static GridColumn STATUS_COLUMN_DEFINITION = OrderTableColumns.wStatusColumnDef;
	
	/**
	 * Passed as the last CellStyle argument, so GRID_DEFINITION has to be declared after it.
	 */
	private static final GridColumn[] COL_DEFS =
		{
            OrderTableColumns.cancelColumnDef,
            OrderTableColumns.shortOrderIDColumnDef,
            OrderTableColumns.brokerInterventionSubmitColumnDef,
            STATUS_COLUMN_DEFINITION,
            OrderTableColumns.exchangeColumnDef,
            OrderTableColumns.commodityColumnDef,
            OrderTableColumns.dateColumnDef,
            OrderTableColumns.buySellColumnDef,
			TYPE_COLUMN_DEFINITION,
            OrderTableColumns.lotsColumnDef,
            OrderTableColumns.priceColumnDef,
            OrderTableColumns.brokerInterventionBtnColumnDef,
            OrderTableColumns.price2ColumnDef,
            OrderTableColumns.lastTradedColumnDef,
            OrderTableColumns.accountColumnDef,
            OrderTableColumns.userIDColumnDef,
            OrderTableColumns.referenceColumDef,
            OrderTableColumns.accountRefOneColumnDef,
            OrderTableColumns.accountRefTwoColumnDef,
            OrderTableColumns.timeEnteredColumnDef,
            OrderTableColumns.externallyPlacedColumnDef,
            OrderTableColumns.filledValueColumnDef
		};
	
	/**
	 * The colorizer is given as a fully qualified class name string, so renaming that class is not
	 * caught by the compiler.
	 */
	private final static CellStyle GRID_DEFINITION = new CellStyle(
			"BrokerIntervention",
			Color.white,
			Color.black,
			null,
			null,
			0,
			null,
			null,
			false,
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
			COL_DEFS);
	
	public BrokerInterventionGrid(DefaultOrderTableModel model)
	{
		super(GRID_DEFINITION, model);
		setName("BIOrders");
		setDividerPosition(25);
	}
	
	@Override
	protected PriceTicker.TickerType getPriceTickerType(int modelRow, int modelColumn)
	{
		// Model columns 10, 11, 29 and 30 get AMEND_TICKER; any other column gets null, meaning no
		// price ticker from this grid.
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
		// Returns the working status definition, the same one WorkingOrderGrid uses.
		return STATUS_COLUMN_DEFINITION;
	}
}
