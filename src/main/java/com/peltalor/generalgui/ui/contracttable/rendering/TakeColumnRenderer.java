package com.peltalor.generalgui.ui.contracttable.rendering;

import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;

import javax.swing.SwingConstants;

/**
 * Renders the Take column of a contract table: the best offer, which a click buys at. Its
 * colours are the fixed take colours the contract table colour rule gives this renderer.
 */
public class TakeColumnRenderer extends PriceTableCellRenderer {

    public TakeColumnRenderer() {
        // Passes false here, where the two line Take renderer passes true.
        super(false);
        setHorizontalAlignment(SwingConstants.CENTER);
    }
}
