/*
 * Drill-down table renderer that colors tradable rows with the foreground and background set for
 * that tradable in the contract settings. isTradableRow and getTradable are hooks for subclasses
 * to narrow which rows are colored and how their tradable is found.
 */
package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.GUIContractSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.tree.DrilldownRenderer;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;
import com.peltalor.util.compound.CompoundObject;

import java.awt.Color;

import javax.swing.JTable;

public class TradableNameRenderer extends DrilldownRenderer {
    GUIContractSettings contractSettings = GUISettings.getContractSettings();
    
    public TradableNameRenderer() {
        super();
    }

    @Override
    protected void configureCell(JTable table, Object value, boolean isSelected, boolean isFocused, int row, int col) {
        // just get the colours out of the tradable and display them on an instrument-object-row
        super.configureCell(table, value, isSelected, isFocused, row, col);

        if (isTradableRow(row)) {
            Tradable lock = getTradable(table, row);
            if (lock != null) {
                Color fg = contractSettings.getFgColor(lock);
                Color bg = contractSettings.getBgColor(lock);
                                
                if (fg != null) {
                    setForeground(fg);
                }

                // The background is left alone on selected rows so the selection highlight wins;
                // the foreground is always replaced when one is set.
                if (!isSelected && bg != null) {
                    setBackground(bg);
                }
            }
        }
    }
    
    /**
     * Colors every row here; subclasses override this to limit the coloring, for example to even
     * rows.
     */
    protected boolean isTradableRow(int row) {
        return true;
    }

    protected Tradable getTradable(JTable table, int row) {
        // Returns null when the row has no entry or its object is not a Tradable, which skips the
        // coloring.
        AbstractCompoundObjectTableModel.TableRowEntry e = getRowEntry(table, row);
        
        if (e != null) {
            CompoundObject o = e.getObject();
            return (o instanceof Tradable) ? (Tradable)o : null;
        }
        
        return null;
    }
}
