/*
 * Tradable name renderer that takes the base class's row entry and sets its entry type to 0 before
 * returning it.
 */
package com.peltalor.generalgui.ui.rendering;

import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import javax.swing.JTable;

public class NoExpansionTradableNameRenderer extends TradableNameRenderer
{
    @Override
    protected AbstractCompoundObjectTableModel.TableRowEntry getRowEntry(JTable table, int row)
    {
        AbstractCompoundObjectTableModel.TableRowEntry rowEntry = super.getRowEntry(table, row);
        // Changes the entry returned by the base class in place rather than a copy.
        rowEntry.setEntryType(0);
        return rowEntry;
    }

}
