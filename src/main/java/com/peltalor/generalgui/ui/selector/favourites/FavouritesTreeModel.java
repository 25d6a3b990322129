package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;

import java.util.Set;

import javax.swing.tree.TreeNode;

/**
 * Tree model for the favourites tree, rooted at a FavouritesRootNode.
 */
public class FavouritesTreeModel extends SelectorTreeModel {

    /**
     * Constructor.  Calls the superclass and sets this model on the
     * favourites' root node.
     * 
     * @param removedObjects the removed objects passed to the superclass.
     */
    public FavouritesTreeModel(Set<Object> removedObjects) {
        // The root must be given this model after the superclass is built, because the model does
        // not exist yet while the super call runs.
        super(removedObjects, new FavouritesRootNode());
        ((FavouritesRootNode) this.getRoot()).setTreeModel(this);
    }
    
    // Clears the cached display names of the root's children.
    @Override
    public void refresh() {
        // Only the root's direct children are cleared, and each must be a FavouritesNode or the
        // cast fails.
        FavouritesRootNode root = (FavouritesRootNode) this.getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            ((FavouritesNode) root.getChildAt(i)).clearCachedDisplayName();
        }
    }
    
    /**
     * Every tradable maps to the root, because favourites are kept as a flat list under it.
     */
    @Override
    protected TreeNode getNodeFor(Tradable tradable) {
        return (TreeNode) this.getRoot();
    }
}
