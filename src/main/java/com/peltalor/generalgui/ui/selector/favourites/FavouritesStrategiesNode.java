/*
 * Wraps an existing tree node so it can appear in the favourites tree as a strategies entry for
 * that node's commodity. The label is the user's custom name when one is set; otherwise it is a
 * display name built on first use and cached until clearCachedDisplayName is called. Renaming sets
 * the field at once and queues a nodeChanged notification on the Swing event thread. Equality and
 * hashing go by the identity of the wrapped node, so this wrapper equals the node it wraps and any
 * other wrapper of that same node.
 */
package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.generalgui.ui.selector.PatsTreeNode;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.selector.StrategiesNode;

import javax.swing.SwingUtilities;

/**
 * A node in the Favourites Tree that wraps a StrategiesNode.
 */
public class FavouritesStrategiesNode extends StrategiesNode implements FavouritesNode {

    private String cachedDisplayName;
    private String customName;
    private PatsTreeNode wrappedNode;
    
    /**
     * Creates a new FavouritesStrategiesNode.
     * @param parent the parent node.
     * @param node the wrapped node.
     * @param model the model with which this node will be associated.
     * @param userDefinedName the user-defined name, or null.
     */
    public FavouritesStrategiesNode(PatsTreeNode parent, PatsTreeNode node,
            SelectorTreeModel model, String userDefinedName) {
        // The commodity passed up comes from the wrapped node, so the inherited commodity field
        // used by both name builders is the wrapped node's commodity.
        super(parent, model, node.getCommodity());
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
        return new StringBuilder()
            .append(commodity.getExchange().getName())
            .append("/")
            .append(commodity.getName())
            .append("/")
            .append("Strategies")
            .toString();
    }
    
    public String buildDisplayName() {
    	// Joins the inherited label, the commodity short name and the exchange short name with
    	// slashes; later name changes are not seen until the cache is cleared.
    	if (cachedDisplayName == null) {
    		cachedDisplayName = new StringBuilder()
    			.append(super.toString())
    			.append("/")
    			.append(commodity.getShortDisplayName())
    			.append("/")
    			.append(commodity.getExchange().getShortDisplayName())
    			.toString();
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
        // Only the nodeChanged call is deferred, so the tree repaints the new label on the event
        // thread.
        SwingUtilities.invokeLater(
                new Runnable() {
                    @Override
                    public void run() {
                        treeModel.nodeChanged(FavouritesStrategiesNode.this);
                    }
                }
            );
    }
    
    @Override
    public PatsTreeNode getWrappedNode() {
        return this.wrappedNode;
    }
    
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof FavouritesNode) {
            // Reference comparison, not equals, so two wrappers match only when they wrap the very
            // same node instance.
            result = this.wrappedNode == ((FavouritesNode) obj).getWrappedNode();
        }
        else if (obj instanceof PatsTreeNode) {
            result = this.wrappedNode == ((PatsTreeNode) obj);
        }
        return result;
    }
    
    @Override
    public int hashCode() {
        // Matches equals by hashing the wrapped node.
        return wrappedNode.hashCode();
    }
}
