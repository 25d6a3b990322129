package com.peltalor.swingext.layoutmanagers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * Lays out the components of a container at their preferred size, centred along the axis given
 * (or both) and stretched to fill the container along the other axis.
 */
public class CenterLayout implements LayoutManager, Serializable {

	public enum Axis {
		/** centred horizontally, filling the height */
		CENTER_X_AXIS,
		/** centred vertically, filling the width */
		CENTER_Y_AXIS,
		/** centred both ways */
		CENTER_BOTH
	}

	/**
	 * Any value other than CENTER_X_AXIS or CENTER_Y_AXIS, null included, centres both ways.
	 */
	private final Axis axis;

	public CenterLayout(Axis axis) {
		this.axis = axis;
	}

	/**
	 * No per-component state is kept. Layout reads parent.getComponents() on each call.
	 */
	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	/**
	 * Children share the same area, so the size is the largest child plus the insets, not a sum.
	 * Hidden children count for nothing.
	 */
	private Dimension layoutSize(Container parent, boolean preferred) {
		Dimension result = new Dimension(0, 0);
		for (Component c : parent.getComponents()) {
			if (!c.isVisible())
				continue;
			Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
			result.width = Math.max(result.width, d.width);
			result.height = Math.max(result.height, d.height);
		}
		Insets insets = parent.getInsets();
		result.width += insets.left + insets.right;
		result.height += insets.top + insets.bottom;
		return result;
	}

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		int width = parent.getWidth() - insets.left - insets.right;
		int height = parent.getHeight() - insets.top - insets.bottom;
		for (Component c : parent.getComponents()) {
			if (!c.isVisible())
				continue;
			Dimension d = c.getPreferredSize();
			// A child larger than the space is shrunk to fit. For example, a width of 100 and a
			// preferred width of 40 give x = left inset + 30.
			int w = Math.min(d.width, width);
			int h = Math.min(d.height, height);
			int x = insets.left + (width - w) / 2;
			int y = insets.top + (height - h) / 2;
			if (axis == Axis.CENTER_X_AXIS) {
				y = insets.top;
				h = height;
			} else if (axis == Axis.CENTER_Y_AXIS) {
				x = insets.left;
				w = width;
			}
			c.setBounds(x, y, w, h);
		}
	}
}
