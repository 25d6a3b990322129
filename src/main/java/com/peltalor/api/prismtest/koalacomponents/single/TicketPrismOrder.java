/*
 * Edits a prism order in a one-row table: prism, order reference, side, price, lots, account,
 * order type, clip size and two TRUE/FALSE flags. The constructor binds each column's editor
 * through its IX_ index. setOrderValues and getOrderValues move the row as a String[], and get and
 * set route through them. test reports the first missing reference, incomplete row or invalid
 * cell. getName builds a display label from the prism and reference cells.
 */
package com.peltalor.api.prismtest.koalacomponents.single;

import com.peltalor.api.prismtest.koalacomponents.utils.MyJTableCellManagerFactory;
import com.peltalor.api.prismtest.koalacomponents.utils.TrimmedJTable;
import com.peltalor.tf.core.KoalaComponent;
import com.peltalor.tf.core.KoalaPlayer;
import com.peltalor.tf.swingstuff.Gui;

import java.awt.BorderLayout;

import org.myjtable.core.MyJTable;
import org.myjtable.core.MyJTableValidator;

public class TicketPrismOrder extends KoalaComponent<String[]>{
	private static final long serialVersionUID = 1L;
	public static final int IX_PRISM=0, IX_ORDER_REF=1, IX_BUY_SELL=2, IX_PRICE=3, IX_LOTS=4,
								IX_ACCOUNT=5, IX_ORDER_TYPE=6, IX_CLIPSIZE=7, IX_HIDE_IN_COLDZONE=8, IX_SUSPEND_WHILE_HUNG=9 ;



	/**
	 * Ten columns in the order of the IX_ constants. Only row 0 is ever read or written.
	 */
	private MyJTable orderTable = new TrimmedJTable(1, new String[] {"Prism ","Order Ref.","Buy/Sell","Price",
		"Lots","Account","Order Type", "Clip","Hide In Coldzone", "Susp W Hung"}, false);

	public TicketPrismOrder(){
		final Gui gui = new Gui();
		gui.set(gui.head(" Prism Order Ticket"),  10, 10, -10,  40);
		gui.set(orderTable,  10, 60, -10,  -10);

		MyJTableCellManagerFactory.setTextEditor(orderTable, IX_PRISM);
		MyJTableCellManagerFactory.setTextEditor(orderTable, IX_ORDER_REF);
		MyJTableCellManagerFactory.setEnumerationEditor(orderTable, IX_BUY_SELL, new String[]{"Buy","Sell"});
		MyJTableCellManagerFactory.setDoubleColumn(orderTable, IX_PRICE,  2, -10000000, 10000000);
		// Lots and clip size use the limited double editor, with upper arguments of 1000 and 500
		// respectively.
		MyJTableCellManagerFactory.setLimitedDoubleColumn(orderTable, IX_LOTS,  0, 1000);
		MyJTableCellManagerFactory.setEnumerationEditor(orderTable, IX_ACCOUNT, new String[]{"Arne","Bosse","Kalle"});
		MyJTableCellManagerFactory.setEnumerationEditor(orderTable, IX_ORDER_TYPE, new String[]{"Limit", "Iceberg"});
		MyJTableCellManagerFactory.setLimitedDoubleColumn(orderTable, IX_CLIPSIZE,  0, 500);
		MyJTableCellManagerFactory.setEnumerationEditor(orderTable, IX_HIDE_IN_COLDZONE, new String[]{"TRUE","FALSE"});
		MyJTableCellManagerFactory.setEnumerationEditor(orderTable, IX_SUSPEND_WHILE_HUNG, new String[]{"TRUE","FALSE"});


		this.setLayout(new BorderLayout());
		this.add(gui.panel);
	}


	/**
	 * Fills row 0 from column 0 on. An array of seven or fewer entries also gets clip size "0" and
	 * both flags set to "FALSE"; a seven-value ticket keeps prism through order type and gains
	 * those three defaults. An eight-value array brings its own clip size but leaves the two flag
	 * cells as they were.
	 */
	public void setOrderValues(final String[] values){
		for(int i = 0; i < values.length; i++)
			orderTable.setValueAt(values[i], 0, i);
		// older tickets lack the clip and flag columns
		if(values.length<=7){
			orderTable.setValueAt("0",0,IX_CLIPSIZE);
			orderTable.setValueAt("FALSE",0,IX_HIDE_IN_COLDZONE);
			orderTable.setValueAt("FALSE",0,IX_SUSPEND_WHILE_HUNG);
		}
	}

	public String[] getOrderValues(){
		final String[] result = new String[orderTable.getColumnCount()];
		for(int i = 0; i < result.length; i++)
			result[i] = orderTable.getValueAt(0, i);
		return result;
	}

	@Override
	public String test() {
		// The reference is checked first and on its own, so a ticket without one gets this message
		// rather than the generic incomplete-row one.
		if(null==orderTable.getValueAt(0, IX_ORDER_REF) ||"".equals(orderTable.getValueAt(0, IX_ORDER_REF)) )
			return "Order Ticket needs a reference name";
        if (MyJTableValidator.getFirstIncompleteRow(orderTable)!= -1)
        	return "Order Ticket is not complete. ";

        final MyJTableValidator.TableCell firstInvalidCell = MyJTableValidator.getFirstInvalidTableCell(orderTable);
        if(firstInvalidCell != null)
        	return "Order Ticket bad value at column:" + firstInvalidCell.col;
        return "SUCCESS";
	}

	@Override
	public String getName(){
		// The label is the prism cell, then " - ", then the order reference. Null cells become
		// empty text, so a blank ticket shows " - ".
		String orderRef = orderTable.getValueAt(0, IX_ORDER_REF);
		String account = orderTable.getValueAt(0, IX_PRISM);
		if(orderRef == null) orderRef ="";
		if(account == null) account ="";
		return (account + " - " + orderRef);
	}

	public static void main(String[] args){
		KoalaPlayer.execute(new TicketPrismOrder());
	}

	@Override
	public Object get() {
		return getOrderValues();
	}

	@Override
	public void set(Object obj) {
		setOrderValues((String[])obj);
	}


}
