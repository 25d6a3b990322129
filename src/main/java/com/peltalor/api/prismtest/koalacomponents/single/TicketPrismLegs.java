/*
 * Edits a prism's legs in a ten-row table, one row per leg, with fourteen columns running from the
 * principal flag to the implied flag. The constructor binds each column to a text, enumeration or
 * double editor through its IX_ constant. test uses the same indexes to find the cells it
 * inspects. set and get move the whole grid as String[][] through setLegValues and getLegValues.
 * test returns "SUCCESS" only when no cell is invalid, no row is incomplete and the first two rows
 * both hold a principal value.
 */
package com.peltalor.api.prismtest.koalacomponents.single;

import com.peltalor.api.PricingValue;
import com.peltalor.api.prismtest.koalacomponents.utils.MyJTableCellManagerFactory;
import com.peltalor.api.prismtest.koalacomponents.utils.TrimmedJTable;
import com.peltalor.tf.core.KoalaComponent;
import com.peltalor.tf.core.KoalaPlayer;
import com.peltalor.tf.swingstuff.Gui;

import java.awt.BorderLayout;

import org.myjtable.core.MyJTable;
import org.myjtable.core.MyJTableValidator;

public class TicketPrismLegs extends KoalaComponent<String[][]>{

    private static final long serialVersionUID = 1L;
    /** isPrincipal IX relative of Prism **/
    public static final int IX_IS_PRINCIPAL = 0;
    /** Exchange IX relative of Prism **/
    public static final int IX_EXCHANGE = 1;
    /** Commodity IX relative of Prism **/
    public static final int IX_COMMODITY = 2;
    /** Contract IX relative of Prism **/
    public static final int IX_CONTRACT = 3;
    /** Buy/Sell IX relative of Prism **/
    public static final int IX_BUY_SELL = 4;
    /** Volume IX relative of Prism **/
    public static final int IX_VOLUME_RATIO = 5;
    /** Rounding IX relative of Prism **/
    public static final int IX_ROUNDING = 6;
    /**Price Ratio IX relative of Prism**/
    public static final int IX_PRICE_RATIO = 7;
    /**Hot Recalc IX relative of Prism**/
    public static final int IX_HOT_RECALC = 8;
    /** Cold Recalc IX relative of Prism **/
    public static final int IX_COLD_RECALC = 9;
    /** Volume Protection IX relative of Prism **/
    public static final int IX_VOLUME_PROTECTION = 10;
    /** Order Type IX relative of Prism **/
    public static final int IX_ORDERTYPE = 11;
    /** Offset Ticks IX relative of Prism **/
    public static final int IX_OFFSET_TICKS = 12;
    /** isImplied relative of Prism **/
    public static final int IX_IS_IMPLIED = 13;


	/**
	 * Ten rows cap how many legs one ticket can hold. The header order matches the IX_ constants
	 * above, which the editors and test use as column numbers.
	 */
	private MyJTable legTable = new TrimmedJTable(10, new String[] {"Is Principal","Exchange","Commodity","Contract","Buy/Sell",
    																		"Volume Ratio", "Rounding", "Price Ratio","HotRecalc", "ColdRecal",
    																		"Vol Protection", "OrderType", "Offset Tick", "is Implied"}, true);


