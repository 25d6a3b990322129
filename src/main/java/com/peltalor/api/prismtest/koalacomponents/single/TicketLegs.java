/*
 * Provides a Swing form for entering ticket legs as a table, one leg per row, with twelve string
 * columns at the positions given by the IX_ constants. The constructor lays out a heading and the
 * table and gives each column an editor; loadTradableNames then sets the Name choices to exchange
 * codes read through a TestSession. setValues and getValues copy between the table and a
 * String[][] indexed [row][column], and set and get pass that array to and from the KoalaComponent
 * framework.
 */
package com.peltalor.api.prismtest.koalacomponents.single;

import com.peltalor.api.Exchange;
import com.peltalor.api.PrismConstants;
import com.peltalor.api.Tradable;
import com.peltalor.api.StrategyExchangeManager;
import com.peltalor.api.prism.ClientPrismManager;
import com.peltalor.api.prismtest.TestSession;
import com.peltalor.api.prismtest.koalacomponents.utils.MyJTableCellManagerFactory;
import com.peltalor.api.prismtest.koalacomponents.utils.TrimmedJTable;
import com.peltalor.api.Market;
import com.peltalor.tf.core.KoalaComponent;
import com.peltalor.tf.core.KoalaPlayer;
import com.peltalor.tf.swingstuff.Gui;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.ListModel;

import org.myjtable.core.MyJTable;
import org.myjtable.core.MyJTableValidator;

public class TicketLegs extends KoalaComponent<String[][]> {

	private static final long serialVersionUID = 1L;
	/**
	 * Column indexes shared by the table and by each row of the arrays from getValues and
	 * setValues; they must follow the header order declared on the table below.
	 */
	public static final int IX_IS_PRINCIPAL 		= 0;
	public static final int IX_NAME 				= 1;
	public static final int IX_BUY_SELL 			= 2;
	public static final int IX_VOLUME_RATIO 		= 3;
	public static final int IX_ROUNDING 			= 4;
	public static final int IX_PRICE_RATIO 			= 5;
	public static final int IX_HOT_RECALC 			= 6;
	public static final int IX_COLD_RECALC 			= 7;
	public static final int IX_VOLUME_PROTECTION 	= 8;
	public static final int IX_ORDERTYPE 			= 9;
	public static final int IX_OFFSET_TICKS 		= 10;
	public static final int IX_IS_IMPLIED 			= 11;
	private MyJTable table = new TrimmedJTable(10, new String[]{"Is Principal", "Name", "Buy/Sell", "Volume Ratio", "Rounding", "Price Ratio", "HotRecalc", "ColdRecal", "Volume", "OrderType", "Offset Tick", "is Implied"}, true);
	
	public TicketLegs() {
		Gui gui = new Gui();
		
		gui.set(gui.head(" Legs"), 10, 10, -10, 40);
		gui.set(table, 10, 60, -10, 19*10+4);

		MyJTableCellManagerFactory.setEnumerationEditor(table,IX_IS_PRINCIPAL,new String[]{"TRUE", "FALSE"});
		// Name gets a free-text editor here; loadTradableNames, called last in the constructor,
		// then sets an enumeration editor on the same column.
		MyJTableCellManagerFactory.setTextEditor(table,IX_NAME);
		MyJTableCellManagerFactory.setEnumerationEditor(table,IX_BUY_SELL,new String[]{"Buy", "Sell"});
		MyJTableCellManagerFactory.setDoubleColumn(table,IX_VOLUME_RATIO,0,1,100);
		MyJTableCellManagerFactory.setEnumerationEditor(table,IX_ROUNDING,PrismConstants.VolumeRounding.stringValues());
		MyJTableCellManagerFactory.setDoubleColumn(table,IX_PRICE_RATIO,2,0,100);
		MyJTableCellManagerFactory.setDoubleColumn(table,IX_HOT_RECALC,0,0,100);
		MyJTableCellManagerFactory.setDoubleColumn(table,IX_COLD_RECALC,0,0,100);
		MyJTableCellManagerFactory.setDoubleColumn(table,IX_VOLUME_PROTECTION,0,0,100);
		MyJTableCellManagerFactory.setEnumerationEditor(table,IX_ORDERTYPE,new String[]{"Limit", "Market"});
		MyJTableCellManagerFactory.setDoubleColumn(table,IX_OFFSET_TICKS,0,0,100);
		MyJTableCellManagerFactory.setEnumerationEditor(table,IX_IS_IMPLIED,new String[]{"TRUE", "FALSE"});

		setLayout(new BorderLayout());
		add(gui.panel);
		loadTradableNames();
	}

