package com.peltalor.api.model;

import com.peltalor.api.DisplayTreeNode;
import com.peltalor.api.Exchange;
import com.peltalor.api.Expirable;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Tradable;
import com.peltalor.api.StatusChangeEvent;
import com.peltalor.api.BookListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.api.common.ExchangeStatus;
import com.peltalor.generalgui.listener.TableRowEntryEvent;
import com.peltalor.generalgui.listener.TableRowEntryListener;
import com.peltalor.generalgui.listener.TableRowEntrySource;
import com.peltalor.generalgui.ui.models.AbstractTradingTableModel;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.swingext.grid.GridTableModel;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;
import com.peltalor.util.compound.CompoundObject;
import com.peltalor.util.interconnect.Bus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.ListModel;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * An TableModel for tables of {@link Tradable tradables}.
 */
public abstract class AbstractTradableTableModel extends AbstractTradingTableModel
        implements BookListener, TableRowEntrySource, GridTableModel {
    private static final Logger logger = Logger.getLogger(AbstractTradableTableModel.class);

    private boolean flagged;
    private boolean enabled = true;
    private boolean stateToggle;

    private final MarketStateTimer marketStateTimer = new MarketStateTimer();
    private final List<TableRowEntryListener> rowEntryListeners = new ArrayList<TableRowEntryListener>();
    /* lifecycle tracking */
    private final List<TableRowEntryExpirationListener> expirationListeners =
            new ArrayList<TableRowEntryExpirationListener>();

    /**
     * Blinks the rows of tradables whose exchange status is a work-up state. The shared 200 ms
     * Swing timer flips the state toggle and repaints every registered row, and it runs only while
     * at least one tradable is registered.
     */
    private class MarketStateTimer {
        /**
         * Keyed by exchange code, so two rows showing tradables with the same code share one
         * entry, and only the first row index registered is repainted.
         */
        private final HashMap<String, Integer> tradableMap = new HashMap<String, Integer>();
        private Timer timer = null;

        public MarketStateTimer() {
            timer = new Timer(0, new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // The toggle is flipped once per tick, before any row is repainted, so every
                    // blinking row renders the same phase.
                    setStateToggle(!getStateToggle());
                    for (Integer rowIndex : tradableMap.values()) {
                        // In two-line mode each entry occupies two table rows, so the update
                        // covers rowIndex and rowIndex + 1.
                        fireTableRowsUpdated(rowIndex, isTwoLine() ? rowIndex + 1 : rowIndex);
                    }
                }
            });
            timer.setDelay(200); // 200 ms
        }

        /**
         * Ignores a null tradable or a negative index. Registering again does not replace the
         * stored index, but it restarts the timer if it had stopped.
         */
        public synchronized void register(Tradable tradable, int listIndex) {
            if (tradable == null || listIndex < 0) return;
            if (!tradableMap.containsKey(tradable.getExchangeCode())) {
                tradableMap.put(tradable.getExchangeCode(), listIndex);
            }
            if (!timer.isRunning()) {
                timer.start();
            }
        }

        public synchronized void deregister(Tradable tradable, int rowIndex) {
            // Repaints once more before removal so the row is not left showing the toggled state.
            fireTableRowsUpdated(rowIndex, isTwoLine() ? rowIndex + 1 : rowIndex);
            tradableMap.remove(tradable.getExchangeCode());
            // Stops the timer when the last tradable leaves, so no ticks fire while nothing
            // blinks.
            if (tradableMap.isEmpty()) {
                timer.stop();
            }
        }

        /**
         * Not synchronized, unlike register and deregister.
         */
        public boolean isRegistered(Tradable tradable) {
            return tradableMap.containsKey(tradable.getExchangeCode());
        }
    }

    public AbstractTradableTableModel(
            ListModel listModel, ColumnInfo[] columnInfo, boolean twoLine) {
        super(listModel, columnInfo, twoLine);
        // The rows filled in by the superclass constructor came before the fields of this class
        // were set, so they are listened to from here; a two-line row is listed twice.
        Set<TableRowEntry> attached = new HashSet<TableRowEntry>();
        for (TableRowEntry entry : rows) {
            if (attached.add(entry)) {
                onEntryAdded(entry);
            }
        }
    }

    @Override
    public String getStateKey(Object obj) {
        // Tradables are described by exchange code, and any other object by String.valueOf, so
        // null gives "null".
        return obj instanceof Tradable ? ((Tradable) obj).getExchangeCode() : String.valueOf(obj);
    }

    /**
     * Get the Tradable for the supplied row index.
     *
     * @param rowIndex The index of the row.
     * @return The corresponding Tradable.
     */
    public Tradable getTradableAt(int rowIndex) {
        return (Tradable) getObjectAt(rowIndex);
    }

    /**
     * Get the Tradable for the supplied row and column indices.
     *
     * @param rowIndex    The index of the row.
     * @param columnIndex The index of the column.
     * @return The corresponding Tradable.
     */
    public Tradable getTradableAtPosition(int rowIndex, int columnIndex) {
        return getTradableAt(rowIndex);
    }

    @Override
    public void addListener2(TableRowEntryListener listener) {
        rowEntryListeners.add(listener);
    }

    @Override
    public void removeListener2(TableRowEntryListener listener) {
        rowEntryListeners.remove(listener);
    }

    @Override
    public Set<Object> getRowEntries() {
        // A set, so a tradable shown on several rows appears once.
        Set<Object> entries = new HashSet<Object>();
        for (int i = 0; i < getRowCount(); i++) {
            Tradable tradable = getTradableAt(i);
            entries.add(tradable);
        }
        return entries;
    }

    private void fireRowEntryEvent(Object entryObject, boolean added) {
        for (TableRowEntryListener listener : rowEntryListeners) {
            // The exchange is read once per listener. With no listeners the cast never runs.
            Exchange source = ((Tradable) entryObject).getExchange();
            if (added) {
                listener.onRowEntryAdded(new TableRowEntryEvent(this, entryObject, source));
            } else {
                listener.onRowEntryRemoved(new TableRowEntryEvent(this, entryObject, source));
            }
        }
    }

    /**
     * Sets the flagged property of the model and fires a table rows
     * updated event.
     *
     * @param flagged The value of the flagged property.
     */
    public void setFlagged(boolean flagged) {
        // The update is fired even when the value is unchanged, so calling this always forces a
        // full repaint. With zero rows the range is 0 to -1.
        if (flagged != this.flagged) {
            this.flagged = flagged;
        }
        fireTableRowsUpdated(0, getRowCount() - 1);
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Sets the enabled property of the model.
     *
     * @param enabled The value of the enabled property.
     */
    public void setEnabled(boolean enabled) {
        // As with setFlagged, a full-table repaint is fired even when the value is unchanged.
        if (enabled != this.enabled) {
            this.enabled = enabled;
        }
        fireTableRowsUpdated(0, getRowCount() - 1);
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void onRowDataChanged(Object source) {
    }

    @Override
    public void dispose() {
        super.dispose();
        marketStateTimer.timer.stop();
        // Detaches every row listener from its tradable and the bus before the map is cleared.
        // After clear() the listeners can no longer be reached to detach them.
        for (TableRowListener tableRowListener : rowListeners.values()) {
            tableRowListener.dispose();
        }
        rowListeners.clear();
        // The entry expiration listeners are removed from the bus, but the list itself is kept.
        for (TableRowEntryExpirationListener expirationListener : expirationListeners) {
            Bus.getInstance().removeListener(expirationListener);
        }
    }

    public void registerAll() {
        for (TableRowListener tableRowListener : rowListeners.values()) {
            // Uses each listener's current tradable, which is null after expiry. register and
            // deregister then do nothing.
            tableRowListener.register(tableRowListener.tradable);
        }
    }

    public void deregisterAll() {
        for (TableRowListener tableRowListener : rowListeners.values()) {
            tableRowListener.deregister(tableRowListener.tradable);
        }
    }

    /**
     * Hook for a model refresh. Does nothing by default.
     */
    public void onModelRefresh() {
    }

    /**
     * Hook for a model clear. Does nothing by default.
     */
    public void onModelClear() {
    }

    @Override
    protected void onEntryAdded(TableRowEntry tableRowEntry) {
        if (rowListeners == null) {
            return; // still inside the superclass constructor, see the constructor
        }
        TableRowListener rowListener = new TableRowListener(tableRowEntry);
        rowListeners.put(tableRowEntry, rowListener);
        // Entries of type 2 do not notify row-entry listeners. onEntryRemoved skips the same type,
        // so added and removed events stay paired.
        if (tableRowEntry.getEntryType() != 2) {
            fireRowEntryEvent(tableRowEntry.getObject(), true);
        }
    }

    @Override
    protected void onEntryRemoved(TableRowEntry tableRowEntry) {
        if (tableRowEntry.getEntryType() != 2) {
            fireRowEntryEvent(tableRowEntry.getObject(), false);
        }
        TableRowListener tableRowListener = rowListeners.get(tableRowEntry);
        // An entry with no listener has nothing to dispose. The removed event above is still sent.
        if (tableRowListener == null) return;
        tableRowListener.dispose();
        rowListeners.remove(tableRowEntry);
    }

    protected final HashMap<TableRowEntry, TableRowListener> rowListeners = new HashMap<TableRowEntry, TableRowListener>();

    @Override
    protected void onObjectRemoved(Object source) {
    }

    @Override
    public void setDrilledDown(int index, boolean isListening) {
        // The entry is looked up before the superclass call, so the listener found is the one for
        // the row at this index before drill-down changes the layout.
        TableRowEntry tableRowEntry = getEntry(index);
        super.setDrilledDown(index, isListening);
        if (tableRowEntry == null) return;
        final TableRowListener listener = rowListeners.get(tableRowEntry);
        if (listener != null) {
            // Drilling down subscribes to quotes, and closing unsubscribes.
            listener.listenToDOM(isListening);
        }
    }

    /**
     * Fires a rows updated event for every row showing the tradable
     * whose status changed.
     *
     * @param evt the status event.
     */
    @Override
    public void statusChange(StatusChangeEvent evt) {
        Object source = evt.getSource();
        if (!(source instanceof Tradable)) return;
        // Reads strikes for logging even when debug logging is disabled.
        logger.debug("Status update: " + evt.getSource() + " - " + ((Tradable) evt.getSource()).getStrikes());
        int rows = getRowCount();
        for (int index = 0; index < rows; index++) {
            TableRowEntry tableRowEntry = getEntry(index);
            // Compared by identity, so only the exact tradable instance counts. Every row holding
            // it is repainted.
            if (tableRowEntry.getObject() == source) {
                fireTableRowsUpdated(index, isTwoLine() ? index + 1 : index);
            }
        }
    }

    public abstract TradeInitiator getInitiatorAt(int rowIndex, int columnIndex);

    public abstract TradeInitiator getInitiatorAtPosition(int rowIndex, int columnIndex);

    @Override
    public boolean isRowSelectable(int rowIndex) {
        AbstractTradableTableModel.TableRowEntry entry = getEntry(rowIndex);
        // Only entries of type 3 can be selected. A missing entry cannot be selected.
        return (entry != null && entry.getEntryType() == 3);
    }

    /**
     * @return A property toggled by the market state timer.
     */
    public boolean getStateToggle() {
        return stateToggle;
    }

    private void setStateToggle(boolean stateToggle) {
        this.stateToggle = stateToggle;
    }

    /**
     * An BookListener, used to respond to subscribable updates in a
     * concrete implementation.
     */
    public class TableRowListener implements BookListener, PriceChangeListener {
        private final TableRowExpirationListener listener;
        protected Tradable tradable;
        private final TableRowEntry tableRowEntry;
        private boolean isListeningToDOM = false;


        /**
         * Instantiate a new instance of TableRowListener.
         *
         * @param tableRowEntry the row entry whose tradable is listened to.
         */
        public TableRowListener(TableRowEntry tableRowEntry) {
            // The listener attaches to the tradable in the constructor, so creating it is enough
            // to start updates. dispose() must be called to detach it.
            this.tradable = (Tradable) tableRowEntry.getObject();
            this.tableRowEntry = tableRowEntry;
            register(this.tradable);
            listener = new TableRowExpirationListener();
            // Listens for expiry so the tradable reference can be dropped. The listener is removed
            // again in dispose().
            Bus.getInstance().addListener(ExpiryDelegate.class, listener);
        }

        protected void register(Tradable tradable) {
            if (tradable == null) return;
            tradable.addStateListener((PriceChangeListener) this);
            tradable.addBookListener((BookListener) this);
            tradable.addAccountListener(this);
        }

        protected void deregister(Tradable tradable) {
            if (tradable == null) return;
            tradable.removeStateListener((PriceChangeListener) this);
            tradable.removeBookListener((BookListener) this);
            tradable.removeAccountListener(this);
            // Quote listeners exist only while drilled down, so they are removed only in that
            // case.
            if (isListeningToDOM) {
                tradable.removeQuoteListener(this);
            }
        }

        public void dispose() {
            deregister(this.tradable);
            Bus.getInstance().removeListener(listener);
        }

        /**
         * Called when the tradable price changes.
         * Observes the drilled down status of the row.
         *
         * @see com.peltalor.api.PriceChangeListener#priceChange
         */
        @Override
        public void priceChange(PriceEvent evt) {
            if (tableRowEntry.isDrilledDown) {
                int factor = isTwoLine() ? 2 : 1;
                // A drilled-down row repaints its whole drill-down span, doubled in two-line mode.
                // For example, a span of 5 in two-line mode covers rowIndex through rowIndex + 10.
                int span = factor * getDrillDownSpan();
                fireTableRowsUpdated(tableRowEntry.rowIndex, tableRowEntry.rowIndex + span);
            } else {
                fireTableRowsUpdated(tableRowEntry.rowIndex, tableRowEntry.rowIndex + (isTwoLine() ? 1 : 0));
            }
        }

        @Override
        public void statusChange(StatusChangeEvent evt) {
            // Uses rowIndex both for blink registration and for the plain repaint.
            int rowIndex = tableRowEntry.rowIndex;
            if (evt.getSource() instanceof Tradable) {
                Tradable tradable = (Tradable) evt.getSource();
                // The exchange status is derived from the subscription count code. A work-up state
                // starts blinking instead of doing a plain repaint.
                ExchangeStatus downloadStatus = ExchangeStatus.fromCode(tradable.getSubscriptionCount());
                if (downloadStatus != null && (downloadStatus == ExchangeStatus.PUBLIC_WORK_UP ||
                        downloadStatus == ExchangeStatus.PRIVATE_WORK_UP)) {
                    marketStateTimer.register(tradable, rowIndex);
                    return;
                } else if (marketStateTimer.isRegistered(tradable)) {
                    marketStateTimer.deregister(tradable, rowIndex);
                    return;
                }
            }
            fireTableRowsUpdated(rowIndex, isTwoLine() ? rowIndex + 1 : rowIndex);
        }

        /**
         * Starts or stops listening to the DOM of the tradable supplied by
         * the {@link TableRowEntry} that corresponds to this
         * {@link TableRowListener}.
         *
         * @param isListening Indicates whether to listen to the DOM.
         */
        public void listenToDOM(boolean isListening) {
            // A repeated request is ignored, so quote listeners are never added twice. With a null
            // tradable the state is left unchanged.
            if (isListening == isListeningToDOM) return;
            if (tradable == null) return;
            this.isListeningToDOM = isListening;
            if (isListening) {
                tradable.addQuoteListener(this);
            } else {
                tradable.removeQuoteListener(this);
            }
        }

        private class TableRowExpirationListener implements Bus.Listener {
            @Override
            public void grab(Object key, Object newValue) {
                // Identity comparison. After this, register, deregister and listenToDOM all do
                // nothing for this row.
                if (newValue == tradable) {
                    tradable = null;
                    logger.debug("Purged tradable from TableRowListener: " + newValue);
                }
            }
        }
    }

    private static class TableRowEntryExpirationListener implements Bus.Listener {
        private final TableRowEntry newEntry;

        public TableRowEntryExpirationListener(TableRowEntry newEntry) {
            this.newEntry = newEntry;
        }

        @Override
        public void grab(Object key, Object newValue) {
            // Clears the entry when the tradable it shows expires. Compared by identity.
            if (newEntry.getObject() == newValue) {
                newEntry.clear();
            }
        }
    }

    @Override
    protected boolean shouldSaveState(CompoundObject object) {
        // Only Expirable objects can be purged. Everything else is reported as not purged.
        if (object instanceof Expirable) {
            Expirable expirable = (Expirable) object;
            if (expirable.getExpiryStatus() == ExpiryStatus.PURGED) {
                return true;
            }
        }
        return false;
    }

    protected void addExpirationListener(TableRowEntry newEntry) {
        TableRowEntryExpirationListener expirationListener = new TableRowEntryExpirationListener(newEntry);
        expirationListeners.add(expirationListener);
        Bus.getInstance().addListener(ExpiryDelegate.class, expirationListener);
    }

    /**
     * Creates the row entry; an entry for a {@link DisplayTreeNode}
     * takes the node's string form as its title.
     */
    @Override
    protected synchronized TableRowEntry addEntry(int row, boolean drilledDown, boolean expanded) {
        TableRowEntry newEntry = super.addEntry(row, drilledDown, expanded);
        CompoundObject obj = newEntry.getObject();
        if (obj instanceof DisplayTreeNode) {
            newEntry.title = ((DisplayTreeNode) obj).toString();
        }
        return newEntry;
    }

    /**
     * Updates the {@link TableRowEntry TableRowEntry's} title,
     * and the title of its source object if appropriate (in the
     * case of a {@link DisplayTreeNode}).
     */
    @Override
    protected void loadTitle(Preferences prefs, String key, TableRowEntry newEntry) {
        if (newEntry != null) {
            Preferences titlePrefs = prefs.node("titles");
            // A missing key sets the title to null and also clears a tree node's title.
            String title = titlePrefs.get(key, null);
            newEntry.title = title;
            CompoundObject obj = newEntry.getObject();
            if (obj instanceof DisplayTreeNode) {
                ((DisplayTreeNode) obj).setFullDisplayName(title);
            }
        }
    }

    /**
     * Gets the row label for the row.
     *
     * @return A label associated with the row, null if none can be found.
     */
    @Override
    public String getRowLabel(int row) {
        String label = null;
        TableRowEntry tableRowEntry = getEntry(row);
        if (tableRowEntry != null) {
            label = tableRowEntry.title;
            if (tableRowEntry.getObject() instanceof DisplayTreeNode) {
                DisplayTreeNode node = (DisplayTreeNode) tableRowEntry.getObject();
                // For tree nodes, the full display name overrides the stored title.
                label = node.getFullDisplayName();
            }
        }
        return label;
    }

    /**
     * Sets the row label for the row. If the tradable entity for the row
     * is a {@link DisplayTreeNode}, its title is set as well.
     */
    @Override
    public void setRowLabel(int row, String title) {
        TableRowEntry rowEntry = getEntry(row);
        if (rowEntry != null) {
            if (rowEntry.getObject() instanceof DisplayTreeNode) {
                DisplayTreeNode node = (DisplayTreeNode) rowEntry.getObject();
                node.setFullDisplayName(title);
            }
            rowEntry.title = title;
        }
    }
}
