package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.Side;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Table cell editor whose combo box offers Side.BUY, then Side.SELL, for choosing a trade side.
 */
public class BuySellCellEditor extends DefaultCellEditor
{
	public BuySellCellEditor()
	{
		super(new JComboBox());
		JComboBox comboBox = (JComboBox) getComponent();
		comboBox.addItem(Side.BUY);
		comboBox.addItem(Side.SELL);
	}
}
