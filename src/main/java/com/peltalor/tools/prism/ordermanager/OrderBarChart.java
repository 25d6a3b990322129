/*
 * Draws one bar per prism order, each stored as a column of the chart's table model, named by the
 * order's PATS id, with the order itself at row 0. A bar's length is the order's distance from
 * OrderUtils, its outline is orange when hung and otherwise the tradable's colour, and its fill
 * shows selection or side. Selecting a bar in the chart fires a SELECTION_CHANGE property event
 * carrying that order, while selectOrder drives the selection the other way from outside.
 */
package com.peltalor.tools.prism.ordermanager;

import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.Side;
import com.peltalor.tools.prism.ordermanager.chart.BarComponent;
import com.peltalor.tools.prism.ordermanager.chart.ChartPanel;
import com.peltalor.tools.prism.ordermanager.chart.ChartTableModel;
import com.peltalor.tools.prism.ordermanager.tree.OrderUtils;

import java.awt.Color;

public class OrderBarChart extends ChartPanel
{
  public static final String COPYRIGHT = "Copyright (c) Example Vendor Corp 2000-2005";

  private static final long serialVersionUID = -1L;

  /**
   * Property name fired on chart selection; the new value is the selected PrismOrder, or null when
   * nothing is selected.
   */
  public static final String SELECTION_CHANGE = "selection_change";
  
  public OrderBarChart()
  {
    super();
  }
    
  @Override
  public void updateBarComponent(BarComponent component, Object value, boolean selected)
  {
    // Every value handed to the chart must be a PrismOrder, or this cast throws.
    PrismOrder strategy = (PrismOrder)value;
    PrismStrategy tradable = strategy.getTradable();
    component.setValue(OrderUtils.getDistance(strategy));
    // Hung prism strategies are drawn orange; all others use their tradable's bar colour.
    if (strategy.isPrismHung())
      component.setBarColor(Color.ORANGE);
    else
      component.setBarColor(tradable.getColour());
    
    // The yellow selection fill takes priority over the side colours; unselected bars are blue for
    // BUY and red for any other side.
    if(selected)
    {
      component.setFillColor(Color.YELLOW);
    }
    else
    {
      if (strategy.getSide() == Side.BUY)
      {
        component.setFillColor(Color.BLUE);
      }
      else
      {
        component.setFillColor(Color.RED);
      }
    }
  }

  @Override
  protected void newIndexSelected(int index)
  {
    // Index -1 means no selection and sends null. The old value "N/A" never equals the new value,
    // so the event fires on every selection change, null included.
    firePropertyChange(SELECTION_CHANGE, "N/A", index == -1 ? null : (PrismOrder) getChartTableModel().getValueAt(0, index));
  }

  public void addOrder(PrismOrder order)
  {
    // addOrder and removeOrder both find the column by PATS id, so an order's id must stay the
    // same between the two calls.
    getChartTableModel().addColumn(order.getOrderInfo().getPATSId(),order);
  }

  public void removeOrder(PrismOrder order)
  {
    getChartTableModel().removeColumnNamed(order.getOrderInfo().getPATSId());
  }

  public void selectOrder(PrismOrder order)
  {
    ChartTableModel model = getChartTableModel();
    // A null order clears the selection by passing -1; otherwise the column index looked up by
    // PATS id is passed on as it is.
    model.setSelectedColumn(order == null ? -1 : model.getColumnIndex(order.getOrderInfo().getPATSId()));
  }  
}
