/*
 * Context menu for tradables chosen in the selector. Besides what the base class builds, it adds a
 * price-alerts item that opens a PriceAlarmLimitWindow for the first selected tradable, and an RFQ
 * action when an order handler is given. Its overrides fill the send-to submenu with windows on
 * the active desktop that accept tradable updates, fill the new-window submenu from the toolbar
 * model, and open a tool window on the selection. They all work on the selection and orderHandler
 * fields that the base class holds.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.OrderException;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.eetrader.ui.toolbar.WindowFontUpdater;
import com.peltalor.generalgui.dingostuff.ProMarkDingoLogger;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.PriceAlarmLimitWindow;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.shared.Filterable;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.Message;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;

import org.apache.log4j.Logger;

public class TradableContextMenu extends AbstractContextMenu {
    private Logger logger2 = Logger.getLogger(TradableContextMenu.class);


    /**
     * With no handler and no window, neither the floatable section nor the RFQ action is built;
     * only the price-alerts item is added here.
     */
    public TradableContextMenu() {
        this(null, null, false);
    }
    
    public TradableContextMenu(OrderHandler orderHandler, ManagedWindow activeWindow, boolean floatable) {
        super(true, true, floatable, true, true);
        this.orderHandler = orderHandler;
        this.activeWindow = activeWindow;
        
        // The floatable section needs all three: a handler, the floatable flag and an active
        // window.
        if (this.orderHandler != null && floatable && activeWindow != null) {
            buildFloatableMenu();
        }
        
        // Label comes from the base class's resource bundle under SelectorPriceAlerts; choosing it
        // does nothing while the selection is empty.
        JMenuItem item = new JMenuItem(getResourceBundle().getString( "SelectorPriceAlerts" ));
        item.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent arg0) {
                showPriceAlarmWindow();
            }
        });
        add(item);

        if (this.orderHandler != null) {
            BasicAction rfqAction = new RFQAction();
            rfqAction.addTo(this);
        }
    }

    /**
     * Added only when orderHandler is set. An OrderException is shown as a warning message
     * anchored at the component the menu was opened from, and is logged.
     */
    class RFQAction extends BasicAction {
        RFQAction() {
            super( "RFQ" );
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                orderHandler.rfq();
            } catch (OrderException e1) {
                Component menuParent = getInvoker();
                MessagePoster.postComponentMessage(e1.getLocalizedMessage(),
                        Message.MessageSeverity.WARN, menuParent);
                logger2.error("error", e1);
            }
        }
    }

    /**
     * Hands the current selection as it is to the window's filter.
     */
    @Override
    public void applyFilter(Filterable window) {
        window.filterTradables(selection);
    }

    /**
     * Only windows that accept tradable updates are handled; they receive the selection list
     * itself, cast to ArrayList, so any other list type throws ClassCastException.
     */
    @Override
    public void sendTo(ManagedWindow target) {
        if (target instanceof ComponentWhichCanHaveItsTradablesUpdated) {
            ArrayList tradables = new ArrayList();
            for (Iterator iter = selection.iterator(); iter.hasNext();) {
                Tradable item = (Tradable) iter.next();
                tradables.add(item);
            }
            ((ComponentWhichCanHaveItsTradablesUpdated)target).updateTradables((ArrayList) selection);
        }
    }

    @Override
    public void onNewMenuCommand(TradingToolDescriptor source) {
        // Nothing opens for a null or empty selection.
        if (selection == null || selection.size() == 0) {
            return;
        }
        
        TradingContext context;
        // One tradable gets an order-handler context: without a handler of the menu's owner, a new
        // one holding the chosen tradable, which the tools open on; several get a list context.
        if (selection.size()==1){
            OrderHandler handler = this.orderHandler;
            if (handler == null){
                handler = new DefaultOrderHandler();
                handler.setSelectedTradable((Tradable) selection.get(0));
            }
            context = new TradingContext(handler, (Tradable) selection.get(0), source.isPinned());
        } else {
            // Several tradables: the list context also needs the selection to be an ArrayList.
            context = new TradingContext((ArrayList) selection);
        }
        
        // A null window from the tool means nothing is shown or logged; a returned window is cast
        // to HelpEnabledWindowPane before its fonts are refreshed.
        ManagedWindow mw = source.createWindowForContext(context);
        if (mw != null) {
            WindowFontUpdater.refreshWindow((HelpEnabledWindowPane) mw);
            activateWindow(mw);
            ProMarkDingoLogger.logOpenScreen(context, source);
        }
    }
    
    /**
     * Cleared first so items from an earlier opening do not pile up; with no active desktop the
     * submenu stays empty.
     */
    @Override
    public void buildFilterMenu() {
        clearSendToMenu();

        BaseDesktop desktop = DesktopController.getInstance().getActiveDesktop();
        if (desktop == null) {
            return;
        }

        Iterator iter = desktop.windowIterator();
        while (iter.hasNext()) {
            ManagedWindow target = (ManagedWindow) iter.next();
            if (target instanceof ComponentWhichCanHaveItsTradablesUpdated){
                addSendToItem(target);
            }
        }
    }
    
    @Override
    public void buildNewWindowMenu() {
        clearNewWindowMenu();
        List toolsList;

        // The session kind picks the list: named tools in a JTrader session, toolbar tools
        // otherwise.
        if (SessionContext.getSessionContext().isJTrader()) {
            toolsList = ToolBarModel.getInstance().getNamedTools();
        } else {
            toolsList = ToolBarModel.getInstance().getToolbarTools();
        }
        // Descriptors are offered only when floating, TradingTool entries are added as defined
        // windows, and any other object is ignored.
        for (Iterator iterator = toolsList.iterator(); iterator.hasNext();) {
            Object tool = iterator.next();
            if (tool instanceof TradingToolDescriptor) {
                TradingToolDescriptor newTool = (TradingToolDescriptor) tool;
                if (newTool.isFloating()) {
                    addNewWindowItem(newTool);
                }
            } else if (tool instanceof TradingTool) {
                addDefinedWindowItem((TradingTool) tool);
            }
        }
    }
    

    /**
     * Only the first selected tradable is used when several are selected.
     */
    private void showPriceAlarmWindow() {
        if (selection == null || selection.isEmpty()) {
            return;
        }
        Tradable tradable = (Tradable) selection.get(0);
        PriceAlarmLimitWindow limitWindow = new PriceAlarmLimitWindow();
        limitWindow.setTradable(tradable);
        limitWindow.setVisible(true);
    }
    

}
