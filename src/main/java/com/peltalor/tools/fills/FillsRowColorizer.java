/*
 * Picks the cell colors for the fills table. It maps the table row to its Fill, colors only model
 * column 3 by buy or sell side, and lets the status rule helper adjust the pair.
 */
package com.peltalor.tools.fills;

import com.peltalor.api.Fill;
import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.rendering.ObjectStatusColorRuleHelper;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.table.FilteredSortedTableModel;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;
import com.peltalor.util.compound.CompoundRowLocator;

import java.awt.Color;

import javax.swing.JTable;

public class FillsRowColorizer extends CompoundRowLocator {
	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";

    /** Cached colors */
	private static final Color[] colors = new Color[2];

	/**
	 * These are read once when the class loads, so later display-setting changes do not reach
	 * them.
	 */
	protected static final Color BUY_BG = GUISettings.getDisplaySettings().getColor(62);
	protected static final Color BUY_FG = GUISettings.getDisplaySettings().getColor(63);
	protected static final Color SELL_BG = GUISettings.getDisplaySettings().getColor(64);
	protected static final Color SELL_FG = GUISettings.getDisplaySettings().getColor(65);

	private ObjectStatusColorRuleHelper colorRuleHelper = new ObjectStatusColorRuleHelper();

	public FillsRowColorizer() {
		super();
	}

	@Override
	public Color[] getColors(JTable table, Object userData, int row, int column, boolean hasFocus, boolean isSelected) {
		FilteredSortedTableModel stm = (FilteredSortedTableModel) table.getModel();
		AbstractCompoundObjectTableModel mtm = (AbstractCompoundObjectTableModel) stm.getModel();
		// The view row is mapped through the filtered, sorted wrapper before the underlying
		// compound model is asked for the Fill.
		Fill fill = (Fill) mtm.getObjectAt(stm.mappedRowToRealRow(row));

		if (fill == null) {
			// With no Fill, a new array is returned with a black foreground and a white
			// background, and the helper is skipped.
			return new Color[] { Color.BLACK, Color.WHITE };
		}

		Side side = fill.getBuySell();
		// The index is converted to the model index so side coloring follows the column when it is
		// reordered. Any other model column passes both entries to the helper as null.
		column = table.convertColumnIndexToModel(column);

		Color bg = null;
		Color fg = null;

		switch (column) {
			case 3:
				bg = (side == Side.BUY) ? BUY_BG : SELL_BG;
				fg = (side == Side.BUY) ? BUY_FG : SELL_FG;
				break;
		}

		colors[1] = bg;
		colors[0] = fg;

		colorRuleHelper.applyExecutionStatus(fill, colors);

		return colors;
	}
}
