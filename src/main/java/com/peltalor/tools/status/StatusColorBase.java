/*
 * Holds the status window palette as GUIColor constants taken from StatusTool, and a
 * getStateColors check that subclasses call to override colors for one order state. It extends
 * CompoundRowLocator, whose findRowEntry CompletedOrderRowColorizer uses to reach a row's entry.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.util.compound.CompoundRowLocator;
import com.peltalor.util.pair.Pair;

import java.awt.Color;

/**
 * Base abstract class for coloring status windows.
 */
public abstract class StatusColorBase extends CompoundRowLocator
{
	/**
	 * The constants keep GUIColor references, not Color values; subclasses call getColor() on them
	 * each time they paint.
	 */
	protected static final GUIColor BUY_BG = StatusTool.COLOR_STATUS_BUY_BG;
    protected static final GUIColor BUY_FG = StatusTool.COLOR_STATUS_BUY_FG;
    protected static final GUIColor MEL_ACTIVE_BG = StatusTool.COLOR_STATUS_MEL_ACTIVE_BG;
    protected static final GUIColor MEL_ACTIVE_FG = StatusTool.COLOR_STATUS_MEL_ACTIVE_FG;
    protected static final GUIColor MEL_ALT_BG = StatusTool.COLOR_STATUS_MEL_ALT_BG;
    protected static final GUIColor MEL_BG = StatusTool.COLOR_STATUS_MEL_BG;
    protected static final GUIColor MEL_FG = StatusTool.COLOR_STATUS_MEL_FG;
    protected static final GUIColor MEL_LEG_ACTIVE_BG = StatusTool.COLOR_STATUS_MEL_LEG_ACTIVE_BG;
    /**
     * Aliases MEL_ACTIVE_FG, so active legs share the MEL active foreground.
     */
    protected static final GUIColor MEL_LEG_ACTIVE_FG = MEL_ACTIVE_FG;
    /**
     * Refers to the same StatusTool color as MEL_ALT_BG, so legs and MEL rows share one alternate
     * background.
     */
    protected static final GUIColor MEL_LEG_ALT_BG = StatusTool.COLOR_STATUS_MEL_ALT_BG;
    protected static final GUIColor MEL_LEG_BG = StatusTool.COLOR_STATUS_MEL_LEG_BG;
    protected static final GUIColor MEL_LEG_FG = StatusTool.COLOR_STATUS_MEL_LEG_FG;
    protected static final GUIColor SELL_BG = StatusTool.COLOR_STATUS_SELL_BG;
    protected static final GUIColor SELL_FG = StatusTool.COLOR_STATUS_SELL_FG;
    protected static final GUIColor STOP_BUY_BG = StatusTool.COLOR_STATUS_STOP_BUY_BG;
    protected static final GUIColor STOP_BUY_FG = StatusTool.COLOR_STATUS_STOP_BUY_FG;
    protected static final GUIColor STOP_SELL_BG = StatusTool.COLOR_STATUS_STOP_SELL_BG;
    protected static final GUIColor STOP_SELL_FG = StatusTool.COLOR_STATUS_STOP_SELL_FG;
    protected static final GUIColor INACTIVE_FG = StatusTool.COLOR_STATUS_INACTIVE_FG;
    protected static final GUIColor INACTIVE_BG = StatusTool.COLOR_STATUS_INACTIVE_BG;
    protected static final GUIColor HUNG_BG = StatusTool.COLOR_HUNG_BG;
    protected static final GUIColor HUNG_FG = StatusTool.COLOR_HUNG_FG;
	
	/**
	 * Colors (foreground, background) to be used for orders in state 23;
	 * null for any other order.
	 */
	protected Pair<Color, Color> getStateColors(Order ord)
	{
        // Both the order and its order info are null-checked before the state is read; any miss
        // returns null so callers keep their own colors.
        if (ord != null && ord.getOrderInfo() != null && ord.getOrderInfo().getOrderState() == 23)
        {
            // A new Color is built on each call from Color.red.darker().
            Color c = Color.red.darker();
            Color bg = Color.white;
            // The pair holds white first and dark red second, while CompletedOrderRowColorizer treats the
            // first element as foreground, so these two colors come out swapped there.
            return new Pair<Color, Color>(bg, c);
        }
        
        return null;
	}
}
