/*
 * Provides a Swing panel for a prism pricing check, where the user enters a prism name and up to
 * eight expected bid and offer rows of price and volume. Two computed tables are public and
 * read-only, so other code can fill them. getValues and setValues move the name and the expected
 * tables into and out of a KoalaTable, and get and set wrap them for the framework. test checks
 * only the expected tables, while compareExpectedAndComputed matches expected against computed row
 * by row and reports the first difference.
 */
package com.peltalor.api.prismtest.koalacomponents.single;

import com.peltalor.api.prismtest.koalacomponents.data.KoalaTable;
import com.peltalor.api.prismtest.koalacomponents.utils.MyJTableCellManagerFactory;
import com.peltalor.api.prismtest.koalacomponents.utils.TrimmedJTable;
import com.peltalor.tf.core.KoalaComponent;
import com.peltalor.tf.core.KoalaPlayer;
import com.peltalor.tf.swingstuff.Gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.myjtable.core.MyJTable;
import org.myjtable.core.MyJTableValidator;

public class TicketCheckPrism extends KoalaComponent<KoalaTable> {
	private static final long serialVersionUID = 1L;
	private final JTextField prismField = new JTextField();
	/**
	 * The expected tables are the user's input: each row is a price in column 0 and a volume in
	 * column 1, the same layout as the computed tables.
	 */
	private final MyJTable expectedBidTable = new TrimmedJTable(8, new String[] { "PRICE", "VOLUME" }, true);
	private final MyJTable expectedOfferTable = new TrimmedJTable(8, new String[] { "PRICE", "VOLUME" }, true);
	/**
	 * Public so that code outside this panel can write the computed results; the constructor locks
	 * both columns against user edits.
	 */
	public final MyJTable computedBidTable = new TrimmedJTable(8, new String[] { "PRICE", "VOLUME" }, true);
	public final MyJTable computedOfferTable = new TrimmedJTable(8, new String[] { "PRICE", "VOLUME" }, true);

	public TicketCheckPrism() {
		// All four tables get identical column setup, so expected and computed cells are bounded
		// and formatted alike: price from -1000 to 1000, volume with the limits 1 and 1000.
		MyJTableCellManagerFactory.setDoubleColumn(expectedBidTable, 0, 5, -1000, 1000);
		MyJTableCellManagerFactory.setLimitedDoubleColumn(expectedBidTable, 1, 1, 1000);
		MyJTableCellManagerFactory.setDoubleColumn(expectedOfferTable, 0, 5, -1000, 1000);
		MyJTableCellManagerFactory.setLimitedDoubleColumn(expectedOfferTable, 1, 1, 1000);

		MyJTableCellManagerFactory.setDoubleColumn(computedBidTable, 0, 5, -1000, 1000);
		MyJTableCellManagerFactory.setLimitedDoubleColumn(computedBidTable, 1, 1, 1000);
		MyJTableCellManagerFactory.setDoubleColumn(computedOfferTable, 0, 5, -1000, 1000);
		MyJTableCellManagerFactory.setLimitedDoubleColumn(computedOfferTable, 1, 1, 1000);

		computedBidTable.setEditableColumn(0, false);
		computedBidTable.setEditableColumn(1, false);
		computedOfferTable.setEditableColumn(0, false);
		computedOfferTable.setEditableColumn(1, false);

		// Gui places each component at absolute x, y, width and height; the 450x700 preferred size
		// lets the outer scroll pane scroll when the window is smaller.
		Gui gui = new Gui();
		gui.set(gui.head(" Prism Pricing"), 10, 10, 432, 40);
		gui.set("Prism ", 10, 60, 100, 18);
		gui.set(prismField, 100, 60, 150, 18);
		gui.set(new JSeparator(), 10, 90, 432, 5);
		gui.set(gui.head(" Expected Bids & Offers"), 10, 120, 432, 40);
		gui.set("Bid", 10, 170, 100, 18).setFont(new Font("Times", Font.BOLD, 11));
		gui.set("Offer", 250, 170, 100, 18).setFont(new Font("Times", Font.BOLD, 11));
		gui.set(expectedBidTable, 10, 190, 192, 162);
		gui.set(expectedOfferTable, 250, 190, 192, 162);
		gui.set(gui.head(" Computed Bids & Offers"), 10, 380, 432, 40);
		gui.set("Bid", 10, 430, 100, 18).setFont(new Font("Times", Font.BOLD, 11));
		gui.set("Offer", 250, 430, 100, 18).setFont(new Font("Times", Font.BOLD, 11));
		gui.set(computedBidTable, 10, 450, 192, 162);
		gui.set(computedOfferTable, 250, 450, 192, 162);
		gui.panel.setPreferredSize(new Dimension(450, 700));

		setLayout(new BorderLayout());
		add(new JScrollPane(gui.panel));
	}

