/*
 * Recasts the base order-info model into the eight history columns shared with the fill table, so
 * order rows and fill rows line up column for column. Rows come from the base model built from the
 * given order. getValueAt maps each history column to a base column, and the two fill columns
 * return null.
 */
package com.peltalor.tools.status;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.model.OrderInfoTableModel;

import java.util.Date;

class OrderHistoryTableModel
	extends OrderInfoTableModel
{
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

	OrderHistoryTableModel( Order order )
	{
		super( order );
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
		// Columns 0 and 1 pass through, column 2 reads base column 5, and columns 5 to 7 read base
		// columns 2 to 4. Columns 3 and 4 stay empty because they hold fill data.
		switch( columnIndex )
		{
			case 0:
				return( super.getValueAt( rowIndex, 0 ));
				
			case 1:
				return( super.getValueAt( rowIndex, 1 ));
				
			case 2:
				return( super.getValueAt( rowIndex, 5 ));
				
			case 3:
				return null;
				
			case 4:
				return null;
				
			case 5:
				return( super.getValueAt( rowIndex, 2) );

			case 6:
				return( super.getValueAt( rowIndex, 3) );
				
			case 7:
				return( super.getValueAt( rowIndex, 4) );
				
		}
		
		throw( new IllegalArgumentException( "Illegal column index" ));
	}
	
}
