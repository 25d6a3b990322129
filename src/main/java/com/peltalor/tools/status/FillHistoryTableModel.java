/*
 * Shows the fills of one order as table rows, under the same eight history columns as the order
 * history table. The order's fill list goes to the list-backed base model. getValueAt reads the
 * fill at a row from that model and returns one of its fields for each column. Columns with no
 * fill field come back null.
 */
package com.peltalor.tools.status;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.util.ListModelTableModel;

import java.util.Date;
import java.util.ResourceBundle;

class FillHistoryTableModel
	extends ListModelTableModel
{
	
	/** Default resource bundle */
	private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Column labels by index. columnClasses and the switch in getValueAt follow this same order,
	 * so a new column needs all three changed together.
	 */
	private static final String [] columnNames =
		new String []
		{
			"History"
			, "Status"
			, "Price"
			, "FillPrice"
			, "FillLots"
			, "Balance"
			, "Account"
			, "Time"
		};
		
	private static final Class [] columnClasses = new Class[] 
		{
			String.class
			, String.class
			, Price.class
			, Price.class
			, Integer.class
			, Integer.class
			, AbstractTradable2.class
			, Date.class	
		};


	/** Filled */
	private static final String FILL = bundle.getString("OrderFillType");

	private Order order;

	FillHistoryTableModel( Order order )
	{
		super( order.getFills() );
		this.order = order;
	}
	
	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName( int columnIndex )
	{
		return columnNames[columnIndex];
	}

	public Class getColumnClass( int columnIndex )
	{
		return columnClasses[columnIndex]; 
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Fill fill = (Fill)getModel().getElementAt( rowIndex );

		switch( columnIndex )
		{
			case 0:
			{
				// Joined with no separator: a short name B and symbol X give BX.
				return
					fill.getBuySell().getShortName()
					+ fill.getTradable().getSymbol2();
			}
			case 1:
			{
				// Every fill row shows the same bundle text, read once when the class loads.
				return( FILL );
			}
			case 2:
			{
				return null;
			}
			case 3:
			{
				return( fill.getPrice() );
			}
			case 4:
			{
				return( fill.getLots() );
			}
			case 5:
			{
				return null;
			}
			case 6:
			{
				return null;
			}
			case 7:
			{
				return( fill.getTimeHostReceived() );
			}

		}

		// Reached only for an index outside 0 to 7.
		throw( new IllegalArgumentException( "Illegal column index" ));

	}
	
}
