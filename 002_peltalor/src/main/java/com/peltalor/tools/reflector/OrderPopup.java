package com.peltalor.tools.reflector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * The balloon over the ladder which shows the prices inside a wide spread (the depth table) next
 * to the best bid or offer. It lies in the popup layer of the window; the ladder tables hand it
 * the mouse motion that falls on it.
 */
class OrderPopup extends JPanel {

	private JTable table;

	OrderPopup() {
		super(new BorderLayout());
		setBorder(BorderFactory.createLineBorder(RflrTool.PRICE_INSIDE_BACKGROUND.getColor().darker()));
		setVisible(false);
	}

	/**
	 * Shows the table in the balloon.
	 *
	 * @param table the depth table
	 * @param bid true for the bid side: the balloon grows upwards from loc, else downwards
	 * @param maxHeight the balloon is no higher than this
	 * @param loc the anchor, in the coordinates of parent
	 * @param parent the ladder panel
	 * @param width the width of the balloon
	 * @param height the height of the table's rows
	 */
	void showTable(JTable table, boolean bid, int maxHeight, Point loc, Component parent, int width, int height) {
		JRootPane root = SwingUtilities.getRootPane(parent);
		if (root == null) {
			return;
		}
		if (this.table != table) {
			removeAll();
			this.table = table;
			add(table, BorderLayout.CENTER);
		}
		JLayeredPane layer = root.getLayeredPane();
		if (getParent() != layer) {
			layer.add(this, JLayeredPane.POPUP_LAYER);
		}
		int h = Math.min(height, maxHeight) + getInsets().top + getInsets().bottom;
		Point p = SwingUtilities.convertPoint(parent, loc, layer);
		setBounds(p.x, bid ? p.y - h : p.y, width, h);
		setVisible(true);
		revalidate();
	}

	JTable getTable() {
		return table;
	}

	/**
	 * Mouse motion over the balloon goes on to its table.
	 */
	@Override
	public void processMouseMotionEvent(MouseEvent e) {
		if (table != null) {
			table.dispatchEvent(SwingUtilities.convertMouseEvent(this, e, table));
		}
	}
}
