/*
 * Provides a Swing form for ticket legs in which each leg is named by free-text exchange,
 * commodity and contract columns, and a leg may refer to a BEP by setting the commodity to
 * BEP_VALUE. getValues keeps only non-empty rows, so its array is compacted and its indexes need
 * not match table rows. test first checks the form itself and then, inside a TestSession, looks up
 * a tradable for every non-BEP leg with Utils4Tickets.findTradable.
 */
package com.peltalor.api.prismtest.koalacomponents.single;

import com.peltalor.api.PricingValue;
import com.peltalor.api.prismtest.TestSession;
import com.peltalor.api.prismtest.koalacomponents.utils.MyJTableCellManagerFactory;
import com.peltalor.api.prismtest.koalacomponents.utils.TrimmedJTable;
import com.peltalor.api.prismtest.koalacomponents.utils.Utils4Tickets;
import com.peltalor.tf.core.KoalaComponent;
import com.peltalor.tf.core.KoalaPlayer;
import com.peltalor.tf.swingstuff.Gui;

import java.awt.BorderLayout;
import java.util.ArrayList;

import org.myjtable.core.MyJTable;
import org.myjtable.core.MyJTableValidator;

public class TicketLegsWithBep extends KoalaComponent<String[][]> {

	private static final long serialVersionUID	= 1L;

	/**
	 * Column indexes for the fourteen headers declared on the table below, also used as indexes
	 * into each row returned by getValues.
	 */
	public static final int IX_IS_PRINCIPAL 	= 0;
	public static final int IX_EXCHANGE 		= 1;
	public static final int IX_COMMODITY 		= 2;
	public static final int IX_CONTRACT 		= 3;
	public static final int IX_BUY_SELL 		= 4;
	public static final int IX_VOLUME_RATIO 	= 5;
	public static final int IX_ROUNDING 		= 6;
	public static final int IX_PRICE_RATIO 		= 7;
	
	public static final int IX_HOT_RECALC 			= 8;
	public static final int IX_COLD_RECALC 			= 9;
	public static final int IX_VOLUME_PROTECTION 	= 10;
	public static final int IX_ORDERTYPE 			= 11;
	public static final int IX_OFFSET_TICKS 		= 12;
	public static final int IX_IS_IMPLIED 			= 13;
	
	/**
	 * Compared without regard to case against the Commodity cell to mark a BEP leg, which skips
	 * the exchange and tradable checks in test.
	 */
	public static final String BEP_VALUE			= "BestX";
	public static final String NAME 				= "Create Prism with BEP";
	private MyJTable table			= new TrimmedJTable(10, new String[]{"Is Principal", "Exchange", "Commodity", "Contract", "Buy/Sell", "Volume Ratio", "Rounding", "Price Ratio", "HotRecalc", "ColdRecal", "Volume", "OrderType", "Offset Tick", "is Implied"}, true);
	
	

	
	/**
	 * No tradable list is loaded here; the three naming columns stay free text and are only
	 * checked against the data source in test.
	 */
	public TicketLegsWithBep() {
		Gui gui = new Gui();
		

		gui.set(gui.head(" Legs"), 10, 10, -10, 40);
		gui.set(gui.description("Note: To use a BEP leg, leave the exchange field blank, set the commodity to BestX, and enter the BEP name as the contract"), 10, 60, -10, 20);
		// Starts 30 below the note placed at 60, so the table sits under the 20-high description
		// line.
		gui.set(table, 10, 60+30, -10, 19*10+4);

		MyJTableCellManagerFactory.setEnumerationEditor(table,IX_IS_PRINCIPAL,new String[]{"TRUE", "FALSE"});
		MyJTableCellManagerFactory.setTextEditor(table,IX_EXCHANGE);
		MyJTableCellManagerFactory.setTextEditor(table,IX_COMMODITY);
		MyJTableCellManagerFactory.setTextEditor(table,IX_CONTRACT);
		MyJTableCellManagerFactory.setEnumerationEditor(table,IX_BUY_SELL,new String[]{"Buy", "Sell"});
		MyJTableCellManagerFactory.setDoubleColumn(table,IX_VOLUME_RATIO,0,1,100);
		MyJTableCellManagerFactory.setEnumerationEditor(table,IX_ROUNDING,PricingValue.asStringArray());
		MyJTableCellManagerFactory.setDoubleColumn(table,IX_PRICE_RATIO,2,0,100);
		MyJTableCellManagerFactory.setDoubleColumn(table,IX_HOT_RECALC,0,0,100);
		MyJTableCellManagerFactory.setDoubleColumn(table,IX_COLD_RECALC,0,0,100);
		MyJTableCellManagerFactory.setDoubleColumn(table,IX_VOLUME_PROTECTION,0,0,100);
		MyJTableCellManagerFactory.setEnumerationEditor(table,IX_ORDERTYPE,new String[]{"Limit", "Market"});
		MyJTableCellManagerFactory.setDoubleColumn(table,IX_OFFSET_TICKS,0,0,100);
		MyJTableCellManagerFactory.setEnumerationEditor(table,IX_IS_IMPLIED,new String[]{"TRUE", "FALSE"});
		
		setLayout(new BorderLayout());
		add(gui.panel);
	}

