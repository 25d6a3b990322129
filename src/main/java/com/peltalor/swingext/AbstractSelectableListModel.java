package com.peltalor.swingext;

import javax.swing.AbstractListModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Abstract list model class that supports selection features
 */
public abstract class AbstractSelectableListModel extends AbstractListModel implements SelectableListModel
{
    protected int size;
	protected int selectedIndex = -1;
	protected EventListenerList selectionListenerList;
    
    /**
     * Retrieves the current selection index
     * @return the current selection index. will return -1 if nothing is selected
     */
	@Override
	public int getSelectedIndex()
	{
	    return selectedIndex;
	}
	
	/**
	 * Changes the selection index
	 * @param index the new selection index.
	 */
	@Override
	public void setSelectedIndex(int index) throws IllegalArgumentException
	{
	    // -1 is accepted and clears the selection; any index at or beyond size throws, so size
	    // must be kept current before selecting.
	    if (index < -1 || index >= size)
	        throw new IllegalArgumentException("Invalid selection index - " + index);
	    selectedIndex = index;
		fireValueChanged();
	}
    
    /**
     * Retrieves the selected element object
     * @return the selected element object
     */
	@Override
	public Object getSelectedItem()
	{
	    return selectedIndex == -1 ? null : getElementAt(selectedIndex);
	}
	
	/**
	 * Returns the lenght of the list.
	 * @return the lenght of the list.
	 */
	@Override
	public int getSize()
	{
		return size;
	}
	
	@Override
	public void addSelectionListener(ListSelectionListener l)
	{
	    if (selectionListenerList == null)
	        selectionListenerList = new EventListenerList();
	    selectionListenerList.add(ListSelectionListener.class, l);
	}
	
	@Override
	public void removeSelectionListener(ListSelectionListener l)
	{
	    if (selectionListenerList != null)
	        selectionListenerList.remove(ListSelectionListener.class, l);
	}
	
	/**
     * Notifies the selection listeners of the current selection index.
     */
	protected void fireValueChanged()
	{
	    if (selectionListenerList != null)
	    {
	        Object[] listeners = selectionListenerList.getListenerList();
	        ListSelectionEvent event = null;
            
	        // Walks the listener list backwards in type/listener pairs, so listeners added last
	        // are notified first.
	        for (int i = listeners.length-2; i>=0; i-=2)
	        {
	            if (event == null)
	                event = new ListSelectionEvent(this, selectedIndex, selectedIndex, false);
	            ((ListSelectionListener)listeners[i+1]).valueChanged(event);
	        }
	    }
	}
}
