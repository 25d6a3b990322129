/*
 * Order table model that keeps one sort-state integer per column and refreshes rows whose backing
 * object reports a property change. It also flashes rows for elements added to the underlying list
 * model. Row updates are queued onto the Swing event thread, and dispose detaches the flash
 * listener along with the parent's resources.
 */
package com.peltalor.generalgui.ui.orders.table;

import com.peltalor.api.model.DefaultOrderTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.grid.SortableTableModel;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;
import com.peltalor.util.compound.CompoundObject;

import java.beans.PropertyChangeEvent;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

public class ExternallySortedDefaultTableModel extends DefaultOrderTableModel implements SortableTableModel {
    static private final Logger logger = Logger.getLogger(ExternallySortedDefaultTableModel.class);
    public static final String COPYRIGHT = "Copyright (c) Example Software Co 2000-2006";
    /**
     * Has one entry per COLUMN_INFOS column, and 0 is the cleared state that clearSorting
     * restores.
     */
    private int[] sortStates;


    private FlashListener flashListener;

    public ExternallySortedDefaultTableModel(ListModel orders, OrderHandler orderHandler) {
        super(orders, orderHandler);
        initSortStates();
        // Figure out if we are passed a FilteredSortedListModel
        ListModel physical = orders;
        if (orders instanceof FilteredSortedListModel) {
            physical = ((FilteredSortedListModel)orders).getSourceModel();
        }
        flashListener = new FlashListener(physical);

    }

    private void initSortStates() {
        int n = COLUMN_INFOS.length;
        sortStates = new int[n];

        for (int i = 0; i < n; i++) {
            sortStates[i] = 0;
        }
    }

    @Override
    public int getSortOrder(int column) {
        return ((column < 0) || (column > sortStates.length)) ? 0 : sortStates[column];
    }

    @Override
    public void setSortOrder(int column, int sortOrder) {
        if ((column >= 0) || (column > sortStates.length)) {
            sortStates[column] = sortOrder;
        }
    }

    @Override
    public void clearSorting() {
        initSortStates();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Unregisters the flash listener from the list model it joined in the constructor.
        flashListener.dispose();
    }

    @Override
    public synchronized void propertyChange(PropertyChangeEvent evt) {
        final Object o = evt.getSource();
        if (o instanceof CompoundObject) {
            // The row scan is deferred to the event thread, where rows are read and table events
            // fired.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The row count is read once; an out-of-range or null entry ends the whole
                    // scan early.
                    int n = rows.size();
                    for (int row = 0; row < n; row++) {
                        AbstractCompoundObjectTableModel.TableRowEntry entry;
                        try {
                            entry = getEntry(row);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            logger.error(e.getLocalizedMessage(), e);
                            return;
                        }
                        if (entry == null)
                            return;

                        // Matches by identity, so every row holding this exact object is
                        // refreshed.
                        if (entry.getObject() == o) {
                            if (o instanceof CompoundObject) {
                                CompoundObject c = (CompoundObject)o;

                                // The entry type is set to 1 only when compound and otherwise left
                                // unchanged.
                                entry.setCompound(c.isCompound());
                                if (c.isCompound()) {
                                    entry.setEntryType(1);
                                }
                            }
                            // Collapsing and then expanding rebuilds the child rows after the
                            // sub-object list changes.
                            if (evt.getPropertyName().equals("subObjects") && entry.isExpanded) {
                                setExpanded(row, false);
                                setExpanded(row, true);
                            }
                            if (flashTimer != null) addToFlash(entry);
                            // In two-line mode the update also covers the row below, so row 4
                            // fires rows 4 to 5.
                            fireTableRowsUpdated(row, twoLineMode ? row + 1 : row);
                        }
                    }
                }
            });
        }
    }

    /**
     * Flashes the rows of elements added to the underlying list model.
     */
    private class FlashListener implements Disposable, ListDataListener {

        public static final String COPYRIGHT = "Copyright (c) Example Software Co 2000-2006";
        private ListModel listMo;

        /**
         * Registers at once, so dispose must be called to stop receiving events.
         */
        FlashListener(ListModel in){
            listMo=in;
            listMo.addListDataListener(this);
        }

        public void intervalAdded(ListDataEvent e) {
            // Uses the event's source model, which shadows the field of the same name.
            ListModel listMo = (ListModel)e.getSource();
            int index0 = e.getIndex0();
            int index1 = e.getIndex1();
            // The range is inclusive, so an event for indexes 3 to 5 flashes three elements.
            for (int i = index0; i <= index1; i++) {
                // Register the new one as interesting because of the impending flash

                flashRow(listMo.getElementAt(i));

            }
        }

        /**
         * Removals and content changes trigger no flash.
         */
        public void intervalRemoved(ListDataEvent e) {

        }

        public void contentsChanged(ListDataEvent e) {

        }

        public void dispose() {
            listMo.removeListDataListener(this);
        }
    }

}
