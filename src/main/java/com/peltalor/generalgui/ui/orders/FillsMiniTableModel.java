/*
 * Shows an order's fills, held in a ListModel, as a read-only table of lots and price. Row n is
 * the list element at index n; the lots cell is text, a short side label from the api resource
 * bundle followed by the count, and the price cell is the fill's Price.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.Fill;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.util.ListModelTableModel;

import java.util.ResourceBundle;

import javax.swing.ListModel;

public class FillsMiniTableModel extends ListModelTableModel
{
	private static final ResourceBundle bundle = ResourceBundle.getBundle(
		"com.peltalor.api.model.model_resources");
	
	private static final ResourceBundle resourceBundle = ResourceBundle.getBundle(
		"com.peltalor.api.api_resources");

	public static final int LOTS = 0;
	
	public static final int PRICE = 1;

	/**
	 * Names and classes are indexed by the LOTS and PRICE constants, so both arrays must keep that
	 * order.
	 */
	public static final String[] COL_NAMES = {
		"Lots", "Price"
	};
	
	public static final Class[] COL_CLASSES = {
		String.class, Price.class
	};

	/**
	 * Read-only table model over the fills of an order
	 * @param listModel
	 */
	@SuppressWarnings("unchecked")
	public FillsMiniTableModel(ListModel listModel)
	{
		super(listModel);
	}
	
	public Fill getFill(int row)
	{
		return (Fill)getModel().getElementAt(row);
	}

	/* (non-Javadoc)
	 * @see com.peltalor.util.ListModelTableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount()
	{
		return COL_NAMES.length;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int column)
	{
		return COL_NAMES[column];
	}
	
	@Override
	public Class getColumnClass(int column)
	{
		return COL_CLASSES[column];
	}

	/* (non-Javadoc)
	 * @see com.peltalor.util.ListModelTableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int row, int column)
	{
		Fill fill = getFill(row);
		
		// A null list element gives an empty cell instead of failing in the switch.
		if (fill == null)
			return null;
		
		switch (column)
		{
			case LOTS:
				Side buySell = fill.getBuySell();
				String lots = "";				
				if(buySell != null){
					// BUY takes the buyShort text and any other side sellShort; a null side leaves
					// no prefix, so 5 lots show as just 5.
					lots = (fill.getBuySell().equals(Side.BUY)?this.resourceBundle.getString("buyShort"):this.resourceBundle.getString("sellShort"));
				}
				lots += new Integer(fill.getLots());
				return lots;
			case PRICE:
				return fill.getPrice();
			default:
				return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.peltalor.util.ListModelTableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

}
