/*
 * Wraps a commodity node from the main selector tree so it can appear in the Favourites tree. Its
 * label is either a user-chosen name or a cached short name built from the commodity and its
 * exchange. Equality and hashing follow the wrapped main-tree node rather than this copy. Renaming
 * queues a tree-model refresh so the new label is drawn.
 */
package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.generalgui.ui.selector.CommodityNode;
import com.peltalor.generalgui.ui.selector.PatsTreeNode;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;

import javax.swing.SwingUtilities;

/**
 * A commodity node in the Favourites tree.  This extends {@link CommodityNode} 
 * and allows the toString() to be overridden by a user defined name.
 */
public class FavouritesCommodityNode extends CommodityNode implements FavouritesNode {
    private String cachedDisplayName;
    private String userDefinedName;
    private PatsTreeNode wrappedNode;
    
    public FavouritesCommodityNode(PatsTreeNode parent, PatsTreeNode node, SelectorTreeModel treeModel, String userDefinedName) {
        super(parent, node.getCommodity(), treeModel);
        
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
    
    /**
     * Joins the full exchange and commodity names, as in "X/Y". FavouritesPanel saves this string
     * and, outside TradingPro style, splits it back into exchange then commodity.
     */
    public String getActualName() {
        return commodity.getExchange().getName() + SEPERATOR + commodity.getName();
    }

    public String getDisplayName() {
        // Built on first use and reused until clearCachedDisplayName resets it. The short form
        // puts the commodity first, the reverse of getActualName.
        if (cachedDisplayName == null) {
            cachedDisplayName = commodity.getShortDisplayName() + SEPERATOR + commodity.getExchange().getShortDisplayName();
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
        
        // The model notification is queued on the Swing event thread, and the field is already set
        // by then. As a result, nodeChanged redraws the new label.
        SwingUtilities.invokeLater(new Runnable() {
           public void run() {
               treeModel.nodeChanged(FavouritesCommodityNode.this);
           }
        });
    }
    
    @Override
    public boolean equals(Object obj) {
        boolean isEquals = false;
        
        // Two favourites match when they wrap the very same main-tree node, and a favourite also
        // matches that main-tree node itself. hashCode returns the wrapped node's hash, so both
        // kinds of match share one hash value.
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
