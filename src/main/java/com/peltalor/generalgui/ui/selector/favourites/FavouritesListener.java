package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.generalgui.ui.selector.PatsTreeNode;

/**
 * Can be notified when a node in the favourite tree is inserted or removed.
 */
public interface FavouritesListener {
    /**
     * Called when a node in the favourites tree has been inserted at the given index.
     * 
     * @param index Index of where to insert the node.
     * @param node The node which was inserted.
     * @param userDefinedName The user defined name of the favourite.  Can be <code>null</code>
     * if the user did not set a custom name for the favourite.
     */
    public void onNodeInserted(int index, PatsTreeNode node, String userDefinedName);

    /**
     * Called when a node in the favourites tree has been removed.
     * 
     * @param index Index of node which was removed.
     * @param node The node which was removed.
     */    
    public void onNodeRemoved(int index, PatsTreeNode node);
}
