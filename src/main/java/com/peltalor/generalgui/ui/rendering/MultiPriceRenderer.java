/*
 * Base for renderers that show a single Price through a price renderer and a volume renderer.
 * setPriceAndVolume gives both renderers the same price. renderBoth configures each renderer with
 * its own selection and focus flags.
 */
package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.Price;
import com.peltalor.swingext.tree.BaseTreeCellRenderer;

import javax.swing.JTable;

public abstract class MultiPriceRenderer extends BaseTreeCellRenderer
{
	protected void renderBoth( VolumeRenderer volumeRenderer, PriceTableCellRenderer priceRenderer,
	                           Price price, JTable table, Object value,
	                           boolean priceSelected, boolean volumeSelected,
	                           boolean priceHasFocus, boolean volumeHasFocus,
	                           int row, int column)
	{
		priceRenderer.configureCell(table, price, priceSelected, priceHasFocus, row, column);
		volumeRenderer.configureCell(table, price, volumeSelected, volumeHasFocus, row, column);
	}
	
	protected void setPriceAndVolume(Price price, VolumeRenderer volumeRenderer, PriceTableCellRenderer priceRenderer)
	{		
		// The price renderer is set before the volume renderer, and both receive the same Price
		// object.
		priceRenderer.setValue(price);		
		volumeRenderer.setValue(price);		
	}
}
