/*
 * A ticket for filling orders that were placed earlier in the scenario: each table row names an
 * order reference, an optional Prism path and BEP path, a price and a lot count. test() checks the
 * table before anything runs. deploy() looks each reference up in the context's "ref2order" map,
 * which TicketBepOrder.deploy fills, so an order ticket must be deployed before any fill that
 * names its reference. From the found order it descends by path to a child order. It then fills
 * that order against the book entry at the given price.
 */
package com.peltalor.api.prismtest.koalacomponents.bep;

import com.peltalor.api.Order;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.prismtest.TestPrice;
import com.peltalor.api.prismtest.TestOrder;
import com.peltalor.api.prismtest.koalacomponents.KoalaException;
import com.peltalor.api.prismtest.koalacomponents.scenario.ContextKoalaComponent;
import com.peltalor.api.prismtest.koalacomponents.scenario.ScenarioContext;
import com.peltalor.api.prismtest.koalacomponents.utils.MyJTableCellManagerFactory;
import com.peltalor.api.prismtest.koalacomponents.utils.TrimmedJTable;
import com.peltalor.api.prismtest.koalacomponents.utils.Utils4Tickets;
import com.peltalor.core.bep.BEPOrder;
import com.peltalor.tf.core.KoalaPlayer;
import com.peltalor.tf.swingstuff.Gui;

import java.awt.BorderLayout;
import java.util.HashMap;

import org.myjtable.core.MyJTable;
import org.myjtable.core.MyJTableValidator;

public class TicketBepFillOrder extends ContextKoalaComponent<String[][]> {
	public static final String NAME = "Fill Order Ext";
	private static final long serialVersionUID = -1L;
	public static final int IX_ORDER_REF = 0;
	public static final int IX_PRISM_ORDER_LEVEL = 1;
	public static final int IX_BEP_ORDER_LEVEL = 2;
	public static final int IX_PRICE = 3;
	public static final int IX_LOTS = 4;

	/**
	 * Five rows, and the column order matches the IX_ constants; those constants index both this
	 * table and the row arrays that getValues() returns.
	 */
	private MyJTable orderTable = new TrimmedJTable(5, new String[] { "Order Reference", "Prism Order Level", "BEP Order Level", "Price", "Lots" }, true);

	public TicketBepFillOrder() {
		Gui g = new Gui();
		g.set(g.head(" Fill Order Ticket"), 10, 10, -10, 40);
		g.set(orderTable, 10, 60, -10, -10);

		MyJTableCellManagerFactory.setTextEditor(orderTable, IX_ORDER_REF);
		MyJTableCellManagerFactory.setEnumerationEditor(orderTable, IX_PRISM_ORDER_LEVEL, Utils4Tickets.listVsPaths(true));
		MyJTableCellManagerFactory.setEnumerationEditor(orderTable, IX_BEP_ORDER_LEVEL, Utils4Tickets.listBepPaths(true));
		MyJTableCellManagerFactory.setDoubleColumn(orderTable, IX_PRICE, 2, 0, 1000000);
		MyJTableCellManagerFactory.setLimitedDoubleColumn(orderTable, IX_LOTS, 0, 100);

		orderTable.setColumnWidth(IX_ORDER_REF, 100);
		orderTable.setColumnWidth(IX_PRISM_ORDER_LEVEL, 150);
		orderTable.setColumnWidth(IX_BEP_ORDER_LEVEL, 150);

		setLayout(new BorderLayout());
		add(g.panel);
	}

	/**
	 * The column count comes from the first row, so an empty outer array writes nothing and every
	 * row is taken to be as long as the first.
	 */
	public void setValues(String[][] vls) {
		for (int r = 0; r < vls.length; r++)
			for (int c = 0; c < vls[0].length; c++)
				orderTable.setValueAt(vls[r][c], r, c);
	}

	/**
	 * Returns every table row, blank ones included, unlike TicketBepLegs.getValues(); deploy() and
	 * getName() skip the blank rows themselves.
	 */
	public String[][] getValues() {
		String[][] vls = new String[orderTable.getRowCount()][orderTable.getColumnCount()];
		for (int r = 0; r < vls.length; r++)
			for (int c = 0; c < vls[0].length; c++)
				vls[r][c] = orderTable.getValueAt(r, c);
		return vls;
	}

