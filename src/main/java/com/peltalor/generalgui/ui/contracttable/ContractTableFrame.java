/*
 * Abstract window that hosts tabbed contract table panels and routes work to the selected tab.
 * Tradable and market updates are copied, filtered to one tradable type when one is set (with a
 * warning for each rejected item) and passed to the selected holder. Trading context, relevance,
 * lots and the filter window go to the selected ContractTablePanel, and docking requests are
 * placed into the tabbed component. Subclasses build the tabs in initComponents, which every
 * constructor runs first and which must assign tabbable.
 */
package com.peltalor.generalgui.ui.contracttable;

import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsCommodityUpdated;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.Disposable;
import com.peltalor.util.Message;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ListModel;

/**
 * base ContractTableFrame
 */
abstract public class ContractTableFrame extends JWTWindowPane implements ComponentWhichCanHaveItsCommodityUpdated,
        ComponentWhichCanHaveItsTradablesUpdated, DockAreaOwner, Disposable, PropertyChangeListener {
    /**
     * Assigned by subclasses in initComponents; updateTradables, addDockable and placeWindow use
     * it without a null check.
     */
    protected TabbableComponent tabbable;

    private static final int MIN_EMBEDDED_WINDOW_HEIGHT = 100;
    private static final int MIN_EMBEDDED_WINDOW_WIDTH = 650;
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * While null, tradables of every type are accepted.
     */
    private Tradable.Type contractType = null;

    /**
     * Construct a ContractTableFrame window with no default tradables
     */
    public ContractTableFrame() {
        initComponents();
    }

    /**
     * initComponents runs inside this() before contractType is assigned, so it sees no type
     * filter.
     */
    public ContractTableFrame(Tradable.Type type) {
        this();
        contractType = type;
    }

    @Override
    protected boolean isTradableRelevant2(Tradable tradable) {
        // A tradable counts as relevant only to the selected contract panel; with none selected
        // the answer is false.
        ContractTablePanel panel = getContractPanel();
        return panel != null && panel.supportsTradable(tradable);
    }

    /**
     * applies the tree filter of the selected ContractTablePanel to this frame
     */
    public void updateFrame() {
        // Opens the selected panel's tree filter window relative to this frame; with no contract
        // panel selected nothing happens.
        ContractTablePanel panel = getContractPanel();
        if (panel != null) {
            panel.getTreeFilter().showFilterWindow((Component) this);
        }
    }


    /**
     * Construct a ContractTableFrame tree window with specified tradables to display
     */
    public ContractTableFrame(ArrayList<Tradable> theTradables) {
        // No type filter exists in this constructor, so every given tradable is passed on.
        initComponents();
        updateTradables(theTradables);
    }

    abstract protected boolean initComponents();


    @Override
    public void init() {
    }

    @Override
    public void pack2() {
        super.pack2();
    }

    @Override
    public void minimize() {

    }

    @Override
    public void updateTradables(ArrayList<Tradable> theTradables) {
        // Null or empty lists are ignored, and a selected holder that cannot take tradables
        // receives nothing.
        if (theTradables != null && !theTradables.isEmpty()) {
            TabComponentHolder holder = tabbable.getSelectedHolder();
            if (holder instanceof ComponentWhichCanHaveItsTradablesUpdated) {
                ComponentWhichCanHaveItsTradablesUpdated c = (ComponentWhichCanHaveItsTradablesUpdated) holder;
                // The method works on a copy so the caller's list is not changed, and null entries
                // are kept. Each rejected tradable posts one warning naming this frame; a tradable
                // listed twice is removed and reported once per occurrence. Example: for [A, B]
                // where only A has the set type, the holder gets [A] and one warning is posted
                // about B.
                ArrayList<Tradable> filteredTradables = new ArrayList<Tradable>(theTradables);
                if (contractType != null) {
                    for (Tradable tradable : theTradables) {
                        if (tradable != null && tradable.getTradableType() != contractType) {
                            filteredTradables.remove(tradable);
                            MessagePoster.postComponentMessage(tradable.getFullDisplayName() +
                                    "(" + getTitle() + "): " +
                                    bundle.getString("NotStrategy"), Message.MessageSeverity.WARN, this);
                        }
                    }
                }
                c.updateTradables(filteredTradables);
            }
        }
    }

    @Override
    public void updateTradable(Tradable tradable) {
        // Wraps the single tradable so it goes through the same filtering and routing.
        ArrayList<Tradable> tradables = new ArrayList<Tradable>(1);
        tradables.add(tradable);
        updateTradables(tradables);
    }

    @Override
    public void propertyChange(PropertyChangeEvent ev) {
    }

    @Override
    public void dispose() {
    }

    /**
     * Returns null when tabbable is unset, when no holder is selected, or when the selected
     * content is not a ContractTablePanel.
     */
    private ContractTablePanel getContractPanel() {
        if (tabbable != null) {
            TabComponentHolder holder = tabbable.getSelectedHolder();
            if (holder != null && holder.getContentComponent() instanceof ContractTablePanel) {
                return (ContractTablePanel) holder.getContentComponent();
            }
        }
        return null;
    }


    /*
    * Returns the trading context of the selected panel.
    */
    @Override
    public Object getAttribute(boolean selection)
    {
        // Delegates with no title, so the result is null whenever the selected tab is not a
        // contract panel.
        return getTradingContext(null, selection);
    }

    @Override
    public void updateCommodities(List<Market> commodities) {
        // Each market is sent as its own update, in list order, so filtering and routing run once
        // per market; a market with no tradables is skipped by updateTradables.
        for (int j = 0; j < commodities.size(); j++) {
            ListModel model = commodities.get(j).getTradablesModel();
            ArrayList<Tradable> list = new ArrayList<Tradable>();
            for (int jj = 0; jj < model.getSize(); jj++) {
                Tradable t = (Tradable) model.getElementAt(jj);
                list.add(t);
            }
            updateTradables(list);
        }
    }

    @Override
    public boolean addDockable(String aTitle, DockType dtype, DockableManagedWindow win) {
        // The window is attached to this frame before it becomes a tab. The given title is not
        // passed to the tabbed component, which gets null instead, and the call always reports
        // success.
        win.attachTo((ManagedWindow) this);
        tabbable.addDockable(null, dtype, win);
        revalidate();
        return true;
    }

    @Override
    public void placeWindow(String title, DockableManagedWindow cw, boolean add) {
        // As in addDockable, the title is not passed on, and revalidate lays out the changed tabs.
        tabbable.placeWindow(null, cw, add);
        revalidate();
    }

    @Override
    public TradingContext getTradingContext(String title, boolean selectioned) {
        // Returns null when the selected tab is not a ContractTablePanel.
        ContractTablePanel panel = getContractPanel();
        return panel != null ? panel.getTradingContext(null, selectioned) : null;
    }

    @Override
    public void setLayer(int layer) {
        // The layer value is applied as lots to the selected contract panel; with none selected
        // the call does nothing.
        ContractTablePanel panel = getContractPanel();
        if (panel != null)
            panel.applyLots(layer);
    }
}
