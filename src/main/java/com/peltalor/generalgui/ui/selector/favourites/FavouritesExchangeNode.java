/*
 * Wraps an exchange node from the main selector tree so it can sit in the Favourites tree. Its
 * label is a user name or the exchange's cached short display name. Equality and hashing follow
 * the wrapped main-tree node. Renaming queues a tree-model refresh.
 */
package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.generalgui.ui.selector.ExchangeNode;
import com.peltalor.generalgui.ui.selector.PatsTreeNode;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;

import javax.swing.SwingUtilities;

/**
 * An exchange node in the Favourites tree.  This extends
 * {@link ExchangeNode} with the ability to override
 * its toString().
 * 
 */
public class FavouritesExchangeNode extends ExchangeNode implements FavouritesNode {
    private String cachedDisplayName;
    private String userDefinedName;
    private PatsTreeNode wrappedNode;
    
    
    public FavouritesExchangeNode(PatsTreeNode parent, ExchangeNode node, SelectorTreeModel treeModel, String userDefinedName) {
        // Unlike the other favourites nodes, this constructor takes an ExchangeNode and passes its
        // exchange to the base class.
        super(parent, node.getExchange(), treeModel);
        
        wrappedNode = node;
        this.userDefinedName = userDefinedName;
    }
    
    public PatsTreeNode getWrappedNode() {
        return wrappedNode;
    }
    
    @Override
    public String toString() {
        return getUserDefinedName() != null ? getUserDefinedName() : getDisplayName(); 
    }
    
    public String getActualName() {
        // A single segment with no separator. On load, FavouritesPanel sees one part and resolves
        // it with findExchangeNode.
        return exchange.getName();
    }

    public String getDisplayName() {
        // Computed once and reused until clearCachedDisplayName sets it back to null, for example
        // after the exchange's short display name changes.
        if (cachedDisplayName == null) {
            cachedDisplayName = exchange.getShortDisplayName();
        }
        return cachedDisplayName;
    }
   
    public void clearCachedDisplayName() {
        cachedDisplayName = null;
    }

    public String getUserDefinedName() {
        return userDefinedName;
    }

    public void setUserDefinedName(String userDefinedName) {
        this.userDefinedName = userDefinedName;
        
        // The refresh runs later on the Swing event thread, after the name field is set.
        // nodeChanged then draws the new text.
        SwingUtilities.invokeLater(new Runnable() {
           public void run() {
               treeModel.nodeChanged(FavouritesExchangeNode.this);
           }
        });
    }
    
    @Override
    public boolean equals(Object obj) {
        boolean isEquals = false;
        
        // A favourite equals another favourite wrapping the same exchange node, or that exchange
        // node itself. The hash matches the wrapped node's.
        if (obj instanceof FavouritesNode) {
            isEquals = (wrappedNode == ((FavouritesNode) obj).getWrappedNode());
        }
        else if (obj instanceof PatsTreeNode) {
            isEquals = wrappedNode == obj;
        }
        return isEquals;
    }
    
    @Override
    public int hashCode() {
        return wrappedNode.hashCode();
    }
}
