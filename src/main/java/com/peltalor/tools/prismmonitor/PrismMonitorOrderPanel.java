package com.peltalor.tools.prismmonitor;

import com.peltalor.api.PrismOrder;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class PrismMonitorOrderPanel extends JPanel
{

    private static final long serialVersionUID = 1253784832374910263L;
    
    // The legs panel and the hung order panel:
    private PrismMonitorLegsPanel  legsPanel;
    private PrismMonitorHungPanel hungPanel;
    private OrderHandler orderHandler = new DefaultOrderHandler();

    PrismMonitorOrderPanel()
    {
        // A null order yields empty legs and hung panels until setOrder is called.
        this(null);
    }

    // Build a panel for the given order:
    PrismMonitorOrderPanel(PrismOrder order)
    {
        buildLayout(order);
    }

    // Modifier for properties bound to the selection of order:
    public void setOrder(PrismOrder order)
    {
      // Both halves must be switched together so they always show the same order.
      this.legsPanel.setOrder(order);
      this.hungPanel.setOrder(order);
    }
    
 // Builds the split pane with the legs panel above the hung order panel:
     private void buildLayout(PrismOrder order)
     {
       // Add components:
       this.legsPanel = new PrismMonitorLegsPanel( order , orderHandler);
       this.hungPanel = new PrismMonitorHungPanel( order , orderHandler);
       JSplitPane splitPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT , this.legsPanel, this.hungPanel);
       splitPanel.setOneTouchExpandable(true);
       // A larger divider position is used on 4K displays so the legs half keeps a similar share
       // of the space.
       splitPanel.setDividerLocation(PrismMonitorWindow.IS_4K_DISPLAY ? 500 : 175);
       this.setLayout(new BorderLayout());
       this.add(splitPanel,BorderLayout.CENTER);
     }
}
