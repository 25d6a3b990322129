package com.peltalor.tools.reflector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * The balloon over the ladder which shows the prices inside a wide spread (the depth table) next
 * to the best bid or offer. It lies in the popup layer of the window; the ladder tables hand it
 * the mouse motion that falls on it. When the table has more rows than fit, it scrolls a row at a
 * time.
 */
class OrderPopup extends JPanel {

	private JTable table;
	/**
	 * There are no scrollbars; the view moves only through scrollRow.
	 */
	private final JScrollPane scroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

	OrderPopup() {
		super(new BorderLayout());
		setBorder(BorderFactory.createLineBorder(RflrTool.PRICE_INSIDE_BACKGROUND.getColor().darker()));
		scroll.setBorder(null);
		add(scroll, BorderLayout.CENTER);
		// The balloon stays hidden until showTable places it.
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
		// A parent that is not yet in a window has no popup layer, so nothing is shown.
		if (root == null) {
			return;
		}
		// The viewport view is replaced only for a new table, so showing the same table again
		// keeps its scroll position.
		if (this.table != table) {
			this.table = table;
			scroll.setViewportView(table);
		}
		JLayeredPane layer = root.getLayeredPane();
		// The balloon is added to the popup layer once and reused after that.
		if (getParent() != layer) {
			layer.add(this, JLayeredPane.POPUP_LAYER);
		}
		// Example: a table height of 200, a maxHeight of 150 and a one-pixel border give a balloon
		// 152 pixels high.
		int h = Math.min(height, maxHeight) + getInsets().top + getInsets().bottom;
		Point p = SwingUtilities.convertPoint(parent, loc, layer);
		// On the bid side the balloon's bottom edge is at the anchor, and on the offer side its
		// top edge is.
		setBounds(p.x, bid ? p.y - h : p.y, width, h);
		setVisible(true);
		revalidate();
	}

	JTable getTable() {
		return table;
	}

	/**
	 * @param up true for the rows above those shown
	 * @return whether there are rows beyond those shown in that direction
	 */
	boolean canScroll(boolean up) {
		if (table == null) {
			return false;
		}
		JViewport vp = scroll.getViewport();
		int y = vp.getViewPosition().y;
		// Downwards there are more rows while the bottom of the visible part is above the end of
		// the table.
		return up ? y > 0 : y + vp.getExtentSize().height < table.getHeight();
	}

	/**
	 * Scrolls one row up or down.
	 *
	 * @return whether it scrolled
	 */
	boolean scrollRow(boolean up) {
		if (!canScroll(up)) {
			return false;
		}
		JViewport vp = scroll.getViewport();
		Point p = vp.getViewPosition();
		int max = table.getHeight() - vp.getExtentSize().height;
		// The step is one row height, clamped to the table. Example: a table 100 high, a view 90
		// high and rows 16 high give y = min(10, 16) = 10 from 0.
		p.y = Math.max(0, Math.min(max, p.y + (up ? -table.getRowHeight() : table.getRowHeight())));
		vp.setViewPosition(p);
		return true;
	}

	/**
	 * Mouse motion over the balloon goes on to its table.
	 */
	@Override
	public void processMouseMotionEvent(MouseEvent e) {
		if (table != null) {
			// The event is moved into the table's coordinates so that the table sees the pointer
			// over the right row.
			table.dispatchEvent(SwingUtilities.convertMouseEvent(this, e, table));
		}
	}
}
