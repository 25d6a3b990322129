package com.peltalor.swingext.layoutmanagers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * Arranges components into five zones of a container:
 * <ul>
 * <li>North</li>
 * <li>South</li>
 * <li>East</li>
 * <li>West</li>
 * <li>Center</li>
 * </ul>
 * The centre component is given its preferred size and placed in the middle of
 * the container, shrunk to fit where needed. North takes the space above it, South
 * the space below it, and West and East the space to its left and right.
 * <p>
 * Construct the layoutmanager using 'gap'. The gap is added to the width of the
 * wider of the E and W components when computing the preferred size; both sides
 * are then counted with that width.
 * <p>
 * Note that this layout manager is NOT THREAD SAFE
 * 
 */
public class ColumnLayout implements LayoutManager, Serializable {

	// Zone constants
	public static final String NORTH = "North";

	public static final String SOUTH = "South";

	public static final String EAST = "East";

	public static final String WEST = "West";

	public static final String CENTER = "Center";

	private Component north;

	private Component south;

	private Component east;

	private Component west;

	private Component center;

	/**
	 * Used only for preferred size. layoutContainer places nothing by gap.
	 */
	private int gap;

	public ColumnLayout(int gap) {
		this.gap = gap;
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {

		// Names match exactly and are case-sensitive. Unknown names are ignored, a null name
		// throws, and a second add to a zone replaces the first.
		if (name.equals(SOUTH)) {
			south = comp;
		}
		if (name.equals(NORTH)) {
			north = comp;
		}
		if (name.equals(CENTER)) {
			center = comp;
		}
		if (name.equals(EAST)) {
			east = comp;
		}
		if (name.equals(WEST)) {
			west = comp;
		}
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		// Compared by identity, so only the exact registered component is cleared.
		if (comp == south) {
			south = null;
		}
		if (comp == north) {
			north = null;
		}
		if (comp == east) {
			east = null;
		}
		if (comp == west) {
			west = null;
		}
		if (comp == center) {
			center = null;
		}
	}

	@Override
	public Dimension preferredLayoutSize(Container target) {

		Dimension dim = new Dimension(0, 0);
		Dimension d = null;
		int ewWidth = 0;

		if (center != null) {
			d = center.getPreferredSize();
			dim.height = d.height;
			dim.width = d.width;
		}

		if (west != null) {
			// The wider side plus gap counts for both sides. For example, west 80, east 100 and
			// gap 5 around a 200-wide center gives 200 + 2*105 = 410.
			ewWidth = west.getPreferredSize().width + gap;

			// Keep at least the minimum height of the west component

			d = west.getMinimumSize();
			// East and west add only their minimum heights, which can raise the height but never
			// add to it.
			if (d.height > dim.height) {
				dim.height = d.height;
			}

		}

		if (east != null) {
			d = east.getPreferredSize();
			if (d.width + gap > ewWidth) {
				ewWidth = d.width + gap;
			}

			// Keep at least the minimum height of the east component

			d = east.getMinimumSize();
			if (d.height > dim.height) {
				dim.height = d.height;
			}

		}
		dim.width += 2 * ewWidth;

		if (north != null) {
			d = north.getPreferredSize();
			// North and south stack their preferred heights on top of the middle row.
			dim.height += d.height;

			// Checks for minimum width to be maintained if the line runs over
			// the top

			d = north.getMinimumSize();
			if (d.width > dim.width) {
				dim.width = d.width;
			}

		}
		if (south != null) {
			d = south.getPreferredSize();
			dim.height += d.height;

			// Checks for minimum width to be maintained if the line runs over
			// the top

			d = south.getMinimumSize();
			if (d.width > dim.width) {
				dim.width = d.width;
			}

		}

		Insets insets = target.getInsets();
		if (insets != null) {
			dim.width += insets.left + insets.right;
			dim.height += insets.top + insets.bottom;
		}
		return dim;
	}

	@Override
	public Dimension minimumLayoutSize(Container cont) {
		// Same as preferred, so the container never asks for less.
		return preferredLayoutSize(cont);
	}

	@Override
	public void layoutContainer(Container target) {

		Dimension sz = target.getSize();
		Insets insets = target.getInsets();
		// getSize returns a new Dimension, so shrinking it leaves the container unchanged.
		sz.width -= insets.left + insets.right;
		sz.height -= insets.top + insets.bottom;

		// The quadrant boundaries
		int halfWidth = (sz.width) / 2;
		int halfHeight = (sz.height) / 2;

		int midRight = halfWidth;
		int midBottom = halfHeight;
		int midLeft = halfWidth;
		int midTop = halfHeight;
		if (center != null) {
			center.setSize(center.getPreferredSize());

			Dimension csize = center.getSize();

			// Centers on the halves. For example, a width of 400 and a center 200 wide give a left
			// edge of 100 plus the left inset.
			int diffx = halfWidth - (csize.width / 2);
			int diffy = halfHeight - (csize.height / 2);

			midLeft = diffx + insets.left;
			midTop = diffy + insets.top;

			// Don't let it start before the top left corner
			if (midLeft < 0) {
				midLeft = 0;
			}

			if (midTop < 0) {
				midTop = 0;
			}

			// If too wide
			if (csize.width > sz.width - insets.left - insets.right) {
				csize.width = sz.width - insets.left - insets.right;
				midLeft = insets.left;
			}

			// If too tall
			if (csize.height > sz.height) {
				csize.height = sz.height;
			}

			midRight = midLeft + csize.width;
			midBottom = midTop + csize.height;
			center.setBounds(midLeft, midTop, csize.width, csize.height);
		}

		if (north != null) {
			// North fills from the top to where the center starts, which includes the top inset.
			north.setBounds(insets.left, insets.top, sz.width, midTop);
		}

		if (south != null) {
			// South takes everything below the center's bottom edge.
			south.setBounds(insets.left, midBottom, sz.width, sz.height - midBottom);
		}

		if (east != null) {
			int othery = insets.top;
			int otherhgt = sz.height;

			if (north != null) {
				othery += midTop;
				otherhgt -= midTop;
			}
			if (south != null) {
				otherhgt -= sz.height - midBottom;
			}

			// East runs from the center's right edge to the right side.
			east.setBounds(midRight, othery, sz.width - midRight, otherhgt);
		}

		if (west != null) {
			int othery = insets.top;
			int otherhgt = sz.height;

			if (north != null) {
				othery += midTop;
				otherhgt -= midTop;
			}
			if (south != null) {
				otherhgt -= sz.height - midBottom;
			}

			// West runs from the left inset up to the center's left edge.
			west.setBounds(insets.left, othery, midLeft, otherhgt);
		}
	}

}
