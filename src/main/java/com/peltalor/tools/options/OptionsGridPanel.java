/*
 * Shows the options for one delivery month as a grid under a header bar, sized to fill the width
 * of an enclosing scroll pane. The constructor resolves an underlying tradable, builds the grid
 * over a filtered, sorted view of the month's contracts, and then builds the header, which is
 * handed this panel and the grid and later calls back into setUnderlying and setExpanded. Expiry
 * reaches the panel two ways: a property listener on the underlying's "ExpiryStatus" and a bus
 * listener for ExpiryDelegate messages. dispose removes both and the header's bus listener, while
 * saveState and loadState persist the expansion, the font and the grid's own state.
 */
package com.peltalor.tools.options;

import com.peltalor.api.Contract;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Option;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.comp.FontComparablePanel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.util.Disposable;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.Utils;
import com.peltalor.util.interconnect.Bus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Logger;

public class OptionsGridPanel extends JPanel implements FontComparablePanel, PreferencesStateful, Disposable, PropertyChangeListener {
    private static Logger logger = Logger.getLogger(OptionsGridPanel.class);
    public static final String COMMODITY_SELECTION_CHANGE = "commodity_selection_change";
    /**
     * Preference keys: EXPANDED is a boolean in the panel's node, and GRID names the child node
     * whose contents belong to the grid.
     */
    private static String EXPANDED = "expanded";
    private static String GRID = "grid";
    private static final String FONT_KEY = "FONT_KEY";
    /**
     * Kept as one final instance so that dispose can remove exactly the listener the constructor
     * put on the bus.
     */
    private final ExpireDelegateListener expiryListener = new ExpireDelegateListener();

    private OrderHandler orderHandler;
    private JScrollPane scrollPane;
    private OptionsGrid grid;
    private Contract deliveryMonth;
    private Tradable underlying;
    private OptionsGridPanelHeader header;
    private JWTWindowPane optionsFrame;
    private boolean selected;
    private FilteredSortedListModel dataFeed;

    /**
     * Starts true because the constructor adds the grid; setExpanded relies on this flag matching
     * whether the grid is currently a child.
     */
    private boolean expanded = true;

    public OptionsGridPanel(Contract month, OrderHandler orderHandler, JScrollPane scrollPane, OptionsPanel optionsPanel, JWTWindowPane optionsFrame) {
        this.orderHandler = orderHandler;
        deliveryMonth = month;
        this.scrollPane = scrollPane;
        this.optionsFrame = optionsFrame;

        // May be null when the month has no future and no option contracts, in which case no
        // expiry listener is attached.
        underlying = resolveUnderlying(deliveryMonth);
        if (underlying != null)
            underlying.addPropertyChangeListener("ExpiryStatus", this);

        setLayout(new BorderLayout());

        grid = createGrid(month);
        add(grid, BorderLayout.CENTER);

        header = new OptionsGridPanelHeader(optionsFrame, optionsPanel, this, grid, deliveryMonth, orderHandler);

        add(header, BorderLayout.NORTH);

        // Runs after the header is added, so the general GUI font reaches both the grid and the
        // header.
        setGridFont(GUISettings.getGeneralSettings().getFont());

        // Only clicks matter here: each click asks the options panel to refresh which actions are
        // enabled, and the other grid events are ignored.
        grid.addGridListener(new GridListener() {
            public void gridCellClicked(GridEvent evt) {
                optionsPanel.updateActionStates();
            }

            public void gridActiveCellChanged(GridEvent evt) {
            }

            public void gridFocusCellChanged(GridEvent evt) {
            }

            public void gridRowSelectionChanged(GridEvent evt) {
            }

            public void gridCellDoubleClicked(GridEvent evt) {
            }
        });

        Bus.getInstance().addListener(ExpiryDelegate.class, expiryListener);
    }

    public void setGridFont(Font font) {
        optionsFrame.applyFontTree(this, font);
    }

