package com.peltalor.generalgui.jwt;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Ready-made GridBagConstraints for the panels of the program.
 */
public class GridBagUtils {

	/**
	 * Constraints for the first cell, anchored north-west, no fill and no weight; callers set the
	 * cell, fill and weights they need.
	 */
	public static GridBagConstraints createConstraints() {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.weighty = 0.0;
		return c;
	}

	/**
	 * Constraints for a single component that takes all the room of its panel, less the insets.
	 */
	public static GridBagConstraints createConstraints(Insets insets) {
		// Starting from the defaults keeps the cell at 0,0 and the north-west anchor; only the
		// fill, weights and insets differ.
		GridBagConstraints c = createConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		// The caller's Insets object itself is stored, so changing it afterwards also changes
		// these constraints.
		c.insets = insets;
		return c;
	}

	/**
	 * Constraints for a component kept at its own size in the north-west corner, with the insets.
	 */
	public static GridBagConstraints constraintsWithInsets(Insets insets) {
		GridBagConstraints c = createConstraints();
		c.insets = insets;
		return c;
	}
}
