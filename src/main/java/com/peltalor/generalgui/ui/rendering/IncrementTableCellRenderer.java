package com.peltalor.generalgui.ui.rendering;

import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.grid.StyledCellRenderer;

import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * 
 * Renders a table cell with an icon.
 *
 */
public class IncrementTableCellRenderer extends StyledCellRenderer
{
	private static final ResourceBundle compBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
	
	public static final String ICON_NAME = "Up_image";
	
	/**
	 * Hides the cell contents if null, otherwise fetches the appropriate icon.
	 */
	@Override
	protected void setValue(Object value)
	{
		// A null value clears the icon; any other value shows the up icon right aligned.
		if (null == value)
		{
			super.setIcon((Icon)null);
		}
		else
		{
			// 4 is SwingConstants.RIGHT.
			super.setHorizontalAlignment(4);
			super.setIcon(getIcon());
		}
	}

	@Override
	public Icon getIcon()
	{
		// Loaded from the bundle on every call, including each setValue.
		return ImageLoader.loadImageFromBundle(compBundle, ICON_NAME);
	}

}
