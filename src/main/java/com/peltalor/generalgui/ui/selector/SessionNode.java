package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.listener.TableRowEntryEvent;
import com.peltalor.generalgui.listener.TableRowEntryListener;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreeNode;

/**
 * Root of the selector tree: one exchange node for each exchange of the session that holds
 * tradables of the selector's type and matches the exchange search term. In the TradingPro style
 * the exchange nodes are {@link TPExchangeNode}s, otherwise {@link ExchangeNode}s.
 */
public class SessionNode extends BaseParentTreeNode implements TableRowEntryListener {
    private final Session session;

    /**
     * Kept in a field so removeListeners detaches the same instance that attachTo added.
     */
    private final ExchangeListListener exchangeListener = new ExchangeListListener();

    /**
     * The tree model is given later through attachTo, since the model is built around this node.
     * @param session the session whose exchanges are shown
     */
    public SessionNode(Session session) {
        super(null, null);
        this.session = session;
    }

    /**
     * Joins this node to its tree model and starts following new exchanges of the session.
     * @param treeModel the model whose root this node is
     */
    public void attachTo(SelectorTreeModel treeModel) {
        this.treeModel = treeModel;
        if (session != null) {
            session.getDataSource().getExchanges().addListDataListener(exchangeListener);
        }
    }

    /**
     * Stops following the exchanges of the session, before this node is replaced.
     */
    public void removeListeners() {
        if (session != null) {
            session.getDataSource().getExchanges().removeListDataListener(exchangeListener);
        }
    }

    @Override
    protected void onLoadChildren() {
        if (loaded) {
            return;
        }
        // Set before adding children, since addExchangeNode looks up existing children through
        // getChildCount, which would otherwise start this load again.
        loaded = true;
        // A root without a session stays empty but still counts as loaded.
        if (session == null) {
            return;
        }
        // With search terms only the matching exchanges are considered; otherwise every exchange
        // is, in the session's list order.
        if (hasSearchTerms()) {
            for (Exchange exchange : getMatchingExchanges()) {
                addExchangeNode(exchange, false);
            }
        } else {
            ListModel exchanges = session.getDataSource().getExchanges();
            for (int i = 0; i < exchanges.getSize(); i++) {
                addExchangeNode((Exchange) exchanges.getElementAt(i), false);
            }
        }
    }

    /**
     * updateUI is false during the first load and true for exchanges added later by the listeners
     * below.
     */
    private void addExchangeNode(Exchange exchange, boolean updateUI) {
        // Exchanges without tradables of the selector's type are left out until tradables join
        // them (an exchange joins the session before its tradables are loaded); a tree built
        // from search terms is built anew for each search.
        if (findExchangeNode(exchange) == null) {
            if (getTradableCount(exchange, treeModel.getType()) > 0) {
                addChild(createExchangeNode(exchange), updateUI);
            } else if (!hasSearchTerms()) {
                exchange.getTradables().addListDataListener(new TradableListListener(exchange));
            }
        }
    }

    private AbstractExchangeNode createExchangeNode(Exchange exchange) {
        if (Branding.isTradingProStyleEnabled()) {
            return new TPExchangeNode(this, exchange, treeModel);
        }
        return new ExchangeNode(this, exchange, treeModel);
    }

    /**
     * @return true when the tree is built from search terms, so its rows are highlighted
     */
    public boolean isHighlighted() {
        return hasSearchTerms();
    }

    /**
     * Finds the node of the given exchange among the children of this node.
     * @param exchange the exchange
     * @return the exchange node, or <code>null</code> if the exchange is not shown
     */
    public AbstractExchangeNode findExchangeNode(Exchange exchange) {
        // Called for its side effect, so the children are loaded before they are searched.
        getChildCount();
        for (TreeNode child : children) {
            // Exchanges are matched by identity, not by equals.
            if ((child instanceof AbstractExchangeNode) && ((AbstractExchangeNode) child).getExchange() == exchange) {
                return (AbstractExchangeNode) child;
            }
        }
        return null;
    }

    /**
     * Finds the node of the given commodity.
     * @param commodity the commodity
     * @return the commodity node, or <code>null</code> if the commodity is not shown
     */
    public PatsTreeNode findNode(Market commodity) {
        if (commodity == null) {
            return null;
        }
        AbstractExchangeNode exchangeNode = findExchangeNode(commodity.getExchange());
        // The two exchange node styles offer different lookups; any other kind yields null.
        if (exchangeNode instanceof ExchangeNode) {
            return ((ExchangeNode) exchangeNode).findCommodityNode(commodity);
        } else if (exchangeNode instanceof TPExchangeNode) {
            return ((TPExchangeNode) exchangeNode).findCommodityNodeFor(commodity);
        }
        return null;
    }