	public TicketPrismLegs(){
		final Gui gui = new Gui();
		gui.set(gui.head(" Legs"),  10, 10, -10,  40);
		gui.set(legTable,  10, 60, -10,  194);


        MyJTableCellManagerFactory.setEnumerationEditor(legTable, TicketPrismLegs.IX_IS_PRINCIPAL,  new String[]{"TRUE","FALSE"});
        MyJTableCellManagerFactory.setTextEditor(legTable, TicketPrismLegs.IX_EXCHANGE);
        MyJTableCellManagerFactory.setTextEditor(legTable, TicketPrismLegs.IX_COMMODITY);
        MyJTableCellManagerFactory.setTextEditor(legTable, TicketPrismLegs.IX_CONTRACT);
        MyJTableCellManagerFactory.setEnumerationEditor(legTable, TicketPrismLegs.IX_BUY_SELL,  new String[]{"Buy","Sell"});
        MyJTableCellManagerFactory.setDoubleColumn(legTable, TicketPrismLegs.IX_VOLUME_RATIO,  0, 1, 100);
        MyJTableCellManagerFactory.setEnumerationEditor(legTable, TicketPrismLegs.IX_ROUNDING,  PricingValue.asStringArray());
        // Price ratio gets settings (2, 0), where volume ratio gets (0, 1) and the recalc,
        // protection and offset columns get (0, 0). All of them share the 100 upper argument.
        MyJTableCellManagerFactory.setDoubleColumn(legTable, TicketPrismLegs.IX_PRICE_RATIO,  2, 0, 100);
        MyJTableCellManagerFactory.setDoubleColumn(legTable, TicketPrismLegs.IX_HOT_RECALC,  0, 0, 100);
        MyJTableCellManagerFactory.setDoubleColumn(legTable, TicketPrismLegs.IX_COLD_RECALC,  0, 0, 100);
        MyJTableCellManagerFactory.setDoubleColumn(legTable, TicketPrismLegs.IX_VOLUME_PROTECTION,  0, 0, 100);
        MyJTableCellManagerFactory.setEnumerationEditor(legTable, TicketPrismLegs.IX_ORDERTYPE,  new String[]{"Limit", "Market"});
        MyJTableCellManagerFactory.setDoubleColumn(legTable, TicketPrismLegs.IX_OFFSET_TICKS,  0, 0, 100);
        MyJTableCellManagerFactory.setEnumerationEditor(legTable, TicketPrismLegs.IX_IS_IMPLIED,  new String[]{"TRUE","FALSE"});


        this.setLayout(new BorderLayout());
        this.add(gui.panel);

	}

	/**
	 * Writes values row by row from the top, taking the column count from the first row. It then
	 * clears every cell in the rows below values.length, so legs from an earlier ticket don't
	 * linger. Example: three rows of data fill rows 0-2 and clear rows 3-9.
	 */
	public void setLegValues(final String[][] values){
		for(int i= 0; i< values.length; i++)
			for(int j=0; j < values[0].length; j++)
				legTable.setValueAt(values[i][j], i, j);
		for(int i = values.length; i < legTable.getRowCount(); i++)
			for(int j = 0; j < legTable.getColumnCount(); j++)
				legTable.setValueAt((String) null, i, j);

	}

	/**
	 * Returns all ten rows, including rows never filled, whose cells come back as the table holds
	 * them. So the caller always gets a 10 x 14 array, whatever was set.
	 */
	public String[][] getLegValues(){
		final String[][] result = new String[legTable.getRowCount()][legTable.getColumnCount()];
		for(int i = 0; i < result.length; i++)
			for(int j =0; j< result[0].length; j++)
				result[i][j] = legTable.getValueAt(i, j);
		return result;
	}

	@Override
	public String test() {
        // Invalid cells are checked before incomplete rows, so a bad number is reported even in a
        // row that also has missing fields. The message gives {row,col}, for example {2,5} for the
        // volume ratio of the third leg.
        final MyJTableValidator.TableCell firstInvalidValue = MyJTableValidator.getFirstInvalidTableCell(legTable);
        if(firstInvalidValue != null)
        	return "Invalid value in the LegTable at {"+ firstInvalidValue.row + "," + firstInvalidValue.col + "} ";
        int incompleteRow = MyJTableValidator.getFirstIncompleteRow(legTable);
        if (incompleteRow!= -1)
        	return "Incomplete data for LegTable at row: " + incompleteRow;
        // Only the principal column of rows 0 and 1 is inspected here, so the first two legs must
        // sit in the top two rows. A second leg entered in row 2 while row 1 is empty fails with
        // this message.
        if(legTable.getValueAt(0, TicketPrismLegs.IX_IS_PRINCIPAL) == null ||
        		legTable.getValueAt(0, TicketPrismLegs.IX_IS_PRINCIPAL).equals(""))
        	return "Legs Table need to have at least two legs populated.";
        if(legTable.getValueAt(1, TicketPrismLegs.IX_IS_PRINCIPAL) == null ||
        		legTable.getValueAt(1, TicketPrismLegs.IX_IS_PRINCIPAL).equals(""))
        	return "Legs Table need to have at least two legs populated.";

        return "SUCCESS";
	}


	public static void main(String[] args){
		KoalaPlayer.execute(new TicketPrismLegs());
	}


	@Override
	public Object get() {
		return getLegValues();
	}

	@Override
	public void set(Object obj) {
		setLegValues((String[][])obj);
	}




}
