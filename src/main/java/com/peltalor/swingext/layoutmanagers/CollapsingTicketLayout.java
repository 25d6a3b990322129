package com.peltalor.swingext.layoutmanagers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Layout manager which makes components dissappear as the display becomes
 * increasingly small.
 * 
 * 
 */
public class CollapsingTicketLayout implements LayoutManager2 {

	/**
	 * Order of addition is left-to-right order. Entries are never removed.
	 */
	private List<Constraints> constraintsList = new ArrayList<Constraints>();

	@Override
	public void addLayoutComponent(Component comp, Object constraints) {
		// constraints must be a Constraints instance, otherwise ClassCastException.
		this.constraintsList.add((Constraints) constraints);
	}

	/**
	 * Components added by name get no Constraints and are never positioned.
	 */
	@Override
	public void addLayoutComponent(String name, Component comp) {

	}

	/**
	 * The component's Constraints stay in the list and are still laid out.
	 */
	@Override
	public void removeLayoutComponent(Component comp) {

	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {

		int prefHeight = 0;
		int prefWidth = 0;

		for (Constraints c : this.constraintsList) {

			// Tallest preferred height, with preferred widths summed.
			prefHeight = (c.component.getPreferredSize().height > prefHeight) ? c.component
					.getPreferredSize().height
					: prefHeight;

			prefWidth += c.component.getPreferredSize().width;

		}

		return new Dimension(prefWidth, prefHeight);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {

		int minHeight = 0;
		int minWidth = 0;

		for (Constraints c : this.constraintsList) {

			minHeight = c.component.getHeight() > minHeight ? minHeight : c.component
					.getHeight();

			minWidth += c.component.getMinimumSize().width;
		}

		return new Dimension(minWidth, minHeight);
	}

	@Override
	public Dimension maximumLayoutSize(Container target) {

		int maxHeight = 0;
		int maxWidth = 0;

		for (Constraints c : this.constraintsList) {

			maxHeight = c.component.getHeight() > maxHeight ? c.component.getHeight() : maxHeight;
			maxWidth += c.component.getMaximumSize().width;

		}

		return new Dimension(maxWidth, maxHeight);

	}

	@Override
	public float getLayoutAlignmentX(Container target) {
		return 0;
	}

	@Override
	public float getLayoutAlignmentY(Container target) {
		return 0;
	}

	@Override
	public void invalidateLayout(Container target) {

	}

	/**
	 * Layout components using their specified constraints. The algorithm works
	 * as follows.
	 * <p>
	 * Sort the components by descending drop order.
	 * Work through this list adding the minimum width for each
	 * component in turn. Once the sum of the minimum widths
	 * exceeds the width of the parent, every further droppable
	 * component is set invisible.
	 * <p>
	 * If the last component is visible then it is always given
	 * its preferred width at the right hand edge.
	 * <p>
	 * Work through setting the bounds of the components.
	 * We have to keep track of the last component that was made
	 * visible, not just the last component per se.
	 * If the second last visible component is stretchy then it uses up
	 * the space left before the last visible component.
	 */
	@Override
	public void layoutContainer(Container parent) {

		int parentWidth = parent.getSize().width;

		// create a sorted list of components so we know they order
		// in which we want to drop them
		List constraintsList = new ArrayList<Constraints>(this.constraintsList);
		// Highest dropOrder comes first, so those components claim width first. The lowest
		// dropOrder is dropped first.
		Collections.sort(constraintsList, this.dropOrderComparator);

		// set their visibility
		int currentWidth = 0;
		for (Iterator i = constraintsList.iterator(); i.hasNext();) {

			Constraints constraints = (Constraints) i.next();
			// For example, with a parent width of 120, minWidths of 50 and dropOrders 3, 2, 1, the
			// totals are 50, 100 and 150, so dropOrder 1 is hidden if droppable.
			currentWidth += constraints.minWidth;

			// drop this component if the current width exceeds the
			// width of the panel AND the component is "droppable"
			if (currentWidth > parentWidth && constraints.canDrop) {
				// setVisible is never called. A hidden component just gets zero width.
				constraints.visible = false;
			}
			else {
				constraints.visible = true;
			}

		}


		int accumulatedX = 0;

		// Bounds are set in addition order, not in drop order.
		for (int constraintsIndex = 0; constraintsIndex < this.constraintsList.size(); constraintsIndex++) {

			Constraints constraints = this.constraintsList.get(constraintsIndex);

			int widthOfTheComponent = (constraints.visible) ? constraints.component
					.getPreferredSize().width : 0;

			// if the second visible component from the end is stretchy it
			// fills the width left before the last visible component

			if (constraints == getNthVisibleFromEnd(1) && constraints.visible
					&& constraints == this.constraintsList.get(this.constraintsList.size() - 1)) {

				// the very last button gets always put on the pre-determined
				// position
				// and always gets its preferred width
				constraints.component.setBounds(parentWidth
						- constraints.component.getPreferredSize().width, 0,
						constraints.component.getPreferredSize().width, parent.getSize().height);

			}
			else if (constraints == getNthVisibleFromEnd(2) && constraints.visible
					&& constraints.type == Constraints.STRETCHY) {

				// For example, a parent width of 300, with 100 already used and a last preferred
				// width of 60, gives a width of 140.
				int width = parentWidth - accumulatedX
						- getNthVisibleFromEnd(1).component.getPreferredSize().width;

				constraints.component.setBounds(accumulatedX, 0, width, parent.getSize().height);
			}
			else {
				// all the rest just simply gets their preferred width
				// if not visible well just set the width to zero essentialy
				constraints.component.setBounds(accumulatedX, 0, widthOfTheComponent, parent
						.getSize().height);

			}

			// advance by the preferred width; invisible components add nothing
			accumulatedX += widthOfTheComponent;

		}

	}

	/**
	 * return the nth visible component from the end
	 * 
	 * @return the nth visible component from the end, or the last component
	 *         if there are not that many visible
	 */
	private Constraints getNthVisibleFromEnd(int nth) {

		int visibleCount = 0;

		// An empty list makes the fallback get(-1) throw IndexOutOfBoundsException.
		for (int i = this.constraintsList.size() - 1; i >= 0; i--) {

			Constraints c = this.constraintsList.get(i);

			if (c.visible) {
				visibleCount++;
			}

			if (c.visible && (visibleCount == nth)) {
				return c;
			}

		}

		// not enough visible components, fall back to the last one
		return this.constraintsList.get(this.constraintsList.size() - 1);
	}

	private Comparator dropOrderComparator = new Comparator() {
		@Override
		public int compare(Object o1, Object o2) {
			// Higher dropOrder sorts earlier.
			return ((Constraints) o1).dropOrder < ((Constraints) o2).dropOrder ? 1
					: -1;
		}
	};

	/**
	 * Class which can be used to hold the constraints of each component in the
	 * Collapsing Ticket Layout.
	 * 
	 * @see com.peltalor.swingext.layoutmanagers.CollapsingTicketLayout
	 * 
	 */
	public static class Constraints {

		Component component;

		/*
		 * the minimum width of the component in pixels
		 */
		int minWidth;

		/*
		 * An integer value for ordering components about the order in
		 * which they should diappear
		 */
		int dropOrder;

		/**
		 * Written by layoutContainer on every pass. Not set by the constructor.
		 */
		boolean visible;

		/*
		 * FIXED or STRETCHY
		 */
		int type;

		/**
		 * false keeps the component visible however narrow the parent gets.
		 */
		boolean canDrop;

		public static final int FIXED = 0;

		/**
		 * Only STRETCHY is tested. Any other value lays out like FIXED.
		 */
		public static final int STRETCHY = 1;

		/**
		 * Create a Constraints object
		 *
		 * @param component the component these constraints apply to
		 * @param minWidth the minimum width of the component in pixels
		 * @param dropOrder defines the order in which the component should be dropped,
		 *                  the smaller the drop order, the earlier it is
		 *                  dropped.
		 * @param type either <code>FIXED</code> or <code>STRETCHY</code>
		 * @param canDrop whether the component is "droppable"
		 */
		public Constraints(Component component, int minWidth, int dropOrder, int type, boolean canDrop) {

			this.component = component;
			this.minWidth = minWidth;
			this.dropOrder = dropOrder;
			this.type = type;
			this.canDrop = canDrop;

		}

	}

}
