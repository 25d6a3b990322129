package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.generalgui.ui.selector.PatsTreeNode;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.selector.TPExchangeNode;

import javax.swing.SwingUtilities;

/**
 * A node in the Favourites Tree that wraps a TPExchangeNode.
 */
public class FavouritesTPExchangeNode extends TPExchangeNode implements FavouritesNode {

    /**
     * Holds the exchange's short display name until clearCachedDisplayName resets it.
     */
    private String cachedDisplayName;
    private String customName;
    
    private PatsTreeNode wrappedNode;
    
    /**
     * Creates a new FavouritesTPExchangeNode.
     * @param parent the parent node.
     * @param node the wrapped node.
     * @param model the model with which this node will be associated.
     * @param userDefinedName the user-defined name, or null.
     */
    public FavouritesTPExchangeNode(PatsTreeNode parent, TPExchangeNode node,
            SelectorTreeModel model, String userDefinedName) {
        // The exchange is taken from the wrapped exchange node, so both refer to the same
        // exchange.
        super(parent, node.getExchange(), model);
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
    
    @Override
    public String getActualName() {
        // Uses the full exchange name, while the display form uses the short one.
        return exchange.getName();
    }
    
    public String buildDisplayName() {
    	if (cachedDisplayName == null) {
    		cachedDisplayName = exchange.getShortDisplayName();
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
        // The name is stored at once; the tree is told of the change later on the Swing event
        // thread.
        SwingUtilities.invokeLater(
                new Runnable() {
                    @Override
                    public void run() {
                        treeModel.nodeChanged(FavouritesTPExchangeNode.this);
                    }
                }
            );
    }
    
    @Override
    public PatsTreeNode getWrappedNode() {
        return this.wrappedNode;
    }
    
    /**
     * Matches a favourite or tree node that wraps, or is, the same node object; this agrees with
     * hashCode.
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
}
