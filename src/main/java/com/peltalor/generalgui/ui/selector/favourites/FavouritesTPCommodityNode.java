/*
 * Wraps an existing tree node as a commodity entry in the favourites tree, labelled by commodity,
 * a Futures or Options subtype, and exchange. The label is the user's custom name if set;
 * otherwise it is a display name built once and cached until clearCachedDisplayName is called.
 * getActualName builds a separate path from full names and fixed English subtype words, while the
 * display name uses bundle text. Renames queue a nodeChanged notification on the Swing event
 * thread, and equality and hashing use the wrapped node's identity.
 */
package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.generalgui.ui.selector.PatsTreeNode;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.selector.SelectorUtil;
import com.peltalor.generalgui.ui.selector.TPCommodityNode;

import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * A node in the Favourites Tree that wraps a TPCommodityNode.
 */
public class FavouritesTPCommodityNode extends TPCommodityNode implements FavouritesNode {

    /**
     * Shared by all instances and loaded once when the class is initialised.
     */
    private static final ResourceBundle bundle =
        ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    
    private String cachedDisplayName;
    private String customName;
    
    private PatsTreeNode wrappedNode;
    
    /**
     * Creates a new FavouritesTPCommodityNode.
     * @param parent the parent node.
     * @param node the wrapped node.
     * @param model the model with which this node will be associated.
     * @param userDefinedName the user-defined name, or null.
     */
    public FavouritesTPCommodityNode(PatsTreeNode parent, PatsTreeNode node,
            SelectorTreeModel model, String userDefinedName) {
        // The superclass gets the wrapped node's commodity, which the name builders and subtype
        // checks then read through the inherited field.
        super(parent, node.getCommodity(), model);
        this.wrappedNode = node;
        this.customName = userDefinedName;
    }
    
    @Override
    public PatsTreeNode getWrappedNode() {
        return wrappedNode;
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
        // Order is exchange, subtype, commodity: for exchange X, a futures commodity C gives
        // "X/Futures/C"; when neither subtype check holds, the middle part is empty and the result
        // is "X//C".
        return new StringBuilder()
            .append(commodity.getExchange().getName())
            .append("/")
            .append(buildSubtypeLabel(false))
            .append("/")
            .append(commodity.getName())
            .toString();
    }
    
    public String buildDisplayName() {
    	if (cachedDisplayName == null) {
    		// The order here is reversed from getActualName: commodity short name, localized
    		// subtype, then exchange short name.
    		cachedDisplayName =  new StringBuilder()
    			.append(commodity.getShortDisplayName())
    			.append("/")
    			.append(buildSubtypeLabel(true))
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
        SwingUtilities.invokeLater(
                new Runnable() {
                    @Override
                    public void run() {
                        treeModel.nodeChanged(FavouritesTPCommodityNode.this);
                    }
                }
            );
    }
    
    // Futures or Options label (localized from the bundle when requested), or "" for neither.
    private String buildSubtypeLabel(boolean plural) {
        String label = "";
        // The futures check runs first, so a node that passes both checks is labelled as futures.
        if (SelectorUtil.isFuturesTradable(commodity, this)) {
            if (plural) {
                // getString throws MissingResourceException if the key is absent from the bundle.
                label = bundle.getString("SelectorFutures");            
            } else {
                label = "Futures";
            }
        } else if (SelectorUtil.isOptionNode(commodity, this)) {
            if (plural) {
                label = bundle.getString("SelectorOptions");
            } else {
                label = "Options";
            }
        }
        return label;
    }
    
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof FavouritesNode) {
            // Reference comparison, so only wrappers of the same node instance are equal.
            result = wrappedNode == ((FavouritesNode) obj).getWrappedNode();
        }
        else if (obj instanceof PatsTreeNode) {
            result = wrappedNode == ((PatsTreeNode) obj);
        }
        return result;
    }
    
    @Override
    public int hashCode() {
        // Matches equals by hashing the wrapped node.
        return wrappedNode.hashCode();
    }
}
