/*
 * A ten-row table of BEP legs, each naming an exchange, commodity and contract with a volume
 * ratio, a price ratio and an implied flag. getValues() drops blank rows, so the result is
 * compacted and row positions are lost. test() checks cell values and completeness, and a
 * commodity equal to BEP_VALUE lets the exchange stay empty. It then requires the first two table
 * rows to name a commodity and opens a TestSession to confirm that each non-BEP_VALUE leg resolves
 * to a tradable.
 */
package com.peltalor.api.prismtest.koalacomponents.bep;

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

public class TicketBepLegs extends KoalaComponent<String[][]> {
	private static final long serialVersionUID = 1L;

	/**
	 * Compared ignoring case against the commodity cell. A leg with this commodity may leave
	 * Exchange empty and is not looked up as a tradable.
	 */
	public static final String BEP_VALUE = "BestX"; 
	// Column indexes
	public static final int IX_EXCHANGE = 0;
	public static final int IX_COMMODITY = 1;
	public static final int IX_CONTRACT = 2;
	public static final int IX_VOLUME_RATIO = 3;
	public static final int IX_PRICE_RATIO = 4;
	public static final int IX_IS_IMPLIED = 5;

	private MyJTable legsTable = new TrimmedJTable(10, new String[] { "Exchange", "Commodity", "Contract", "Volume Ratio", "Price Ratio", "is Implied" }, true);

	public TicketBepLegs() {
		Gui g = new Gui();
		g.set(g.head(" Legs"), 10, 10, -10, 40);
		// The legs table gets a fixed bottom value of 194, while the other tickets use negative
		// insets.
		g.set(legsTable, 10, 60, -10, 194);

		MyJTableCellManagerFactory.setTextEditor(legsTable, IX_EXCHANGE);
		MyJTableCellManagerFactory.setTextEditor(legsTable, IX_COMMODITY);
		MyJTableCellManagerFactory.setTextEditor(legsTable, IX_CONTRACT);
		MyJTableCellManagerFactory.setDoubleColumn(legsTable, IX_VOLUME_RATIO, 0, 0, 100);
		MyJTableCellManagerFactory.setDoubleColumn(legsTable, IX_PRICE_RATIO, 2, 0, 100);
		// The implied flag is stored as the text "TRUE" or "FALSE".
		MyJTableCellManagerFactory.setEnumerationEditor(legsTable, IX_IS_IMPLIED, new String[] { "TRUE", "FALSE" });


		setLayout(new BorderLayout());
		add(g.panel);
	}

	/**
	 * Writes from row 0 down, so compacted output from getValues() comes back contiguous. For
	 * example, legs in rows 0 and 3 are restored into rows 0 and 1.
	 */
	public void setValues(String[][] vls) {
		for (int r = 0; r < vls.length; r++)
			for (int c = 0; c < vls[0].length; c++)
				legsTable.setValueAt(vls[r][c], r, c);
	}

	public String[][] getValues() {
		// Collect the indexes of non-blank rows first, so the result array can be sized exactly.
		ArrayList<Integer> nonEmpties = new ArrayList<Integer>();
		for (int i = 0; i < legsTable.getRowCount(); i++)
			if (!MyJTableValidator.isEmptyRow(legsTable, i))
				nonEmpties.add(i);

		String[][] vls = new String[nonEmpties.size()][legsTable.getColumnCount()];
		for (int r = 0; r < vls.length; r++)
			for (int c = 0; c < legsTable.getColumnCount(); c++)
				vls[r][c] = legsTable.getValueAt(nonEmpties.get(r), c);
		return vls;
	}

	@Override
	public String test() {
		MyJTableValidator.TableCell cell = MyJTableValidator.getFirstInvalidTableCell(legsTable);
		if (cell != null)
			return "Invalid value in the LegTable at {" + cell.row + "," + cell.col + "} ";

		for (int row = 0; row < legsTable.getRowCount(); row++) {
			// Empty rows are skipped, so rows after a gap are checked too, as they are still
			// returned by getValues().
			if (MyJTableValidator.isEmptyRow(legsTable, row))
				continue;
			// In a BEP ticket an empty "Exchange" is OK as long as "Commodity" is populated with the BEP identifier
			String exchange = legsTable.getValueAt(row, IX_EXCHANGE);
			String commodity = legsTable.getValueAt(row, IX_COMMODITY);
			// The rest of the table must be completely populated.
			if (exchange != null && exchange.length() == 0 && !BEP_VALUE.equalsIgnoreCase(commodity)) {
				return "Exchange not specified at row: " + (row + 1);
			}
			for (int col = 0; col < legsTable.getColumnCount(); col++) {
				if (col == IX_EXCHANGE) {		// we have already done the edge case test above.
					continue;	
				}
				String s = (legsTable.getValueAt(row, col));
				// A null value counts as missing, the same as an empty one.
				if (s == null || s.length() == 0)
					return "Incomplete data for LegTable at row: " + (row + 1);
			}
		}

		// This checks table positions, not the compacted legs. Legs in rows 0 and 2 with row 1
		// blank fail here, even though getValues() would return two legs.
		if (legsTable.getValueAt(0, IX_COMMODITY) == null || legsTable.getValueAt(0, IX_COMMODITY).equals("") || 
			legsTable.getValueAt(1, IX_COMMODITY) == null|| legsTable.getValueAt(1, IX_COMMODITY).equals(""))
			return "Legs Table need to have at least two legs populated.";

		// A fresh session is opened for each call and stopped in finally, whether the loop returns
		// early or throws.
		TestSession session = new TestSession();
		try {
			String[][] legs = getValues();
			for (int i = 0; i < legs.length; i++) {
				String[] leg = legs[i];

				String exchange = leg[IX_EXCHANGE];
				String commodity = leg[IX_COMMODITY];
				String contract = leg[IX_CONTRACT];

				// The commodity cannot be null here: getValues() returns only non-blank rows, and
				// the loop above already required a commodity in each of them.
				if (!commodity.equalsIgnoreCase(BEP_VALUE)) {
					if (Utils4Tickets.findTradable(session, exchange, commodity, contract) == null) {
						// The message shows the path as contract/commodity/exchange.
						String sPath = contract + '/' + commodity + '/' + exchange;
						return "Not a valid contract: " + sPath; 
					}
				}
			}
			return "SUCCESS";
		} finally {
			session.stopSession();
		}
	}

	public static void main(String[] a) {
		KoalaPlayer.execute(new TicketBepLegs());
	}

	@Override
	public Object get() {
		return getValues();
	}

	@Override
	public void set(Object figure) {
		setValues((String[][]) figure);
	}
}
