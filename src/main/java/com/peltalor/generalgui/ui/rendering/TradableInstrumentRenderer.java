/*
 * Renders instrument rows of a compound-object table. Every row takes the foreground and
 * background colors that the contract settings hold for its tradable. setValue sets alignment from
 * the column when it is a GridColumn2, and adjusts the text of String cells using the row entry's
 * drill-down index and entry type.
 */
package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.GUIContractSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.grid.GridColumn2;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;
import com.peltalor.util.compound.CompoundObject;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class TradableInstrumentRenderer extends TradableNameRenderer {
    /**
     * Read once, when the renderer is constructed.
     */
    GUIContractSettings contractSettings2 = GUISettings.getContractSettings();
    
    public TradableInstrumentRenderer() {
        super();
    }

    @Override
    protected void configureCell(JTable table, Object value, boolean isSelected, boolean isFocused, int row, int col) {
        // just get the colours out of the tradable and display them on an instrument-object-row
        super.configureCell(table, value, isSelected, isFocused, row, col);

        if (isTradableRow(row)) {
            Tradable lock = getTradable(table, row);
            if (lock != null) {
                Color fg = contractSettings2.getFgColor(lock);
                Color bg = contractSettings2.getBgColor(lock);
                                
                // The foreground applies even to selected rows, while the background is skipped
                // for them so the selection color stays visible.
                if (fg != null) {
                    setForeground(fg);
                }

                if (!isSelected && bg != null) {
                    setBackground(bg);
                }
            }
        }
    }
    
    @Override
    protected boolean isTradableRow(int row) {
        // Every row is treated as a tradable row, so the coloring in configureCell applies to all
        // rows.
        return true;
    }

    @Override
    protected Tradable getTradable(JTable table, int row) {
        // Returns null when there is no row entry or when its object is not a Tradable.
        AbstractCompoundObjectTableModel.TableRowEntry e = getRowEntry(table, row);
        
        if (e != null) {
            CompoundObject o = e.getObject();
            return (o instanceof Tradable) ? (Tradable)o : null;
        }
        
        return null;
    }
    
    @Override
    protected void setValue(Object value) {
        // leading alignment unless the column defines its own
        int horizontalAlignment = SwingConstants.LEADING;

        if (table2 != null) {
            TableColumn col = table2.getColumnModel().getColumn(column);
            if (col != null && col instanceof GridColumn2) {
                horizontalAlignment = ((GridColumn2) col).getAlignment();
            }
        }

        setHorizontalAlignment(horizontalAlignment);
        setTextPosition(horizontalAlignment);

        if (rowEntry != null && value instanceof String) {
            // Any drill-down index other than 0 blanks the text.
            if (rowEntry.getDrilldownIndex() != 0) {
                value = "";
            }

            Icon icon = null;
            String s = (String) value;
            int depth = 0;

            switch (rowEntry.getEntryType()) {
            // Entry type 2 is right-aligned, entry type 3 has no text, and other types keep the
            // text.
            case 2:
                setHorizontalAlignment(SwingConstants.TRAILING);
                break;
            case 3:
                s = null;
                break;
            default:
                break;
            }

            // The icon is always null, and the depth of 0 gives no indent.
            setIcon(icon, depth * CLOSE_ICON.getIconWidth());
            setText(s);
        } else {
            // Non-String values, or cells with no row entry, use the inherited rendering.
            super.setValue(value);
        }

    }

}
