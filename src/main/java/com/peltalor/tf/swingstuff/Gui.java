package com.peltalor.tf.swingstuff;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Builds a form panel by placing each control at x, y with a width and height; a width or height of zero or
 * less is taken from the right or bottom edge, so -10 ends 10 pixels before it.
 */
public class Gui {

	/**
	 * Controls are placed only through the Rectangle that set passes as the constraint; EdgeLayout
	 * has no other placement rule.
	 */
	public final JPanel panel = new JPanel(new EdgeLayout());

	public JLabel set(String text, int x, int y, int width, int height) {
		return set(new JLabel(text), x, y, width, height);
	}

	/**
	 * A table is put on the form in a scroll pane, which shows its column headings.
	 */
	public <T extends Component> T set(T component, int x, int y, int width, int height) {
		// For a table, the scroll pane is the panel's child and holds the rectangle. The table
		// itself is still returned so the caller can configure it.
		panel.add(component instanceof JTable ? new JScrollPane(component) : component, new Rectangle(x, y, width, height));
		return component;
	}

	public JLabel head(String text) {
		JLabel label = new JLabel(text);
		label.setOpaque(true);
		label.setBackground(new Color(0x33, 0x55, 0x88));
		label.setForeground(Color.WHITE);
		label.setFont(label.getFont().deriveFont(Font.BOLD, 16f));
		return label;
	}

	public JTextArea description(String text) {
		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setBackground(UIManager.getColor("Panel.background"));
		area.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		return area;
	}

	private static final class EdgeLayout implements LayoutManager2 {

		private final Map<Component, Rectangle> places = new HashMap<Component, Rectangle>();

		public void addLayoutComponent(Component comp, Object constraints) {
			// The constraint must be a Rectangle; any other type fails here with a
			// ClassCastException.
			places.put(comp, (Rectangle) constraints);
		}

		/**
		 * Name-based adds are ignored, since placement needs a Rectangle.
		 */
		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
			places.remove(comp);
		}

		public void layoutContainer(Container parent) {
			for (Component comp : parent.getComponents()) {
				Rectangle r = places.get(comp);
				if (r != null) {
					// A width of zero or less is measured back from the right edge: with a
					// 400-pixel parent, x 10 and width -10 give 380, so the control ends at 390. A
					// negative result is clamped to 0 below.
					int width = r.width > 0 ? r.width : parent.getWidth() + r.width - r.x;
					int height = r.height > 0 ? r.height : parent.getHeight() + r.height - r.y;
					comp.setBounds(r.x, r.y, Math.max(width, 0), Math.max(height, 0));
				}
			}
		}

		public Dimension preferredLayoutSize(Container parent) {
			int width = 0;
			int height = 0;
			for (Rectangle r : places.values()) {
				// Edge-relative and small sizes count as at least 100 pixels, because the parent
				// size is not known here. For example, x 10 with width -10 counts as 110. A
				// 10-pixel margin is added at the end.
				width = Math.max(width, r.x + Math.max(r.width, 100));
				height = Math.max(height, r.y + Math.max(r.height, 100));
			}
			return new Dimension(width + 10, height + 10);
		}

		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(0, 0);
		}

		public Dimension maximumLayoutSize(Container target) {
			return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
		}

		public float getLayoutAlignmentX(Container target) {
			return 0.5f;
		}

		public float getLayoutAlignmentY(Container target) {
			return 0.5f;
		}

		public void invalidateLayout(Container target) {
		}
	}
}
