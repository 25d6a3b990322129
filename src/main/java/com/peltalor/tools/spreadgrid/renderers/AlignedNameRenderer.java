/*
 * Renders a tradable name the same way as its superclass, but always centred horizontally.
 */
package com.peltalor.tools.spreadgrid.renderers;

import com.peltalor.generalgui.ui.rendering.TradableNameRenderer;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JTable;
import javax.swing.SwingConstants;

public class AlignedNameRenderer extends TradableNameRenderer {

    @Override
    protected void configureCell(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.configureCell(table, value, isSelected, hasFocus, row, column);
        // Re-applied after each superclass call, in both configureCell and setValue, so any
        // alignment the superclass sets for a cell is overridden.
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public void setValue(Object value) {
        super.setValue(value);
        setHorizontalAlignment(SwingConstants.CENTER);
    }
    @Override
    public Dimension getPreferredSize() {
        return super.getPreferredSize();
    }

    @Override
    public void setMargin(Insets borderInsets) {
        super.setMargin(borderInsets);
    }
}
