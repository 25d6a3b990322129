/*
 * A filtered, sorted list of orders whose comparator follows sort-column events from an attached
 * grid. A single-column event either replaces the chain with that column's ChainComparator or
 * appends it to the end of the current chain. A multi-column event sets the direction of one
 * column or flips the direction of a column already in the chain. Comparator changes and list
 * additions and removals capture the grid's selection before the change and refresh its rows
 * after. The static allowSort flag is cleared during these updates; the timer listener skips while
 * it is false and otherwise rebuilds, firing events only for positions that changed.
 */
package com.peltalor.tools.status.model;

import com.peltalor.generalgui.externallysortedgrid.AbstractExternallySortedGrid;
import com.peltalor.generalgui.externallysortedgrid.SortColumnChangedEvent;
import com.peltalor.generalgui.externallysortedgrid.SortColumnChangedListener;
import com.peltalor.generalgui.sorting.ChainComparator;
import com.peltalor.swingext.grid.GridColumn2;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.logging.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Comparator;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;

public class ManagedMappedListModel extends FilteredSortedListModel implements
        SortColumnChangedListener {

    private AbstractExternallySortedGrid grid;

    private ManagedMappedListModelTimer timer = new ManagedMappedListModelTimer();

    /**
     * Static and public: raised for each rebuild pass of the timer listener and lowered again on
     * both of its completion paths.
     */
    public static int count = 0;

    /**
     * Static, so it is shared by every instance: an update in one list pauses the timer pass of
     * all of them.
     */
    private static boolean allowSort = true;

    public ManagedMappedListModel(ListModel model) {
        super(model);
    }

    @Override
    public void onSingleColumnSortChanged(SortColumnChangedEvent event) {
        ChainComparator cc = null;

        // One column: the chain is replaced by that column's comparator. Otherwise the column is
        // appended to the current chain, which is changed in place. A column without a comparator
        // leaves sorting unchanged.
        if (event.isJustOneColumn()) {
            cc = OrderComparators.comparatorFor(event.getTableColumn());
            if (cc == null) {

                return;
            }
        } else {
            // The cast requires the current comparator to be a ChainComparator.
            cc = (ChainComparator) getComparator();

            ChainComparator newCc = OrderComparators.comparatorFor(event
                    .getTableColumn());
            if (newCc == null) {
                return;
            }

            // Appending at the tail keeps earlier columns as the primary keys; with a chain of
            // price then lots, a new column sorts only ties in both.
            ChainComparator tc = lastComparator(cc);
            tc.setNext(newCc);
        }
        Debug.debug("columnAdded -> Comparator is " + cc.toString(), this);
        synchronized (this) {
            // Keeps the timer pass from rebuilding while the new comparator is installed.
            allowSort = false;
            setComparator(cc);
            allowSort = true;
        }

    }

    @Override
    public void onMultiColumnSortChanged(SortColumnChangedEvent event) {
        ChainComparator cc = null;

        if (event.isJustOneColumn()) {
            cc = OrderComparators.comparatorFor(event.getTableColumn());
            if (cc == null) {
                return;
            }
            Debug.debug("columnDirectionChange -> Comparator is " + cc.toString(),
                    this);
            // Direction 1 is kept and any other value becomes 2.
            if (event.getSortDirection() == 1)
                cc.setDirection(1);
            else {
                cc.setDirection(2);
            }

            synchronized (this) {
                allowSort = false;
                setComparator(cc);
                allowSort = true;
            }

            return;
        }

        // Multi-column case: find the chain link whose name matches the column identifier and flip
        // its direction between 1 and 2, leaving the other links alone.
        if (event.getTableColumn() instanceof GridColumn2) {

            String tid = ((GridColumn2) event.getTableColumn()).getIdentifier()
                    .toString();
            cc = (ChainComparator) getComparator();
            ChainComparator tcc = cc;

            while (true) {
                if (tcc.matchesName(tid)) {
                    if (tcc.getDirection() == 1) {
                        tcc.setDirection(2);
                    } else {
                        tcc.setDirection(1);
                    }
                    break;
                } else {
                    // Reaching the tail without a match leaves the comparator unchanged.
                    if (tcc.getNextComparator() == null) {
                        Debug.warn("Unable to reverse direction as the "
                                + "selected TableColumn has no ChainComparator",
                                this);

                        return;
                    } else {
                        tcc = tcc.getNextComparator();
                    }
                }
            }

            Debug.debug("columnDirectionChange (multiple)-> Comparator is "
                    + cc.toString(), this);
            // The same chain is set again so the list resorts with the flipped direction.
            setComparator(cc);

            return;
        } else {
            Debug.warn("Unable to reverse direction as the "
                    + "TableColumn model is the wrong type", this);
        }
    }

    /**
     * Walks next links to the end; for a chain A, B, C it returns C.
     */
    private ChainComparator lastComparator(ChainComparator cc) {
        ChainComparator tc = cc;

        while (null != tc.getNextComparator()) {
            tc = tc.getNextComparator();

        }

        return tc;
    }

    public void setGrid(AbstractExternallySortedGrid grid) {
        this.grid = grid;
        // Registering here is what routes the grid's sort events to this list.
        grid.addSortColumnChangedListener(this);
    }

    @Override
    public void dispose() {
        // Both the timer listener reference and the grid registration are dropped before the base
        // list is disposed.
        timer = null;
        if (grid != null) {
            grid.removeSortColumnChangedListener(this);
        }
        super.dispose();
    }

    @Override
    public void setComparator(Comparator comparator) {
        // Selection is refreshed before the resort and rows are updated after it, all under the
        // list's lock.
        synchronized (this) {
            if (grid != null) {
                grid.refreshSelection();
            }

            super.setComparator(comparator);

            if (grid != null) {
                grid.updateRows(true);
            }
        }
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
        synchronized (this) {
            super.contentsChanged(e);
        }
    }

    @Override
    public void intervalRemoved(ListDataEvent evt) {
        // Held false around the removal so the timer pass does not rebuild mid-update.
        allowSort = false;
        // Selection is captured and rows refreshed only once a grid is attached.
        if (grid != null)
            grid.captureSelectedOrders();
        super.intervalRemoved(evt);
        if (grid != null)
            grid.updateRows(true);
        allowSort = true;
    }

    @Override
    public void intervalAdded(ListDataEvent evt) {
        // Selection is captured only once a grid is attached.
        allowSort = false;
        if (grid != null)
            grid.captureSelectedOrders();
        super.intervalAdded(evt);
        if (grid != null)
            grid.updateRows(true);
        allowSort = true;
    }

    /**
     * Rebuilds the visible list on each action event and tells listeners only what changed.
     * Comparator updates and interval changes block it through allowSort.
     */
    private class ManagedMappedListModelTimer implements ActionListener {
        private ManagedMappedListModelTimer me;

        public ManagedMappedListModelTimer getInstance() {
            ManagedMappedListModelTimer mmlmt = new ManagedMappedListModelTimer();
            me = mmlmt;
            return mmlmt;
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            if (!allowSort) {
                return;
            }

            // Locks the list, then the visible elements, then all elements.
            synchronized (ManagedMappedListModel.this) {
                allowSort = false;

                count++;

                if (null == grid) {

                    allowSort = true;

                }
                Object[] old;
                synchronized (visibleElements) {
                    synchronized (allElements) {
                        if (null != grid) {
                            grid.captureSelectedOrders();
                        }

                        // A snapshot from before the rebuild lets the result be compared position
                        // by position.
                        old = visibleElements.toArray();

                        rebuild();

                        Object[] latest = visibleElements.toArray();

                        // A different length is reported as one range replacement sized to the old
                        // length; 10 visible rows becoming 12 fire a replacement of 10.
                        if (latest.length != old.length) {
                            fireRangeReplaced(old.length);

                            count--;
                            allowSort = true;

                            return;
                        }

                        boolean change = false;
                        // At the same length, each position holding a different object fires a
                        // remove and an add at that index; two swapped orders give two such pairs.
                        for (int i = 0; i < old.length; i++) {
                            if (latest[i] != old[i]) {
                                fireIntervalRemoved(this, i, i);
                                fireIntervalAdded(this, i, i);
                                change = true;
                            }
                        }

                        count--;
                        allowSort = true;
                    }
                    // Rows are updated only on the same-length path, since the replacement path
                    // returns before this point.
                    if (null != grid) {
                        grid.updateRows(true);
                    }
                }
            }
        }
    }
}
