/*
 * Lets the table model read any node's order and column values.
 */
package com.peltalor.tools.prism.ordermanager.tree;

import com.peltalor.api.Order;

public interface OrderTreeNode {

	public Order getOrder();

	public Object getColumnValue(int columnIndex);
    
}
