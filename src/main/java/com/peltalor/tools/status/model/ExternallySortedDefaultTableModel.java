/*
 * Extends the order table model with a per-column sort order value, row updates for compound
 * orders on property changes, and flashing of rows for orders added to the underlying list. The
 * constructor attaches a FlashListener to the source beneath any FilteredSortedListModel, so it
 * sees additions to the unfiltered list. setSortSource registers the model as a refresh listener
 * and starts the flash counts. refresh later updates those counts from the same source, and
 * dispose unregisters from it, so setSortSource has to be called before either.
 */
package com.peltalor.tools.status.model;

import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.grid.SortableTableModel;
import com.peltalor.tools.status.RefreshListener;
import com.peltalor.tools.status.RefreshSource;
import com.peltalor.util.Disposable;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.compound.CompoundObject;

import java.beans.PropertyChangeEvent;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

/**
 * Order table model that holds a sort order value per column and flashes
 * rows as they are added to the underlying list model.
 */
public class ExternallySortedDefaultTableModel extends DefaultOrderTableModel
        implements SortableTableModel, RefreshListener {

    private static final Logger logger = Logger.getLogger(ExternallySortedDefaultTableModel.class);

    public static final String COPYRIGHT = "Copyright "
            + "(c) Acme Software Co 2000-2006";

    /**
     * One value per entry in COLUMN_INFOS; 0 is the cleared value.
     */
    private int[] columnValues;

    private RefreshSource sortSource;

    private FlashListener flashListener;

    public ExternallySortedDefaultTableModel(ListModel listModel,
                                             OrderHandler orderHandler) {
        super(listModel, orderHandler);
        // Runs before anything reads the sort values, so getSortOrder always has an array sized to
        // the columns.
        resetColumnValues();
        ListModel lm = listModel;
        // With a filtered model, the listener is attached to its source list rather than the
        // filtered view.
        if (listModel instanceof FilteredSortedListModel) {
            lm = ((FilteredSortedListModel) listModel)
                    .getSourceModel();
        }
        flashListener = new FlashListener(lm);
    }

    private void resetColumnValues() {
        int columnCount = COLUMN_INFOS.length;
        columnValues = new int[columnCount];

        for (int i = 0; i < columnCount; i++) {
            columnValues[i] = 0;
        }
    }

    @Override
    public int getSortOrder(int columnIndex) {
        // An out-of-range index reads as 0 instead of throwing; -1 gives 0.
        if (columnIndex < 0 || columnIndex >= columnValues.length) {
            return 0;
        }

        return columnValues[columnIndex];
    }

    @Override
    public void setSortOrder(int columnIndex, int value) {
        // Writes to an out-of-range index are ignored.
        if (columnIndex >= 0 && columnIndex < columnValues.length) {
            columnValues[columnIndex] = value;
        }
    }

    @Override
    public void clearSorting() {
        resetColumnValues();
    }

    /**
     * Compares by identity, not equals, and returns the first matching row or -1.
     */
    public int indexOfOrder(Order o) {
        for (int i = 0; i < rows.size(); i++) {
            Object entryOrder = rows.get(i).getObject();

            if (entryOrder == o) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void dispose() {
        // The base model is disposed first, then both listeners this class added are removed.
        super.dispose();

        flashListener.dispose();
        sortSource.removeRefreshListener(this);
    }

    @Override
    public synchronized void propertyChange(final PropertyChangeEvent evt) {
        Object source = evt.getSource();

        if (source instanceof CompoundObject) {
            final Object o = source;

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The count is taken once, so rows removed before the loop ends show up as a
                    // bounds error or a null entry, and both end the pass.
                    int rowCount = rows.size();
                    int i = 0;

                    TableRowEntry rowEntry;

                    while (i < rowCount) {
                        try {
                            rowEntry = getEntry(i);
                        } catch (ArrayIndexOutOfBoundsException aioobe) {
                            logger.error(aioobe.getLocalizedMessage(), aioobe);
                            return;
                        }

                        if (rowEntry == null) {
                            return;
                        } else {
                            Object entryOrder = rowEntry.getObject();

                            // Matched by identity; the loop continues so every row holding the
                            // same object is updated.
                            if (entryOrder == o) {
                                if (o instanceof CompoundObject) {
                                    CompoundObject coo = (CompoundObject) o;
                                    // Rows for compound objects also get entry type 1.
                                    rowEntry.setCompound(coo.isCompound());
                                    if (coo.isCompound()) {
                                        rowEntry
                                                .setEntryType(1);
                                    }
                                }

                                // Only a "subObjects" change on an expanded row needs the collapse
                                // and re-expand.
                                if (evt.getPropertyName().equals(
                                        "subObjects")
                                        && rowEntry.isExpanded) {
                                    // collapse and re-expand to pick up the
                                    // changed sub objects
                                    setExpanded(i, false);
                                    setExpanded(i, true);
                                }

                                // Rows flash only while a flash timer exists.
                                if (flashTimer != null) {
                                    addToFlash(rowEntry);
                                }

                                // In two-line mode the following row is repainted too; row 4 fires
                                // an update for rows 4 to 5.
                                fireTableRowsUpdated(i, twoLineMode ? i + 1 : i);
                            }

                            i++;
                        }
                    }
                }
            });
        }
    }

    public void setSortSource(RefreshSource sortSource) {
        this.sortSource = sortSource;
        this.sortSource.addRefreshListener(this);

        // Starts flashing with the source's filtered and total counts at the moment of attachment.
        startFlash(this.sortSource.getFilteredCount(), this.sortSource
                .getTotalCount());
    }

    @Override
    public void refresh() {
        // Called by the sort source; passes on its current filtered and total counts.
        updateFlash(sortSource.getFilteredCount(),
                sortSource.getTotalCount());
    }

    /**
     * Reacts only to additions; removals and content changes are ignored.
     */
    private class FlashListener implements Disposable, ListDataListener {

        public static final String COPYRIGHT = "Copyright "
                + "(c) Acme Software Co 2000-2006";

        private ListModel listModel;

        FlashListener(ListModel m) {
            this.listModel = m;
            this.listModel.addListDataListener(this);
        }

        @Override
        public void intervalAdded(ListDataEvent e) {
            // Elements come from the event's source, and both indices are inclusive, so index0 2
            // and index1 4 flash the elements at 2, 3 and 4.
            ListModel model = (ListModel) e.getSource();

            int from = e.getIndex0();
            int to = e.getIndex1();

            for (int i = from; i <= to; i++) {
                Object o = model.getElementAt(i);
                flashRow(o);
            }
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
        }

        @Override
        public void dispose() {
            // Detaches from the list given to the constructor.
            listModel.removeListDataListener(this);
        }
    }
}
