package com.peltalor.util;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A list model that delegates to another one.
 */
public class DelegatingListModel extends AbstractListModel implements Disposable, ComboBoxModel, ListDataListener
{
    /** Delegate model. */
    private ListModel   delegate;

    /** Selected item. */
    private Object      selectedItem;

    /**
     * Constructor.
     * 
     * @param   delegate    List model to delegate to.
     */
    public DelegatingListModel(ListModel delegate)
    {
        setModel(delegate);
    }

    /** {@inheritDoc}*/
    public Object getSelectedItem()
    {
        return selectedItem;
    }

    /** {@inheritDoc}*/
    public void setSelectedItem(Object object)
    {
        // Fires only on a real change: different references that are not equal, or a change to or
        // from null.
        if ((object != selectedItem) || ((object != null) && !object.equals(selectedItem)))
        {
            selectedItem = object;
            // Index -1 on both ends signals a selection change rather than a content change.
            fireContentsChanged(this, -1, -1);
        }
    }

    /** {@inheritDoc}*/
    public int getSize()
    {
        return (delegate == null)
         ? 0
         :  delegate.getSize();
    }

    /** {@inheritDoc}*/
    public Object getElementAt(int index)
    {
        // Throws NullPointerException after dispose or with a null model.
        return delegate.getElementAt(index);
    }

    /**
     * {@inheritDoc}.
     * <p>
     * This does not dispose of the delegate model.
     */
    public void dispose()
    {
        if (delegate != null)
            delegate.removeListDataListener(this);
        selectedItem = null;
        delegate = null;
    }

    /**
     * Sets model.
     * <p>
     * Note that the selectedItem is set to the first item of the new model (or null if it has no elements) 
     * and this class does not dispose of the previous delegate model.
     *  
     * @param   model   Model.
     */
    public void setModel(ListModel model)
    {
        if (delegate != null)
        {
            delegate.removeListDataListener(this);
            // Listeners are told the old rows are gone before the new model is attached, so
            // indexes never mix the two models.
            int size = delegate.getSize();
            delegate = null;
            if (size > 0)
                fireIntervalRemoved(this, 0, size - 1);
        }

        delegate = model;
        if (delegate != null)
        {
            int size = delegate.getSize();
            // Selection resets to the first element of the new model, or null when empty.
            selectedItem = (size > 0)
             ? delegate.getElementAt(0)
             : null;
            delegate.addListDataListener(this);
            if (size > 0)
                fireIntervalAdded(this, 0, size - 1);
        }

        fireContentsChanged(this, -1, -1);
    }

    /** {@inheritDoc}*/
    public void intervalRemoved(ListDataEvent event)
    {
        fireIntervalRemoved(this, event.getIndex0(), event.getIndex1());
    }

    /** {@inheritDoc}*/
    public void contentsChanged(ListDataEvent event)
    {
        int index0 = event.getIndex0();
        int index1 = event.getIndex1();
        // Selection-only events from the delegate are not relayed, since this model keeps its own
        // selection.
        if ((index0 != -1) && (index1 != -1))
            fireContentsChanged(this, event.getIndex0(), event.getIndex1());
    }

    /** {@inheritDoc}*/
    public void intervalAdded(ListDataEvent event)
    {
        fireIntervalAdded(this, event.getIndex0(), event.getIndex1());
    }
}
