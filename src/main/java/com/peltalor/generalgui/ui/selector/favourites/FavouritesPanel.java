/*
 * Provides the Favourites tab of the selector and saves the favourites list through
 * java.util.prefs. saveState writes each child of the favourites root, in order, to a numbered
 * preference node, storing its actual name and optional user name, then writes a count. loadState
 * reads the count and splits each saved actual name. It finds the matching node in the main
 * selector tree and passes it, with its user name, to the session's UserFavourites. The layout of
 * the name differs between TradingPro style and the standard tree.
 */
package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.selector.CommodityNode;
import com.peltalor.generalgui.ui.selector.PatsTreeNode;
import com.peltalor.generalgui.ui.selector.SelectorPanel;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.selector.SessionNode;
import com.peltalor.generalgui.ui.selector.TPExchangeNode;
import com.peltalor.generalgui.ui.selector.TPFuturesNode;
import com.peltalor.generalgui.ui.selector.TPOptionsNode;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;

import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JTree;

/**
 * The selector panel showing the user's favourite nodes.
 *
 */
public class FavouritesPanel extends SelectorPanel implements TabComponentHolder {
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    
    /**
     * Prefix of the numbered child preference nodes, one per favourite: favouriteNodes0,
     * favouriteNodes1 and so on.
     */
    private static final String FAVOURITES_NODES = "favouriteNodes";
    private static final String ACTUAL_NAME = "actualName";
    private static final String USER_DEFINED_NAME = "userDefinedName";
    private static final String NODES_COUNT = "nodesCount";
    
    private String tabName;
   
    // A reference to the main selector tree.
    private JTree mainTree;
    
    public FavouritesPanel(JTree mainSelectorTree) {
        super(false, SelectorTreeModel.SelectorType.FAVOURITES);
        
        // The main tree is kept because loading resolves saved names against its root, not against
        // the favourites tree.
        this.mainTree = mainSelectorTree;
        
        tabName = bundle.getString("SelectorFavouritesTabName");
        
        tree.setShowsRootHandles(true);
    }
    
	public JComponent getContentComponent() {
		return this;
	}
	
	public String getName() {
		return tabName;
	}
	
	@Override public void loadState(Preferences prefs) throws BackingStoreException {
	    // A missing count reads as 0, so when no state has been saved, nothing is loaded.
	    int count = prefs.getInt(NODES_COUNT, 0);
	    boolean isTradingProStyle = Branding.isTradingProStyleEnabled();
	    
	    if (count > 0) {
	        for (int i = 0; i < count; i++) {
	            Preferences favPrefs = prefs.node(FAVOURITES_NODES + String.valueOf(i));
	            String userDefinedName = favPrefs.get(USER_DEFINED_NAME, null);
	            String actualName = favPrefs.get(ACTUAL_NAME, null);
	            
	            try {
    	            // Entries are resolved only when the main tree's root is a SessionNode;
    	            // otherwise every entry is skipped without a message.
    	            if (actualName != null && mainTree.getModel().getRoot() instanceof SessionNode) {
    	                ExchangeList exchangeList = SessionContext.getSessionContext().getSession().getDataSource();
    	                UserFavourites userFavs = SessionContext.getSessionContext().getUserFavourites();
    	                
    	                SessionNode sessionNode = (SessionNode) mainTree.getModel().getRoot();
    	                
    	                // split treats "/" as a regular expression, which matches each literal
    	                // slash.
    	                String[] parts = actualName.split(FavouritesNode.SEPERATOR);
    	                
    	                if (parts.length > 0) {
    	                    Exchange exch = null;
    	                    PatsTreeNode favNode = null;
                            Market comm = null;
                            String nodeName = null;
                            String exchangeName = parts[0];
    	                    
    	                    exch = exchangeList.getExchange(exchangeName); 
    	                    
    	                    // In TradingPro style the order is exchange/type/commodity. For
    	                    // "X/Futures/Y", the exchange's FUTURE type node is found and, being a
    	                    // futures node, yields its commodity node for Y. "X/Futures" gives the
    	                    // type node itself, and "X" gives the exchange node. An unknown
    	                    // exchange leaves exch null, so getCommodity throws and the catch logs
    	                    // it.
    	                    if (isTradingProStyle) {    	                        
        	                    if (parts.length > 2) {
        	                        comm = exch.getCommodity(parts[2]);
        	                    }
        	                    if (parts.length > 1) {
        	                        nodeName = parts[1];
        	                    }
        	                    
        	                    if (comm != null) {
        	                        TPExchangeNode exchNode = (TPExchangeNode) sessionNode.findExchangeNode(exch);
        	                        Tradable.Type nodeType = toTradableType(nodeName);
        	                        favNode = exchNode.getTypeNode(nodeType);
        	                        
        	                        if (favNode instanceof TPFuturesNode) {
        	                            favNode = ((TPFuturesNode) favNode).findCommodityNode(comm);
        	                        }
        	                        else if (favNode instanceof TPOptionsNode) {
        	                            favNode = ((TPOptionsNode) favNode).findCommodityNode(comm);
        	                        }
        	                    }
        	                    else if (nodeName != null) { 
        	                        TPExchangeNode exchNode = (TPExchangeNode) sessionNode.findExchangeNode(exch);
        	                        Tradable.Type nodeType = toTradableType(nodeName);
        	                        
        	                        favNode = exchNode.getTypeNode(nodeType);
        	                    }
        	                    else if (exch != null) {
        	                        favNode = sessionNode.findExchangeNode(exch);
        	                    }
    	                    }
    	                    else {
        	                    // In the standard style the order is exchange/commodity/type. For
        	                    // "X/Y/Options", commodity Y's node is loaded with ensureLoaded
        	                    // and then asked for its OPTION collection node. "X/Y" gives the
        	                    // commodity node, and "X" gives the exchange node.
        	                    if (parts.length > 2) {
        	                        nodeName = parts[2];
        	                    }
        	                    if (parts.length > 1) {
        	                        comm = exch.getCommodity(parts[1]);
        	                    }
        	                    
        	                    if (nodeName != null) {
        	                        PatsTreeNode commNode = sessionNode.findNode(comm);
        	                        ((CommodityNode) commNode).ensureLoaded();
        	                        Tradable.Type nodeType = toTradableType(nodeName);
        	                        favNode = ((CommodityNode) commNode).getCollectionNode(nodeType);
        	                    }
        	                    else if (comm != null) {
        	                        favNode = sessionNode.findNode(comm);
        	                    }
        	                    else if (exch != null) {
        	                        favNode = sessionNode.findExchangeNode(exch);
        	                    }
    	                    }
                            
    	                    // Entries that resolve to no node are dropped without logging; only
    	                    // thrown exceptions reach the log.
    	                    if (favNode != null) {
                                userFavs.add(favNode, userDefinedName);
    	                    }
    	                }
    	            }
    	            
	            } catch (Exception ex) {
	                // The catch sits inside the loop, so one failing entry is logged and the later
	                // indexes still load.
	                logger.error("Failed to load favourites node: " + actualName);
	            }
	        }
	    }
	}	

