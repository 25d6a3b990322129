package com.peltalor.generalgui.ui.contracttable.rendering;

import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;

import javax.swing.SwingConstants;

/**
 * Take column renderer of the two line contract tables: the best offer price on the head row and
 * its volume on the row below.
 */
public class TwoLineTakeColumnRenderer extends PriceTableCellRenderer {

    public TwoLineTakeColumnRenderer() {
        // Passes true here, where the one line Take renderer passes false.
        super(true);
        setHorizontalAlignment(SwingConstants.CENTER);
    }
}
