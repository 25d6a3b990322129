package com.peltalor.generalgui.ui.orders.table;

import com.peltalor.generalgui.externallysortedgrid.AbstractExternallySortedGrid;
import com.peltalor.generalgui.externallysortedgrid.SortColumnChangedEvent;
import com.peltalor.generalgui.externallysortedgrid.SortColumnChangedListener;
import com.peltalor.generalgui.sorting.ChainComparator;
import com.peltalor.generalgui.sorting.SortColumnComparatorHandler;
import com.peltalor.swingext.grid.GridColumn2;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.logging.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Comparator;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.table.TableColumn;

/**
 * This is an extension to FilteredSortedListModel, but adds the following capabilities
 * 1) It listens for the state of the sort columns in the grid
 * 2) If a sort column that is registered as having an active sort is added, then handle that.
 * 3) If an existing sort is modified, then handle that.
 */
public class ManagedMappedListModel extends FilteredSortedListModel implements SortColumnChangedListener {
    public static int count = 0;
    /**
     * Static, so this flag is shared by every instance of this model.
     */
    private static boolean allowSort = true;

    private ManagedMappedListModelTimer timer = new ManagedMappedListModelTimer();
    private AbstractExternallySortedGrid grid;

    public ManagedMappedListModel(ListModel listModel) {
        super(listModel);
    }

    // The grid will tell us if particular columns are to be sorted
    @Override
    public void onSingleColumnSortChanged(SortColumnChangedEvent event) {
        // Named oldChain, but in the single-column case it holds the new column's comparator.
        final ChainComparator oldChain;

        if (event.isJustOneColumn()) {
            // clear sorting apart from for the column specified
            oldChain = SortColumnComparatorHandler.comparatorFor(event.getTableColumn());
            if (oldChain == null) {
                // we are not handling sorting for this column
                return;
            }
        } else {
            // the column is being added to the end of the existing sort chain
            oldChain = (ChainComparator)getComparator();
            // Columns with no registered comparator are ignored rather than cleared.
            ChainComparator newLinkInChain = SortColumnComparatorHandler.comparatorFor(event.getTableColumn());
            if (newLinkInChain == null) {
                // we are not handling sorting for this column
                return;
            }
            // Appends to the tail of the current chain, so earlier sort keys keep their priority.
            getLastComparator(oldChain).setNext(newLinkInChain);

        }
        Debug.trace("columnAdded -> Comparator is " + oldChain.toString(), this);


        synchronized (this) {

            // Blocks the timer's rebuild while the comparator is swapped.
            allowSort = false;
            setComparator(oldChain);
            allowSort = true;
        }

    }

    //The model will tell us if a single column needs it's sort direction flipped
    @Override
    public void onMultiColumnSortChanged(SortColumnChangedEvent event) {
        //more generic column model.
        TableColumn tableColumn;

        final ChainComparator chainComparator;

        if (event.isJustOneColumn()) {
            tableColumn = event.getTableColumn();

            chainComparator = SortColumnComparatorHandler.comparatorFor(tableColumn);
            if (chainComparator == null) {
                // we are not handling sorting for this column
                return;
            }

            Debug.trace("columnDirectionChange -> Comparator is " + chainComparator.toString(), this);


            // Direction 1 is kept as 1; any other direction becomes 2.
            if (event.getSortDirection() == 1) {
                chainComparator.setDirection(1);
            } else {
                chainComparator.setDirection(2);
            }
            synchronized (this) {
                allowSort = false;
                setComparator(chainComparator);
                allowSort = true;
            }

        } else {
            if (event.getTableColumn() instanceof GridColumn2) {
                tableColumn = event.getTableColumn();
                GridColumn2 gc2 = (GridColumn2)tableColumn;
                Object ident = gc2.getIdentifier();
                String identity = ident.toString();
                chainComparator = (ChainComparator)getComparator();

                // walk the chain to the comparator of this column and flip its direction
                ChainComparator actualComparator = chainComparator;
                // Walks the chain until a comparator matches the column identifier, then toggles
                // it between 1 and 2.
                while (true) {
                    if (actualComparator.matchesName(identity)) {
                        if (actualComparator.getDirection() == 1) {
                            actualComparator.setDirection(2);
                        } else {
                            actualComparator.setDirection(1);
                        }
                        break;
                    }
                    if (actualComparator.getNextComparator() != null) {
                        actualComparator = actualComparator.getNextComparator();
                        continue;
                    }
                    // End of the chain reached without a match, so the sort is left unchanged.
                    Debug.warn("Unable to reverse direction as the selected TableColumn has no ChainComparator", this);
                    return;

                }

                Debug.trace("columnDirectionChange (multiple)-> Comparator is " + chainComparator.toString(), this);

                // Re-applies the same chain so the new direction takes effect.
                setComparator(chainComparator);

            } else {
                Debug.warn("Unable to reverse direction as the TableColumn model is the wrong type", this);
                return;
            }

        }
    }

