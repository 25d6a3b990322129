/*
 * Provides a Swing form for one tradable's market picture: MAX_DEPTH levels each of bid and offer
 * price and volume, implied bid, implied offer, closing and last price with volumes, and a combo
 * box choosing the tradable. The constructor sets cell editors, lays the tables out inside a
 * scroll pane and fills the combo box with sorted exchange codes read through a TestSession.
 * setData and getData translate between these widgets and a KoalaNamedTable whose rows hold price
 * and volume strings at fixed row numbers and whose title holds the selected code.
 */
package com.peltalor.api.prismtest.koalacomponents.single;

import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;
import com.peltalor.api.StrategyExchangeManager;
import com.peltalor.api.prism.ClientPrismManager;
import com.peltalor.api.prismtest.TestSession;
import com.peltalor.api.prismtest.koalacomponents.data.KoalaNamedTable;
import com.peltalor.api.prismtest.koalacomponents.utils.MyJTableCellManagerFactory;
import com.peltalor.api.prismtest.koalacomponents.utils.TrimmedJTable;
import com.peltalor.api.Market;
import com.peltalor.tf.core.KoalaComponent;
import com.peltalor.tf.core.KoalaPlayer;
import com.peltalor.tf.swingstuff.Gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListModel;

import org.myjtable.core.MyJTable;
import org.myjtable.core.MyJTableValidator;

public class TicketMarket extends KoalaComponent<KoalaNamedTable> {

