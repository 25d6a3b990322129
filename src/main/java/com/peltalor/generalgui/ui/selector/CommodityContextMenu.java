/*
 * Context menu for commodity nodes that acts on the current selection. It can add the selection to
 * a filterable, push it to open windows that accept commodity updates, or open a new trading
 * window for it. Its submenus are rebuilt from the active desktop's windows and the toolbar's
 * tools each time the build methods run.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsCommodityUpdated;
import com.peltalor.generalgui.ui.shared.Filterable;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.Arrays;
import java.util.Iterator;

public class CommodityContextMenu extends AbstractContextMenu
{
    public CommodityContextMenu()
    {
        super(true, true, false, true, true);
    }

    @Override
    public void applyFilter(Filterable filterable)
    {
        filterable.includeItems(selection);
    }

    @Override
    public void sendTo(ManagedWindow w)
    {
        // Windows that cannot take commodity updates are ignored without notice.
        if (w instanceof ComponentWhichCanHaveItsCommodityUpdated)
        {
            ((ComponentWhichCanHaveItsCommodityUpdated)w).updateCommodities(selection);
        }
    }

    @Override
    public void onNewMenuCommand(TradingToolDescriptor tool)
    {
        // The new window is built for a context made from the whole selection, then activated.
        activateWindow(tool.createWindowForContext(new TradingContext(selection)));
    }

    @Override
    public void buildFilterMenu()
    {
        clearSendToMenu();
        addFavouritesItem();

        Iterator<ManagedWindow> windows = Arrays.asList(DesktopController.getInstance().getActiveDesktop().getWindows()).iterator();

        while (windows.hasNext())
        {
            ManagedWindow w = windows.next();

            // Only these windows are listed, the same kind that sendTo acts on.
            if (w instanceof ComponentWhichCanHaveItsCommodityUpdated)
            {
                addSendToItem(w);
            }
        }
    }

    @Override
    public void buildNewWindowMenu()
    {
        clearNewWindowMenu();
        Iterator<Object> i = ToolBarModel.getInstance().getToolbarTools().iterator();

        while (i.hasNext())
        {
            Object o = i.next();

            // The descriptor test comes first, so an object that is both a descriptor and a tool
            // takes this branch.
            if (o instanceof TradingToolDescriptor)
            {
                TradingToolDescriptor d = (TradingToolDescriptor)o;

                // Only descriptors flagged hidden-when-empty get an entry; other descriptors are
                // skipped.
                if (d.isHiddenWhenEmpty())
                    addNewWindowItem(d);
            }
            else if (o instanceof TradingTool)
            {
                TradingTool t = (TradingTool)o;

                // Tools that are not singletons, and objects of any other type, get no entry.
                if (t.isSingleton())
                    addDefinedWindowItem(t);
            }
        }
    }
}
