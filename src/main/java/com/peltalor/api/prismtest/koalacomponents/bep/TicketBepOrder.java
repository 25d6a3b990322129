/*
 * A one-row ticket for placing an order on a BEP. deploy() passes the whole row to
 * Utils4Tickets.placeBestXOrder along with the scenario session and its BEP manager. It then
 * stores the resulting order in the context's "ref2order" map under the order reference.
 * TicketBepFillOrder later reads that map to find the order, so the reference is the link between
 * the two tickets.
 */
package com.peltalor.api.prismtest.koalacomponents.bep;

import com.peltalor.api.Order;
import com.peltalor.api.prismtest.TestSession;
import com.peltalor.api.prismtest.koalacomponents.scenario.ContextKoalaComponent;
import com.peltalor.api.prismtest.koalacomponents.scenario.ScenarioContext;
import com.peltalor.api.prismtest.koalacomponents.utils.MyJTableCellManagerFactory;
import com.peltalor.api.prismtest.koalacomponents.utils.TrimmedJTable;
import com.peltalor.api.prismtest.koalacomponents.utils.Utils4Tickets;
import com.peltalor.tf.core.KoalaPlayer;
import com.peltalor.tf.swingstuff.Gui;

import java.awt.BorderLayout;
import java.util.HashMap;

import org.myjtable.core.MyJTable;
import org.myjtable.core.MyJTableValidator;

public class TicketBepOrder extends ContextKoalaComponent<String[]> {
	/**
	 * An instance field, not static, returned by getLabel().
	 */
	public final String createLabel = "Create BEP Order"; 
	private static final long serialVersionUID = 1L;

	public static final int IX_BEP = 0;
	public static final int IX_ORDER_REF = 1;
	public static final int IX_BUY_SELL = 2;
	public static final int IX_PRICE = 3;
	public static final int IX_LOTS = 4;
	public static final int IX_ACCOUNT = 5;
	public static final int IX_ORDER_TYPE = 6;

	/**
	 * One row only; getValues() returns its cells in IX_ column order, and placeBestXOrder
	 * receives them in that order.
	 */
	private MyJTable orderTable = new TrimmedJTable(1, new String[] { "BEP ", "Order Ref.", "Buy/Sell", "Price",  "Lots", "Account", "Order Type" }, false);

	public TicketBepOrder() {
		Gui g = new Gui();
		g.set(g.head(" BEP Order Ticket"), 10, 10, -10, 40);
		g.set(orderTable, 10, 60, -10, -10);

		MyJTableCellManagerFactory.setTextEditor(orderTable, IX_BEP);
		MyJTableCellManagerFactory.setTextEditor(orderTable, IX_ORDER_REF);
		MyJTableCellManagerFactory.setEnumerationEditor(orderTable, IX_BUY_SELL, new String[] { "Buy", "Sell" });
		MyJTableCellManagerFactory.setDoubleColumn(orderTable, IX_PRICE, 2, -10000000, 10000000);
		MyJTableCellManagerFactory.setLimitedDoubleColumn(orderTable, IX_LOTS, 0, 100);
		MyJTableCellManagerFactory.setEnumerationEditor(orderTable, IX_ACCOUNT, new String[] { "Arne", "Bosse", "Kalle" });
		MyJTableCellManagerFactory.setEnumerationEditor(orderTable, IX_ORDER_TYPE, new String[] { "Limit", "Market" });

		setLayout(new BorderLayout());
		add(g.panel);
	}

	public void setValues(String[] vls) {
		for (int c = 0; c < vls.length; c++)
			orderTable.setValueAt(vls[c], 0, c);
	}

	public String[] getValues() {
		String[] vls = new String[orderTable.getColumnCount()];
		for (int c = 0; c < vls.length; c++)
			vls[c] = orderTable.getValueAt(0, c);
		return vls;
	}

	@Override
	public String test() {
		// The reference is checked first because it becomes the key in "ref2order"; a blank
		// reference would be stored under an empty key.
		if ((null == orderTable.getValueAt(0, IX_ORDER_REF) || "".equals(orderTable.getValueAt(0, IX_ORDER_REF))))
			return "Order Ticket needs a reference name";
		if (MyJTableValidator.getFirstIncompleteRow(orderTable) != -1)
			return "Order Ticket is not complete. ";

		MyJTableValidator.TableCell cell = MyJTableValidator.getFirstInvalidTableCell(orderTable);
		if (cell != null)
			return "Order Ticket bad value at column:" + cell.col;

		return "SUCCESS";
	}

	@Override
	public String getName() {
		// A null cell becomes "", so a BEP "X" with no reference gives "X - ".
		String ref = orderTable.getValueAt(0, IX_ORDER_REF);
		String bepName = orderTable.getValueAt(0, IX_BEP);

		if (ref == null)
			ref = "";
		if (bepName == null)
			bepName = "";
		return bepName + " - " + ref;
	}

	public static void main(String[] a) {
		KoalaPlayer.execute(new TicketBepOrder());
	}
	
	@Override
	public void deploy(ScenarioContext context) {
		String[] rowValues = getValues();
		// The scenario session must be a TestSession, because the BEP manager comes from it.
		TestSession session = (TestSession) context.session;
		Order order = Utils4Tickets.placeBestXOrder(session, session.getBepManager(), rowValues);
		@SuppressWarnings("unchecked")
		HashMap<String,Order> orders = (HashMap<String,Order>) context.getValue("ref2order");
		// HashMap.put replaces any earlier order with the same reference, so later fills reach
		// only the most recent one.
		orders.put(rowValues[IX_ORDER_REF], order);
	}
	
	@Override
	public String getLabel() {
		return createLabel;
	}

	@Override
	public Object get() {
		return getValues();
	}

	@Override
	public void set(Object figure) {
		setValues((String[]) figure);
	}
}
