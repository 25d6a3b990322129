package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Tradable;
import com.peltalor.swingext.DeferredDividerSplitPane;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The last price panel is a split-pane which contains our last price table (a table reflecting instantaneous price
 * changes and their time records) and the graph representation which shows current levels relative to the range of
 * prices.
 * 
 * <p>
 * The constructor allows for the specification of the number of entries to handle.
 */
public class LastPricePanel
    extends JPanel
    implements PriceChangeListener, Disposable
{
    private static final int LAST_PRICE_TABLE_ROWS = 5;
    private static final int LAST_PRICE_GRAPH_HEIGHT = 5;
    
    private LastPriceTable table;
    private LastPriceGraph graph;
    private DeferredDividerSplitPane splitPane;
    
    private Tradable tradable;
    
    private int tableCapacity;
    private int graphCapacity;

    /**
     * Build this last price panel.
     * 
     * @param tableCapacity Initial and maximum size of last price table.
     * @param graphCapacity Initial and maximum size of graph
     */
    
    public LastPricePanel(int tableCapacity, int graphCapacity) {
        this.tableCapacity = tableCapacity;
        this.graphCapacity = graphCapacity;
        // initLayout runs inside the constructor. A subclass override therefore runs before that
        // subclass's own field initializers.
        initLayout();
    }

    /**
     * Initialize this last price panel's layout. For convenience, you can override this method to customize this
     * panel's design.
     */
    protected void initLayout() {
        setLayout(new BorderLayout());
        // 0 = vertical split
        splitPane = new DeferredDividerSplitPane(0);
        splitPane.setName("DOMPricePanel");
        splitPane.setOneTouchExpandable(true);
        // A weight of 1.0 gives all extra height to the top component, the table, so the graph
        // keeps its size when the pane grows.
        splitPane.setResizeWeight(1.0d);
        
        table = new LastPriceTable(tableCapacity);
        table.setVisibleRows(LAST_PRICE_TABLE_ROWS);
        splitPane.setTopComponent(new JScrollPane(table));
        
        graph = new LastPriceGraph(graphCapacity);
        // The graph height is given in text rows of the current font, not in pixels.
        graph.setRowCount(LAST_PRICE_GRAPH_HEIGHT);
        splitPane.setBottomComponent(graph);
        
        add(splitPane, BorderLayout.CENTER);
    }

    public void setTradable(Tradable tradable, int tableCapacity, int graphCapacity) {
        if (this.tradable != null) {
            this.tradable.removeStateListener(this);
        }
        this.tradable = tradable;
        if (this.tradable != null) {
            this.tradable.addStateListener(this);
        }
        
        // These checks cover a panel that has already been disposed, where table and graph are
        // null.
        if (table != null) {
            table.setTradable(tradable, tableCapacity);
        }
        
        if (graph != null) {
            graph.setTradable(tradable, graphCapacity);
        }
    }

    public void dispose() {
        // After dispose, table and graph are null. setTradable then only changes the listener.
        graph.dispose();
        graph = null;
        
        table.dispose();
        table = null;
        
        if (tradable != null) {
            tradable.removeStateListener(this);
        }
        
        this.tradable = null;
    }

    /**
     * Returns this panel's current tradable.
     * 
     * @return A <a>tradable</a> instance.
     */
    public Tradable getTradable() {
        return tradable;
    }

    public void priceChange(PriceEvent evt) {
    }
    
}