	/**
	 * Writes each value to the same row and column of the table, taking the column count from the
	 * first row; cells outside the array keep their old contents, and an empty array changes
	 * nothing.
	 */
	public void setValues(String values[][]) {
		for(int r=0;r<values.length;r++)
			for(int c=0;c<values[0].length;c++)
				table.setValueAt(values[r][c], r, c);
	}
	
	/**
	 * Returns a snapshot of every table row, blank rows included, so the array always has the
	 * table's row count.
	 */
	public String[][] getValues() {
		String values[][] = new String[table.getRowCount()][table.getColumnCount()];
		for(int r=0;r<values.length;r++)
			for(int c=0;c<values[0].length;c++)
				values[r][c] = table.getValueAt(r, c);
		return values;
	}

    @Override
    public String test(){
    	// The first failing check wins: an invalid cell, then an incomplete row, then the two-leg
    	// rule, which looks only at column 0 (Is Principal) of table rows 0 and 1, so the first
    	// two legs must sit in those rows.
    	MyJTableValidator.TableCell cell = MyJTableValidator.getFirstInvalidTableCell(table);
    	if (cell != null)
    		return "Invalid value in the LegTable at {" + cell.row + "," + cell.col + "} ";
    	else {
    		int row = MyJTableValidator.getFirstIncompleteRow(table);
    		if (row!=-1)
    			return "Incomplete data for LegTable at row: " + row;
        	else if ((table.getValueAt(0,0)==null)||(table.getValueAt(0,0).equals("")))
        		return "Legs Table need to have at least two legs populated.";	//no legs
        	else if ((table.getValueAt(1,0)==null)||(table.getValueAt(1,0).equals("")))
        		return "Legs Table need to have at least two legs populated.";	//only one leg
        	else return "SUCCESS";
    	}
    }

    /**
     * Collects the exchange code of every tradable under every commodity market of each exchange,
     * in the order the models list them and keeping duplicates, and makes that list the Name
     * column's choices.
     */
    private void loadTradableNames() {
		TestSession session = new TestSession();
		try{
			ArrayList<String> tradables = new ArrayList<String>();
			 
			ListModel exchanges = session.getDataSource().getExchanges();
			for(int i=0; i<exchanges.getSize(); i++){
				Exchange exchange = null;
				if (exchanges != null) {
					// Manager entries are unwrapped with getExchange; any other entry is cast to
					// Exchange directly.
					if (exchanges.getElementAt(i) instanceof StrategyExchangeManager)
						exchange = ((StrategyExchangeManager)exchanges.getElementAt(i)).getExchange();
					else if (exchanges.getElementAt(i) instanceof ClientPrismManager)
						exchange = ((ClientPrismManager)exchanges.getElementAt(i)).getExchange();
					else exchange = (Exchange) exchanges.getElementAt(i);
				}
				if (exchange.usesCommodities()) {
				ListModel commodities = exchange.getCommodities();
				for (int j = 0; j < commodities.getSize(); j++) {
					ListModel tradablesModel = ((Market)commodities.getElementAt(j)).getTradablesModel();					
					for (int k = 0; k < tradablesModel.getSize(); k++) {
						tradables.add(((Tradable)tradablesModel.getElementAt(k)).getExchangeCode());
					}
				}
				}
			}
			MyJTableCellManagerFactory.setEnumerationEditor(table,IX_NAME, tradables.toArray(new String[] {}));	
		}
		finally{
			// Runs whether or not the walk throws, so the session opened above is stopped on every
			// path.
			session.stopSession();
		}
	}


    @Override
    public String getName() {
        // Joins the names of consecutive rows from the top, each followed by a space, stopping at
        // the first null or empty name; names A, B, blank, C give "A B ".
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < table.getRowCount(); i++) {
			String name = table.getValueAt(i, IX_NAME);
			if (null == name || "".equals(name))
				break;
			names.append(name).append(" ");
		}
		return names.toString();
    }
	
	public static void main(String[] args) {
		KoalaPlayer.execute(new TicketLegs());
	}

	@Override
	public Object get() {
		return getValues();
	}

	/**
	 * The framework passes an untyped value, which must be a String[][] or the cast throws
	 * ClassCastException.
	 */
	@Override
	public void set(Object sv) {
		setValues((String[][])sv);
	}
}