	private static final long serialVersionUID = 1L;
	/**
	 * Number of depth levels copied per side by setData and getData.
	 */
	public static final int MAX_DEPTH = 8;
	/**
	 * IY_ values are row indexes in otherTable; IX_ values are column indexes in the bid and offer
	 * tables and in each KoalaNamedTable row, while otherTable's price and volume sit one column
	 * further right because column 0 holds labels.
	 */
	public static final int IY_IMPLIED_BID 	= 0;
	public static final int IY_IMPLIED_OFFER= 1;
	public static final int IY_CLOSING 		= 2;
	public static final int IY_LAST 		= 3;
	public static final int IX_PRICE = 0;
	public static final int IX_VOLUME = 1;
	private final JComboBox tradableBox 	= new JComboBox();
	private final MyJTable bidTable 		= new TrimmedJTable(8, new String[]{"PRICE", "VOLUME"}, true);
	private final MyJTable offerTable 		= new TrimmedJTable(8, new String[]{"PRICE", "VOLUME"}, true);
	private final MyJTable otherTable 		= new TrimmedJTable(8, new String[]{" ", "PRICE", "VOLUME"}, false);
	

	
	public TicketMarket() {
		
        // The label column is filled once here and is never part of the data exchanged by setData
        // and getData.
        otherTable.setValueAt("Implied Bid", IY_IMPLIED_BID, 0);
        otherTable.setValueAt("Implied Offer", IY_IMPLIED_OFFER, 0);
        otherTable.setValueAt("Closing Price", IY_CLOSING, 0);
        otherTable.setValueAt("Last Price", IY_LAST, 0);
        MyJTableCellManagerFactory.setHeaderColumn(otherTable, 0);
        
        MyJTableCellManagerFactory.setDoubleColumn(bidTable,IX_PRICE,2,-10000000,10000000);
        MyJTableCellManagerFactory.setLimitedDoubleColumn(bidTable,IX_VOLUME,1,1000);
        MyJTableCellManagerFactory.setDoubleColumn(offerTable,IX_PRICE,2,-10000000,10000000);
        MyJTableCellManagerFactory.setLimitedDoubleColumn(offerTable,IX_VOLUME,1,1000);
        // column 0 of the other-prices table holds the row labels
        MyJTableCellManagerFactory.setDoubleColumn(otherTable,1,2,-10000000,10000000);
        MyJTableCellManagerFactory.setLimitedDoubleColumn(otherTable,2,1,1000);

		Gui gui = new Gui();

		gui.set(gui.head(" Market"), 10, 10, -10, 40);
		gui.set("Tradable: ", 10, 60, 100, 18);		gui.set(tradableBox, 100, 60, 150, 18);
		gui.set(new JSeparator(), 10, 90, -10, 5);
		gui.set("Bid", 10, 110, 100, 18).setFont(new Font("Times",Font.BOLD,11));
		gui.set("Offer", 250, 110, 100, 18).setFont(new Font("Times",Font.BOLD,11));
		gui.set(bidTable, 10, 130, 192, (8+1)*18);
		gui.set(offerTable, 250, 130, 192, (8+1)*18);
		gui.set(otherTable, 490, 130, 227, (8+1)*18);
		// The panel's preferred size lets the enclosing scroll pane scroll when the component is
		// shown smaller than 725 by 300.
		gui.panel.setPreferredSize(new Dimension(725,300));
		
		JScrollPane scroll = new JScrollPane(gui.panel);
		scroll.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));
    
		setLayout(new BorderLayout());
		add(scroll,BorderLayout.CENTER);

		scroll.getHorizontalScrollBar().setUnitIncrement(100);
		
		// Loading the choices here means setData can select a title only if it is one of the
		// loaded codes, since a non-editable JComboBox ignores setSelectedItem for an item not in
		// its list.
		loadTradables();
	}

	// rows 30.. hold the bid depth, rows 50.. the offer depth
    public void setData(KoalaNamedTable data) {
		// Level i is read from rows 30 + i and 50 + i, so level 3 comes from rows 33 and 53, and
		// data.rows needs at least 58 rows of two columns.
		for(int i=0; i<MAX_DEPTH; i++) {
        	bidTable.setValueAt(data.rows[30 + i][IX_PRICE],i,IX_PRICE);
        	bidTable.setValueAt(data.rows[30 + i][IX_VOLUME],i,IX_VOLUME);
        	offerTable.setValueAt(data.rows[50 + i][IX_PRICE],i,IX_PRICE);
        	offerTable.setValueAt(data.rows[50 + i][IX_VOLUME],i,IX_VOLUME);
        }
        // Written after the loop, so row 0 overwrites the bid level 0 that row 30 supplied; when
        // both are present, row 0 wins.
        bidTable.setValueAt(data.rows[0][IX_PRICE],0,IX_PRICE);
        bidTable.setValueAt(data.rows[0][IX_VOLUME],0,IX_VOLUME);
        // Rows 2, 3, 29 and 5 feed the implied bid, implied offer, closing and last rows.
        otherTable.setValueAt(data.rows[2][IX_PRICE],IY_IMPLIED_BID,1);
        otherTable.setValueAt(data.rows[2][IX_VOLUME],IY_IMPLIED_BID,2);
        otherTable.setValueAt(data.rows[3][IX_PRICE],IY_IMPLIED_OFFER,1);
        otherTable.setValueAt(data.rows[3][IX_VOLUME],IY_IMPLIED_OFFER,2);
        otherTable.setValueAt(data.rows[29][IX_PRICE],IY_CLOSING,1);
        otherTable.setValueAt(data.rows[29][IX_VOLUME],IY_CLOSING,2);
        otherTable.setValueAt(data.rows[5][IX_PRICE],IY_LAST,1);
        otherTable.setValueAt(data.rows[5][IX_VOLUME],IY_LAST,2);
        tradableBox.setSelectedItem(data.title);
	}

	/**
	 * Fills a new 70-by-2 array in which rows not written below stay null; bid level 0 goes to
	 * both row 30 and row 0, so passing the result to setData restores the same bid table.
	 */
	public KoalaNamedTable getData() {
		KoalaNamedTable data = new KoalaNamedTable();
		data.rows=new String[70][2];
        for(int i=0; i<MAX_DEPTH; i++) {
        	data.rows[30 + i][IX_PRICE] = bidTable.getValueAt(i, IX_PRICE);
        	data.rows[30 + i][IX_VOLUME] = bidTable.getValueAt(i, IX_VOLUME);
        	data.rows[50 + i][IX_PRICE] = offerTable.getValueAt(i, IX_PRICE);
        	data.rows[50 + i][IX_VOLUME] = offerTable.getValueAt(i, IX_VOLUME);
        }       
        data.rows[0][IX_PRICE] = bidTable.getValueAt(0, IX_PRICE);
        data.rows[0][IX_VOLUME] = bidTable.getValueAt(0, IX_VOLUME);
        data.rows[2][IX_PRICE] = otherTable.getValueAt(IY_IMPLIED_BID, 1);
        data.rows[2][IX_VOLUME] = otherTable.getValueAt(IY_IMPLIED_BID, 2);
        data.rows[3][IX_PRICE] = otherTable.getValueAt(IY_IMPLIED_OFFER, 1);
        data.rows[3][IX_VOLUME] = otherTable.getValueAt(IY_IMPLIED_OFFER, 2);
        data.rows[29][IX_PRICE] = otherTable.getValueAt(IY_CLOSING, 1);
        data.rows[29][IX_VOLUME] = otherTable.getValueAt(IY_CLOSING, 2);
        data.rows[5][IX_PRICE] = otherTable.getValueAt(IY_LAST, 1);
        data.rows[5][IX_VOLUME] = otherTable.getValueAt(IY_LAST, 2);        
        data.title = (String)tradableBox.getSelectedItem();
        return data;
	}

    @Override
    public String test(){
    	// Invalid cells are checked in all three tables before any completeness check, and each
    	// message adds one to the row index found.
    	MyJTableValidator.TableCell cell = MyJTableValidator.getFirstInvalidTableCell(bidTable);
    	if (cell != null)
    		return "Bid Table has bad values at row:" + (cell.row + 1);
    	cell = MyJTableValidator.getFirstInvalidTableCell(offerTable);
    	if (cell != null) 
    		return "Offer Table has bad values at row:" + (cell.row + 1);
    	cell = MyJTableValidator.getFirstInvalidTableCell(otherTable);
    	if (cell != null) 
    		return "'Other Prices' has bad values at row:" + (cell.row + 1);
    	
    	int i = MyJTableValidator.getFirstIncompleteRow(bidTable);
    	if (i != -1)
    		return "Bid Table has incomplete values at row:" + (i + 1);
    	i = MyJTableValidator.getFirstIncompleteRow(offerTable);
    	if (i != -1)
    		return "Offer Table has incomplete values at row:" + (i + 1);
    	// The other-prices rows are checked on their price and volume; column 0 holds their labels.
    	for (i = IY_IMPLIED_BID; i <= IY_LAST; i++)
    		if (isBlank(otherTable.getValueAt(i, 1)) != isBlank(otherTable.getValueAt(i, 2)))
    			return "'Other Prices' has incomplete values at row:" + (i + 1);
    	
    	// Reaching here means each labelled row has both price and volume or neither; a closing
    	// price of 100 with a blank volume would have failed at row 3.
    	return "SUCCESS";
    }

    private static boolean isBlank(String value) {
    	return value == null || value.length() == 0;
    }
    
    @Override
    public String getName() {
        // Returns the selected exchange code, or null when the combo box has no selection, as when
        // no tradables were loaded.
        return (String)tradableBox.getSelectedItem();
	}
    
    /**
     * Walks the exchange, commodity market and tradable models in the order the data source lists
     * them, unwrapping manager entries to their Exchange, and collects every tradable's exchange
     * code, keeping duplicates.
     */
    private void loadTradables() {
		TestSession session = new TestSession();
		try{
			ArrayList<String> tradables = new ArrayList<String>();
			 
			ListModel exchanges = session.getDataSource().getExchanges();
			for(int i=0; i<exchanges.getSize(); i++){
				Exchange exchange = null;
				if (exchanges != null) {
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
			// Natural String order is case-sensitive, so upper-case codes sort before lower-case
			// ones.
			Collections.sort(tradables);
			// The model is taken from a temporary JComboBox built on the array; it starts with the
			// first sorted code selected, or nothing if the list is empty.
			tradableBox.setModel((new JComboBox(tradables.toArray())).getModel());	
		}
		finally{
			// Stopped in finally so the session ends even if the walk throws.
			session.stopSession();	
		}
	}
		
	public static void main(String[] args) {
		KoalaPlayer.execute(new TicketMarket());
	}

	@Override
	public Object get() {
		return getData();
	}

	@Override
	public void set(Object sv) {
		// The value must be a KoalaNamedTable or the cast throws ClassCastException.
		setData((KoalaNamedTable)sv);
	}	
}
