/*
 * Edits an amendment to an existing prism order in a one-row table, with columns for order
 * reference, price, lots, account and an amend reference. A description above the table tells the
 * user that the starred price and lots fields may be left blank. set and get move the row as a
 * String[] through setAmendValues and getAmendValues. test returns "SUCCESS" or the first problem
 * found.
 */
package com.peltalor.api.prismtest.koalacomponents.single;

import com.peltalor.api.prismtest.koalacomponents.utils.MyJTableCellManagerFactory;
import com.peltalor.api.prismtest.koalacomponents.utils.TrimmedJTable;
import com.peltalor.tf.core.KoalaComponent;
import com.peltalor.tf.core.KoalaPlayer;
import com.peltalor.tf.swingstuff.Gui;

import java.awt.BorderLayout;

import javax.swing.UIManager;

import org.myjtable.core.MyJTable;
import org.myjtable.core.MyJTableValidator;

public class TicketPrismOrderAmend extends KoalaComponent<String[]> {
	static{
		try{
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private static final long serialVersionUID = 1L;
    /**
     * Column indexes for the single row. They must stay in step with the header order of
     * amendTable below.
     */
    public static final int IX_ORDER_REF=0, IX_PRICE=1, IX_LOTS=2, IX_ACCOUNT=3, IX_AMEND_REF=4;

    /**
     * The asterisks in the Price and Lots headers mark the two fields that may stay blank.
     */
    private MyJTable amendTable = new TrimmedJTable(1, new String[] {"Order Ref.","Price *","Lots *",
			"Account","Amend Ref."}, false);

    public TicketPrismOrderAmend(){
        final Gui gui = new Gui();
        gui.set(gui.head(" Prism Order Amendment Ticket"),  10, 10, -10,  40);
        gui.set(gui.description("(Note: Any field marked with the asterisk (*) can be left 'blank'.\n" +
        		"For example you can leave the price blank and just amend the volume, or \n" +
        		"you can leave the volume blank and amend the price.)"), 10, 60, -10, 70);
        gui.set(amendTable,  10, 140, -10,  -10);

        MyJTableCellManagerFactory.setTextEditor(amendTable, IX_ORDER_REF);
        MyJTableCellManagerFactory.setDoubleColumn(amendTable, IX_PRICE,  2, 0, 1000000);
        // Lots gets a lower argument of -1 here, where the order ticket uses 0.
        MyJTableCellManagerFactory.setLimitedDoubleColumn(amendTable, IX_LOTS,  -1, 100);
        MyJTableCellManagerFactory.setEnumerationEditor(amendTable, IX_ACCOUNT, new String[]{"Arne","Bosse","Kalle"});
        MyJTableCellManagerFactory.setTextEditor(amendTable, IX_AMEND_REF);


        this.setLayout(new BorderLayout());
        this.add(gui.panel);
    }


    /**
     * Copies values into row 0 from column 0. A shorter array leaves the later cells unchanged,
     * and no defaults are filled in, unlike the order ticket.
     */
    public void setAmendValues(final String[] values){
        for(int i = 0; i < values.length; i++)
            amendTable.setValueAt(values[i], 0, i);
    }

    public String[] getAmendValues(){
        final String[] result = new String[amendTable.getColumnCount()];
        for(int i = 0; i < result.length; i++)
            result[i] = amendTable.getValueAt(0, i);
        return result;
    }

    @Override
    public String test() {
    	// Order reference, account and amend reference are required and checked in that order.
    	// Price and lots are not required, and there is no incomplete-row check, so a row with
    	// those two blank can still pass as long as no cell is invalid.
    	if(null==amendTable.getValueAt(0, IX_ORDER_REF) ||"".equals(amendTable.getValueAt(0, IX_ORDER_REF)) )
    		return "Order Ticket needs a name";
    	if(null==amendTable.getValueAt(0, IX_ACCOUNT) ||"".equals(amendTable.getValueAt(0, IX_ACCOUNT)) )
    		return "Order Ticket needs an account name";
    	if(null==amendTable.getValueAt(0, IX_AMEND_REF) ||"".equals(amendTable.getValueAt(0, IX_AMEND_REF)) )
    		return "Order Ticket needs an amend reference";
        boolean validLots = true, validPrice = true;
        if(null==amendTable.getValueAt(0, IX_LOTS) ||"".equals(amendTable.getValueAt(0, IX_LOTS)) )
            validLots = false;
        if(null==amendTable.getValueAt(0, IX_PRICE) ||"".equals(amendTable.getValueAt(0, IX_PRICE)) )
            validPrice = false;

        final MyJTableValidator.TableCell firstInvalidCell = MyJTableValidator.getFirstInvalidTableCell(amendTable);
        if(firstInvalidCell != null){
            return "Order Ticket bad value at column:" + firstInvalidCell.col;
        }

        return "SUCCESS";
    }

    /**
     * The name shown for this ticket is the order reference cell.
     */
    @Override
    public String getName(){
        return amendTable.getValueAt(0, 0);
    }

    public static void main(String[] args){
    	KoalaPlayer.execute(new TicketPrismOrderAmend());
    }

	@Override
	public Object get() {
		return getAmendValues();
	}

	@Override
	public void set(Object obj) {
		setAmendValues((String[])obj);
	}
}