	/**
	 * The prism name becomes the title, the expected bid grid is stored in rows and the expected
	 * offer grid in headers, each 8x2; the computed tables are not saved, and setValues reads back
	 * the same mapping.
	 */
	public KoalaTable getValues() {
		KoalaTable t = new KoalaTable();
		t.rows = new String[8][2];
		t.headers = new String[8][2];
		t.title = prismField.getText();
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 2; j++) {
				t.rows[i][j] = expectedBidTable.getValueAt(i, j);
			}
		}
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 2; j++) {
				t.headers[i][j] = expectedOfferTable.getValueAt(i, j);
			}
		}
		return t;
	}

	/**
	 * Expects rows and headers to be at least 8x2, since every cell from [0][0] to [7][1] is read.
	 */
	public void setValues(KoalaTable table) {
		prismField.setText(table.title);
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 2; j++) {
				expectedBidTable.setValueAt(table.rows[i][j], i, j);
			}
		}
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 2; j++) {
				expectedOfferTable.setValueAt(table.headers[i][j], i, j);
			}
		}
	}

	@Override
	public String test() {

		for (int i = 0; i < 8; i++) {
			MyJTableValidator.TableCell invalidCell = MyJTableValidator.getFirstInvalidTableCell(expectedBidTable);
			if (invalidCell != null) {
				return "Expected Bid Table has bad values at row:" + (invalidCell.row + 1);
			}

			invalidCell = MyJTableValidator.getFirstInvalidTableCell(expectedOfferTable);
			if (invalidCell != null) {
				return "Expected Offer Table has bad values at row:" + (invalidCell.row + 1);
			}
		}

		return "SUCCESS";
	}

	/**
	 * Each row is compared bid first, then offer, and prices count as equal when they differ by at
	 * most 0.01: expected 1.005 against computed 1.01 passes, but 1.00 against 1.02 returns
	 * "Different expected bid price at row 1" for i = 0.
	 */
	public String compareExpectedAndComputed() {

		for (int i = 0; i < 8; i++) {

			String expBidConstValue = expectedBidTable.getValueAt(i, 0);
			String expBidVolValue = expectedBidTable.getValueAt(i, 1);
			String compBidConstValue = computedBidTable.getValueAt(i, 0);
			String compBidVolValue = computedBidTable.getValueAt(i, 1);

			// A blank or null cell is replaced by a sentinel (Double.MIN_VALUE for prices,
			// Integer.MIN_VALUE for volumes), so a row blank on both sides matches while a blank
			// against a filled cell differs.
			if (null == (expBidConstValue) || "".equals(expBidConstValue)) {
				expBidConstValue = String.valueOf(Double.MIN_VALUE);
			}

			if (null == (compBidConstValue) || "".equals(compBidConstValue)) {
				compBidConstValue = String.valueOf(Double.MIN_VALUE);
			}
			if (null == (expBidVolValue) || "".equals(expBidVolValue)) {
				expBidVolValue = String.valueOf(Integer.MIN_VALUE);
			}
			if (null == (compBidVolValue) || "".equals(compBidVolValue)) {
				compBidVolValue = String.valueOf(Integer.MIN_VALUE);
			}
			double constExpBid = Double.parseDouble(expBidConstValue);
			double constCompBid = Double.parseDouble(compBidConstValue);

			// Volumes go through Integer.parseInt, so text such as "5.0" throws
			// NumberFormatException here rather than producing a message.
			int volExpBid = Integer.parseInt(expBidVolValue);
			int volCompBid = Integer.parseInt(compBidVolValue);
			if (Math.abs(constExpBid - constCompBid) > 0.01) {
				return "Different expected bid price at row " + (i + 1);
			}
			if (volExpBid != volCompBid) {
				return "Different expected bid volume at row " + (i + 1);
			}

			// The offer side of a row is reached only when its bid side matched, so a bid
			// difference in a row is reported before an offer difference in that row.
			String expOfferConstValue = expectedOfferTable.getValueAt(i, 0);
			String expOfferVolValue = expectedOfferTable.getValueAt(i, 1);
			String compOfferConstValue = computedOfferTable.getValueAt(i, 0);
			String compOfferVolValue = computedOfferTable.getValueAt(i, 1);

			if (null == (expOfferConstValue) || "".equals(expOfferConstValue)) {
				expOfferConstValue = String.valueOf(Double.MIN_VALUE);
			}

			if (null == (compOfferConstValue) || "".equals(compOfferConstValue)) {
				compOfferConstValue = String.valueOf(Double.MIN_VALUE);
			}
			if (null == (expOfferVolValue) || "".equals(expOfferVolValue)) {
				expOfferVolValue = String.valueOf(Integer.MIN_VALUE);
			}
			if (null == (compOfferVolValue) || "".equals(compOfferVolValue)) {
				compOfferVolValue = String.valueOf(Integer.MIN_VALUE);
			}
			double constExpOffer = Double.parseDouble(expOfferConstValue);
			double constCompOffer = Double.parseDouble(compOfferConstValue);

			int volExpOffer = Integer.parseInt(expOfferVolValue);
			int volCompOffer = Integer.parseInt(compOfferVolValue);
			if (Math.abs(constExpOffer - constCompOffer) > 0.01) {
				return "Different expected offer price at row " + (i + 1);
			}
			if (volExpOffer != volCompOffer) {
				return "Different expected offer volume at row " + (i + 1);
			}
		}
		return "SUCCESS";
	}

	@Override
	public String getName() {
		// The prism name doubles as this component's display name.
		return prismField.getText();
	}

	public static void main(String[] args) {
		KoalaPlayer.execute(new TicketCheckPrism());
	}

	@Override
	public Object get() {
		return getValues();
	}

	@Override
	public void set(Object object) {
		// Any object other than a KoalaTable throws ClassCastException.
		setValues((KoalaTable) object);
	}
}
