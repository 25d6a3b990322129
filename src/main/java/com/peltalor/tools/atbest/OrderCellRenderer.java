/*
 * Renders every JList row by stamping one shared OrderCell with that row's order; the cell uses
 * bid colours when side is 0, sits at place 0 and shows no arrow.
 */
package com.peltalor.tools.atbest;

import com.peltalor.api.NamedCode;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * ListCellRenderer for rendering the orders in the queue using the
 * OrderCell component.
 */

class OrderCellRenderer implements ListCellRenderer {
    private OrderCell orderCell;
    
    public OrderCellRenderer(int side) {
        orderCell = new OrderCell(null, side==0, 0, false);
        orderCell.setBorder(BorderFactory.createEmptyBorder(2,5,0,5));
    }
    
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // A null value leaves the previous row's content in place, since setOrder ignores null.
        orderCell.setOrder((NamedCode) value);
        return orderCell;
    }
}