	@Override public void saveState(Preferences prefs) throws BackingStoreException {
	    // Nothing is saved unless the favourites tree's root is a FavouritesRootNode. Each of its
	    // children is then cast to FavouritesNode.
	    if (tree.getModel().getRoot() instanceof FavouritesRootNode) {
	        FavouritesRootNode root = (FavouritesRootNode) tree.getModel().getRoot();
	        
	        for (int i = 0; i < root.getChildCount(); i++) {
	            // Child i goes to node favouriteNodes+i. The saved order therefore equals the tree
	            // order, and loadState re-adds the entries in that order.
	            Preferences favNode = prefs.node(FAVOURITES_NODES + String.valueOf(i));
	            
	            FavouritesNode fav = (FavouritesNode) root.getChildAt(i);
	            favNode.put(ACTUAL_NAME, fav.getActualName());
	            
	            // With no user name the key is removed, so a value from an earlier save is not
	            // read back.
	            if (fav.getUserDefinedName() != null) {
	                favNode.put(USER_DEFINED_NAME, fav.getUserDefinedName());
	            }
	            else {
	                favNode.remove(USER_DEFINED_NAME);
	            }
	            
	            // Each child node is flushed right after it is written.
	            favNode.flush();
	        }
	        
	        // The count is written last. Nodes left from an earlier, longer list keep their data,
	        // but loadState reads only indexes below this count.
	        prefs.putInt(NODES_COUNT, root.getChildCount());
	    }
	}	
	
	/**
	 * Maps the type segment of a saved name back to a Tradable type. The literals match the
	 * FavouritesNode constants used by getActualName, and any other text gives null.
	 */
	private Tradable.Type toTradableType(String value) {
        Tradable.Type type = null;
        
        if (value.equals("Futures")) {
            type = Tradable.Type.FUTURE;
        }
        else if (value.equals("Options")) {
            type = Tradable.Type.OPTION;
        }
        else if (value.equals("DailyPrompts")) {
            type = Tradable.Type.DAILY_PROMPTS;
        }
        else if (value.equals("Strategies")) {
            type = Tradable.Type.STRATEGY;
        }
        
        return type;
	}
	
}
