/*
 * Shows a vertical split pane with a last-price table for the model's tradable on top and a
 * stop-orders panel below it, and tears both down on disposal. The tradable is read from the model
 * once, while the layout is built.
 */
package com.peltalor.tools.reflector.panels;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.LastPriceTable;
import com.peltalor.swingext.DeferredDividerSplitPane;
import com.peltalor.tools.reflector.model.RflrModel;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.EtchedBorder;

/**
 * LastPriceStopsPanel
 * Includes a LastPriceTable and stop orders panel
 */
public class LastPriceStopsPanel extends JPanel  implements Disposable
{
    private DeferredDividerSplitPane splitPane;
    private LastPriceTable lastPriceTable;
    private StopOrdersPanel stopOrdersPanel;
    private RflrModel model;

    public LastPriceStopsPanel(RflrModel model)
    {
        this.model = model;
        buildLayout();
    }

    private void buildLayout()
    {
        this.setLayout(new BorderLayout());
        // Read once here; this class never updates the table's tradable afterwards.
        Tradable currentTradable = model.getTradable();

        this.splitPane = new DeferredDividerSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setOneTouchExpandable(true);
        splitPane.setResizeWeight(1);

        this.lastPriceTable = new LastPriceTable(20);

        lastPriceTable.setTradable(currentTradable);
        this.splitPane.setTopComponent(new JScrollPane(lastPriceTable));

        this.stopOrdersPanel = new StopOrdersPanel(model);
        stopOrdersPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        this.splitPane.setBottomComponent(stopOrdersPanel);
        // This call replaces the weight of 1 set above, so extra height from a resize is shared
        // equally between the table and the stop orders.
        splitPane.setResizeWeight(0.5);

        this.add(splitPane, BorderLayout.CENTER);
    }

    @Override
    public void dispose()
    {
        // Each field is null-checked, so dispose does nothing for a part that was never created;
        // the children are disposed before the split pane is removed.
        if (stopOrdersPanel != null)
        {
            stopOrdersPanel.dispose();
        }
        if (lastPriceTable != null)
        {
            lastPriceTable.dispose();
        }
        if (splitPane != null)
        {
            this.remove(splitPane);
        }
    }
}
