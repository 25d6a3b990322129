/*
 * Provides a panel for editing fill orders in a table whose columns are an order reference, four
 * columns that split one order-level path, a price and a lot count. Outside the panel, each order
 * is a row of four strings: reference, joined path, price and lots. setOrders splits the path into
 * columns 1 to 4 using Utils4Tickets.parseVsPath, and getOrders joins them again with
 * formatOrderLevel. test requires valid cells and complete rows, and getName lists the references.
 */
package com.peltalor.api.prismtest.koalacomponents.single;

import com.peltalor.api.prismtest.koalacomponents.utils.MyJTableCellManagerFactory;
import com.peltalor.api.prismtest.koalacomponents.utils.TrimmedJTable;
import com.peltalor.api.prismtest.koalacomponents.utils.Utils4Tickets;
import com.peltalor.tf.core.KoalaComponent;
import com.peltalor.tf.core.KoalaPlayer;
import com.peltalor.tf.swingstuff.Gui;

import java.awt.BorderLayout;

import org.myjtable.core.MyJTable;
import org.myjtable.core.MyJTableValidator;

public class TicketFillOrder extends KoalaComponent<String[][]> {
	private static final long serialVersionUID = -1;
	/**
	 * Column indices of the table; the four path columns 1 to 4 are contiguous, which setOrders
	 * relies on when it writes path part j to column j + 1.
	 */
	public static final int IX_ORDER_REF = 0;
	public static final int IX_ORDER_LEVEL_VS_NUMBER = 1;
	public static final int IX_ORDER_LEVEL_VS_ORDER = 2;
	public static final int IX_ORDER_LEVEL_VS_ORDER_SUB = 3;
	public static final int IX_ORDER_LEVEL_VS_ORDER_SUB_NUMBER = 4;
	public static final int IX_PRICE = 5;
	public static final int IX_LOTS = 6;

	/**
	 * The order reference is free text, the three level columns choose from fixed Utils4Tickets
	 * lists, sub number and lots have the limits 0 and 100, and price is bounded from 0 to
	 * 1000000.
	 */
	private MyJTable orderTable = new TrimmedJTable( 5, new String[] { "Order Reference", "Vs Number", "Leg", "Sub?", "SubNr", "Price", "Lots" }, true);

	public TicketFillOrder() {

		Gui t = new Gui();
		t.set(t.head(" Fill Order Ticket"), 10,10,-10, 40);
		t.set(orderTable, 10,60,-10,-10 );

		MyJTableCellManagerFactory.setTextEditor(orderTable, IX_ORDER_REF);
		MyJTableCellManagerFactory.setEnumerationEditor(orderTable, IX_ORDER_LEVEL_VS_NUMBER, Utils4Tickets.ORDER_LEVEL_VS_TYPES);
		MyJTableCellManagerFactory.setEnumerationEditor(orderTable, IX_ORDER_LEVEL_VS_ORDER, Utils4Tickets.ORDER_LEVEL_VS);
		MyJTableCellManagerFactory.setEnumerationEditor(orderTable, IX_ORDER_LEVEL_VS_ORDER_SUB, Utils4Tickets.ORDER_LEVEL_TOP_OR_SUB);
		MyJTableCellManagerFactory.setLimitedDoubleColumn(orderTable, IX_ORDER_LEVEL_VS_ORDER_SUB_NUMBER, 0, 100);
		MyJTableCellManagerFactory.setDoubleColumn(orderTable, IX_PRICE, 3, 0, 1000000);
		MyJTableCellManagerFactory.setLimitedDoubleColumn(orderTable, IX_LOTS, 0, 100);

		orderTable.setColumnWidth(IX_ORDER_REF, 150);

		setLayout(new BorderLayout());
		add(t.panel);
	}

	/**
	 * Row i is filled from orders[i], and table rows beyond orders.length are left as they were.
	 */
	public void setOrders(String[][] orders) {
		for (int i = 0; i < orders.length; i++) {
			orderTable.setValueAt(orders[i][0], i, IX_ORDER_REF);
			String[] vsParts = Utils4Tickets.parseVsPath(orders[i][1]);
			for (int j = 0; j < vsParts.length; j++) {
				orderTable.setValueAt(vsParts[j], i, j + 1);
			}
			orderTable.setValueAt(orders[i][2], i, IX_PRICE);
			orderTable.setValueAt(orders[i][3], i, IX_LOTS);
		}
	}

	public String[][] getOrders() {
		// The array is as wide as the table's seven columns, but only indices 0 to 3 are filled
		// and the rest stay null.
		String[][] orders = new String[orderTable.getRowCount()][orderTable.getColumnCount()];
		for (int i = 0; i < orders.length; i++) {
			orders[i][0] = orderTable.getValueAt(i, IX_ORDER_REF);
			orders[i][1] = Utils4Tickets.formatOrderLevel( orderTable.getValueAt(i, IX_ORDER_LEVEL_VS_NUMBER),
					                                         orderTable.getValueAt(i, IX_ORDER_LEVEL_VS_ORDER),
					                                         orderTable.getValueAt(i, IX_ORDER_LEVEL_VS_ORDER_SUB),
					                                         orderTable.getValueAt(i, IX_ORDER_LEVEL_VS_ORDER_SUB_NUMBER));
			orders[i][2] = orderTable.getValueAt(i, IX_PRICE);
			orders[i][3] = orderTable.getValueAt(i, IX_LOTS);
		}

		return orders;
	}

	@Override
	public String test() throws Exception {
		MyJTableValidator.TableCell invalidCell = MyJTableValidator.getFirstInvalidTableCell(orderTable);
		if ( invalidCell != null) {
			// The row is shown 1-based but the column 0-based, so a bad price in the first row
			// reads "{1,5}".
			return "Invalid value in the Fill Order Table at {" + (invalidCell.row+1) + "," + invalidCell.col + "} ";
		}
		// A value of -1 means every row is complete.
		int firstIncompleteRow = MyJTableValidator.getFirstIncompleteRow( orderTable);
		if(firstIncompleteRow!=-1){
			return "Incomplete data for Fill Order Table at row: "+(firstIncompleteRow+1);
		}
		return "SUCCESS";
	}

	@Override
	public String getName() {
		// Stops at the first blank reference, so references after a blank row are left out; each
		// one is followed by a space, giving "A1 B2 " for two rows.
		StringBuffer orderRefSummary = new StringBuffer();
		for (int i = 0; i < orderTable.getRowCount(); i++) {
			String orderRef = orderTable.getValueAt(i, 0);
			if(null == orderRef || "".equals(orderRef)){
				break;
			}else{
				orderRefSummary.append(orderRef).append(" ");
			}
		}
		return orderRefSummary.toString();
	}

	public static void main(String[] args) {
		KoalaPlayer.execute(new TicketFillOrder());
	}

	@Override
	public Object get() {
		return getOrders();
	}

	@Override
	public void set(Object object) {
		// The object must be a String[][] laid out as getOrders returns it, and any other type
		// throws ClassCastException.
		setOrders((String[][])object);
	}
}