    /**
     * The month's own future wins; otherwise the underlying of the first entry in the
     * contract-months model is used. An empty model gives null, and a failed cast or lookup is
     * printed and also gives null.
     */
    private Tradable resolveUnderlying(Contract contract) {
        if (contract.getFuture() != null)
            return contract.getFuture();

        ListModel model = contract.getContractMonths();

        if (model.getSize() > 0) {
            try {
                Option item = (Option) model.getElementAt(0);

                return item != null ? item.getUnderlying() : null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return null;
    }

    /**
     * When selecting, the future, or failing that the resolved underlying, becomes the order
     * handler's selection; if neither exists the handler's selection is left as it was.
     */
    public void setSelected(boolean b) {
        this.selected = b;

        if (b) {
            header.setBackground(Color.LIGHT_GRAY);
            header.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

            if (deliveryMonth.getFuture() != null)
                orderHandler.setSelectedTradable(deliveryMonth.getFuture());
            else if (underlying != null)
                orderHandler.setSelectedTradable(underlying);
        } else {
            header.setBackground(Color.GRAY);
            header.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            grid.clearRowSelection();
        }
    }

    public OptionsGridPanelHeader getHeader() {
        return header;
    }

    /**
     * Moves the ExpiryStatus listener from the old underlying to the new one so that only the
     * current one is watched; passing null detaches it, and the header then switches to its month
     * bar.
     */
    public void setUnderlying(Tradable underlying) {
        if (this.underlying != null)
            this.underlying.removePropertyChangeListener("ExpiryStatus", this);

        this.underlying = underlying;

        if (this.underlying != null)
            this.underlying.addPropertyChangeListener("ExpiryStatus", this);

        header.setUnderlying(underlying);
        grid.showTradable(underlying);
    }

    /**
     * A future on the delivery month takes precedence over the stored underlying, which only
     * matters for months without one.
     */
    public Tradable getUnderlying() {
        if (deliveryMonth.getFuture() != null)
            return deliveryMonth.getFuture();

        return underlying;
    }

    /**
     * Wraps the month's contract list with OptionFilter and OptionComparator before the table
     * model is built on it; disposeGrid only acts when an earlier grid is present.
     */
    private OptionsGrid createGrid(Contract deliveryContract) {
        dataFeed = new FilteredSortedListModel(deliveryContract.getContractMonths());

        if (logger.isDebugEnabled()) {
            logger.debug("Current Thread: " + Thread.currentThread().getName());
        }

        disposeGrid();

        dataFeed.setFilterAndComparator(new OptionFilter(), new OptionComparator());

        OptionsTableModel tableModel = new OptionsTableModel(dataFeed, deliveryContract, 2, 2, orderHandler);

        OptionsGrid grid = new OptionsGrid(orderHandler, tableModel, optionsFrame);

        grid.setOrderHandler(orderHandler);

        return grid;
    }

    /**
     * Disposes the current grid, detaching its order handler first.
     */
    void disposeGrid() {
        if (grid != null) {
            grid.setOrderHandler((OrderHandler) null);
            grid.dispose();
        }
    }

    void addGridListener(GridListener in) {
        grid.addGridListener(in);
    }

    /**
     * Listeners added to the panel are added to the grid as well, so they hear property changes
     * from either; removePropertyChangeListener mirrors this.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        super.addPropertyChangeListener(listener);
        grid.addPropertyChangeListener(listener);
    }

    void removeGridListener(GridListener gridIn) {
        grid.removeGridListener(gridIn);
    }

    /**
     * Shares column layout information between this panel's grid and the given one.
     */
    public void setGrid(OptionsGrid gridIn) {
        // Skips the call when handed this panel's own grid.
        if (grid != gridIn) {
            grid.copyColumnLayout(gridIn);
        }
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        super.removePropertyChangeListener(listener);
        grid.removePropertyChangeListener(listener);
    }

    public OptionsGrid getGrid() {
        return grid;
    }

    /**
     * Expanded mode turns ticker display off in the grid and on in the header's underlying bar,
     * and collapsed mode does the reverse.
     */
    public void applyExpansion(boolean ex) {
        grid.setShowTickers(!ex);
        header.setUnderlyingBarVisible(ex);
    }

    public void dispose() {
        grid.dispose();
        dataFeed.dispose();
        if (underlying != null)
            underlying.removePropertyChangeListener("ExpiryStatus", this);
        Bus.getInstance().removeListener(expiryListener);
        header.disposeListeners();
    }

    /**
     * Width follows the scroll pane's viewport; height is the header alone when collapsed, so a
     * 24-pixel header over a 300-pixel grid gives 324 expanded and 24 collapsed.
     */
    public Dimension getPreferredSize() {
        int width = scrollPane.getViewport().getWidth();
        int gridHeight = expanded ? grid.getGridHeight() : 0;
        int height = gridHeight + header.getPreferredSize().height;

        return new Dimension(width, height);
    }

    public Contract getDeliveryMonth() {
        return deliveryMonth;
    }

    /**
     * Equal to the preferred size, so a layout that honours maximum sizes will not grow the panel
     * beyond it.
     */
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /**
     * The early return keeps the grid from being added twice, and removing or adding it keeps the
     * child list in step with the flag.
     */
    public void setExpanded(boolean b) {
        if (b == expanded)
            return;

        if (!b) {
            remove(grid);
        } else {
            add(grid, BorderLayout.CENTER);
        }

        expanded = b;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * The grid writes its state under the GRID child node; flush pushes everything to the backing
     * store and lets BackingStoreException through.
     */
    public void saveState(java.util.prefs.Preferences node) throws BackingStoreException {
        Preferences gridNode = node.node(GRID);

        grid.saveState(gridNode);
        node.putBoolean(EXPANDED, expanded);
        node.put(FONT_KEY, Utils.fontToString(getFont()));
        node.flush();
    }

    /**
     * Missing keys fall back to expanded and to the general GUI font, which round-trips as a
     * string through Utils.fontToString and Font.decode.
     */
    public void loadState(java.util.prefs.Preferences node) throws BackingStoreException {
        setExpanded(node.getBoolean(EXPANDED, true));

        Preferences gridNode = node.node(GRID);

        grid.loadState(gridNode);
        setFontFromKey(node.get(FONT_KEY, Utils.fontToString(GUISettings.getGeneralSettings().getFont())));
    }

    private void setFontFromKey(String key) {
        setGridFont(Font.decode(key));
    }

    /**
     * Passes the trade action to the grid and the header.
     *
     * @param tradeAction
     * @return always true.
     */
    public boolean setTradeAction(TradeAction tradeAction) {
        grid.setTradeAction(tradeAction);
        header.setTradeAction(tradeAction);
        // With no trade action the grid hides tickers and the header's bar shows them; with one it
        // is the reverse. True is returned even when the header refused the action.
        applyExpansion(tradeAction == null);
        return true;
    }

    /**
     * Only the current underlying reaching PURGED matters; setUnderlying(null) then detaches the
     * listener and switches the header to its month bar.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("ExpiryStatus")) {
            Object source = evt.getSource();

            if (source == underlying) {
                if (underlying.getExpiryStatus() == ExpiryStatus.PURGED)
                    setUnderlying(null);
            }
        }
    }

    /**
     * Applies a caller-supplied price as the table model's range, but only when an underlying
     * exists (the future first, else the stored one) and the price is not null.
     */
    public void applyFilter(Price l) {
        OptionsTableModel model = (OptionsTableModel) grid.getTableModel();
        Tradable underlying = deliveryMonth.getFuture() == null ? this.underlying : deliveryMonth.getFuture();

        if (underlying == null)
            return;

        if (l != null) {
            model.updateRange(l);
        }
    }

    /**
     * Compares by identity and clears whichever field matches, checking the underlying first;
     * unlike propertyChange it neither detaches listeners nor updates the header.
     */
    private class ExpireDelegateListener implements Bus.Listener {

        public void grab(Object key, Object value) {
            if (value == underlying) {
                underlying = null;
                logger.debug("Purged underlying from OptionGridPanel" + value);
            } else if (value == deliveryMonth) {
                deliveryMonth = null;
                logger.debug("Purged deliveryMonth from OptionGridPanel" + value);
            }
        }

    }
}
