package com.peltalor.generalgui.ui.contracttable.rendering;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.swingext.tree.BaseTreeCellRenderer;

/**
 * Renders a working order of a contract table as its working lots at its price.
 */
public class OrderRenderer extends BaseTreeCellRenderer {

    @Override
    protected void setValue(Object value) {
        if (value instanceof Order) {
            OrderInfo info = ((Order) value).getOrderInfo();
            if (info != null) {
                Price price = info.getPrice();
                // E.g. 5 working lots at a price shown as 101.5 give "5 @ 101.5"; with no price
                // only the lots appear.
                value = info.getWorkingLots() + (price == null ? "" : " @ " + price.getDisplayString());
            }
        }
        super.setValue(value);
    }
}
