/*
 * Cell renderer that shows the GotoMarket icon only for an Order that has a price and allows going
 * to market. Any other order or value clears the icon and sets a tooltip saying it cannot be
 * submitted as Market.
 */
package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.Order;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.tree.BaseTreeCellRenderer;

import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * Displays a Goto Market symbol in a table cell.
 */
public class GotoMarketRenderer extends BaseTreeCellRenderer
{
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static final String CANNOT_SUBMIT_TEXT = "Cannot submit as Market";
    private static final String EMPTY_TEXT = "";
    
	@Override
	protected void setValue(Object value)
	{
		// Text is cleared on every call, so only the icon ever shows.
		setText((String)null);
        
		if (value instanceof Order)
		{
		    Order order = (Order) value;
		    if (order.getOrderInfo().getPrice() != null && order.isGotoMarketAllowed())
		    {
		        setIcon(ImageLoader.loadImageFromBundle(bundle, "GotoMarket_image"));
		        // The empty tooltip replaces any warning left on this renderer by a previously
		        // rendered cell.
		        setToolTipText(EMPTY_TEXT);
		    }
		    else
		    {
		        setToolTipText(CANNOT_SUBMIT_TEXT);
		        setIcon((Icon) null);
		    }
		}
		else
		{
            setToolTipText(CANNOT_SUBMIT_TEXT);
            setIcon((Icon) null);
		}
	}

}
