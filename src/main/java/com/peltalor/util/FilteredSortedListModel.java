package com.peltalor.util;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

/**
 * <p>FilteredSortedListModel tracks changes in a ListModel (the source
 * model), but only exposes a subset of the elements of this source model.
 * This facility is provided by a Filter, which determines the elements
 * accepted for exposure by this FilteredSortedListModel.</p>
 *
 * <p>Notes:FilteredSortedListModel requires
 * <ul>
 * <li>PropertyChangeEvents are fired by items in the source model.</li>
 * <li>the accepts method of the Filter specified or, if no Filter
 *     is specified, the compare method of the Comparator specified,
 *     does not depend on the value of properties that are not specified.</li>
 * </ul></p>
 *  
 * <p>Items that fire PropertyChangeEvents are re-evaluated for visibility
 * and position whenever one of their properties changes.</p>
 */

public class FilteredSortedListModel extends AbstractListModel
implements PropertyChangeSource, Disposable,
PropertyChangeListener, Runnable, ListDataListener {

	  /**
	   * Property ID - Comparator
	   */
	  public static final String COMPARATOR_PROPERTY = "Comparator";

	  /**
	   * The logger is named after AbstractListModel, not after this class, so its output is filed
	   * under that category.
	   */
	  private static Logger logger = Logger.getLogger(AbstractListModel.class);

	  /**
	   * Source model
	   */
	  protected ListModel sourceModel;
	  
	  /**
	   * Sort algorithm
	   */
	  protected Comparator comparator;
	  
	  /**
	   * Filter algorithm
	   */
	  protected Filter filter;
	  
	  /**
	   * the membership of this ListModel
	   */
	  protected ArrayList visibleElements;
	  
	  /**
	   * all elements of the source model, in source order
	   */
	  protected ArrayList allElements;

	  /**
	   * refresh pending
	   */
	  protected boolean refreshPending;

	  /**
	   * Property Change Support
	   */
	  private PropertyChangeSupport changeSupport;

	  /**
	   * Constructs a filtered sorted list without filtering or sorting algorithms.
	   * It is identical to the source model in this case.
	   * @param model the model of the source list
	   */
	  public FilteredSortedListModel(ListModel model) {
	    visibleElements = new ArrayList();
	    allElements = new ArrayList();
	    setSourceModel(model);
	  }

	  /**
	   * Set the source model
	   */
	  public void setSourceModel(ListModel model) {

	    // The old size is needed so fireRangeReplaced can send a remove event for the whole old
	    // range before the add event for the rebuilt range.
	    int oldSize = getSize();

	    if (sourceModel != null)
	      sourceModel.removeListDataListener(this); // Disconnect the old source

	    sourceModel = model;

	    if (sourceModel != null)
	      sourceModel.addListDataListener(this);    // Connect the new source

	    rebuild();
	    fireRangeReplaced(oldSize);
	  }

	  /**
	   * Get the source model
	   */
	  public ListModel getSourceModel() {
	    return sourceModel;
	  }

	  /**
	   * Set the filter algorithm
	   */
	  public void setFilter(Filter newFilter, boolean doFire) {

	    filter = newFilter;
	    // When doFire is false the filter is only stored; the visible list stays stale until
	    // refresh, rebuild or a later event.
	    if (doFire)
	    {
	      fireRefresh();
	      refresh();
	    }
	  }

	  /**
	   * Set the filter algorithm
	   */
	  public void setFilter(Filter newFilter) {
	    setFilter(newFilter, true);
	  }

	  /**
	   * Get the current filter algorithm
	   */
	  public Filter getFilter() {
	    return filter;
	  }

	  /**
	   * Set the sorting algorithm
	   */
	  public void setComparator(Comparator newComparator) {

	    Comparator oldValue = comparator;
	    comparator = newComparator;
	    fireRefresh();
	    refresh();

	    // Listeners receive the property change only after the list has been rebuilt and its
	    // events fired.
	    getChangeSupport().firePropertyChange(
	        COMPARATOR_PROPERTY,
	        oldValue,
	        comparator
	    );
	  }

	  /**
	   * Get the current sorting algorithm
	   */
	  public Comparator getComparator() {
	    return comparator;
	  }

	  /**
	   * Set filter and comparator specifying null to disable either.
	   * @param filter the new filter
	   * @param comparator the new comparator
	   */
	  public void setFilterAndComparator(Filter filter, Comparator comparator) {
	    this.filter = filter;
	    this.comparator = comparator;
	    fireRefresh();
	    refresh();
	  }

	  /**
	   * Cause the filtered view to be re-evaluated at a later time. 
	   * Subsequent calls to scheduleRefresh have no extra effect.
	   */
	  public void scheduleRefresh() {
	    // Without a filter or comparator the view equals the source, so no refresh is queued. The
	    // flag keeps the queue to one pending run.
	    if ((filter != null || comparator != null) && !refreshPending) {
	      refreshPending = true;
	      EventQueue.invokeLater(this);
	    }
	  }
	  
	  // ListModel implementation

	  /**
	   * @see javax.swing.ListModel
	   */
	  public int getSize() {
	    return visibleElements.size();
	  }

	  /**
	   * @see javax.swing.ListModel
	   */
	  public Object getElementAt(int index) {
	      // An index past the end gives null instead of throwing. A negative index still throws.
	      if (index > visibleElements.size()-1) return null;
	      return visibleElements.get(index);
	  }

	  // Auxiliary

	  /**
	   * Insert an element from the source model in the correct sort
	   * position, and return this position.
	   *
	   * @param sourceModelIndex the index of the insertion in the source
	   * model
	   * @param e the object to insert
	   * @return the position in the list, or -1 if no insertion occurred.
	   */
	  private int insertSorted(int sourceModelIndex, Object e) {
	    
		if (sourceModelIndex == -1) return -1;

	    // The element is added to allElements and listened to even when the filter rejects it, so
	    // the source index mapping stays aligned.
	    allElements.add(sourceModelIndex, e);
	    if (e instanceof PropertyChangeSource) {
	      ((PropertyChangeSource) e).addPropertyChangeListener(this);
	    }
	    
	    if (filter != null && !filter.accepts(e)) return -1;

	    int visibleIndex;
	    
	    if (comparator != null) { // Sorted
	      
	      // binarySearch over a copy gives -(insertion point)-1 when the element is absent. For
	      // example -3 means index 2. Ties land at an unspecified matching position.
	      visibleIndex =
	        Arrays.binarySearch(visibleElements.toArray(), e, comparator);
	      
	      if (visibleIndex < 0) 
	        visibleIndex = -visibleIndex-1;  // Not found
	    }
	    else { // Saved in order
	      
		      // Keep the source order: count the visible elements on the
		      // side of the insertion point nearer to either end of the
		      // source list.
	      int allSize = allElements.size();
	      
	      // Walks whichever half of the source list is shorter. Visible elements are matched by
	      // identity (==), so equal but distinct objects are not confused.
	      if (sourceModelIndex < allSize/2) {
		        
	        // Start at the front
	        visibleIndex = 0;
	        for (int i = 0; i < sourceModelIndex && visibleIndex < visibleElements.size(); ++i)
	          if (visibleElements.get(visibleIndex) == allElements.get(i))
	            ++visibleIndex;
		        
	      }
	      else { // Start at the back
		        
	        // Starting from the back, after the loop visibleIndex points at the last visible
	        // element before the insertion point, so one is added back.
	        visibleIndex = visibleElements.size()-1;
	        for (int i = allSize-1; i > sourceModelIndex && visibleIndex >= 0; --i) 
	          if (visibleElements.get(visibleIndex) == allElements.get(i))
	            --visibleIndex;
	        ++visibleIndex;
		      }
	      
		    }
	    
	    visibleElements.add(visibleIndex, e);
	    return visibleIndex;
	  }

	  // ListDataListener implementation

	  /**
	   * Called whenever the content
	   * of the intervals source model is inserted.
	   * @see javax.swing.event.ListDataListener
	   */
	  public void intervalAdded(ListDataEvent e) {
	    
		int modelStart = e.getIndex0();
	    int modelEnd = e.getIndex1();
	    
	    if (filter != null || comparator != null) {  // Filtered or sorted

	      // When the view starts out empty, the single events are held back and one range event
	      // covers all accepted elements at the end.
	      boolean comeBackUp = visibleElements.isEmpty();
	      
	      int added = 0; // Track how many were added
	      for (int i = modelStart; i <= modelEnd; ++i) {
	        
	        int visibleIndex = insertSorted(
	          i,
	          sourceModel.getElementAt(i)
	        );
	        
	        if (visibleIndex >= 0) {  // Object was accepted
	          
	          // Don't fire if the collection was previously empty
	          if (!comeBackUp)
	            fireIntervalAdded(this, visibleIndex, visibleIndex);
	          
	          ++added;
	        }
	      } 
	      
	      if (added > 0 && comeBackUp) {  // At least 1 was added
	        
	        // Need to fire event
	        fireIntervalAdded(this, 0, added-1);
	      }
	    }
	    
	    else {  // No filtering, insert the new elements
	      
	      for (int i = modelStart; i <= modelEnd; ++i) {
	        
	        Object element = sourceModel.getElementAt(i);
	        allElements.add(i, element);
	        if (element instanceof PropertyChangeSource) {
	          ((PropertyChangeSource) element).addPropertyChangeListener(this);
	        }
	        visibleElements.add(i, element);
	      }
	      
	      fireIntervalAdded(this, modelStart, modelEnd);
	    }
	  }

	  /**
	   * Called whenever the content
	   * of the intervals source model is deleted.
	   * @see javax.swing.event.ListDataListener
	   */
	  public void intervalRemoved(ListDataEvent e) {
	    
		int modelStart = e.getIndex0();
	    int modelEnd = e.getIndex1();
	        
	    // Remove in reverse order, and try to remove from the visible list.
	    for (int i = modelEnd; i >= modelStart; --i) {
	    	
	      Object element = allElements.get(i);
	      // indexOf uses equals, so with duplicates it can find an equal element other than the
	      // one being removed.
	      int visibleIndex = visibleElements.indexOf(element);
	      allElements.remove(i);
	      if (element instanceof PropertyChangeSource) {
	        ((PropertyChangeSource) element).removePropertyChangeListener(this);
	      }
	      
	      if (visibleIndex >= 0) {
	        
	        if (visibleElements.remove(element)) {
	          fireIntervalRemoved(this, visibleIndex, visibleIndex);
	        } else{
	          logger.error("Could not remove");
	        }
	      }
	    }
	  }

	  /**
	   * Called whenever elements of the source model change
	   * @param e the event that characterized the change
	   * @see javax.swing.event.ListDataListener
	   */
	  public void contentsChanged(ListDataEvent e) {
	    
	    int modelStart = e.getIndex0();
	    int modelEnd = e.getIndex1();
	    int modelSize = sourceModel.getSize();
	    
	    // The precedence is (no filter and no comparator) OR (the whole list changed).
	    if (filter == null && comparator == null || 
	        modelStart == 0 && modelEnd == modelSize-1) {  
	      
	      if (filter != null || comparator != null) {
	        refresh();
	        return;
	      }

	      // Replace the elements of the changed range
	      for (int j = modelStart; j <= modelEnd; ++j) {
	        Object element = allElements.get(j);
	        if (element instanceof PropertyChangeSource) {
	          ((PropertyChangeSource) element).removePropertyChangeListener(this);
	        }
	      }
	      
	      // The loop covers the whole changed range. It uses source indices on visibleElements,
	      // which only line up when nothing is filtered or sorted; that case is rebuilt above.
	      for (int i = modelStart; i <= modelEnd; ++i) {
	        
	        Object o = sourceModel.getElementAt(i);
	        allElements.set(i, o);
	        visibleElements.set(i, o);
	        if (o instanceof PropertyChangeSource) {
	          ((PropertyChangeSource) o).addPropertyChangeListener(this);
	        }
	      }
	      
	      fireContentsChanged(this, modelStart, modelEnd);
	    }
	    
	    else { // Filter or comparator must be updated
	      
	      for (int i = modelStart; i <= modelEnd; ++i) {
	        
	        // Replace the element and try fire the update
	        Object oldElement = allElements.get(i);
	        Object newElement = sourceModel.getElementAt(i);
	        allElements.set(i, newElement);
	        if (oldElement instanceof PropertyChangeSource) {
	          ((PropertyChangeSource) oldElement).removePropertyChangeListener(this);
	        }
	        if (newElement instanceof PropertyChangeSource) {
	          ((PropertyChangeSource) newElement).addPropertyChangeListener(this);
	        }
	        int visibleIndex = visibleElements.indexOf(oldElement);

	        // Delete from the current location
	        int newIndex = visibleIndex;
	        // A rejected element gets newIndex -1. If it was not visible before, visibleIndex is
	        // also -1, so the "no change" branch applies and no event is fired.
	        if (filter != null && !filter.accepts(newElement)) newIndex = -1;  // Rule out
	        else if (comparator != null) { 
	          // The search runs while the old copy of the element is still in the list, so the
	          // result can be off by one; the moved branch below adjusts for the removal.
	          newIndex = 
	            Arrays.binarySearch(visibleElements.toArray(), newElement, comparator);
	          if (newIndex < 0) 
	            newIndex = -newIndex-1;  // Not found
	        }
	        else if (visibleIndex == -1) {
	              
	          // Find the part of the visibleElements that corresponds
	          // to the allElements part preceding that part
	          //
	          // Thus, if a <= b <= c, and the provisional
	          // list is a, b, the element c is inserted at index 2.
	          //
	          newIndex = sourceOrderIndex(newElement);
	        }
	        
	        if (newIndex == visibleIndex) {  // No change, fire update
	          if (newIndex != -1) {
	              visibleElements.set(newIndex, newElement);
	              fireContentsChanged(this, newIndex, newIndex);
	          }
	        }
	        else if (newIndex == -1) {  // No longer an element
	          visibleElements.remove(visibleIndex);
	          fireIntervalRemoved(this, visibleIndex, visibleIndex);
	        }
	        else if (visibleIndex == -1) { // A new element
	          visibleElements.add(newIndex, newElement);
	          fireIntervalAdded(this, newIndex, newIndex);
	        }
	        else {  // Element moved
	          
	          visibleElements.remove(visibleIndex);
	          fireIntervalRemoved(this, visibleIndex, visibleIndex);
	          if (newIndex > visibleIndex)
	            --newIndex;  // Because we removed an element, it moved over 1
	          visibleElements.add(newIndex, newElement);
	          fireIntervalAdded(this, newIndex, newIndex);
              }
	      }
	    }
	  }

	  /**
	   * Finds the source order position for a newly accepted element in an unsorted view
	   * by counting visible elements that come before it in allElements.
	   */
	  private int sourceOrderIndex(Object o) {
	    int allSize = allElements.size();
	    int listSize = visibleElements.size();
	    int index = 0;
	    for (int j = 0; j < allSize && index < listSize; ++j) {
	      Object element = allElements.get(j);
	      if (element == o) 
	        break;
	      if (element == visibleElements.get(index))
	        ++index;
	    }
	    return index;
	  }

	  // PropertyChangeListener implementation.

	  /**
	   * <p>If the source of the PropertyChangeEvent is in this list model,
	   * and its relative position to the other elements may have changed,
	   * adjust the visibility or position as needed.</p>
	   *
	   * <p>Note: This depends on the filter and comparator not depending
	   * on properties that are not specified to be of interest.  In other
	   * words, they are likely to be interested only in one or two
	   * properties, but not all.</p>
	   *
	   * @param pe the property change event
	   */
	  public void propertyChange(PropertyChangeEvent pe) {
	    reevaluate(pe.getSource());
	  }

	  // Runnable implementation.

	  /**
	   * Called by the EventQueue in response to a scheduleRefresh
	   */
	  public void run() {
	    if (refreshPending) {
	      refreshPending = false;
	      // Clearing the flag before refresh lets a scheduleRefresh during the refresh queue a new
	      // run.
	      refresh();  // This doesn't fire a PropertyChangeEvent
	    }
	  }

	  /**
	   * Handle a change in property value for elements.
	   */
	  private void reevaluate(Object e) {

	    // An element that is not visible is always re-added unless the filter rejects it, even if
	    // it already sorted correctly.
	    int visibleIndex = visibleElements.indexOf(e);
	    
	    boolean removeIt = false;
	    boolean addIt = false;
	    
	    if (visibleIndex < 0) {
	      addIt = true;	      
	    }
	    else {
	      
	      // Check to see if it has moved
	      if (comparator != null && 
	          visibleIndex > 0 && 
	          comparator.compare(
	            visibleElements.get(visibleIndex-1), 
	            e
	          ) > 0) {
	        
		          removeIt = true;
		          addIt = true;
	      }
	      
	      if (comparator != null && 
	          visibleIndex < visibleElements.size()-1 &&
	          comparator.compare(
	            visibleElements.get(visibleIndex+1),
	            e
	          ) < 0) {
	        
	          removeIt = true;
	          addIt = true;
	      }
	    }
	    
	    if (filter != null) {  // Check for removal
	      if (!filter.accepts(e)) {
	        removeIt = true;
	        // A rejection by the filter overrides any reposition decision, so the element only
	        // leaves the list.
	        addIt = false;
	      }
	    }
	    
	    if (removeIt) {
	      visibleElements.remove(e);
	      if (visibleIndex >= 0)
	        fireIntervalRemoved(this, visibleIndex, visibleIndex);
	    }
	    
	    if (addIt) {
	      // When comparator is null, a newly shown element is placed in source order by counting
	      // the visible elements that precede it in allElements.
	      if (comparator != null) {
	        visibleIndex = Arrays.binarySearch(
	          visibleElements.toArray(),
	          e,
	          comparator
	        );
	      }
	      else {
	        visibleIndex = sourceOrderIndex(e);
	      }
	      
	      if (visibleIndex < 0) visibleIndex = -visibleIndex-1;
	      visibleElements.add(visibleIndex, e);
	      fireIntervalAdded(this, visibleIndex, visibleIndex);
	    }
	  }

	  // Auxiliary

	  /**
	   * Rebuild the sorted list to take account of filtering.
	   */
	  protected void rebuild() {

	    visibleElements.clear();

		for (Iterator j = allElements.iterator(); j.hasNext(); ) {
		  Object element = j.next();
		  if (element instanceof PropertyChangeSource) {
		    ((PropertyChangeSource) element).removePropertyChangeListener(this);
		  }
		}
	    allElements.clear();

	    if (sourceModel != null) {
	      int size = sourceModel.getSize();
	      // The accepted elements are gathered into this array and sorted once, rather than
	      // inserted one at a time.
	      Object[] all = new Object[size];
	      int actualSize = 0;
	      for (int i = 0; i < size; ++i) {
	        Object element = sourceModel.getElementAt(i);
	        allElements.add(element);
	        if (element instanceof PropertyChangeSource) {
	          ((PropertyChangeSource) element).addPropertyChangeListener(this);
	        }
	        
	        if (filter == null || filter.accepts(element)) {
	          all[actualSize] = element;
	          ++actualSize;
	        }
	      }
	      
	      if (actualSize > 0 && comparator != null) 
	        Arrays.sort(all, 0, actualSize, comparator);
	      
	      for (int i = 0; i < actualSize; ++i) {
	        visibleElements.add(all[i]);
	      }
	    }
	  }

	  /**
	   * Refresh the visible elements when they may be out of position,
	   * such as after a sort.
	   */
	  protected void refresh() {
		    
	    int size = getSize();
	    rebuild();
	    // The size taken before the rebuild goes to fireRangeReplaced so listeners first remove
	    // the old range.
	    fireRangeReplaced(size);  // Old size was passed
	  }

	  /**
	   * Fire an replacement event if necessary over the displayed range.
	   *
	   * @param oldSize the old size of the total list before replacement
	   */
	  protected void fireRangeReplaced(int oldSize) {
	    
	    // Remove is fired before add, so a listener never sees indexes from both the old and the
	    // new contents at once.
	    if (oldSize > 0)
	      fireIntervalRemoved(this, 0, oldSize-1);
	    
	    int size = getSize();
	    if (size > 0)
	      fireIntervalAdded(this, 0, size-1);	    
	  }

	  // Disposable implementation
	  
	  /**
	   * Disconnect this model from its source model and its elements.
	   */
	  public void dispose() {
		
	    if (sourceModel != null)      // Disconnect the source
	      sourceModel.removeListDataListener(this);
		
		// The lists are not cleared, so any later source event would still use the stale state.
		for (Iterator j = allElements.iterator(); j.hasNext(); ) {
		  Object element = j.next();
		  if (element instanceof PropertyChangeSource) {
		    ((PropertyChangeSource) element).removePropertyChangeListener(this);
		  }
		}
	  }

	  // PropertyChangeSource implementation

	  private PropertyChangeSupport getChangeSupport() {

	    // Created on first use. Creation is not synchronized, so it should only happen on one
	    // thread.
	    if (changeSupport == null)
	      changeSupport = new PropertyChangeSupport(this);

	    return changeSupport;
	  }

	  /**
	   * @see PropertyChangeSource
	   */
	  public void addPropertyChangeListener(PropertyChangeListener listener) {
	    getChangeSupport().addPropertyChangeListener(listener);
	  }

	  /**
	   * @see PropertyChangeSource
	   */
	  public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
	    getChangeSupport().addPropertyChangeListener(name, listener);
	  }

	  /**
	   * @see PropertyChangeSource
	   */
	  public void removePropertyChangeListener(PropertyChangeListener listener) {
	    getChangeSupport().removePropertyChangeListener(listener);
	  }

	  /**
	   * @see PropertyChangeSource
	   */
	  public void removePropertyChangeListener(String name, PropertyChangeListener listener) {
	    getChangeSupport().removePropertyChangeListener(name, listener);
	  }
	  
	  /**
	   * Nothing here adds to this list, so fireRefresh only reaches listeners put in it some other
	   * way.
	   */
	  private ArrayList<Refreshable> refreshListeners = new ArrayList<Refreshable>();
	  
	  public void fireRefresh() {
		  for (Refreshable r: refreshListeners) {
			  r.refresh();
		  }
	  }


}
