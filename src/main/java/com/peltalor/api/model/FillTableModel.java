/*
 * Exposes a ListModel of Fill2 fills as an eight-column Swing table, where each row is the fill at
 * that list index and each column is one of its fields or a field of its order. getValueAt gets
 * the row's fill through getFillAt and switches on the column constant. The name and class arrays
 * are indexed by the same constants, so the constants and both arrays must stay in the same order.
 */
package com.peltalor.api.model;

import com.peltalor.api.Fill2;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.util.ListModelTableModel;

import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.ListModel;

/**
 * The <code>FillTableModel</code> provides a <code>TableModel</code>
 * implementation for {@link Fill2}s within an {@link Order}.
 * <p>
 * This implementation translates a collection of fills into a series of
 * columns.
 * </p>
 */
public class FillTableModel extends ListModelTableModel {

	/**
	 * Each column index is also that column's position in COLUMN_NAMES and columnClasses, so
	 * reordering one means reordering all three.
	 */
	public static final int FILL_ID_COLUMN = 0;
	public static final int FILL_ORDER_ID_COLUMN = 1;
	public static final int FILL_BOUGHT_LOTS_COLUMN = 2;
	public static final int FILL_SOLD_LOTS_COLUMN = 3;
	public static final int FILL_PRICE_COLUMN = 4;
	public static final int FILL_HOST_RECVD_TIME_COLUMN = 5;
	public static final int FILL_FILLED_TIME_COLUMN = 6;
	public static final int FILL_ORDER_ROUTE_COLUMN = 7;

	public static final String[] COLUMN_NAMES = new String[] { "FillId", "OrderId", "FillBoughtLots", "FillSoldLots", "FillPrice",
			"DateHostReceived", "DateFilled", "OrderRoute", };

	private static final java.util.ResourceBundle bundle = java.util.ResourceBundle
			.getBundle("com.peltalor.api.model.model_resources");

	/**
	 * Declared value class per column, indexed by the column constants; a renderer or sorter
	 * chosen by column class relies on these entries.
	 */
	private static final Class[] columnClasses = { String.class, String.class, Integer.class, Integer.class, Price.class, Date.class,
			Date.class, String.class };

	/**
	 * Create an instance for the specified <code>ListModel</code> source of
	 * {@link Fill2}s provided by an <code>Order</code>.
	 * 
	 * @param model
	 *            The <code>ListModel</code> source.
	 */
	public FillTableModel(ListModel model) {
		super(model);
	}

	public Fill2 getFillAt(int index) {
		// The element is cast without a check, so a source model holding anything but Fill2 throws
		// ClassCastException here.
		return (Fill2) getModel().getElementAt(index);
	}

	// TableModel interface...
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	public String getColumnName(int index) {
		return COLUMN_NAMES[index];
	}

	public Class getColumnClass(int index) {
		return columnClasses[index];
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		Object obj = null;

		Fill2 fill = getFillAt(rowIndex);
		Order order;

		switch (columnIndex) {
		case FILL_ID_COLUMN:
			obj = fill.getId();
			break;
		case FILL_ORDER_ID_COLUMN:
			order = fill.getOrder();
			// A fill with no order shows an empty id, whereas the route column below yields null
			// in the same case.
			obj = (order == null) ? ("") : (order.getOrderInfo().getPATSId());
			break;
		case FILL_BOUGHT_LOTS_COLUMN:
			obj = fill.getBoughtLots() == 0 ? ((Integer) 0) : fill.getBoughtLots();
			break;
		case FILL_SOLD_LOTS_COLUMN:
			obj = fill.getSoldLots() == 0 ? ((Integer) 0) : fill.getSoldLots();
			break;
		case FILL_PRICE_COLUMN:
			obj = fill.getPrice();
			break;
		case FILL_HOST_RECVD_TIME_COLUMN:
			obj = fill.getTimeHostReceived();
			break;
		case FILL_FILLED_TIME_COLUMN:
			obj = fill.getTimestamp();
			break;
		case FILL_ORDER_ROUTE_COLUMN:
			order = fill.getOrder();
			obj = (order == null) ? null : order.getOrderInfo().getOrderRoute();
			break;
		default:
			// Column indices outside 0 to 7 are rejected here, while getColumnName and
			// getColumnClass fail with ArrayIndexOutOfBoundsException instead.
			throw new IllegalArgumentException("Illegal column index: " + columnIndex);
		}
		return obj;
	}
}
