package com.peltalor.generalgui.ui.rendering;

import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.tree.BaseTreeCellRenderer;

import java.util.ResourceBundle;

/**
 * Displays a Cancel symbol in a table cell when the value is true.
 */
public class CancelRenderer extends BaseTreeCellRenderer
{
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    
	@Override
	protected void setValue(Object value)
	{
	    boolean shouldDraw = false;
		
		if (value != null)
		{
			// Any non-Boolean non-null value throws ClassCastException.
			boolean visible = ((Boolean) value).booleanValue();
			if (visible)
			{
			    shouldDraw = true;		
			}
		}
		
		// When false or null, the icon is cleared, so a reused renderer does not keep a
		// previous icon.
		if (shouldDraw)
		{
			setText((String)null);
            setIcon(ImageLoader.loadImageFromBundle(bundle, "Cancel_image"));
		}
		else
		{
			setIcon(null);
		}
	}
}
