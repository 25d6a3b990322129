/*
 * Renders each list entry by copying colours, alignment and border from the default Swing
 * rendering into one reused label, with the font taken from a parent component that can be swapped
 * later.
 */
package com.peltalor.generalgui.ui.rendering;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class VolumeTickerListCellRenderer extends DefaultListCellRenderer
{
	private Component parentComponent;
	
	public VolumeTickerListCellRenderer(Component parent)
	{
		this.parentComponent = parent;
	}
	
	/**
	 * The same label is returned for every cell, since a list paints cells one at a time.
	 */
	private JLabel label = new JLabel();
	
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		final JLabel listCellRendererComponent = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		label.setText(value.toString());
		label.setForeground(listCellRendererComponent.getForeground());
		label.setBackground(listCellRendererComponent.getBackground());
		label.setFont(parentComponent.getFont());
		label.setHorizontalAlignment(listCellRendererComponent.getHorizontalAlignment());

		label.setBorder(listCellRendererComponent.getBorder());
		
		// Only selected cells are opaque, so unselected ones show the list behind them.
		label.setOpaque(isSelected);
		return label;
	}
	
	public void setParentComponent(Component parentComponent)
	{
		this.parentComponent = parentComponent;
	}
}
