/*
 * Picks the foreground and background colour for one cell of the order status table. It finds the
 * row's entry, and the entry's colour type sets base colours, which alternate by row parity for
 * types 0 to 3. Later steps override these in a fixed order: inactive state, then buy/sell colours
 * on model columns 4 to 8, then hung colours, then any state-colour pair from the base class. The
 * order-status helper is applied last. Results go into one shared two-slot array, foreground at 0
 * and background at 1.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Order;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.rendering.ObjectStatusColorRuleHelper;
import com.peltalor.generalgui.ui.rendering.PriceColorRuleHelper;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;
import com.peltalor.util.pair.Pair;

import java.awt.Color;

import javax.swing.JTable;

public class StatusRowColorizer2 extends StatusColorBase
{
	public final static String COPYRIGHT = "Copyright (c) Example Software 2000-2006";
	
	/**
	 * One array is shared by every instance and call and is returned as is, so a caller must read
	 * the colours before the next getColors call.
	 */
	private final static Color [] colors = new Color[2];
	private final static GUIColor WORKING_ALT_BG = StatusTool.COLOR_STATUS_WORKING_ALT_BG;
	private final static GUIColor WORKING_BG = StatusTool.COLOR_STATUS_WORKING_BG;
	private final static GUIColor WORKING_FG = StatusTool.COLOR_STATUS_WORKING_FG;
	private final static GUIColor FLASH = StatusTool.COLOR_STATUS_FLASH;
	
	private ObjectStatusColorRuleHelper objectStatusHelper = new ObjectStatusColorRuleHelper();
	private PriceColorRuleHelper priceColorHelper = new PriceColorRuleHelper();

	@Override
	public Color [] getColors( 	JTable jTable
								, Object value
								, int row
								, int column
								, boolean isSelected
								, boolean hasFocus
								)
	{
		AbstractCompoundObjectTableModel.TableRowEntry entry = findRowEntry( jTable, row );
		
		// With no row entry, both slots are cleared so colours from the previous call do not carry
		// over to this cell.
		if ( entry == null )
		{
			colors[1] = null;
			colors[0] = null;
			return colors;
		}
		
		Order order = (Order)entry.getObject();

		Side side = null;
		
		if( order != null )
		{
			side = order.getSide();
		}

		// Uses the model index, so buy/sell colours stay on the same data columns when the user
		// moves columns.
		final int columnIndex = jTable.convertColumnIndexToModel( column );
		
		Color fg = null;
		Color bg = null;
		
		// Equals row % 2 for non-negative rows: rows 0 and 2 take the alternate background, row 1
		// the plain one.
		boolean isEven = ( ( row + 2 ) % 2 ) == 0;
		
		// Colour type 6, or any value without a case, leaves both colours null unless a later step
		// sets them.
		switch( entry.getColorType() )
		{
			case 0:
			{
				bg = isEven ? WORKING_ALT_BG.getColor() : WORKING_BG.getColor();
				fg = WORKING_FG.getColor();
				break;
			}
			case 1:
			{
				bg = isEven ? WORKING_ALT_BG.getColor() : WORKING_BG.getColor();
				fg = WORKING_FG.getColor();
				break;
			}
			case 2:
			{
				bg = isEven ? MEL_ALT_BG.getColor() : MEL_BG.getColor();
				fg = MEL_FG.getColor();
				break;
			}
			case 3:
			{
				bg = isEven ? MEL_ALT_BG.getColor() : MEL_BG.getColor();
				fg = MEL_FG.getColor();
				break;
			}
			case 4:
			{
				bg = MEL_LEG_ALT_BG.getColor();
	 			fg = MEL_LEG_FG.getColor();
				break;
			}
			case 5:
			{
				bg = MEL_LEG_BG.getColor();
	 			fg = MEL_LEG_FG.getColor();
				break;
			}
			case 7:
			{
				bg = FLASH.getColor();
				fg = WORKING_FG.getColor();
				break;
			}
		}
		
		// Either inactive check replaces the colour type's colours, but the buy/sell, hung and
		// state-pair steps below can still replace them again.
		if( order != null && order.getOrderInfo().isLocalInactive() )
		{
			bg = INACTIVE_BG.getColor();
			fg = INACTIVE_FG.getColor();
		}
		
		if( order != null && order.getOrderInfo().getOrderState() == 25 )
		{
			bg = INACTIVE_BG.getColor();
			fg = INACTIVE_FG.getColor();
		}

		if( side != null )
		{
			switch( columnIndex )
			{
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				{
					if( order.getOrderType() != null && order.getOrderType().isStop() )
					{
						bg = side == Side.BUY ? STOP_BUY_BG.getColor() : STOP_SELL_BG.getColor();
						fg = side == Side.BUY ? STOP_BUY_FG.getColor() : STOP_SELL_FG.getColor();
					}
					else
					{
						bg = side == Side.BUY ? BUY_BG.getColor() : SELL_BG.getColor();
						fg = side == Side.BUY ? BUY_FG.getColor() : SELL_FG.getColor();
					}
				}
			}
		}
		
		// Fetched before the hung check but applied after it, so a non-null state pair wins over
		// the hung colours.
		Pair pair = super.getStateColors( order );
		
		if ( order instanceof PrismOrder && ((PrismOrder)order).isPrismHung() )
		{
			fg = HUNG_FG.getColor();
			bg = HUNG_BG.getColor();
		}
		
		if( pair != null )
		{
			fg = (Color)pair.getFirst();
			bg = (Color)pair.getSecond();
		}

		colors[1] = bg;
		colors[0] = fg;

		// Runs after every other step, so the helper sees and may change the final foreground and
		// background.
		objectStatusHelper.applyOrderStatus( order, colors );
		
		return colors;
	}
}
