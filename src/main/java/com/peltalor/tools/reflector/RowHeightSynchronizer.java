package com.peltalor.tools.reflector;

import com.peltalor.util.Disposable;

import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;

/**
* The RowHeightSynchronizer synchronzies the row height property of two tables.
* Only the row height prpoperty is synchronized-- no other properties of the
* target Components are affected.
*/
class RowHeightSynchronizer implements Disposable, PropertyChangeListener
{
    /** The JTable from which we get the rowHeight property and to which we listen */
    JTable sourceTable;

    /** The JTable to which we set the rowHeight property changed by the source table */
    JTable targetTable;

    /** The container in which the two tables live */
    Container container;

    /**
     * Creates a row height synchronizer based on the specified source and target
     * Components and the container in which the Components are added.
     * @param sourceTable the JTable from which we get the rowHeight property
     * @param targetTable the JTable to which we set the rowHeight property
     *      changed by the source table
     * @param container the container in which the two tables live
     */
    RowHeightSynchronizer(JTable sourceTable,
        JTable targetTable, Container container)
    {
        // The three references are not null-checked. A null source fails at the listener
        // registration just below.
        this.sourceTable = sourceTable;
        this.targetTable = targetTable;
        this.container = container;

        // register the instance as a property change listeners to the rowHeight property
        this.sourceTable.addPropertyChangeListener(this);

        // make sure the values are synchronized for the first time
        syncRowHeight();
    }


    /**
     * Handles the property changed event. The only property that is handled by
     * the instance is rowHeight. If this property is modified on the source
     * table, the instance synchronizes it with the target table.
     * @param event the property changed event
     */
    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        String name = event.getPropertyName();

        // The listener is registered for all properties, so events for anything other than
        // rowHeight are filtered here.
        if (name.equals("rowHeight")) {
            syncRowHeight();
        }
    }


    /**
     * Synchronizes the current target table rowHeight property with the
     * one of the source component, and recalculates its bounds and repaints the
     * changes.
     */
    private void syncRowHeight()
    {
        // Only the height is copied. Later changes made directly on the target are overwritten at
        // the next source change.
        targetTable.setRowHeight(sourceTable.getRowHeight());

        // The target is re-laid out and repainted, and its container is marked invalid, because a
        // new row height changes the table's preferred size.
        targetTable.invalidate();
        targetTable.revalidate();
        targetTable.repaint();

        // invalidate the container
        container.invalidate();
    }

    /**
     * Release the instance by removing it as a listener to the PropertyChanged
     * event of the source table
     */
    @Override
    public void dispose()
    {
        // The listener stays on the source table until dispose is called, so this instance stays
        // reachable from the source until then.
        sourceTable.removePropertyChangeListener(this);
    }
}
