/*
 * Turns left-clicks on a grouped grid's column headers into sort requests for registered
 * SortColumnChangedListeners, while the table data itself is sorted elsewhere. Before each change
 * it copies the order selection from the OrderHandler. computeVisibleRows keeps the selected
 * orders that match this grid's completed or non-completed kind, and updateRows finds them in the
 * current model and then calls the afterRowsUpdated hook. Subclasses supply beforeGridChange and
 * afterRowsUpdated. The updating flag links the two steps: computeVisibleRows runs once and is
 * re-armed only by updateRows.
 */
package com.peltalor.generalgui.externallysortedgrid;

import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.AbstractCompoundObjectGrid;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.HeaderCellRenderer;
import com.peltalor.swingext.grid.SortableTableModel;
import com.peltalor.swingext.table.FilteredSortedTableModel;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;
import com.peltalor.util.logging.Debug;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.event.EventListenerList;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A grid whose sorting is done outside it: header clicks are reported to
 * SortColumnChangedListeners, and the selected orders are captured around grid changes.
 */
public abstract class AbstractExternallySortedGrid extends AbstractCompoundObjectGrid
{
    /**
     * Grid name that setName matches case-insensitively to switch this grid to completed orders;
     * the other two names change nothing in this class.
     */
    public static final String COMPLETED_NAME = "CompletedOrders";

    public static final String WORKING_NAME = "WorkingOrders";

    public static final String BROKER_INTERVENTION_NAME = "BIOrders";

    /**
     * Chooses which part of the selection computeVisibleRows keeps: completed orders when true,
     * all others when false.
     */
    private boolean completedGrid = false;

    /**
     * Holds entries as class/listener pairs, so the fire methods skip the Class entries with their
     * instanceof test.
     */
    private EventListenerList listenerList = new EventListenerList();

    /**
     * Subset of selectedOrders kept for this grid; null when the handler had no selection, which
     * makes updateRows skip the row search.
     */
    private Order[] visibleOrders;

    /**
     * Model that updateRows reads rows from; setCompoundModel replaces it together with the JTable
     * model.
     */
    private AbstractCompoundObjectTableModel tableModel;

	private CellStyle gridDefinition;

    /**
     * Last selection copied from the OrderHandler; it stays unchanged when the handler or its
     * selection is null.
     */
    private Order[] selectedOrders;

    /**
     * Model column holding each row's identifying value; -1 turns off reselection in
     * setCompoundModel.
     */
    private int idColumn = -1;

    protected OrderHandler orderHandler;

	@Override
	public void setName(String name)
	{
		super.setName(name);

		// The name must not be null, since equalsIgnoreCase is called on it; once set,
		// completedGrid is never reset by a later name.
		if (name.equalsIgnoreCase(COMPLETED_NAME))
		{
			completedGrid = true;
		}
	} 
    
    public AbstractExternallySortedGrid(CellStyle gridDefinition,
                                        AbstractCompoundObjectTableModel aTable)
    {
		super(gridDefinition, aTable);
        this.gridDefinition = gridDefinition;
        tableModel = aTable;
    }


    /**
     * Leaves gridDefinition and tableModel null, so setCompoundModel must supply a model before
     * updateRows runs, because updateRows reads tableModel.
     */
    public AbstractExternallySortedGrid()
    {
        this(null, null);
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        // While a column is being dragged, neither the selection nor the rows are touched; the
        // release only ends the drag.
        if (!isColumnBeingDragged())
        {
            // Captured before any sort event is fired, so the copy holds the selection from before
            // the listeners act.
            captureSelectedOrders();

            Component comp = e.getComponent();
            // Sorting toggles only on a left-button release on the header of a grouped grid, over
            // a real column with a model index, and not at the end of a resize.
            if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0)
            {
                if ((comp instanceof JTableHeader) &&
                        gridDefinition.isGrouped())
                {
                    JTableHeader th = (JTableHeader) comp;

                    TableColumn tc;
                    int overColumn = th.columnAtPoint(e.getPoint());

                    if (overColumn != -1)
                    {
                        tc = th.getColumnModel().getColumn(overColumn);

                        if ((tc.getModelIndex() != -1))
                        {
                            if (!isColumnBeingResized())
                            {
                                toggleSortColumn(th, overColumn, tc, e.isControlDown());
                            }
                        }
                    }
                }
            }

            // Always update the rows, whether or not a sort column was toggled.
            updateRows(false);
        }

