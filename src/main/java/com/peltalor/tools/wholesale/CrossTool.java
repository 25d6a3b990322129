/*
 * Toolbar tool that opens CrossTicket windows from a tradable, a list, a trading context or
 * nothing. Each creator first asks isSupported, which checks that the session has feature 10 and,
 * when a tradable is given, that its exchange has order type 42. A failed check shows an
 * explanation dialog, and the creator returns null instead of a window. The tool is never enabled
 * for accounts, offers no trade initiators, colours or settings screens, is visible by default
 * only with feature 10 and is available whenever the session context is not JTrader.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

public class CrossTool extends AbstractTradingTool {
    public static final String TOOL_NAME = "Cross";

    /**
     * Session captured when the tool is built and used by isSupported; isVisibleByDefault looks
     * the session up again on each call.
     */
    private Session session = SessionContext.getSessionContext().getSession();

    public CrossTool() {
        super(true, false, false);
    }
    
    @Override
    public ManagedWindow createWindowForTradable(Tradable tradable) {
        // A null tradable gives no window here, unlike createWindow, and the ticket is shown
        // before the tradable is applied.
        if (tradable != null && isSupported(tradable) ) {
            CrossTicket w = new CrossTicket();
            w.setVisible(true);
            w.updateTradable(tradable);
            return w;
        }
        return null;
    }
    
    @Override
    public ManagedWindow createWindowForList(ArrayList list) {
        // Only the first element is used; an empty list or a null first element gives null.
        return list.isEmpty() || list.get(0) == null ? null : createWindowForTradable((Tradable) list.get(0));
    }

    @Override
    public ManagedWindow createWindowForContext(TradingContext context) {
        Tradable tradable = context.getTradable();
        // A non-empty tradables list overrides the single tradable, and its first entry wins. If
        // both are absent, the tradable is null and only the feature check applies.
        if (context.getTradables() != null && !context.getTradables().isEmpty()) {
            tradable = context.getTradables().get(0);
        }

        if (isSupported(tradable)) {
            CrossTicket w = new CrossTicket();
            w.setVisible(true);
            OrderHandler orderHandler = context.getOrderHandler();
            // Without a handler from the context, a new one is created and preselected with the
            // tradable before it is applied to the ticket.
            if (context.getOrderHandler() == null) {
                orderHandler = createOrderHandler();
                orderHandler.setSelectedTradable(tradable);
            }
            w.applyOrderHandler(orderHandler);
            return w;
        }
        return null;
    }

    @Override
    public boolean isEnabledForAccount() {
        return false;
    }

    @Override
    public TradeInitiator[] getTradeInitiators() {
        return new TradeInitiator[0];
    }

    @Override
    public GUIColor[] getColorPalette() {
        return new GUIColor[0];
    }
    
    @Override
    public boolean isVisibleByDefault() {
        return SessionContext.getSessionContext().getSession().hasFeature(10);
    }

    @Override
    public boolean isAvailable() {
        return !SessionContext.getSessionContext().isJTrader();
    }
    
    @Override
    public ManagedWindow createWindow() {
        if (isSupported(null)) {
            CrossTicket crossTicket = new CrossTicket();
            crossTicket.setVisible(true);
            return crossTicket;
        }
        return null;
    }

    @Override
    public String getWindowTitle() {
        return CrossTool.TOOL_NAME;
    }
    
    @Override
    public String getTooltip() {
        return bundle.getString("CrossToolTip");
    }

    @Override
    public AbstractButton createButton(DesktopController dc) {
        return new TradingToolButton(this, bundle, dc);
    }

    @Override
    public List<SettingsScreen> getSettingsScreens() {
        return null;
    }

    /**
     * Checks in order and stops at the first failure, so at most one dialog appears: the missing
     * feature first, then a tradable whose exchange lacks order type 42.
     */
    private boolean isSupported(Tradable tradable) {
        boolean supported = true;

        if (!session.hasFeature(10)) {
            DialogPane.showMessageDialog((Component) DesktopController.getInstance().getActiveDesktop().getFrame(),
                    bundle.getString("CrossUnsupportedFeature"), bundle.getString("CrossUnsupportedFeatureTitle"), 1);
            supported = false;
        }
        else if (tradable != null && tradable.getExchange().getOrderType(42) == null) {
            DialogPane.showMessageDialog((Component) DesktopController.getInstance().getActiveDesktop().getFrame(), 
                    MessageFormat.format(bundle.getString("CrossUnsupportedExchange"), tradable.getExchange().getName()),
                    bundle.getString("CrossUnsupportedExchangeTitle"), 1);
            supported = false;
        }

        return supported;
    }

}
