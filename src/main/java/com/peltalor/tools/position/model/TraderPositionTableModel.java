/*
 * Shows each tradable in a Swing list model as a row of position figures for one trader account,
 * read from that tradable's book view for the account. getValueAt picks a getter for each column,
 * testing todayMode before prevDayMode and using a third getter when neither is set, and scales
 * money columns for tradables quoted in USCents. A background scheduled task calls the subclass's
 * recalculate on each tick and, when recalcPending is set, queues an update of every row on the
 * Swing thread. An inner listener keeps "ExpiryStatus" property listeners on the list's tradables
 * as elements are added and removed, and redraws all rows when any of them fires. dispose stops
 * the background task.
 */
package com.peltalor.tools.position.model;

import com.peltalor.api.Currency;
import com.peltalor.api.MarketDepth;
import com.peltalor.api.Tradable;
import com.peltalor.api.Price;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Position;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.util.ListModelTableModel;
import com.peltalor.util.NamedThreadFactory;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public abstract class TraderPositionTableModel extends ListModelTableModel implements Disposable {

    /**
     * Column indexes used by getValueAt; each must match the position of its name in COLUMN_NAMES
     * and its class in columnClasses, e.g. index 22 is "Margin/Lot" with class Double.
     */
    public static final int POSITION_TRADABLE_COLUMN = 0;
    public static final int POSITION_NET_COLUMN = 1;
    public static final int POSITION_BUYS_COLUMN = 2;
    public static final int POSITION_SELLS_COLUMN = 3;
    public static final int POSITION_AVERAGE_PRICE_COLUMN = 4;
    public static final int POSITION_AVERAGE_PRICE_BUYS_COLUMN = 5;
    public static final int POSITION_AVERAGE_PRICE_SELLS_COLUMN = 6;
    public static final int POSITION_LAST_PRICE_COLUMN = 7;
    public static final int POSITION_OPEN_PL_COLUMN = 8;
    public static final int POSITION_CUML_PL_COLUMN = 9;
    public static final int POSITION_TOTAL_PL_COLUMN = 10;
    public static final int POSITION_CURRENCY_COLUMN = 11;
    public static final int POSITION_PL_BURNRATE_COLUMN = 12;
    public static final int POSITION_OPEN_EXPOSURE_COLUMN = 13;
    public static final int POSITION_PCT_BP_REMAINING_COLUMN = 14;
    public static final int POSITION_CASH_BP_REMAINING_COLUMN = 15;
    public static final int POSITION_COMMISSION_COLUMN = 16;
    public static final int POSITION_NET_ON_DAY_COLUMN = 17;
    public static final int MARGIN_PER_LOT = 22;
    public static final int MARGIN_PAID = 23;
    public static final int EQUITY = 24;

    /**
     * Both arrays hold 27 entries and are indexed by the same column number, so adding or moving a
     * column means editing COLUMN_NAMES, columnClasses and these constants together.
     */
    public static final String[] COLUMN_NAMES = {"Name", "NetPos", "Buys", "Sells", "Average", "BuysAverage", "SellsAverage", "LastPrice", "OpenPL", "CumPL", "TotalPL", "Currency", "PLBurnRate", "OpenExposure", "PctBPRemain", "CashBPRemain", "Commission", "NetOnDay", "LProt", "PProt", "Multiplier", "OpenBuys", "Margin/Lot", "MarginPaid", "Equity", "OpenSells", "NetAggregate",};
    public static final int COLUMN_COUNT = COLUMN_NAMES.length;
    private static final Class[] columnClasses = {String.class, String.class, Integer.class, Integer.class, String.class, Price.class, Price.class, Price.class, Double.class, Double.class, Double.class, String.class, Double.class, Double.class, Double.class, Double.class, Double.class, String.class, Integer.class, Integer.class, Integer.class, Integer.class, Double.class, Double.class, Double.class, Integer.class, Double.class};
    protected AbstractTradable2 traderAccount;
    protected boolean todayMode;
    protected boolean prevDayMode;
    protected Currency quoteSource;
    /**
     * Passed as both timing arguments to scheduleRepeating for the recalculation task.
     */
    private static final long TIMER_INTERVAL = 1000;
    /**
     * Read and cleared by RecalcTimer on the executor thread; a repaint is queued only if it is
     * true when a tick finishes recalculating.
     */
    private boolean recalcPending = false;
    private ScheduledExecutorService recalcExecutor;
    /**
     * Built once and reused by every scheduleRepaint call, so each tick queues the same Runnable
     * rather than a new one.
     */
    private final Runnable repaintTask;


    public TraderPositionTableModel(ListModel tradables, AbstractTradable2 traderAccount) {
        super(tradables);
        this.traderAccount = traderAccount;
        // Recalculation starts as soon as the model is built; the returned executor is kept so
        // dispose can shut it down.
        recalcExecutor = NamedThreadFactory.scheduleRepeating(new RecalcTimer(),
                "PerformRecalcTimer : TraderPositionTableModel", TIMER_INTERVAL, TIMER_INTERVAL);

        repaintTask = new Runnable() {
            @Override
            public void run() {
                // Marks every row as updated, so the table asks getValueAt again for each visible
                // cell.
                fireTableRowsUpdated(0, getRowCount() - 1);
            }
        };
    }

    /**
     * Rows map one to one onto list model indexes, and the cast assumes the element at that index
     * is a Tradable.
     */
    public Tradable getTradableAt(int row) {
        return (Tradable) getModel().getElementAt(row);
    }

    /**
     * The result can be null, which getValueAt checks before reading any column other than the
     * name.
     */
    public Position getPositionStats(int row) {
        Tradable tradable = (Tradable) getModel().getElementAt(row);
        return tradable.getBookView(traderAccount);
    }

    public void setTraderAccount(AbstractTradable2 traderAccount) {
        // Compares references, so passing the same account object again fires no event, while a
        // different object always refreshes the whole table.
        if (traderAccount != this.traderAccount) {
            this.traderAccount = traderAccount;
            fireTableDataChanged();
        }
    }

    /**
     * Fires no table event, so cells show the new mode on the next row update; when both flags are
     * true, todayMode wins in every column.
     */
    public void setDisplayModes(boolean todayMode, boolean prevDayMode) {
        this.todayMode = todayMode;
        this.prevDayMode = prevDayMode;
    }

    /**
     * Fires a full data change; getValueAt in this class does not read quoteSource, so it is left
     * for subclasses.
     */
    public void setQuoteSource(Currency quoteSource) {
        this.quoteSource = quoteSource;
        fireTableDataChanged();
    }

    @Override
    public void setModel(ListModel listModel) {
        super.setModel(listModel);
        // The listener is created on the first call and reused afterwards, so switching models
        // moves its subscriptions instead of leaving a second listener on the old tradables.
        if (expiryListener == null) {
            expiryListener = new ExpiryStateListener();
        }
        expiryListener.setModel(listModel);
    }

    private ExpiryStateListener expiryListener;


    /**
     * Keeps an "ExpiryStatus" property listener registered on every tradable of the list model
     * and refreshes the table when one of them changes.
     */
    private class ExpiryStateListener implements PropertyChangeListener, ListDataListener {

        /**
         * Tradables that currently hold this listener; the contains checks keep each one in the
         * list once, so it is registered once and removed once.
         */
        private ArrayList<Tradable> subscribedTradables = new ArrayList<Tradable>();

        private ListModel model;

        public void setModel(ListModel listModel) {

            // Remove existing listeners etc
            if (model != null) {
                // Detaching from the old model first stops its add and remove events from editing
                // subscribedTradables after the switch.
                model.removeListDataListener(this);

                for (Tradable tradable : subscribedTradables) {
                    tradable.removePropertyChangeListener("ExpiryStatus", this);
                }

                subscribedTradables.clear();
            }


            // Add new listener etc
            if (listModel != null) {
                this.model = listModel;
                int maxSize = model.getSize();

                for (int i = 0; i < maxSize; i++) {
                    Object list = model.getElementAt(i);

                    // Add if tradable
                    if (list instanceof Tradable && !(subscribedTradables.contains(list))) {
                        Tradable tradable = (Tradable) list;

                        subscribedTradables.add(tradable);
                        tradable.addPropertyChangeListener("ExpiryStatus", this);
                    }
                }

                // Registered after the initial scan, so later insertions and removals reach
                // intervalAdded and intervalRemoved.
                model.addListDataListener(this);
            }
        }

        @Override
        public void intervalAdded(ListDataEvent e) {

            int start = e.getIndex0();
            int end = e.getIndex1();

            // index0 and index1 are inclusive, so an event for indexes 3 to 5 subscribes the
            // elements at 3, 4 and 5.
            for (int i = start; i <= end; i++) {
                Object list = model.getElementAt(i);

                // Add if tradable
                if (list instanceof Tradable && !(subscribedTradables.contains(list))) {
                    Tradable tradable = (Tradable) list;

                    subscribedTradables.add(tradable);
                    tradable.addPropertyChangeListener("ExpiryStatus", this);
                }
            }
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {

            ArrayList<Tradable> tmpTradables = new ArrayList<Tradable>();
            ArrayList<Tradable> removing = new ArrayList<Tradable>();

            // The removed indexes no longer point at the removed elements, so the current list
            // contents are rescanned and any subscribed tradable no longer present is
            // unsubscribed.
            int maxSize = model.getSize();

            for (int i = 0; i < maxSize; i++) {
                Object list = model.getElementAt(i);

                // Keep if tradable and still subscribed
                if (list instanceof Tradable && (subscribedTradables.contains(list))) {
                    tmpTradables.add((Tradable) list);
                }
            }


            // Removals are gathered in a separate list and applied afterwards, since removing from
            // subscribedTradables while iterating it would throw ConcurrentModificationException.
            for (Tradable tradable : subscribedTradables) {

                if (!tmpTradables.contains(tradable)) {
                    tradable.removePropertyChangeListener("ExpiryStatus", this);

                    removing.add(tradable);
                }
            }

            for (Tradable tradable : removing) {
                subscribedTradables.remove(tradable);
            }
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // A status change on any one tradable refreshes all rows, not only the row it belongs
            // to.
            fireTableRowsUpdated(0, getRowCount() - 1);
        }
    }

    /**
     * Runs on the executor thread: recalculate first, then a repaint only if recalcPending is set,
     * then the flag is cleared so the next tick starts unset.
     */
    private class RecalcTimer extends TimerTask {
        @Override
        public void run() {
            recalculate();
            if (recalcPending) {
                scheduleRepaint();
            }
            recalcPending = false;
        }
    }

    public boolean getRecalcPending() {
        return recalcPending;
    }

    protected void scheduleRepaint() {
        // Hands the row update to the Swing event thread, since table events should not be fired
        // from the recalculation thread.
        SwingUtilities.invokeLater(repaintTask);
    }

    /**
     * Called on every tick of the background task, off the Swing thread.
     */
    public abstract void recalculate();

    @Override
    public int getColumnCount() {
        // Returns 27, the length of COLUMN_NAMES.
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return COLUMN_NAMES[columnIndex];
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Tradable tradable = (Tradable) getModel().getElementAt(rowIndex);
        Position position = tradable.getBookView(traderAccount);
        boolean isUSCents = false;
        // Column 0 is served even without a position, so a row with a null book view shows its
        // name and null in every other column.
        if (columnIndex != 0 ? position != null : true) {
            // The divisions by 100 below turn USCents amounts into dollars, e.g. an open P/L of
            // 1250 becomes 12.5 and the currency column reads "USD".
            if (tradable.getCommodity2().getSymbol().equalsIgnoreCase("USCents")) {
                isUSCents = true;
            }

            switch (columnIndex) {
                case POSITION_NET_COLUMN:
                    return formatNetPosition(position);

                case POSITION_BUYS_COLUMN:
                    // todayMode is tested first, so it wins when both flags are set; with neither
                    // set the last getter is used, the same pattern as every mode-dependent column
                    // below.
                    if (todayMode) {
                        return position.getSellCount();
                    } else if (prevDayMode) {
                        return position.getPendingCount();
                    } else {
                        return position.getBuyCount();
                    }

                case POSITION_SELLS_COLUMN:
                    if (todayMode) {
                        return position.getFillCount();
                    } else if (prevDayMode) {
                        return position.getOrderCount();
                    } else {
                        return position.getOpenCount();
                    }

                case POSITION_AVERAGE_PRICE_COLUMN:

                    double quantity;

                    if (todayMode) {
                        quantity = position.getBuyQuantity();
                    } else if (prevDayMode) {
                        quantity = position.getSellQuantity();
                    } else {
                        quantity = position.getNetQuantity();
                    }

                    // The value is first rounded to the tradable's tick; if the rounded Price is a
                    // MarketDepth that object is returned, otherwise the original double is passed
                    // to formatPrice and a String is returned.
                    Price snapped = PriceUtils.roundToTick(quantity, position.getTradable());

                    if (snapped instanceof MarketDepth) {
                        return snapped;
                    } else {
                        return PriceUtils.formatPrice(quantity, position.getTradable());
                    }

                case POSITION_AVERAGE_PRICE_BUYS_COLUMN:

                    double avgPrice;

                    if (todayMode) {
                        avgPrice = position.getRealizedPnl();
                    } else if (prevDayMode) {
                        avgPrice = position.getUnrealizedPnl();
                    } else {
                        avgPrice = position.getAveragePrice();
                    }

                    Price snappedAvgPrice = PriceUtils.roundToTick(avgPrice, position.getTradable());

                    if (snappedAvgPrice instanceof MarketDepth) {
                        return snappedAvgPrice;
                    } else {
                        return PriceUtils.formatPrice(avgPrice, position.getTradable());
                    }

                case POSITION_AVERAGE_PRICE_SELLS_COLUMN:

                    double avgSellPrice;

                    if (todayMode) {
                        avgSellPrice = position.getCostBasis();
                    } else if (prevDayMode) {
                        avgSellPrice = position.getTotalValue();
                    } else {
                        avgSellPrice = position.getMarketValue();
                    }

                    Price snappedAvgSellPrice = PriceUtils.roundToTick(avgSellPrice, position.getTradable());

                    if (snappedAvgSellPrice instanceof MarketDepth) {
                        return snappedAvgSellPrice;
                    } else {
                        return PriceUtils.formatPrice(avgSellPrice, position.getTradable());
                    }

                case POSITION_LAST_PRICE_COLUMN:
                    // Read straight from the tradable rather than the position, with false as the
                    // second argument.
                    return tradable.getBookEntry(Tradable.LAST_PRICE, false);

                case POSITION_TRADABLE_COLUMN:
                    return tradable.getFullDisplayName();

                case POSITION_OPEN_PL_COLUMN:

                    double openPnl;

                    if (todayMode) {
                        openPnl = position.getOpenPnl();
                    } else if (prevDayMode) {
                        openPnl = position.getMinExposure();
                    } else {
                        openPnl = position.getMaxExposure();
                    }

                    return isUSCents ? openPnl / 100 : openPnl;

                case POSITION_CUML_PL_COLUMN:

                    double cumPnl;

                    if (todayMode) {
                        cumPnl = position.getLowPrice();
                    } else if (prevDayMode) {
                        cumPnl = position.getSettlementPrice();
                    } else {
                        cumPnl = position.getHighPrice();
                    }

                    return isUSCents ? cumPnl / 100 : cumPnl;

                case POSITION_TOTAL_PL_COLUMN:

                    double totalPnl;

                    if (todayMode) {
                        totalPnl = position.getClosedPnl();
                    } else if (prevDayMode) {
                        totalPnl = position.getLastPrice();
                    } else {
                        totalPnl = position.getBidPrice();
                    }

                    return isUSCents ? totalPnl / 100 : totalPnl;

                case POSITION_CURRENCY_COLUMN:
                    return isUSCents ? "USD" : tradable.getCommodity2().getSymbol();

                case POSITION_PL_BURNRATE_COLUMN:
                    return position.getAskPrice();

                case POSITION_OPEN_EXPOSURE_COLUMN:
                    return position.getMidPrice();

                case POSITION_PCT_BP_REMAINING_COLUMN:
                    // Both buying-power columns show a fixed "-" for every row.
                    return "-";

                case POSITION_CASH_BP_REMAINING_COLUMN:
                    return "-";

                case POSITION_COMMISSION_COLUMN:
                    // The per-contract commission from GUI settings is negated and multiplied by
                    // the sum of the two counts, e.g. a commission of 2.5 with counts 3 and 1
                    // gives -10.0.
                    return -GUISettings.getContractSettings().getCommission(position.getTradable())
                            * (position.getBuyCount() + position.getOpenCount());

                case POSITION_NET_ON_DAY_COLUMN:
                    int rev = position.getRevision();
                    // Positive values get an explicit plus sign, e.g. 4 becomes "+4", while 0
                    // stays "0" and -2 stays "-2".
                    return rev > 0 ? "+" + String.valueOf(rev) : String.valueOf(rev);

                case MARGIN_PER_LOT:
                    // Yields null when no trader account is set, so the cell is left empty.
                    return traderAccount == null ? null : traderAccount.getCost(tradable);

                case MARGIN_PAID:
                    return position == null ? null : position.getTotalPnl();

                default:
                    throw new IllegalArgumentException("Illegal column index: " + columnIndex);
            }

        } else {
            return null;
        }
    }

    /**
     * Uses the same mode choice as the buys and sells columns and returns their difference as a
     * string, with "+" only when buys exceed sells: 5 and 2 give "+3", 2 and 5 give "-3", equal
     * counts give "0".
     */
    private Object formatNetPosition(Position position) {

        int buys = 0;
        int sells = 0;

        if (todayMode) {
            buys = position.getSellCount();
            sells = position.getFillCount();
        } else if (prevDayMode) {
            buys = position.getPendingCount();
            sells = position.getOrderCount();
        } else {
            buys = position.getBuyCount();
            sells = position.getOpenCount();
        }


        if (buys > sells) {
            return "+" + String.valueOf(buys - sells);
        } else {
            return String.valueOf(buys - sells);
        }
    }


    @Override
    public void dispose() {
        // The executor reference is cleared after shutdownNow, so a second dispose goes straight
        // to super.dispose.
        if (recalcExecutor != null) {
            recalcExecutor.shutdownNow();
            recalcExecutor = null;
        }
        super.dispose();
    }
}
