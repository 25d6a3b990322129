/*
 * Context menu for collection nodes whose filter menu offers only the favourites item; filtering,
 * sending to a window and new-window commands do nothing.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.ui.shared.Filterable;
import com.peltalor.swingext.desktop.ManagedWindow;

public class CollectionContextMenu extends AbstractContextMenu
{
    public CollectionContextMenu()
    {
        super(false, true, false, false, false);
    }

    @Override
    public void buildFilterMenu()
    {
        // The send-to entries are cleared and none are added back, so this menu never lists target
        // windows.
        clearSendToMenu();
        addFavouritesItem();
    }

    @Override
    public void applyFilter(Filterable filterable)
    {
        //do nothing
    }

    @Override
    public void sendTo(ManagedWindow w)
    {
        //do nothing

    }

    @Override
    public void buildNewWindowMenu()
    {
        // do nothing
    }

    @Override
    public void onNewMenuCommand(TradingToolDescriptor tool)
    {
        // do nothing
    }
}
