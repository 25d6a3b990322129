/*
 * Chooses the foreground and background colour of each ticker table cell. The colours go in a
 * two-slot array: index 0 is the foreground and index 1 is the background. The view row is mapped
 * to the underlying ticker row before its display object is read. Request, block and
 * strategy-created rows take one fixed pair of colours for the whole row. Other rows are coloured
 * only in model column 0, by contract settings, and model column 2, by aggressor side. The
 * tradable-status helper then gets the array, and any slot still empty falls back to black on
 * white.
 */
package com.peltalor.tools.listticker;

import com.peltalor.generalgui.ui.rendering.ObjectStatusColorRuleHelper;
import com.peltalor.generalgui.ui.settings.GUIContractSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.ticker.TickerDisplayObject;
import com.peltalor.generalgui.ui.ticker.model.TickerModel;
import com.peltalor.swingext.table.FilteredSortedTableModel;
import com.peltalor.util.compound.CompoundRowLocator;

import java.awt.Color;

import javax.swing.JTable;

public class TickerColorRule extends CompoundRowLocator {
	/**
	 * One helper per rule instance, reused for every cell this rule paints.
	 */
	private ObjectStatusColorRuleHelper statusColorHelper = new ObjectStatusColorRuleHelper();
	public static final String COPYRIGHT = "Copyright (c) Example Trading Co 2000-2005";
	@Override
	public Color[] getColors(JTable tickerGrid,Object source,int row, int column, boolean isSelected, boolean focus) {
		// Both slots start null, so a slot that no branch sets reaches the defaults at the end.
		Color[] cols = new Color[2] ;  
		// Grids backed by any other model skip all rules and paint black on white.
		if (tickerGrid.getModel() instanceof FilteredSortedTableModel) {
			FilteredSortedTableModel fstm = (FilteredSortedTableModel) tickerGrid.getModel();
			GUIContractSettings contractSettings = GUISettings.getContractSettings();
			TickerModel dataModel=(TickerModel)fstm.getModel();
			
			// The row index is a view index; without this mapping a sorted or filtered grid would
			// colour each row by another row's object.
			TickerDisplayObject kpo =  dataModel.getDisplayObject(fstm.mappedRowToRealRow(row));
			if (kpo != null) {
				if (kpo.type == TickerDisplayObject.RFQ_TYPE) {
					cols[1]= ListTickerTool.RFQ_BG_COLOR.getColor();
					cols[0]= ListTickerTool.RFQ_FG_COLOR.getColor();					
				}
				else if (kpo.type == TickerDisplayObject.RFQT_TYPE) {
					cols[1]= ListTickerTool.RFQT_BG_COLOR.getColor();
					cols[0]= ListTickerTool.RFQT_FG_COLOR.getColor();					
				}
				else if (kpo.type == TickerDisplayObject.RFQI_BUY_TYPE) {
					cols[1]= ListTickerTool.RFQI_BUY_BG_COLOR.getColor();
					cols[0]= ListTickerTool.RFQI_BUY_FG_COLOR.getColor();					
				}
				else if (kpo.type == TickerDisplayObject.RFQI_SELL_TYPE) {
					cols[1]= ListTickerTool.RFQI_SELL_BG_COLOR.getColor();
					cols[0]= ListTickerTool.RFQI_SELL_FG_COLOR.getColor();					
				}
				else if (kpo.type == TickerDisplayObject.RFQI_BOTH_TYPE) {
					cols[1]= ListTickerTool.RFQI_BOTH_BG_COLOR.getColor();
					cols[0]= ListTickerTool.RFQI_BOTH_FG_COLOR.getColor();					
				}

				else if (kpo.type == TickerDisplayObject.STRATEGY_CREATED_TYPE) {				    
					cols[1]= ListTickerTool.STRATCREATED_BG_COLOR.getColor();
					cols[0]= ListTickerTool.STRATCREATED_FG_COLOR.getColor();					
				}

				else if (kpo.type == TickerDisplayObject.EFP_TYPE) {				    
					cols[1]= ListTickerTool.EFP_BG_COLOR.getColor();
					cols[0]= ListTickerTool.EFP_FG_COLOR.getColor();					
				}				
				else if (kpo.type == TickerDisplayObject.EFS_TYPE) {
					cols[1]= ListTickerTool.EFS_BG_COLOR.getColor();
					cols[0]= ListTickerTool.EFS_FG_COLOR.getColor();
				}
				else if (kpo.type == TickerDisplayObject.BLOCK_TYPE) {
				    cols[1]= ListTickerTool.BLOCK_BG_COLOR.getColor();
				    cols[0]= ListTickerTool.BLOCK_FG_COLOR.getColor();
				}
				else {				    
					// Reordering columns in the view does not change the colouring: model column 2
					// still gets aggressor colours if it is dragged to view position 0.
					column=tickerGrid.convertColumnIndexToModel(column);
					
					if (column==0) {
						cols[1]= contractSettings.getBgColor(kpo.tradable);
						cols[0]=contractSettings.getFgColor(kpo.tradable);
					} else if (column==2) {
						// aggressor side: 2 = buy, 1 = sell
						if (kpo.aggressorSide==2) {
							cols[1]=ListTickerTool.PROBABLY_BUY_BG_COLOR.getColor();
							cols[0]=ListTickerTool.PROBABLY_BUY_FG_COLOR.getColor();							
						} else if (kpo.aggressorSide==1) {
							cols[1]=ListTickerTool.PROBABLY_SELL_BG_COLOR.getColor();
							cols[0]=ListTickerTool.PROBABLY_SELL_FG_COLOR.getColor();
							
						}
					}
				}
			}

			if (kpo != null) {
				// The helper gets the same array after the type colours are set, so any change it
				// makes overrides them.
				statusColorHelper.applyTradableStatus(kpo.tradable, cols);
			}
			
	
		}
		// The defaults are applied last, so they also fill any slot the status helper leaves null.
		if (cols[1]==null) cols[1]=Color.WHITE;
		if (cols[0]==null) cols[0]=Color.BLACK;
		return cols;
	}
	
	
	
	
}