    /**
     * Returns the input itself when it has no successor.
     */
    private ChainComparator getLastComparator(ChainComparator current) {
        while (true) {
            if (current.getNextComparator() != null) {
                current = current.getNextComparator();
                continue;
            }
            return current;
        }
    }

    public void setGrid(AbstractExternallySortedGrid grid) {
        this.grid = grid;
        // Registers for sort changes; dispose removes this registration.
        grid.addSortColumnChangedListener(this);

    }

    @Override
    public void dispose() {
        timer = null;
        if (grid != null)
            grid.removeSortColumnChangedListener(this);
        super.dispose();
    }

    @Override
    public void setComparator(Comparator comparator) {
        synchronized (this) {
            if (grid != null) {
                // Selection is saved before re-sorting and the rows are refreshed afterwards, so
                // the selection can survive the reorder.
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
        if (grid != null) {
            grid.updateRows(true);
        }

        allowSort = true;

    }

    /**
     * Rebuilds the sorted view and fires events for the rows whose element changed.
     */
    private class ManagedMappedListModelTimer implements ActionListener {
        private ManagedMappedListModelTimer me;

        public ManagedMappedListModelTimer getInstance() {
            me = new ManagedMappedListModelTimer();
            return me;
        }

        public void actionPerformed(ActionEvent e) {

            // Skips a tick while another change is in progress.
            if (!allowSort) {
                return;
            }
            synchronized (ManagedMappedListModel.this) {
                allowSort = false;
                count++;
                if (grid == null) {
                    allowSort = true;
                }
                // Locks are taken in the order model, visible, all; other code taking them in a
                // different order could deadlock.
                synchronized (visibleElements) {
                    synchronized (allElements) {

                        boolean rebuildRequired = false;
                        if (grid != null) {
                            grid.captureSelectedOrders();
                        }
                        Object[] mt = visibleElements.toArray();
                        // The visible list is copied before and after the rebuild so changes can
                        // be detected.
                        rebuild();
                        Object[] mtd = visibleElements.toArray();
                        int newLength = mtd.length;
                        int oldLength = mt.length;
                        if (newLength != oldLength) {
                            // A changed size replaces the whole range instead of firing per-row
                            // events.
                            fireRangeReplaced(oldLength);
                            count--;
                            allowSort = true;
                            return;

                        }
                        for (int i = 0; i < oldLength; i++) {
                            // Reference comparison: a row fires remove and add only when a
                            // different object now sits at that index.
                            if (mt[i] != mtd[i]) {
                                rebuildRequired = true;
                                ManagedMappedListModel.this.fireIntervalRemoved(this, i, i);
                                ManagedMappedListModel.this.fireIntervalAdded(this, i, i);
                            }

                        }
                        count--;
                        allowSort = true;

                    }
                    if (grid != null) {
                        grid.updateRows(true);
                    }
                }
            }
        }

    }
}
