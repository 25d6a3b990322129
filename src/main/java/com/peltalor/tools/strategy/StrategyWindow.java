/*
 * Places the strategy grid under its toolbar and wires both to the one DefaultOrderHandler created
 * in the constructor. The constructor links the two selector buttons to each other and attaches or
 * detaches their sources when the grid reports ADD_REMOVE_LISTENER. It also binds Ctrl shortcuts
 * and registers or clears the grid's tables as the window gains or loses an ancestor. Toolbar IDs
 * arrive at StrategyToolBarActionListener, which turns them into grid calls. addDockable moves a
 * docked window into the grid and, for a trade action, hides the toolbar's order-entry controls;
 * placeWindow reverses this.
 */
package com.peltalor.tools.strategy;

import com.peltalor.api.Tradable;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner;
import com.peltalor.generalgui.ui.comp.button.SelectorButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.shared.dock.TradingDockable;
import com.peltalor.swingext.FontDialogPane;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.apache.log4j.Logger;

/**
 * Window showing the strategy grid together with its toolbar.
 */
public class StrategyWindow extends JWTWindowPane implements DockAreaOwner {

    private static final long serialVersionUID = -4191370039147509821L;

    private Logger logger = Logger.getLogger(StrategyWindow.class);

    private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    public static final int SUCCESS_MESSAGE_TYPE = 0;
    public static final int FAILURE_MESSAGE_TYPE = 1;

    // larger default size on a 4k display
    public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(2000, 1100) : new Dimension(1000, 550);
    private StrategyTool strategyTool;
    private StrategyGridPanel gridPanel;
    private StrategyToolBar toolBar;
    private StrategyToolBarActionListener toolBarListener;
    /**
     * Both flags are set to true by the constructor.
     */
    private boolean dockingEnabled;
    private boolean linkingEnabled;

