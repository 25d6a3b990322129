package com.peltalor.swingext.layoutmanagers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * Lays out the components of a container side by side, left to right, each taking the share of
 * the width given (in percent) in the order they were added, with a gap between them and a
 * margin above and below. Components beyond the shares given are not shown.
 */
public class ProportionalLayout implements LayoutManager, Serializable {

	private final int[] percentages;
	private final int hgap;
	private final int vgap;

	/**
	 * @param percentages the share of the width of each component, e.g. {30, 35, 35}
	 * @param hgap the gap between two components
	 * @param vgap the margin above and below the components
	 */
	public ProportionalLayout(int[] percentages, int hgap, int vgap) {
		// The array is copied so later changes to the caller's array do not alter the layout.
		this.percentages = percentages.clone();
		this.hgap = hgap;
		this.vgap = vgap;
	}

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
	 * The width is the smallest that gives each component its size within its share.
	 */
	private Dimension layoutSize(Container parent, boolean preferred) {
		int count = Math.min(parent.getComponentCount(), percentages.length);
		int width = 0;
		int height = 0;
		for (int i = 0; i < count; i++) {
			Dimension d = preferred ? parent.getComponent(i).getPreferredSize()
					: parent.getComponent(i).getMinimumSize();
			if (percentages[i] > 0)
				width = Math.max(width, d.width * 100 / percentages[i]);
			height = Math.max(height, d.height);
		}
		Insets insets = parent.getInsets();
		return new Dimension(width + Math.max(0, count - 1) * hgap + insets.left + insets.right,
				height + 2 * vgap + insets.top + insets.bottom);
	}

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		int count = parent.getComponentCount();
		int shown = Math.min(count, percentages.length);
		// Only the gaps between shown components are taken off. For example, a width of 300, no
		// insets, a gap of 5 and shares {30, 35, 35} leave 290, giving widths 87, 101 and 102.
		int width = parent.getWidth() - insets.left - insets.right - Math.max(0, shown - 1) * hgap;
		int height = parent.getHeight() - insets.top - insets.bottom - 2 * vgap;
		int x = insets.left;
		for (int i = 0; i < count; i++) {
			Component c = parent.getComponent(i);
			if (i >= shown) {
				c.setBounds(0, 0, 0, 0);
				continue;
			}
			// The last one takes what is left, so rounding leaves no gap at the right edge.
			int w = (i == shown - 1) ? parent.getWidth() - insets.right - x : width * percentages[i] / 100;
			// Clamped to zero when insets, gaps and margins are larger than the container.
			c.setBounds(x, insets.top + vgap, Math.max(0, w), Math.max(0, height));
			x += w + hgap;
		}
	}
}