    /**
     * Finds the node that shows the given tradable.
     * @param tradable the tradable
     * @return the node, or <code>null</code> if the tradable is not shown
     */
    public TreeNode getTradableNode(Tradable tradable) {
        AbstractExchangeNode exchangeNode = findExchangeNode(tradable.getExchange());
        if (exchangeNode == null) {
            return null;
        }
        // On exchanges that use commodities, tradables sit under commodity nodes; otherwise they
        // sit directly under the exchange node.
        if (tradable.getExchange().usesCommodities()) {
            PatsTreeNode commodityNode = findNode(tradable.getCommodity2());
            if (commodityNode instanceof AbstractPatsTreeNode) {
                // The children of a commodity are built on first access.
                commodityNode.getChildCount();
                return ((AbstractPatsTreeNode) commodityNode).findNode(tradable);
            }
            return null;
        }
        return exchangeNode.findNode(tradable);
    }

    /**
     * Tells the tree model that the built nodes changed, so their names are shown again, for
     * instance after the commodity or month naming changed.
     */
    public void refreshCommodityNodes() {
        refreshNodes(this);
    }

    private void refreshNodes(AbstractPatsTreeNode node) {
        for (TreeNode child : node.getChildren()) {
            // Visits only the children already present, each parent before its own children.
            treeModel.nodeChanged(child);
            if (child instanceof AbstractPatsTreeNode) {
                refreshNodes((AbstractPatsTreeNode) child);
            }
        }
    }

    @Override
    public void onRowEntryAdded(TableRowEntryEvent event) {
        AbstractExchangeNode exchangeNode = findExchangeNode(getExchange(event));
        if (exchangeNode != null) {
            exchangeNode.onRowEntryAdded(event);
        }
    }

    @Override
    public void onRowEntryRemoved(TableRowEntryEvent event) {
        AbstractExchangeNode exchangeNode = findExchangeNode(getExchange(event));
        if (exchangeNode != null) {
            exchangeNode.onRowEntryRemoved(event);
        }
    }

    private Exchange getExchange(TableRowEntryEvent event) {
        Object entry = event.getRowEntry();
        // The event's isTradable flag decides the cast, so a Market entry flagged as tradable, or
        // the reverse, throws ClassCastException.
        return event.isTradable() ? ((Tradable) entry).getExchange() : ((Market) entry).getExchange();
    }

    @Override
    public Market getCommodity() {
        return null;
    }

    @Override
    public String toString() {
        // Empty before attachTo, and getSortKey reads this name.
        return treeModel == null ? "" : treeModel.getRootName();
    }

    @Override
    public Comparable getSortKey() {
        return toString();
    }

    /**
     * Adds the node of an exchange that was left out for want of tradables once tradables join
     * it, while this node is still the root of the tree.
     */
    private class TradableListListener implements ListDataListener {
        private final Exchange exchange;

        TradableListListener(Exchange exchange) {
            this.exchange = exchange;
        }

        @Override
        public void intervalAdded(ListDataEvent event) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Removed at the first addition, so the listener acts once. If those tradables
                    // are still not of the selector's type, addExchangeNode registers a new one.
                    exchange.getTradables().removeListDataListener(TradableListListener.this);
                    // A root replaced in the meantime, such as by a search tree, is not touched.
                    if (treeModel.getRoot() == SessionNode.this) {
                        addExchangeNode(exchange, true);
                    }
                }
            });
        }

        @Override
        public void intervalRemoved(ListDataEvent event) {
        }

        @Override
        public void contentsChanged(ListDataEvent event) {
        }
    }

    /**
     * Adds a node for an exchange that joins the session after the tree was built.
     */
    private class ExchangeListListener implements ListDataListener {
        @Override
        public void intervalAdded(final ListDataEvent event) {
            // Before loading, onLoadChildren reads the whole exchange list and will pick up this
            // exchange.
            if (!loaded) {
                return;
            }
            final ListModel exchanges = (ListModel) event.getSource();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The list is read when the task runs, so the index range is capped at its
                    // size at that time.
                    for (int i = event.getIndex0(); i <= event.getIndex1() && i < exchanges.getSize(); i++) {
                        // Exchanges already shown are skipped by addExchangeNode.
                        addExchangeNode((Exchange) exchanges.getElementAt(i), true);
                    }
                }
            });
        }

        @Override
        public void intervalRemoved(ListDataEvent event) {
        }

        @Override
        public void contentsChanged(ListDataEvent event) {
        }
    }
}
