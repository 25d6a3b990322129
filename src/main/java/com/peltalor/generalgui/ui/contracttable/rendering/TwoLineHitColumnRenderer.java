package com.peltalor.generalgui.ui.contracttable.rendering;

import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;

import javax.swing.SwingConstants;

/**
 * Hit column renderer of the two line contract tables: the best bid price on the head row and
 * its volume on the row below.
 */
public class TwoLineHitColumnRenderer extends PriceTableCellRenderer {

    public TwoLineHitColumnRenderer() {
        // Passes true here, where the one line Hit renderer passes false.
        super(true);
        setHorizontalAlignment(SwingConstants.CENTER);
    }
}
