/*
 * Decorates each tree-table cell after the base renderer has drawn it, working out the background
 * from the order held by that row's tree node. An unselected row is first reset to the table's own
 * background, then turned orange only when its node holds a PrismOrder that reports itself hung.
 */
package com.peltalor.tools.prism.ordermanager;

import com.peltalor.api.PrismOrder;
import com.peltalor.api.Order;
import com.peltalor.swingext.treetableII.JTreeTable;
import com.peltalor.swingext.treetableII.CellRendererDecorator;
import com.peltalor.tools.prism.ordermanager.tree.OrderTreeNode;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 * Turns the background orange for rows whose order is a hung prism strategy, and leaves
 * selected rows in their selection colour.
 */
class FilledOrderRenderer implements CellRendererDecorator 
{
  @Override
  public void updateTableCellRendererComponent(Component component, JTable table, Object name, boolean selected, boolean hasFocus, int row, int column) 
  {
    if(!selected)
    {
      // Renderer components are reused from cell to cell, so without this reset an orange set for
      // one hung row would carry over to later rows.
      component.setBackground(table.getBackground());
    
      // The table must be a JTreeTable whose row nodes are all OrderTreeNodes, or these casts
      // throw ClassCastException.
      OrderTreeNode node = (OrderTreeNode) ((JTreeTable)table).getTreeNodeAt(row);
      if (isFilled(node))
      { 
        component.setBackground(Color.ORANGE);
      }
     }
  }
    
  private boolean isFilled(OrderTreeNode node)
  {
    Order order = node.getOrder();
    // Orders that are not PrismOrders never count as hung.
    return order instanceof PrismOrder && ((PrismOrder)order).isPrismHung();
  }
  
}
