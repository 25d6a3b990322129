package com.peltalor.tools.prismmonitor;

import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.rendering.PriceColorRuleHelper;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;
import com.peltalor.util.compound.CompoundRowLocator;

import java.awt.Color;

import javax.swing.JTable;

/**
 * Renders prices in a very fancy kind of way :-)
 * 
 */
public class PriceColorTableRenderer extends CompoundRowLocator {

	/**
	 * A shared static array is overwritten and returned on every call, so callers must use the
	 * colours before the next call and only from one thread.
	 */
	private final static Color[] colors = new Color[2];

	private PriceColorRuleHelper colorRuleHelper = new PriceColorRuleHelper();

	/**
	 * Renders prices in a very fancy kind of way :-). This renderer is somewhat different from other cell renderers since
	 * it is aware of the table displaying trees of objects (like a prism order).
	 */
	@Override
	public Color[] getColors(JTable table, Object value, int row, int column, boolean isSelected, boolean hasFocus) {

		AbstractCompoundObjectTableModel.TableRowEntry rowEntry = findRowEntry(table, row);

		// these of course are the defaults
		colors[1] = Color.ORANGE;
		// Defaults are reset on every call so colours chosen for one cell do not carry over to the
		// next.
		colors[0] = Color.BLACK;
		Order order = (Order) rowEntry.getObject();
		// Only Price values are passed to the colour rules; other cells keep the black and orange
		// defaults.
		if (value instanceof Price)
			colorRuleHelper.chooseColors((Price) value, order.getTradable(), colors);

		return colors;
	}

}
