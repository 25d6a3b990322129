package com.peltalor.swingext.layoutmanagers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Puts components in a layout oriented <code>vertically</code> or
 * <code>horizontally</code> to one another.
 * <p>
 * The components go in the order in which they are added.
 * <p>
 * Pass in array of percentages which tell the SandwichLayout how big you want
 * each of the components to be (equates to percentage of the space left after
 * the gaps and insets).
 * 
 */
public class SandwichLayout implements LayoutManager {
	/**
	 * Any other orientation makes layoutContainer do nothing, and the size methods return the
	 * current size.
	 */
	public static final int VERTICAL = 7;

	public static final int HORIZONTAL = 5;

	/**
	 * The percentages each component should have. There must be at least as many
	 * percentages as components.
	 */
	private int[] percentages;

	private int orientation;

	private int gap;

	public SandwichLayout(int[] percentages, int orientation, int gap) {
		this.percentages = percentages;
		this.orientation = orientation;
		this.gap = gap;
	}

	private int percentOf(int number, int percent) {

		// Truncates, so percentOf(333, 50) is 166. Remainders leave unused space at the far end.
		// Percentages need not total 100.
		double d = ((double) percent) / 100;
		return (int) (number * d);

	}

	@Override
	public void layoutContainer(Container target) {

		// Holding the tree lock keeps the component list stable while bounds are set.
		synchronized (target.getTreeLock()) {
			Component[] components = target.getComponents();

			// Extra percentages are ignored. Too few fails on every layout.
			if (components.length > this.percentages.length) {
				throw new RuntimeException(
						"Number of components for a SandwichLayout should not exceed the size of the int[] of percentages passed to the constructor");
			}

			int totalGap = (components.length - 1) * this.gap;
			Insets inset = target.getInsets();

			// Spread out vertically
			if (orientation == VERTICAL) {
				int top = inset.top;
				// For example, a height of 300, three components, a gap of 10 and no insets give
				// 280. At 50%, the first component is 140 high.
				int available = target.getSize().height - totalGap
						- inset.top - inset.bottom;

				for (int i = 0; i < components.length; i++) {

					int size = percentOf(available, this.percentages[i]);
					components[i].setBounds(inset.left, top, target.getSize().width - inset.left
							- inset.right, size);

					top += size + this.gap;
				}
			} else if (orientation == HORIZONTAL) {
				int left = inset.left;
				int available = target.getSize().width - totalGap
						- inset.left - inset.right;

				for (int i = 0; i < components.length; i++) {

					int size = percentOf(available, this.percentages[i]);
					components[i].setBounds(left, inset.top, size, target.getSize().height
							- inset.top - inset.bottom);

					left = left + size + this.gap;

				}
			}
		}
	}

	/**
	 * No-ops. Layout reads the container's own component list, in add order.
	 */
	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	/**
	 * Sum of the preferred sizes along the orientation plus gaps and insets; the
	 * largest preferred size across it.
	 */
	@Override
	public Dimension preferredLayoutSize(Container parent) {

		// Percentages are ignored here. Sizes come from the components alone.
		Component[] components = parent.getComponents();
		Insets inset = parent.getInsets();
		int totalGap = gap * (components.length - 1);

		// different results depending on whether we're horizontal or vertical
		if (orientation == HORIZONTAL) {
			int width = 0;
			int height = 0;

			for (int i = 0; i < components.length; i++) {
				width += components[i].getPreferredSize().width;
				height = (height > components[i].getPreferredSize().height) ? height
						: components[i].getPreferredSize().height;
			}

			width += totalGap + inset.left + inset.right;
			height += inset.top + inset.bottom;

			return new Dimension(width, height);
		}
		else if (orientation == VERTICAL) {
			int width = 0;
			int height = 0;

			for (int i = 0; i < components.length; i++) {
				height += components[i].getPreferredSize().height;
				width = (width > components[i].getPreferredSize().width) ? width
						: components[i].getPreferredSize().width;
			}
			width += inset.left + inset.right;
			height += totalGap + inset.top + inset.bottom;
			return new Dimension(width, height);
		}
		else {
			return parent.getSize();
		}
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {

		// Same rules as preferredLayoutSize, using minimum sizes.
		Component[] components = parent.getComponents();
		Insets inset = parent.getInsets();
		int totalGap = gap * (components.length - 1);

		// different results depending on whether we're horizontal or vertical
		if (orientation == HORIZONTAL) {
			int width = 0;
			int height = 0;

			for (int i = 0; i < components.length; i++) {
				width += components[i].getMinimumSize().width;
				height = (height > components[i].getMinimumSize().height) ? height
						: components[i].getMinimumSize().height;
			}

			width += totalGap + inset.left + inset.right;
			height += inset.top + inset.bottom;

			return new Dimension(width, height);
		}
		else if (orientation == VERTICAL) {
			int width = 0;
			int height = 0;

			for (int i = 0; i < components.length; i++) {
				height += components[i].getMinimumSize().height;
				width = (width > components[i].getMinimumSize().width) ? width
						: components[i].getMinimumSize().width;
			}
			width += inset.left + inset.right;
			height += totalGap + inset.top + inset.bottom;
			return new Dimension(width, height);
		}
		else {
			return parent.getSize();
		}
	}
}
