/*
 * A one-row ticket for the head of a BEP: its name, depth and tick size. TicketBepSpecification
 * embeds it, and the values from getValues() become the spec's params. test() reports the first
 * problem it finds, and getName() gives the name cell as it stands.
 */
package com.peltalor.api.prismtest.koalacomponents.bep;

import com.peltalor.api.BEPSpec;
import com.peltalor.api.prismtest.koalacomponents.utils.MyJTableCellManagerFactory;
import com.peltalor.api.prismtest.koalacomponents.utils.TrimmedJTable;
import com.peltalor.tf.core.KoalaComponent;
import com.peltalor.tf.core.KoalaPlayer;
import com.peltalor.tf.swingstuff.Gui;

import java.awt.BorderLayout;

import org.myjtable.core.MyJTable;
import org.myjtable.core.MyJTableValidator;

public class TicketBepHead extends KoalaComponent<String[]> {
	private static final long serialVersionUID = 1L;

	public static final int IX_NAME = 0;
	public static final int IX_DEPTH = 1;
	public static final int IX_TICKS = 2;
	/**
	 * One row only; every accessor reads and writes row 0, in IX_ column order.
	 */
	private final MyJTable headTable = new TrimmedJTable(1, new String[] { "Name", "Depth", "Ticks" }, false);

	public TicketBepHead() {
		Gui g = new Gui();
		g.set(g.head(" BEP Ticket"), 10, 10, -10, 40);
		g.set(headTable, 10, 60, -10, -20);

		setLayout(new BorderLayout());
		add(g.panel);

		MyJTableCellManagerFactory.setTextEditor(headTable, IX_NAME);
		MyJTableCellManagerFactory.setDoubleColumn(headTable, IX_DEPTH, 0, 1, 10);
		// The tick choices are the texts of the BEPSpec.TickSize constants, built by
		// getTickSizes().
		MyJTableCellManagerFactory.setEnumerationEditor(headTable, IX_TICKS, getTickSizes());
	}

	public void setValues(String[] vls) {
		for (int c = 0; c < vls.length; c++)
			headTable.setValueAt(vls[c], 0, c);
	}

	public String[] getValues() {
		String[] vls = new String[headTable.getColumnCount()];
		for (int c = 0; c < vls.length; c++)
			vls[c] = headTable.getValueAt(0, c);
		return vls;
	}

	@Override
	public String test() {
		// The name is checked before completeness, so a blank name gets its own message instead of
		// the general incomplete-ticket one.
		String name = headTable.getValueAt(0, IX_NAME);
		if ((name == null || name.equals("")))
			return "Invalid Name for BEP";
		if (MyJTableValidator.getFirstIncompleteRow(headTable) != -1)
			return "BEP Ticket is not complete. ";

		MyJTableValidator.TableCell cell = MyJTableValidator.getFirstInvalidTableCell(headTable);
		if (cell != null)
			return "BEP Ticket bad value at column:" + cell.col;

		return "SUCCESS";
	}

	@Override
	public String getName() {
		return headTable.getValueAt(0, IX_NAME);
	}

	public String[] getTickSizes() {
		// values() returns the constants in declaration order, and that order carries over to the
		// list the user picks from.
		BEPSpec.TickSize[] ticks = BEPSpec.TickSize.values();
		String[] tickvls = new String[ticks.length];
		for (int i = 0; i < ticks.length; i++)
			tickvls[i] = ticks[i].toString();
		return tickvls;
	}

	public static void main(String[] a) {
		KoalaPlayer.execute(new TicketBepHead());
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
