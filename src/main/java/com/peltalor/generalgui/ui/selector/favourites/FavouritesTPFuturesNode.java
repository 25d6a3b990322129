package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.generalgui.ui.selector.PatsTreeNode;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.selector.TPFuturesNode;

import java.util.List;

import javax.swing.SwingUtilities;

/**
 * A node in the Favourites Tree that wraps a TPFuturesNode.
 */
public class FavouritesTPFuturesNode extends TPFuturesNode implements FavouritesNode {

    /**
     * Kept until clearCachedDisplayName; with no commodities the cached name has no exchange part,
     * and it stays that way until cleared.
     */
    private String cachedDisplayName;
    private String customName;
    
    private PatsTreeNode wrappedNode;
    
    /**
     * Creates a new FavouritesTPFuturesNode.
     * @param parent the parent node.
     * @param node the wrapped node.
     * @param model the model with which this node will be associated.
     * @param userDefinedName the user-defined name, or null.
     */
    public FavouritesTPFuturesNode(PatsTreeNode parent, TPFuturesNode node,
            SelectorTreeModel model, String userDefinedName) {
        // The superclass gets the wrapped node's commodity list, so both nodes read the same
        // markets.
        super(node.getCommodities(), parent, model);
        this.wrappedNode = node;
        this.customName = userDefinedName;
    }

    /**
     * @return the user-defined name if set, otherwise the built display name.
     */
    @Override
    public String toString() {
        return getUserDefinedName() != null ? getUserDefinedName() : buildDisplayName();
    }

    /**
     * Only the first commodity's exchange is used; the others are taken to share it.
     */
    @Override
    public String getActualName() {
        Exchange exchange = lookupExchange();
        if (exchange != null) {
            return new StringBuilder()
            .append(exchange.getName())
            .append("/")
            .append("Futures")
            .toString();
        }
        else {
            // No commodity to take the exchange from.
            return "Futures";
        }
    }
    
    /**
     * For example a parent label of "Futures" and exchange short name "EX" give "Futures/EX"; with
     * no commodities only the parent label is used.
     */
    public String buildDisplayName() {
        if (cachedDisplayName == null) {
            Exchange exchange = lookupExchange();
            if (exchange != null) {
                cachedDisplayName = super.toString() + "/" + exchange.getShortDisplayName();
            }
            else {
                cachedDisplayName = super.toString();
            }
        }
        return cachedDisplayName;
    }
    
    @Override
    public void clearCachedDisplayName() {
        cachedDisplayName = null;
    }
    
    // FavouritesNode interface methods
    
    @Override
    public String getUserDefinedName() {
        return customName;
    }
    
    @Override
    public void setUserDefinedName(String userDefinedName) {
        this.customName = userDefinedName;
        // The name changes at once; the tree is told to redraw later on the Swing event thread.
        SwingUtilities.invokeLater(
                new Runnable() {
                    @Override
                    public void run() {
                        treeModel.nodeChanged(FavouritesTPFuturesNode.this);
                    }
                }
            );
    }
    
    @Override
    public PatsTreeNode getWrappedNode() {
        return this.wrappedNode;
    }
    
    /**
     * Identity of the wrapped node decides equality, in step with hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof FavouritesNode) {
            result = this.wrappedNode == ((FavouritesNode) obj).getWrappedNode();
        }
        else if (obj instanceof PatsTreeNode) {
            result = this.wrappedNode == ((PatsTreeNode) obj);
        }
        return result;
    }
    
    @Override
    public int hashCode() {
        return wrappedNode.hashCode();
    }
    
    // Exchange of the wrapped node's first commodity, or null if it has none.
    private Exchange lookupExchange() {
        Exchange exchange = null;
        // The cast holds because the constructor only takes a TPFuturesNode; the list must not be
        // null.
        List list = ((TPFuturesNode) wrappedNode).getCommodities();
        if (list.size() > 0) {
            exchange = ((Market) list.get(0)).getExchange();
        }
        return exchange;
    }
}
