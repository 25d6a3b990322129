package com.peltalor.tools.reflector;

import com.peltalor.api.Price;
import com.peltalor.tools.reflector.model.OrderGroup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * The label dragged with the pointer while an order group is moved to a new price on the ladder
 * (a "dime"). It carries the group, the price it started at and the price it is over now; it is
 * active while the pointer is over a place where the order can be dropped. Locations are screen
 * coordinates.
 */
class DimePopup extends JWindow {

	private final int side;
	private final int popupStyle;
	private final JLabel label = new JLabel("", SwingConstants.CENTER);
	private OrderGroup order;
	private JTable sourceTable;
	private int column;
	private Price originalPrice;
	private Price currentPrice;
	private boolean active;
	private int labelX;
	private int labelY;
	private String direction = "";
	private String priceText = "";

	/**
	 * @param side 1 for a buy group, 0 for a sell group
	 * @param popupStyle the column order of the ladder, {@link RflrTable#BID_THEN_OFFER} or
	 *            {@link RflrTable#OFFER_THEN_BID}; the arrow stands on the side of the group's column
	 */
	DimePopup(int side, int popupStyle) {
		this.side = side;
		this.popupStyle = popupStyle;
		label.setOpaque(true);
		label.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		getContentPane().add(label, BorderLayout.CENTER);
		// A new popup starts inactive, grey on grey, until the pointer is over a drop place.
		setActive(false);
	}

	void bind(OrderGroup cell, JTable table, int row, int column) {
		this.order = cell;
		this.sourceTable = table;
		this.column = column;
		// The original price is fixed at bind time. The current price starts equal to it and
		// changes only through setPrice.
		this.originalPrice = cell.getLevel();
		this.currentPrice = originalPrice;
		// The arrow from an earlier drag is cleared, so the label shows no arrow until shiftUp or
		// shiftDown.
		this.direction = "";
		// The column is a model index, and getValueAt takes a view index, so it is converted
		// first.
		this.priceText = String.valueOf(table.getValueAt(row, table.convertColumnIndexToView(column)));
		updateLabel();
	}

	void setActive(boolean active) {
		this.active = active;
		// An active buy group uses the best bid colour and an active sell group the best offer
		// colour.
		label.setBackground(active ? (side == 1 ? RflrTool.BEST_BID_FOREGROUND.getColor() : RflrTool.BEST_OFFER_FOREGROUND.getColor())
				: Color.LIGHT_GRAY);
		label.setForeground(active ? Color.WHITE : Color.DARK_GRAY);
	}

	/** The offset of the grabbing point inside the label. */
	void setLabelOffset(int xoff, int yoff) {
		labelX = xoff;
		labelY = yoff;
	}

	Point getPointerLocation() {
		Point p = getLocation();
		// getLocation returns a new Point, so translating it leaves the window where it is.
		p.translate(labelX, labelY);
		return p;
	}

	/** Follows the pointer, which stands at x, y on the screen. */
	void moveTo(int x, int y) {
		// This is the inverse of getPointerLocation: the grabbing point ends up under the pointer.
		setLocation(x - labelX, y - labelY);
	}

	void setPrice(Price price, String text) {
		currentPrice = price;
		priceText = text;
		updateLabel();
	}

	void shiftUp() {
		direction = "\u25B2";
		updateLabel();
	}

	void shiftDown() {
		direction = "\u25BC";
		updateLabel();
	}

	private void updateLabel() {
		// The arrow goes on the left for a buy group in a bid-then-offer ladder and for a sell
		// group in an offer-then-bid ladder. In the other two cases it goes on the right.
		boolean arrowLeft = (popupStyle == RflrTable.BID_THEN_OFFER) == (side == 1);
		label.setText(arrowLeft ? direction + " " + priceText : priceText + " " + direction);
	}

	Price getCurrentPrice() {
		return currentPrice;
	}

	Price getOriginalPrice() {
		return originalPrice;
	}

	/** The price the group is dropped at: the current one while active, else none. */
	Price getSelectedPrice() {
		// While the popup is inactive no price is selected, even when a current price is set.
		return active ? currentPrice : null;
	}

	boolean isConfirmed() {
		return active && currentPrice != null;
	}

	void closePopup() {
		// This only hides the window. The bound group, table and prices remain until the next
		// bind.
		setVisible(false);
	}

	int getColumn() {
		return column;
	}

	JTable getSourceTable() {
		return sourceTable;
	}

	OrderGroup getOrder() {
		return order;
	}
}
