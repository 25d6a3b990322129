/*
 * Wraps a daily prompts node from the main selector tree for the Favourites tree. The label is a
 * user name when one is set, otherwise a cached string made from the base node's text, the
 * commodity and the exchange. Equality and hashing follow the wrapped node. Renaming queues a tree
 * refresh on the Swing event thread.
 */
package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.generalgui.ui.selector.DailyPromptsNode;
import com.peltalor.generalgui.ui.selector.PatsTreeNode;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;

import javax.swing.SwingUtilities;

/**
 * A daily prompts node in the Favourites tree.  This extends {@link DailyPromptsNode},
 * but with a custom toString() method.
 */
public class FavouritesDailyPromptsNode extends DailyPromptsNode implements FavouritesNode {
    private String cachedDisplayName;
    private String userDefinedName;
    private PatsTreeNode wrappedNode;
    
    
    public FavouritesDailyPromptsNode(PatsTreeNode parent, PatsTreeNode node, SelectorTreeModel treeModel, String userDefinedName) {
        // The wrapped node's commodity and its text at this moment are passed to the base node.
        // Later changes to that text are not picked up here.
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
        // Ends with DailyPrompts, so a saved name reads exchange/commodity/DailyPrompts.
        // FavouritesPanel maps that last segment back to the daily prompts type.
        return commodity.getExchange().getName() + SEPERATOR + commodity.getName() + SEPERATOR + DAILY_PROMPTS;
    }

    public String getDisplayName() {
        if (cachedDisplayName == null) {
            // super.toString is the base class text, not this class's override. This keeps a user
            // name from ever leaking into the cached default.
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
           // Queued on the event thread, so nodeChanged runs after the new name is stored and the
           // label is redrawn with it.
           public void run() {
               treeModel.nodeChanged(FavouritesDailyPromptsNode.this);
           }
        });        
    }
    
    @Override
    public boolean equals(Object obj) {
        boolean isEquals = false;
        
        // Matches another favourite wrapping the same main-tree node, or that node itself, by
        // identity. The hash comes from the same wrapped node.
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
