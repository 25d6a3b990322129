package com.peltalor.generalgui.ui.rendering;

/**
 * Price renderer of the two line tables: the price on the head row and its volume on the row
 * below.
 */
public class TwoLinePriceTableCellRenderer extends PriceTableCellRenderer {

    public TwoLinePriceTableCellRenderer() {
        // Passes true to the base constructor; all rendering is inherited.
        super(true);
    }
}
