/*
 * Wraps an options (delivery months) node from the main selector tree for the Favourites tree. Its
 * label is a user name if set, otherwise a cached string of the base node's text, the commodity
 * and the exchange. Equality and hashing are taken from the wrapped main-tree node. Renaming
 * schedules a model refresh on the Swing event thread.
 */
package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.generalgui.ui.selector.DeliveryMonthsNode;
import com.peltalor.generalgui.ui.selector.PatsTreeNode;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;

import javax.swing.SwingUtilities;

/**
 * An options (delivery months) node in the Favourites tree.
 * 
 * This extends {@link DeliveryMonthsNode},
 * but with a custom toString().
 */
public class FavouritesDeliveryMonthsNode extends DeliveryMonthsNode implements FavouritesNode {
    private String cachedDisplayName;
    private String userDefinedName;
    private PatsTreeNode wrappedNode;
    
    public FavouritesDeliveryMonthsNode(PatsTreeNode parent, PatsTreeNode node, SelectorTreeModel treeModel, String userDefinedName) {
        // Copies the wrapped node's commodity and current text into the base node once, at
        // construction.
        super(parent, node.getCommodity(), node.toString(), treeModel);
        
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
        // Ends with Options, giving exchange/commodity/Options. When loading, FavouritesPanel
        // turns that segment into the OPTION type and fetches the commodity's options collection
        // node.
        return commodity.getExchange().getName() + SEPERATOR + commodity.getName() + SEPERATOR + OPTIONS;
    }

    public String getDisplayName() {
        if (cachedDisplayName == null) {
            // Uses the base class toString rather than this override, so the cached default never
            // contains the user name. The cache stays until clearCachedDisplayName.
            cachedDisplayName = super.toString() + SEPERATOR + commodity.getShortDisplayName() + SEPERATOR + commodity.getExchange().getShortDisplayName();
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
        
        SwingUtilities.invokeLater(new Runnable() {
           // nodeChanged is deferred to the event thread, which then sees the already-stored name
           // when repainting.
           public void run() {
               treeModel.nodeChanged(FavouritesDeliveryMonthsNode.this);
           }
        });          
    }
    
    @Override
    public boolean equals(Object obj) {
        boolean isEquals = false;
        
        // Identity of the wrapped node decides equality, both against other favourites and against
        // the main-tree node itself. hashCode agrees with it.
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
