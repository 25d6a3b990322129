/*
 * Toolbar tool that opens the Prism order manager window, but only when the session reports its
 * session feature. createWindow unlocks and reuses an existing ManagerWindow on the active
 * desktop, otherwise builds a new modal one, and shows a not-supported message when the feature is
 * missing. All createWindowFor variants delegate to it. Availability and default visibility both
 * require the session's synthetic exchange manager to be a client-side Prism manager, and the tool
 * supplies no settings screens, trade initiators or colour palette.
 */
package com.peltalor.tools.prism.ordermanager;

import com.peltalor.api.PrismManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;

import org.apache.log4j.Logger;

public class ManagerTool extends AbstractTradingTool
{


    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static final Logger logger = Logger.getLogger(ManagerTool.class);

    public ManagerTool()
    {
        super(true, false, false);
    }

    @Override
    public String getWindowTitle()
    {
        return "PrismOrderManager";
    }

    @Override
    public String getTooltip()
    {
        // The tooltip text is also written to the debug log when debug logging is on.
        if (logger.isDebugEnabled())
            logger.debug(bundle.getString("PrismOrderManagerTabTip"));
        return bundle.getString("PrismOrderManagerTabTip");
    }


    @Override
    public ManagedWindow createWindow()
    {
        if (SessionContext.getSessionContext().hasSessionFeature())
        {
            // Only one manager window is kept: the first ManagerWindow found on the active desktop
            // is unlocked, restored and returned instead of a new one being created.
            Iterator it = DesktopController.getInstance().getActiveDesktop().windowIterator();
            while (it.hasNext())
            {
                ManagedWindow w = (ManagedWindow) it.next();
                if (w instanceof ManagerWindow)
                {
                    w.setLocked(false);
                    w.restore();
                    return w;
                }
            }

            try
            {
                ManagedWindow mw = new ManagerWindow();
                mw.setModal(true);
                return mw;
            }
            catch (Exception e)
            {
                return null;
            }
        }
        else
        {
            // Without the feature the user is shown a message and null is returned.
            DialogPane.showMessageDialog(null, bundle.getString("PrismFeatureNotSupported"), bundle.getString("PrismFeatureNotSupportedTitle"), 1);
        }
        return null;
    }


    @Override
    public ManagedWindow createWindowForTradable(Tradable tradable)
    {
        return createWindow();
    }

    @Override
    public ManagedWindow createWindowForList(ArrayList list)
    {
        return createWindow();
    }

    @Override
    public ManagedWindow createWindowForContext(TradingContext context)
    {
        return createWindow();
    }


    @Override
    public AbstractButton createButton(DesktopController controller)
    {
        // Without the session feature no toolbar button is created.
        if (SessionContext.getSessionContext().hasSessionFeature())
        {
            return new TradingToolButton(this, bundle, controller);
        }
        else
        {
            return null;
        }
    }

    @Override
    public List<SettingsScreen> getSettingsScreens()
    {
        return null;
    }

    @Override
    public TradeInitiator[] getTradeInitiators()
    {
        return null;
    }

    @Override
    public GUIColor[] getColorPalette()
    {
        return null;
    }


    @Override
    public boolean isVisibleByDefault()
    {
        boolean result = false;

        // Only visible with a client-side Prism manager
        if (SessionContext.getSessionContext().hasSessionFeature())
        {
            // A manager of any other type, or null, fails the instanceof check and leaves the
            // result false.
            SyntheticExchangeManager manager = SessionContext.getSessionContext().getSession().getDataSource().getSyntheticExchangeManager(4);
            if (manager instanceof PrismManager)
            {
                result = ((PrismManager) manager).isClientSidePrismManager();
            }
        }

        return result;
    }


    @Override
    public boolean isAvailable()
    {
        // Availability follows the same client-side Prism check as default visibility.
        return isVisibleByDefault();
    }

    @Override
    public boolean isEnabledForAccount()
    {
        return false;
    }


}
