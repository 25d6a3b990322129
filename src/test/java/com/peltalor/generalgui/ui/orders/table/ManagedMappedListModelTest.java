package com.peltalor.generalgui.ui.orders.table;

import static org.junit.Assert.assertEquals;

import javax.swing.DefaultListModel;

import org.junit.Test;

/**
 * Orders that come and go before the grid is attached still reach the model's view.
 */
public class ManagedMappedListModelTest {

    @Test
    public void ordersAddedAndRemovedBeforeTheGridIsSetReachTheView() {
        DefaultListModel<String> orders = new DefaultListModel<String>();
        // No grid is ever set on this model. Its size must still follow the list's adds and
        // removes.
        ManagedMappedListModel model = new ManagedMappedListModel(orders);
        orders.addElement("order 1");
        orders.addElement("order 2");
        assertEquals(2, model.getSize());
        orders.removeElement("order 1");
        assertEquals(1, model.getSize());
    }
}
