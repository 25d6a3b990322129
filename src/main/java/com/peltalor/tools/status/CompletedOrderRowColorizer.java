/*
 * Picks foreground and background colors for each completed-grid cell from the compound model row
 * entry and its Order. getColors first sets a base pair from the row entry's color type. For model
 * columns 4 to 8 it then overrides that pair with buy, sell or stop colors by side and order type.
 * Next, getStateColors from StatusColorBase may replace both colors, and the result is passed to
 * an ObjectStatusColorRuleHelper. The colors are written into one static array shared by all
 * instances and calls, so a caller must use the returned array before the next getColors call.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.rendering.ObjectStatusColorRuleHelper;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;
import com.peltalor.util.pair.Pair;

import java.awt.Color;

import javax.swing.JTable;

/**
 * Row colorizer for the status window that looks at the order
 * and the row entry of the compound table model to determine which colours
 * to use.
 *
 */
public class CompletedOrderRowColorizer extends StatusColorBase
{
	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2006";
	
    /**
     * Index 0 holds the foreground and index 1 the background.
     */
    private static final Color[] colors = new Color[2];
	
	private static final GUIColor COMPLETED_ALT_BG = StatusTool.COLOR_STATUS_COMPLETED_ALT_BG;
	private static final GUIColor COMPLETED_BG = StatusTool.COLOR_STATUS_COMPLETED_BG;
	private static final GUIColor COMPLETED_FG = StatusTool.COLOR_STATUS_COMPLETED_FG;
	private static final GUIColor FLASH = StatusTool.COLOR_STATUS_FLASH;
    
    private ObjectStatusColorRuleHelper ruleHelper = new ObjectStatusColorRuleHelper();
	
    @Override
    public Color[] getColors(JTable table, Object value, int row, int modelColumn, boolean isSelected, boolean isEven)
    {
        AbstractCompoundObjectTableModel.TableRowEntry rowEntry = findRowEntry(table, row);
        
        // Rows with no entry get a new black-on-white array rather than the shared one.
        if (rowEntry == null)
        {
        	return new Color[] {Color.BLACK, Color.WHITE};
        }
        
        Order ord = (Order) rowEntry.getObject();
        Side side = null;
        
        if (ord != null)
        {
        	side = ord.getSide();
        }
        
    	// The index passed in is converted from view to model order here, so the column cases
    	// below follow the model even when the user reorders columns.
    	int actualColumn = table.convertColumnIndexToModel(modelColumn);
        Color bg = null;
        Color fg = null;
        // For a nonnegative row this is true on even rows: row 4 gives 6 % 2 == 0 and takes the
        // alternate background, while row 3 gives 1 and takes the normal one.
        boolean isAltCompare = (row + 2) % 2 == 0;
        
    	// Types 0 and 1 use completed colors and 2 and 3 MEL colors, both alternating by row.
    	// Types 4 and 5 use fixed MEL leg backgrounds, and 7 uses the flash background. Any other
    	// type leaves both colors null unless a later step sets them.
    	switch (rowEntry.getColorType())
    	{
    	case 0:

    		bg = isAltCompare ? COMPLETED_ALT_BG.getColor() : COMPLETED_BG.getColor();
	        fg = COMPLETED_FG.getColor();
	        break;
	        
    	case 1:

    		bg = isAltCompare ? COMPLETED_ALT_BG.getColor() : COMPLETED_BG.getColor();
	        fg = COMPLETED_FG.getColor();
	        break;
	        
    	case 2:

    		bg = isAltCompare ? MEL_ALT_BG.getColor() : MEL_BG.getColor();
            fg = MEL_FG.getColor();
            break;
            
    	case 3:

    		bg = isAltCompare ? MEL_ALT_BG.getColor() : MEL_BG.getColor();
            fg = MEL_FG.getColor();
            break;
            
    	case 4:
    		
    		bg = MEL_LEG_ALT_BG.getColor();
            fg = MEL_LEG_FG.getColor();

            break;
            
    	case 5:
    		
    		bg = MEL_LEG_BG.getColor();
            fg = MEL_LEG_FG.getColor();

            break;
            
    	case 7:
    		
    		bg = FLASH.getColor();
            fg = COMPLETED_FG.getColor();

            break;
            
    	default:
    		break;
    	}
    	
    	// For these model columns the colors chosen by color type are discarded and replaced by
    	// side and order-type colors.
    	switch (actualColumn)
        {
            // these are the only columns that are colourised initially
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        {
            // A row with a null order is treated as having no order type and no side.
            int orderType = 0;
            
            if (ord != null && ord.getOrderType() != null)
            {
                orderType = ord.getOrderType().getOrderTypeId();
            }
            
            switch (orderType)
            {
            case OrderType.ORDER_TYPE_STOP:
            case OrderType.ORDER_TYPE_STOP_RISE:
            case OrderType.ORDER_TYPE_STOP_FALL:
            case OrderType.ORDER_TYPE_STOP_LIMIT:
            case OrderType.ORDER_TYPE_SYOMS_STOP:
            case OrderType.ORDER_TYPE_SYOMS_STOP_LIMIT:
            case OrderType.ORDER_TYPE_GTC_STOP:
            case OrderType.ORDER_TYPE_GTD_STOP:
            case OrderType.ORDER_TYPE_TRAILING_STOP:
            case OrderType.ORDER_TYPE_TRAILING_STOP_LIMIT:
                // Any side other than BUY, null included, takes the sell colors; a STOP_LIMIT sell
                // order, for example, gets STOP_SELL_BG and STOP_SELL_FG.
                bg = (side == Side.BUY) ? STOP_BUY_BG.getColor() : STOP_SELL_BG.getColor();
                fg = (side == Side.BUY) ? STOP_BUY_FG.getColor() : STOP_SELL_FG.getColor();
                break;
                    
            default:
                bg = (side == Side.BUY) ? BUY_BG.getColor() : SELL_BG.getColor();
                fg = (side == Side.BUY) ? BUY_FG.getColor() : SELL_FG.getColor();
            }
            
            break;
        }
        default:
            break;
        }
        
		// A non-null pair replaces both colors for every column, including 4 to 8.
		Pair<Color, Color> otherColors = super.getStateColors(ord);
		
		if (otherColors != null)
		{
			fg = otherColors.getFirst();
			bg = otherColors.getSecond();
		}
        
        colors[1] = bg;
        colors[0] = fg;
        
        // The helper receives the shared array after it is filled, and that same array is then
        // returned.
        this.ruleHelper.applyOrderStatus(ord, colors);
        
        return colors;
        
    }
}