	@Override
	public String test() throws Exception {

		// Checks run in order: an invalid cell first, then an incomplete row, then the level rule.
		// The reported row is 1-based.
		MyJTableValidator.TableCell cell = MyJTableValidator.getFirstInvalidTableCell(orderTable);
		if (cell != null)
			return "Invalid value in the Fill Order Table at {" + (cell.row + 1) + "," + cell.col + "} ";

		int row = MyJTableValidator.getFirstIncompleteRow(orderTable);
		if (row != -1)
			return "Incomplete data for Fill Order Table at row: " + (row + 1);
		
		// Blank rows pass. Every other row needs at least one level, because deploy() rejects a
		// Prism order without a Prism level and a BEP order without a BEP level.
		for (int i = 0; i < orderTable.getRowCount(); i++) {
			if (MyJTableValidator.isEmptyRow(orderTable, i))
				continue;
			else if (orderTable.getValueAt(i, IX_PRISM_ORDER_LEVEL).length() == 0
					&& orderTable.getValueAt(i,IX_BEP_ORDER_LEVEL).length() == 0) {
				return "Prism or BEP Order Level must be set at row:" + (i + 1);
			}
		}

		return "SUCCESS";
	}

	@Override
	public String getName() {
		// Stops at the first row whose reference is blank, so references below a gap are left out.
		// For example, refs "A", "B", "", "C" give "A B " with its trailing space.
		StringBuffer name = new StringBuffer();
		for (int i = 0; i < orderTable.getRowCount(); i++) {
			String orderRef = orderTable.getValueAt(i, IX_ORDER_REF);
			if (null == orderRef || "".equals(orderRef))
				break;
			name.append(orderRef).append(" ");
		}
		return name.toString();
	}

	public static void main(String[] a) {
		// Opens this ticket on its own in the KoalaPlayer, outside any scenario.
		KoalaPlayer.execute(new TicketBepFillOrder());
	}

	@Override
	public void deploy(ScenarioContext context) throws KoalaException {
		String[][] values = getValues();

		// Rows with no order reference are skipped silently rather than rejected.
		for (int iRow = 0; iRow < values.length; iRow++) {
			if (null == values[iRow][IX_ORDER_REF] || "".equals(values[iRow][IX_ORDER_REF]))
				continue;

			String orderRef = values[iRow][IX_ORDER_REF];
			String prismOrderLevel = values[iRow][IX_PRISM_ORDER_LEVEL];
			String bepOrderLevel = values[iRow][IX_BEP_ORDER_LEVEL];
			double price = Double.parseDouble(values[iRow][IX_PRICE]);
			// Integer.parseInt accepts only whole-number text, so the lots cell must read like "5"
			// and not "5.0", or a NumberFormatException escapes deploy().
			int lots = Integer.parseInt(values[iRow][IX_LOTS]);

			@SuppressWarnings("unchecked")
			HashMap<String,Order> map = (HashMap<String,Order>) context.getValue("ref2order");
			// A reference resolves only if an earlier order ticket stored it under exactly this
			// text.
			Order o = map.get(orderRef);
			if (o == null)
				throw new KoalaException("refers to an unexisting OrderName.");
			// These type checks are not an else-if chain. A Prism order is first replaced by its
			// child at the Prism path, and if that child is a BEPOrder it then descends again by
			// the BEP path.
			if (o instanceof PrismOrder) {
				if (prismOrderLevel == null || prismOrderLevel.length() == 0)
					throw new KoalaException("Prism Order Level must be set for a Prism order"); 
				o = Utils4Tickets.findPrismOrderByPath((PrismOrder)o, prismOrderLevel);
				if (o == null)
					throw new KoalaException("The Order  at " + prismOrderLevel + " is null."); 
			}
			if (o instanceof BEPOrder) {
				if (bepOrderLevel == null || bepOrderLevel.length() == 0)
					throw new KoalaException("BEP Order Level must be set for a BEP order"); 
				o = Utils4Tickets.findBepOrderByPath((BEPOrder)o, bepOrderLevel);
				if (o == null)
					throw new KoalaException("The Order  at " + bepOrderLevel + " is null."); 
			}
			// Only a TestOrder can be filled. The book entry is found on the order's own tradable
			// by exact price, and the lots are filled against it.
			if (o instanceof TestOrder) {
				TestOrder to = (TestOrder)o;
				TestPrice be = (TestPrice)to.getTradable().getBookEntryByPrice(price);
				to.fill(lots, be);
			}
			else
				throw new KoalaException("Unsupported order type"); 
		}
	}
	
	@Override
	public String getLabel() {
		return NAME;
	}

	/**
	 * get() and set() pass the same String[][] layout that getValues() and setValues() use.
	 */
	@Override
	public Object get() {
		return getValues();
	}

	@Override
	public void set(Object figure) {
		setValues((String[][]) figure);
	}	
}
