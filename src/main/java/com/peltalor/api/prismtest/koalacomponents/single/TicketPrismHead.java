/*
 * Edits a prism's header in a one-row table placed under a heading by Gui: name, depth, ticks,
 * hot-zone size and three TRUE/FALSE flags. The IX_ constants are the column positions that the
 * constructor binds editors to, and that setRowValues, getRowValues and test read. set and get
 * pass the row as a String[] through setRowValues and getRowValues. test returns "SUCCESS" or the
 * message for the first problem it finds.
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

public class TicketPrismHead extends KoalaComponent<String[]>{
    private static final long serialVersionUID = 1L;
    public static final int IX_NAME = 0, IX_DEPTH = 1, IX_TICKS = 2, IX_HOTZONE = 3,
    							IX_IS_SETTLEMENT=4, IX_SHADOW_ON_FILL=5, IX_ILLIQUID_MARKET=6;

    /**
     * One row and seven columns. The header order here must match the IX_ constants, because every
     * editor and cell lookup uses them as column numbers.
     */
    private final MyJTable table = new TrimmedJTable(1, new String[] {"Name","Depth","Ticks","HotZoneSize","Settlement","PriceOnFills","IlliquidMarket"}, false);

    public TicketPrismHead(){

        final Gui gui = new Gui();
        gui.set(gui.head(" Prism Ticket"),  10, 10, -10,  40);

        gui.set(table,  10, 60, -10, -20);

        this.setLayout(new BorderLayout());
        this.add(gui.panel);

        MyJTableCellManagerFactory.setTextEditor(table, IX_NAME);
        // Depth and hot-zone size get identical double-column settings (0, 1, 10), so both accept
        // the same values.
        MyJTableCellManagerFactory.setDoubleColumn(table, IX_DEPTH,  0, 1, 10);
        MyJTableCellManagerFactory.setEnumerationEditor(table, IX_TICKS,  PricingValue.asStringArray());
        MyJTableCellManagerFactory.setDoubleColumn(table, IX_HOTZONE, 0, 1, 10);
        MyJTableCellManagerFactory.setEnumerationEditor(table, IX_IS_SETTLEMENT, new String[]{"TRUE","FALSE"});
        MyJTableCellManagerFactory.setEnumerationEditor(table, IX_SHADOW_ON_FILL, new String[]{"TRUE","FALSE"});
        MyJTableCellManagerFactory.setEnumerationEditor(table, IX_ILLIQUID_MARKET, new String[]{"TRUE","FALSE"});


    }


    /**
     * Copies values into row 0 from column 0 on, so a shorter array leaves the later columns as
     * they were. A six-element array fills every column except the illiquid-market flag, which the
     * check below then sets to FALSE.
     */
    public void setRowValues(final String[] values){
        for(int i = 0; i < values.length; i++)
            table.setValueAt(values[i], 0, i);
        // older tickets have no illiquid market column
        if(values.length == 6)
        	table.setValueAt("FALSE",0,6);
    }

    /**
     * Reads every column of row 0. An illiquid-market cell that is still null comes back as FALSE,
     * so that flag is never null in the result even after loading a six-value row.
     */
    public String[] getRowValues(){
        final String[] result = new String[table.getColumnCount()];
        for(int i = 0; i < result.length; i++)
            result[i] = table.getValueAt(0, i);
        if(result[IX_ILLIQUID_MARKET] == null)
        	result[IX_ILLIQUID_MARKET] = "FALSE";
        return result;
    }

    @Override
    public String test() {
    	String name = table.getValueAt(0,0);
    	if(name ==null || name.equals("")){
    		return "Invalid Name for Prism";
    	}
        if (MyJTableValidator.getFirstIncompleteRow(table)!= -1)
        	return "Prism Ticket is not complete. ";

        final MyJTableValidator.TableCell firstInvalidCell = MyJTableValidator.getFirstInvalidTableCell(table);
        if(firstInvalidCell != null)
        	return "Prism Ticket bad value at column:" + firstInvalidCell.col;
        return "SUCCESS";
    }

    @Override
    public String getName(){
        return table.getValueAt(0, 0);
    }

    public static void main(String[] args){
        KoalaPlayer.execute(new TicketPrismHead());
    }

	@Override
	public Object get() {
		return getRowValues();
	}


	@Override
	public void set(Object obj) {
		setRowValues((String[])obj);
	}
}
