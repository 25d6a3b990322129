package com.peltalor.generalgui.ui.contracttable.rendering;

import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;

import javax.swing.SwingConstants;

/**
 * Renders the Hit column of a contract table: the best bid, which a click sells at. Its colours
 * are the fixed hit colours the contract table colour rule gives this renderer.
 */
public class HitColumnRenderer extends PriceTableCellRenderer {

    public HitColumnRenderer() {
        // Passes false here, where the two line Hit renderer passes true.
        super(false);
        setHorizontalAlignment(SwingConstants.CENTER);
    }
}