    /**
     * The only constructor.
     */
    public StrategyWindow() {
        // A StrategyTool must be registered under this name, since its window title is later read
        // to build the icon key.
        strategyTool = (StrategyTool)ToolBarModel.getInstance().findTool("StrategyManager");

        StrategyTool.setTheOnlyInstance(this);

        // The handler must exist before the grid and toolbar, which both receive it. The grid must
        // exist before the toolbar, which uses it as its tradable updater.
        setOrderHandler(new DefaultOrderHandler());
        gridPanel = new StrategyGridPanel(this, orderHandler);
        toolBar = new StrategyToolBar(orderHandler, gridPanel, this);
        // The toolbar's selector button takes its rows from the grid's leg table model.
        toolBar.bindTradableModel(gridPanel.getLegTableModel());
        toolBarListener = new StrategyToolBarActionListener();
        toolBar.addToolbarListener(toolBarListener);
        // Each selector button is linked to the other, in both directions.
        toolBar.getSelectorButton().setLinkedButtons(new SelectorButton[] { gridPanel.getSelectorButton() });
        gridPanel.getSelectorButton().setLinkedButtons(new SelectorButton[] { toolBar.getSelectorButton() });
        // A true value attaches the sources of both selector buttons and false detaches them. The
        // toolbar's button is null-checked because its getter may return null.
        gridPanel.addPropertyChangeListener("ADD_REMOVE_LISTENER", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("ADD_REMOVE_LISTENER".equalsIgnoreCase(evt.getPropertyName())) {
                    Boolean bVal = (Boolean)evt.getNewValue();

                    SelectorButton otherSelectorButton = toolBar.getSelectorButton();

                    if (bVal) {
                        gridPanel.getSelectorButton().attachSources();
                        if (otherSelectorButton != null) {
                            otherSelectorButton.attachSources();
                        }
                    }
                    else {
                        gridPanel.getSelectorButton().detachSources();
                        if (otherSelectorButton != null) {
                            otherSelectorButton.detachSources();
                        }
                    }
                }
            }
        });

        // Runs after the toolbar exists, because layoutWindow reads its settings action.
        layoutWindow();
        setDockingEnabled(true);
        setLinkingEnabled(true);
        setTitle(bundle.getString("StrategyManagerTabTitle"));
        // The icon key is the tool's window title plus "_image"; for a title "Strategy" it looks
        // up "Strategy_image".
        setIcon2(ImageLoader.loadImage(StrategyWindow.class, bundle.getString(strategyTool.getWindowTitle() + "_image")));

        applySize(WINDOW_SIZE);

        // The grid registers its tables when the window is added to a hierarchy and clears them
        // when it is removed; moves are ignored.
        addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent event) {
                gridPanel.registerTables();
            }

            public void ancestorRemoved(AncestorEvent event) {
                gridPanel.clearTables();
            }

            public void ancestorMoved(AncestorEvent event) {
            }
        });
    }

    public void setTradables(ArrayList<Tradable> tradables) {
        gridPanel.updateTradables(tradables);
    }

    /**
     * @param dockingEnabled whether dockable windows may be docked into this window; while off,
     *                       addDockable refuses them.
     */
    public void setDockingEnabled(boolean dockingEnabled) {
        this.dockingEnabled = dockingEnabled;
    }

    /**
     * @param linkingEnabled whether tools opened from this window may be pinned to it and share
     *                       its order handler; while off, their trading context is never pinned.
     */
    public void setLinkingEnabled(boolean linkingEnabled) {
        this.linkingEnabled = linkingEnabled;
    }

    /**
     * A docked trade action hides the toolbar's order-entry controls and is handed to the grid;
     * this returns false only while docking is disabled.
     */
    public boolean addDockable(String selectWindowName, DockType dockType, DockableManagedWindow dmw) {
        // Checked first, so a refused window is neither attached nor docked.
        if (!dockingEnabled) {
            return false;
        }

        // Only Component instances are attached and placed into the grid; other windows still
        // reach the checks below and still get true.
        if (dmw instanceof Component) {
            dmw.attachTo((ManagedWindow)this);

            Component component = (Component)dmw;
            gridPanel.dockComponent(true, component, dockType);
        }

        // Docked trading windows share this window's order handler.
        if (dmw instanceof TradingDockable) {
            ((TradingDockable)dmw).setOrderHandler(getOrderHandler());
        }

        if (dmw instanceof TradeAction) {
            toolBar.setToolbarVisible(false);
            gridPanel.setTradeAction((TradeAction)dmw);
        }

        // Relayout after the grid's change, then hide any open lots popup.
        revalidate();
        notifyManager();

        return true;
    }

    /**
     * In JTrader sessions the toolbar has no lots spinner, so the grid's spinner is used;
     * otherwise the toolbar's. An open popup is hidden after docking changes.
     */
    private void notifyManager() {
        MagnifyingLotsSpinner spinner = null;

        if (SessionContext.getSessionContext().isJTrader()) {
            spinner = gridPanel.getLotsSpinner();
        }
        else {
            spinner = toolBar.getMagnifyingLotsSpinner();
        }

        if (spinner != null && spinner.isPopupShowing()) {
            spinner.hideSpinnerPopup();
        }
    }

    /**
     * Undocks the component from the grid, moves focus to the toolbar, and shows the toolbar
     * controls again. The grid's trade action is cleared only when clearTradeAction is true.
     */
    public void placeWindow(String selectPlacementName, DockableManagedWindow dmw, boolean clearTradeAction) {
        if (dmw instanceof Component) {
            Component component = (Component)dmw;
            gridPanel.dockComponent(false, component, null);
            toolBar.requestFocusInWindow();
        }

        if (dmw instanceof TradeAction) {
            toolBar.setToolbarVisible(true);
            if (clearTradeAction) {
                gridPanel.setTradeAction((TradeAction)null);
            }
        }

        revalidate();
        notifyManager();
    }

    public TradingContext getTradingContext(String selectWindowName, boolean accountOveridden) {
        // The account is pinned only when both flags hold; for example, linkingEnabled true with
        // accountOveridden false gives false.
        return new TradingContext(orderHandler, orderHandler.getSelectedTradable(), linkingEnabled && accountOveridden);
    }

    protected String getDefaultName() {
        return "StrategyManager";
    }

    public String getHelpId() {
        return "Strategy";
    }

    /**
     * gridPanel is null until the constructor assigns it, so an earlier setFont call only sets
     * this component's font.
     */
    public void setFont(Font f) {
        super.setFont(f);
        if (gridPanel != null) {
            gridPanel.setFont(f);
        }
    }

    /**
     * Load the necessary preferences information
     */
    protected void loadContent(Preferences node) throws BackingStoreException {
        super.loadContent(node);
    }

    /**
     * Save the necessary preferences information
     */
    protected void saveContent(Preferences node) throws BackingStoreException {
        super.saveContent(node);
    }

    protected boolean isTradableRelevant2(Tradable argType) {
        boolean relevant = false;

        // The grid alone decides whether a tradable is relevant.
        relevant = gridPanel.canAcceptTradable(argType);

        return relevant;
    }

    protected void init() {
    }

    /**
     * Lays out the toolbar and the grid and binds the action shortcuts.
     */
    private void layoutWindow() {
        setLayout(new BorderLayout());

        add(toolBar, BorderLayout.NORTH);
        add(gridPanel, BorderLayout.CENTER);

        // set the keystroke bindings for the create action
        Action wizardAction = gridPanel.getCreateAction();
        if (wizardAction != null) {
            getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                    KeyStroke.getKeyStroke(((Integer)wizardAction.getValue("shortcut")).intValue(),
                            InputEvent.CTRL_MASK), wizardAction);
            getInputMap(WHEN_IN_FOCUSED_WINDOW).put(
                    KeyStroke.getKeyStroke(((Integer)wizardAction.getValue("shortcut")).intValue(),
                            InputEvent.CTRL_MASK), wizardAction);
            getActionMap().put(wizardAction, wizardAction);
        }
        
        // and for the settings button
        Action settingsAction = toolBar.getSettingsAction();
        if (settingsAction != null) {
            getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                    KeyStroke.getKeyStroke(((Integer)settingsAction.getValue("shortcut")).intValue(),
                            InputEvent.CTRL_MASK), settingsAction);
            getInputMap(WHEN_IN_FOCUSED_WINDOW).put(
                    KeyStroke.getKeyStroke(((Integer)settingsAction.getValue("shortcut")).intValue(),
                            InputEvent.CTRL_MASK), settingsAction);
            getActionMap().put(settingsAction, settingsAction);
        }

    }

    // updates the toolbar's account selection to the session's selected account
    public void updateFrame() {
        // A null session account leaves the toolbar's selection unchanged.
        AbstractTradable2 sa = SessionContext.getSessionContext().getAccountGroupContext().getSelectedAccount();
        if (sa != null && toolBar.getAccountSelectionWidget() != null) {
            toolBar.getAccountSelectionWidget().setSelectedAccount(sa);
        }
    }

    /**
     * Maps each toolbar ID to a grid call; the CLEAR and ADD IDs do nothing.
     */
    private class StrategyToolBarActionListener implements StrategyToolbarListener {

        public void toolbarActionPerfomed(int actionID, ActionEvent evt) {
            switch (actionID) {
            case StrategyToolBar.CLEAR_ACTION_ID:
                break;
            case StrategyToolBar.DELETE_ACTION_ID:
                gridPanel.removeSelectedLeg();
                break;
            case StrategyToolBar.DOWN_ACTION_ID:
                gridPanel.moveLegUp();
                break;
            case StrategyToolBar.FONT_ACTION_ID:
                // Opens the font dialog for the grid panel.
                FontDialogPane.showTimerFontDialog(gridPanel);
                break;
            case StrategyToolBar.UP_ACTION_ID:
                gridPanel.moveLegDown();
                break;
            case StrategyToolBar.ADD_ACTION_ID:
                break;
            }
        }
    }
}
