package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.generalgui.ui.selector.PatsTreeNode;

/**
 * A tree node in the Favourites tree.  
 * Has a getWrappedNode() method 
 */
public interface FavouritesNode {
    /**
     * These words end saved names and must match the strings in FavouritesPanel.toTradableType, or
     * saved favourites will not reload.
     */
    public static final String STRATEGIES = "Strategies";
    public static final String OPTIONS = "Options";
    public static final String FUTURES = "Futures";
    public static final String DAILY_PROMPTS = "DailyPrompts";
    /**
     * Also the split pattern on load, so exchange, market and user names containing "/" shift the
     * parts.
     */
    public static final String SEPERATOR = "/";
    
    /**
     * Returns the actual tree node on the main selector tree.
     * 
     * @return The actual tree node on the main selector tree.
     */
    public PatsTreeNode getWrappedNode();
    
    /**
     * Returns the name of the actual tree node.
     * 
     * @return The name of the actual tree node.
     */
    public String getActualName();
    
    /**
     * Clears the cached display name used by {@link #toString}.  This should be done when the shortDisplayName
     * of the market which this node refers to changes.
     */
    public void clearCachedDisplayName();
    
    /**
     * @param userDefinedName The new user defined name.  <code>null</code> if the user wants the default name.
     */
    public void setUserDefinedName(String userDefinedName);
    
    /**
     * @return The user defined name of this favourite.  <code>null</code> if the user did not set
     * a custom name for this favourite.
     */
    public String getUserDefinedName();
}