	/**
	 * Rows are written at the same indexes as in values, so a compacted array from getValues fills
	 * the top rows and lower table rows keep their old contents.
	 */
	public void setValues(String values[][]) {
		for(int r=0;r<values.length;r++)
			for(int c=0;c<values[0].length;c++)
				table.setValueAt(values[r][c], r, c);
		
	}
	
	/**
	 * Gathers the indexes of non-empty rows first so the result can be sized exactly; with rows 0
	 * and 2 filled and row 1 empty, it returns two rows, copied from table rows 0 and 2.
	 */
	public String[][] getValues() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		for(int r=0;r<table.getRowCount();r++){
			if(!MyJTableValidator.isEmptyRow(table, r)){
				result.add(r);
			}
		}
		String values[][] = new String[result.size()][table.getColumnCount()];
		for(int r=0;r<result.size();r++)
			for(int c=0;c<table.getColumnCount();c++)
				values[r][c] = table.getValueAt(result.get(r), c);
		return values;
	}
	
	@Override
	public String test(){
    	MyJTableValidator.TableCell cell = MyJTableValidator.getFirstInvalidTableCell(table);
    	if (cell != null)
    		return "Invalid value in the LegTable at {" + cell.row + "," + cell.col + "} ";
    	else {
    		// Empty rows are skipped, so rows after a gap are checked too, as getValues() still
    		// returns them.
    		for (int rowNum = 0; rowNum < table.getRowCount(); rowNum++) {
				if(MyJTableValidator.isEmptyRow(table, rowNum))
					continue;
				String exchange = table.getValueAt(rowNum, IX_EXCHANGE);
				String commodity = table.getValueAt(rowNum, IX_COMMODITY);
				// A blank exchange is accepted only when the commodity is BestX in any case; row
				// numbers in these messages are one-based.
				if (exchange != null && exchange.length() == 0 && !BEP_VALUE.equalsIgnoreCase(commodity)) 
					return "Exchange not specified at row: " + (rowNum + 1);
				for (int i = 0; i < table.getColumnCount(); i++) {
					// Every column except Exchange must be non-empty (a null cell counts as empty),
					// which also covers the BEP case where the exchange is blank.
					if (i != IX_EXCHANGE && (table.getValueAt(rowNum, i) == null || table.getValueAt(rowNum, i).length() == 0)) {
						return "Incomplete data for LegTable at row: " + (rowNum + 1);
					}
				}
			}		
        	// Only table rows 0 and 1 are examined, at column 0 (Is Principal), so the first two
        	// legs must sit in those rows even though gaps are tolerated further down.
        	if ((table.getValueAt(0,0)==null)||(table.getValueAt(0,0).equals("")))
        		return "Legs Table need to have at least two legs populated.";	//no legs
        	else if ((table.getValueAt(1,0)==null)||(table.getValueAt(1,0).equals("")))
        		return "Legs Table need to have at least two legs populated.";	//only one leg
        	else {
    			// The session is opened only after every form check has passed, and the finally
    			// block stops it even when the loop returns early.
    			TestSession session = new TestSession();
    			try {
    				// Each row here passed the completeness loop above, so its commodity is
    				// non-null and equalsIgnoreCase below is never called on null.
    				String[][] legs = getValues();
    				for (int i = 0; i < legs.length; i++) {
    					String[] row = legs[i];
    					String exchangeName = row[IX_EXCHANGE];
    					String commodityName = row[IX_COMMODITY];
    					String contractName = row[IX_CONTRACT];
    					if (!commodityName.equalsIgnoreCase(BEP_VALUE)) {
    						if (Utils4Tickets.findTradable(session, exchangeName, commodityName, contractName) == null) {
    							// The parts appear in reverse order: exchange X, commodity Y and
    							// contract Z are shown as "Z/Y/X".
    							String exchangeCode = contractName + '/' + commodityName + '/' + exchangeName;
    							return "Not a valid contract: " + exchangeCode;
    						}
    					}
    				}
    			}
    			finally{
    				session.stopSession();	
    			}
    			return "SUCCESS";
        	}
    	}
    }

	@Override
	public String getName() {
        // Builds exchange/commodity/contract for each row, leaving out null parts, and stops only
        // at a row where all three are null; a BEP leg with a blank exchange appears as
        // "/BestX/name".
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < table.getRowCount(); i++) {
			String exchangeName = table.getValueAt(i, IX_EXCHANGE);
			String commodityName = table.getValueAt(i, IX_COMMODITY);
			String tradableName = table.getValueAt(i, IX_CONTRACT);
			StringBuilder name = new StringBuilder();
			if (exchangeName != null)
				name.append(exchangeName).append('/');
			if (commodityName != null)
				name.append(commodityName).append('/');
			if (tradableName != null)
				name.append(tradableName);
			String tradableString = name.toString();
			if (null == tradableString || "".equals(tradableString))
				break;
			names.append(tradableString).append(" ");
		}
		return names.toString();
    }
	
	public static void main(String[] args) {
		KoalaPlayer.execute(new TicketLegsWithBep());
	}

	@Override
	public Object get() {
		return getValues();
	}

	@Override
	public void set(Object sv) {
		// The value must be a String[][] or the cast throws ClassCastException.
		setValues((String[][])sv);
	}		
}