        // Runs on every release, dragged or not, to end the drag state.
        columnDragFinished();
    }


    /**
     * Go an get the current selection.
     */
    public synchronized void captureSelectedOrders()
    {
        // The hook runs even when there is no handler or no selection to capture.
        beforeGridChange();

        if (orderHandler == null)
        {
            return;
        }

        // A null selection keeps the previous copy in selectedOrders instead of clearing it.
        if (orderHandler.getSelectedOrders() == null)
        {
            return;
        }

        try
        {
            selectedOrders = orderHandler.getSelectedOrders();
        }
        catch (NullPointerException e)
        {
            Debug.logError("NPE in the gridChangingStart", e, this);
        }
    }


    /**
     * Captures the current selection and works out which selected orders belong to this grid.
     */
    public synchronized void refreshSelection()
    {
        // beforeGridChange runs here and again inside captureSelectedOrders.
        beforeGridChange();

        captureSelectedOrders();

        computeVisibleRows();
    }


    /**
     * computeVisibleRows sets it and only updateRows clears it, so repeated refreshes between two
     * updateRows calls filter the selection only once.
     */
    private boolean updating = false;

    /**
     * Keeps those selected orders that belong in this grid: completed ones for the
     * completed grid, the others otherwise. Runs only once until updateRows is called.
     */
    private synchronized void computeVisibleRows()
    {
        if (updating)
        {
            return;
        }

		updating = true;

        // orderHandler must be set, as it is used here without a null check; a null selection
        // clears visibleOrders but leaves updating set.
        if (orderHandler.getSelectedOrders() == null)
        {
            visibleOrders = null;

            return;
        }

        try
        {
            // Sized for the case where every order matches, then trimmed below; for example,
            // selected [A completed, B working, C completed] in the completed grid stores A and C,
            // selectedOrderIndex ends at 2, and visibleOrders becomes [A, C].
            Order[] newOrders = new Order[selectedOrders.length];

            int selectedOrderIndex = 0;

            if (completedGrid)
            {
                for (int i = 0; i < selectedOrders.length; i++)
                {
                    if (selectedOrders[i].getOrderInfo().isCompleted())
                    {
                        newOrders[selectedOrderIndex] = selectedOrders[i];
                        selectedOrderIndex++;
                    }
                }
            }
            else
            {
                for (int i = 0; i < selectedOrders.length; i++)
                {
                    if (!selectedOrders[i].getOrderInfo().isCompleted())
                    {
                        newOrders[selectedOrderIndex] = selectedOrders[i];
                        selectedOrderIndex++;
                    }
                }
            }

            visibleOrders = new Order[selectedOrderIndex];

            for (int i = 0; i < selectedOrderIndex; i++)
            {
                visibleOrders[i] = newOrders[i];
            }
        }
        catch (NullPointerException e)
        {
            Debug.logError("NPE in the getTheSelectedRows", e, this);
        }
    }

    public void setOrderHandler(OrderHandler orderHandler)
    {
        this.orderHandler = orderHandler;
    }

    public OrderHandler getOrderHandler()
    {
        return orderHandler;
    }

    /**
     * Shows another model, which updateRows then reads the orders from.
     */
    public void setCompoundModel(AbstractCompoundObjectTableModel model)
    {
        // Ids of the selected rows, read from the old model before it is replaced; rows outside
        // the old model's range or with a null id are left out.
        Set<Object> selectedIds = new HashSet<Object>();
        if (idColumn >= 0 && tableModel != null)
        {
            for (int row : getSelectedRows())
            {
                Object id = (row >= 0 && row < tableModel.getRowCount()) ? tableModel.getValueAt(row, idColumn) : null;
                if (id != null)
                {
                    selectedIds.add(id);
                }
            }
        }
        // Both references must change together, because updateRows reads tableModel while the
        // table shows the model passed to setModel.
        tableModel = model;
        setModel(model);
        // Rows are keyed by the id column: those whose id was selected in the old model are
        // selected again in the new one.
        for (int row = 0; !selectedIds.isEmpty() && row < model.getRowCount(); row++)
        {
            // The same idColumn is read in the new model, so both models must keep the id at that
            // index; for example, an id selected at old row 2 that now sits at row 5 gets row 5
            // selected.
            if (selectedIds.contains(model.getValueAt(row, idColumn)))
            {
                addSelectedRow(row);
            }
        }
    }

    /**
     * @param column the model column whose value identifies a row, -1 for none; a new compound
     *               model keeps the selection of the rows with the same ids.
     */
    public void setIdColumn(int column)
    {
        idColumn = column;
    }

    /**
     * Finds the table rows of the visible selected orders, then calls afterRowsUpdated.
     */
    public synchronized void updateRows(boolean wentAutomatic)
    {
        // Re-arms computeVisibleRows for the next refresh.
        updating = false;

        int tableRowCount = tableModel.getRowCount();

        if (visibleOrders != null && tableRowCount >= 1)
        {

            Order[] orders = new Order[tableRowCount];

            for (int i = 0; i < tableRowCount; i++)
            {
                // Every row object must be an Order, since each one is cast without a check.
                orders[i] = (Order) tableModel.getObjectAt(i);
            }

            int selectedOrdersLength = visibleOrders.length;

            int[] rows = new int[selectedOrdersLength];

            // For each visible order, rows[i] ends up as the last table row equal to it; an order
            // missing from the table leaves rows[i] at 0.
            for (int i = 0; i < selectedOrdersLength; i++)
            {
                for (int j = 0; j < tableRowCount; j++)
                {
                    if (visibleOrders[i].equals(orders[j]))
                    {
                        rows[i] = j;
                    }
                }
            }

            // afterRowsUpdated is called on both branches, so subclasses get it even for an empty
            // table or when there are no visible orders.
            afterRowsUpdated();
        }
        else
        {
            afterRowsUpdated();
        }
    }

    /**
     * Works out the next sort direction for the clicked column and tells the listeners.
     */
    private void toggleSortColumn(JTableHeader th, int i, TableColumn tc,
                                  boolean isCtrl)
    {
        JTable table = th.getTable();

        HeaderCellRenderer hr = (HeaderCellRenderer) tc.getHeaderRenderer();

        // i is the view index from the header; nextSortDirection converts it to the model column.
        int sortDirection = nextSortDirection(table, i);

        hr.renderSorted(table, new Object(), false, false, -1, i, isCtrl);

        // Without Ctrl the event has justOneColumn true, and with Ctrl false. In both cases a
        // column with no known direction gives a single-column ascending event, and a column with
        // a direction gives a multi-column event with the flipped direction.
        if (!isCtrl)
        {
            if (sortDirection == SortColumnChangedEvent.NO_SORTING)
            {
                fireSingleColumnSortChanged(new SortColumnChangedEvent(this, i,
                                                                       SortColumnChangedEvent.SORT_ASCENDING,
                                                                       tc, true));
            }
            else
            {
                fireMultiColumnSortChanged(new SortColumnChangedEvent(this, i,
                                                                      sortDirection,
                                                                      tc, true));
            }
        }
        else
        {
            if (sortDirection == SortColumnChangedEvent.NO_SORTING)
            {
                fireSingleColumnSortChanged(new SortColumnChangedEvent(this, i,
                                                                       SortColumnChangedEvent.SORT_ASCENDING,
                                                                       tc, false));
            }
            else
            {
                fireMultiColumnSortChanged(new SortColumnChangedEvent(this, i,
                                                                      sortDirection,
                                                                      tc, false));

            }
        }
    }

    private int nextSortDirection(JTable table, int column)
    {
        // The header gives a view index, but the sort order is stored by model column, and the two
        // differ once columns are moved.
        column = table.convertColumnIndexToModel(column);

        TableModel tm = table.getModel();

        if (tm instanceof FilteredSortedTableModel)
        {
            FilteredSortedTableModel sortModel = (FilteredSortedTableModel) tm;

            if (sortModel.getModel() instanceof SortableTableModel)
            {
                SortableTableModel sortableModel = (SortableTableModel) sortModel.getModel();

                // Ascending flips to descending and back. Any other stored value, or a table model
                // that does not wrap a SortableTableModel, gives NO_SORTING, which
                // toggleSortColumn turns into a new ascending sort.
                int sortDirection = sortableModel.getSortOrder(column);

                if (sortDirection == SortColumnChangedEvent.SORT_ASCENDING)
                {
                    return SortColumnChangedEvent.SORT_DECENDING;
                }
                else if (sortDirection == SortColumnChangedEvent.SORT_DECENDING)
                {
                    return SortColumnChangedEvent.SORT_ASCENDING;
                }
            }
        }

        return SortColumnChangedEvent.NO_SORTING;
    }

    public void addSortColumnChangedListener(SortColumnChangedListener l)
    {
        listenerList.add(SortColumnChangedListener.class, l);

        Debug.debug("The following has registered as a SCCL " + l.toString(), 4);
    }

    public void removeSortColumnChangedListener(SortColumnChangedListener l)
    {
        Debug.debug("The following has requested to be de-register as a SCCL " +
                l.toString(), 4);

        listenerList.remove(SortColumnChangedListener.class, l);
    }

    private void fireSingleColumnSortChanged(SortColumnChangedEvent
                                             sortColumnChangedEvent)
    {
        if (listenerList != null)
        {
            Object[] listeners = listenerList.getListenerList();

            if (listeners.length == 0)
            {
                return;
            }

            // getListenerList returns alternating class and listener entries, so with two
            // listeners the array has 4 elements and the instanceof test picks out indexes 1 and
            // 3, in registration order.
            for (int i = 0; i < listeners.length; i++)
            {
                if (listeners[i] instanceof SortColumnChangedListener)
                {
                    ((SortColumnChangedListener) listeners[i]).
                            onSingleColumnSortChanged(sortColumnChangedEvent);
                }
            }
        }
    }


    private void fireMultiColumnSortChanged(SortColumnChangedEvent
                                            sortColumnChangedEvent)
    {
        if (listenerList != null)
        {
            Object[] listeners = listenerList.getListenerList();

            if (listeners.length == 0)
            {
                return;
            }

            // Same walk as fireSingleColumnSortChanged, calling onMultiColumnSortChanged instead.
            for (int i = 0; i < listeners.length; i++)
            {
                if (listeners[i] instanceof SortColumnChangedListener)
                {
                    ((SortColumnChangedListener) listeners[i]).
                            onMultiColumnSortChanged(sortColumnChangedEvent);
                }
            }
        }

    }

    /**
     * Called at the start of every selection capture, which includes each mouse release that does
     * not end a drag.
     */
    public abstract void beforeGridChange();

    /**
     * Called at the end of every updateRows call, after the visible orders have been looked up in
     * the model.
     */
    public abstract void afterRowsUpdated();
}
