/*
 * Two-line layout of tradable names. Even rows are the tradable rows, colored from the contract
 * settings. Odd rows use a dark green foreground and trailing alignment, and have no icon.
 */
package com.peltalor.generalgui.ui.rendering;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class TwoLineTradableNameRenderer extends TradableNameRenderer {

    private static final Color VOLUME_COLOR = new Color(0, 127, 0);
    
    @Override
    protected void configureCell(JTable table, Object value, boolean isSelected, boolean isFocused, int row, int col) {
        super.configureCell(table, value, isSelected, isFocused, row, col);
        if ((row&1) == 1) {
            // Applied after the superclass so the green overrides any color set for the tradable.
            setForeground(VOLUME_COLOR);
        }
    }

    @Override
    protected void setValue(Object value) {
        super.setValue(value);

        // row2 is inherited state read here as the current row.
        if ((row2&1) == 1) {
            setHorizontalAlignment(SwingConstants.TRAILING);
            setIcon((Icon)null);
        }
    }

    @Override
    protected boolean isTradableRow(int row) {
        return (row & 1) == 0;
    }
}
