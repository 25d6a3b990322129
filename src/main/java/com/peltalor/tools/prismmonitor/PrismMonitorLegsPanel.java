/*
 * Shows a header for a prism order above a scrollable column holding one PrismMonitorLegComponent
 * per leg of the order's strategy. setOrder refreshes the header and rebuilds the leg column,
 * disposing the old leg components first. The constructor calls setOrder to build the first
 * content.
 */
package com.peltalor.tools.prismmonitor;

import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismStrategy;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/****************************************************************************
 * Container for the detail (leg) panels
 ****************************************************************************/
public class PrismMonitorLegsPanel extends JPanel
{
    private OrderHandler      orderHandler;
    private PrismMonitorHeaderPanel headerPanel;
    private JPanel                  legsContainer;

    /***********************************************************************
     * Build the legs panel for the given order
     **********************************************************************/
    PrismMonitorLegsPanel(PrismOrder order, OrderHandler handler)
    {
        // The header, container and handler are all assigned before setOrder runs, because
        // rebuildLegs reads all three.
        this.headerPanel = new PrismMonitorHeaderPanel(order);
        // With zero rows and one column, GridLayout stacks any number of legs vertically with no
        // gaps.
        this.legsContainer = new JPanel(new GridLayout(0, 1, 0, 0));
        this.orderHandler = handler;

        // NOT GridLayout, just want to *nail* the header against the top,
        // regardless.
        this.setOrder(order);
        setLayout(new BorderLayout());
        add(this.headerPanel, BorderLayout.NORTH);
        add(new JScrollPane(this.legsContainer,
                        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED),
                BorderLayout.CENTER);
    }

    /***********************************************************************
     * Change the selected order
     **********************************************************************/
    public void setOrder(PrismOrder order)
    {
        this.headerPanel.setOrder(order);
        rebuildLegs(this.legsContainer, order, this.orderHandler);
    }

    private void rebuildLegs(JPanel panel, PrismOrder order,
            OrderHandler handler)
    {
        // Each child is disposed before removeAll. The cast to Disposable holds because every
        // child is a PrismMonitorLegComponent added below.
        for (int i = 0; i < panel.getComponentCount(); i++)
        {
            ((Disposable) panel.getComponent(i)).dispose();
        }
        panel.removeAll();
        if (order != null)
        {
            PrismStrategy prismTradable = order.getTradable();
            // Legs run from index 0 to getSubObjectCount()-1; a count of zero leaves the container
            // empty.
            int legCount = prismTradable.getSubObjectCount();
            for (int i = 0; i < legCount; i++)
            {
                panel.add(new PrismMonitorLegComponent(
                      prismTradable.getLeg(i),
                      order, handler));
            }
        }
        // validate lays out the replaced children before the repaint.
        this.validate();
        this.repaint();
    }
}
