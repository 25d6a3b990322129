package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.selector.AbstractPatsTreeNode;
import com.peltalor.generalgui.ui.selector.CommodityNode;
import com.peltalor.generalgui.ui.selector.DailyPromptsNode;
import com.peltalor.generalgui.ui.selector.DeliveryMonthsNode;
import com.peltalor.generalgui.ui.selector.ExchangeNode;
import com.peltalor.generalgui.ui.selector.FuturesCollectionNode;
import com.peltalor.generalgui.ui.selector.PatsTreeNode;
import com.peltalor.generalgui.ui.selector.StrategiesNode;
import com.peltalor.generalgui.ui.selector.TPCommodityNode;
import com.peltalor.generalgui.ui.selector.TPExchangeNode;
import com.peltalor.generalgui.ui.selector.TPFuturesNode;
import com.peltalor.generalgui.ui.selector.TPOptionsNode;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;

/**
 * The root node in the Favourites tree.  This contains all of the favourite tree nodes.
 */
public class FavouritesRootNode extends AbstractPatsTreeNode implements FavouritesListener {
        
    /**
     * Creates a new root node and registers it as a listener on the user's favourites.
     */
    public FavouritesRootNode() {
        // Children are built before the listener is registered, and user names are not restored in
        // this step.
        loadFavourites();
        
        SessionContext.getSessionContext().getUserFavourites().addListener(this);
    }
    
    public void setTreeModel(FavouritesTreeModel treeModel) {
        this.treeModel = treeModel;
        
        // Rebuild the children so that each one is created with the current tree model.
        children.clear();
        loadFavourites();
    }
    
    public int count() {
        return 0;
    }

    @Override
    protected void onLoadChildren() {
        // Not implemented.
    }

    @Override
    public Comparable getSortKey() {
        // The root sorts by the tree model's root name, so treeModel must be set first.
        return treeModel.getRootName();
    }
    
    /**
     * Nothing is able to be imported into the Favourites tree, so dropped instruments are ignored.
     */
    @Override public void importTradables(TradableListTransferable tradables) {
        // Nothing to do here in the Favourites tree.
    }
       
    public void onNodeInserted(int index, PatsTreeNode node, String userDefinedName) {
        addFavouriteNode(index, node, userDefinedName);
        
        // The model is told only after the child is in place, so the tree reads a consistent list.
        treeModel.nodesWereInserted(this, new int[] { index });
    }
    
    /**
     * Called when a node in the favourites tree has been removed.
     * 
     * @param index Index of node which was removed.
     * @param node The node which was removed.
     */       
    public void onNodeRemoved(int index, PatsTreeNode node) {
        // Removal goes by index alone, so it must match the index used by UserFavourites.
        children.remove(index);
        
        treeModel.nodesWereRemoved(this, new int[] { index }, new PatsTreeNode[] { node });
    }
    
    private void loadFavourites() {
        UserFavourites userFavs = SessionContext.getSessionContext().getUserFavourites();
        
        int index = 0;
        for (PatsTreeNode fav: userFavs.getNodes()) {
            addFavouriteNode(index++, fav, null);
        }
        
        // Null while the constructor runs, so no event is fired then.
        if (treeModel != null) {
            treeModel.nodeStructureChanged(this);
        }
    }
    
    private void addFavouriteNode(int index, PatsTreeNode node, String userDefinedName) {
        // Each node type is checked in turn; a type not listed is silently skipped, which leaves
        // later indexes out of step with UserFavourites.
        if (node instanceof CommodityNode) {
            children.add(index, new FavouritesCommodityNode(this, (CommodityNode) node, treeModel, userDefinedName));
        }
        else if (node instanceof TPCommodityNode) {
            children.add(index, new FavouritesTPCommodityNode(this, (TPCommodityNode) node, treeModel, userDefinedName));
        }
        else if (node instanceof ExchangeNode) {
            children.add(index, new FavouritesExchangeNode(this, (ExchangeNode) node, treeModel, userDefinedName));
        }
        else if (node instanceof TPExchangeNode) {
            children.add(index, new FavouritesTPExchangeNode(this, (TPExchangeNode) node, treeModel, userDefinedName));
        }
        else if (node instanceof FuturesCollectionNode) {
            children.add(index, new FavouritesFuturesCollectionNode(this, (FuturesCollectionNode) node, treeModel, userDefinedName));
        }
        else if (node instanceof TPFuturesNode) {
            children.add(index, new FavouritesTPFuturesNode(this, (TPFuturesNode) node, treeModel, userDefinedName));
        }
        else if (node instanceof StrategiesNode) {
            children.add(index, new FavouritesStrategiesNode(this, (StrategiesNode) node, treeModel, userDefinedName));
        }
        else if (node instanceof DeliveryMonthsNode) {
            children.add(index, new FavouritesDeliveryMonthsNode(this, (DeliveryMonthsNode) node, treeModel, userDefinedName));
        }
        else if (node instanceof TPOptionsNode) {
            children.add(index, new FavouritesTPOptionsNode(this, (TPOptionsNode) node, treeModel, userDefinedName));
        }
        else if (node instanceof DailyPromptsNode) {
            children.add(index, new FavouritesDailyPromptsNode(this, (DailyPromptsNode) node, treeModel, userDefinedName));
        }
    }
}
