/*
 * A Swing list model that keeps its items in comparator order, where inserts and removals fire the
 * matching ListDataEvent. The constructors sort their items through loadItems, which fires
 * nothing, and later items go through insertSorted, which uses a binary search to find their
 * place. While sorted is false, or when no comparator is set, new items are appended instead,
 * until setSorted(true) sorts them all. Removal by item finds it with equals.
 */
package com.peltalor.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractListModel;

public class SortedListModel extends AbstractListModel{

    protected ArrayList items;
    
    protected Comparator comparator;
   
    protected boolean sorted = true;
    
    /**
     * Shared by all instances built without an explicit comparator.
     */
    protected static Comparator defaultComparator =
        new NaturalOrderComparator();

    public SortedListModel() {
        this(defaultComparator);
    }

    public SortedListModel(Comparator comparator) {
        items = new ArrayList();
        this.comparator = comparator;
    }

    public SortedListModel(Object[] items, Comparator comparator) {
        this.comparator = comparator;
        loadItems(items);
    }

    public SortedListModel(Object[] items) {
        this(items, defaultComparator);
    }

    public SortedListModel(Vector vector, Comparator comparator) {
        this.comparator = comparator;
        Object[] items = new Object[vector.size()];
        vector.copyInto(items);
        loadItems(items);
    }

    public SortedListModel(Vector vector) {
        this(vector, defaultComparator);
    }

    public SortedListModel(Collection collection, Comparator comparator) {
        this(collection.toArray(), comparator);
    }

    public SortedListModel(Collection collection) {
        this(collection, defaultComparator);
    }

    public int getSize() {
        return (items.size());
    }

    public Object getElementAt(int index) {
        // Out-of-range indexes give null rather than an exception, unlike takeAt and removeAt.
        return (index < 0 || index >= items.size()) ? null
            : items.get(index);

    }

    public void insertSorted(Object item) {
        int position = 0;
        if (items.isEmpty() || !sorted || comparator == null) {
            items.add(item);
            position = items.size()-1;
        }
        else {
            // An item equal to the first goes in front of it at index 0, where position already
            // is.
            if (comparator.compare(item, items.get(0)) <= 0) {
                items.add(0, item);
            }
            else {
                int last = items.size();
                // An item not less than the last one, including an equal one, takes the append
                // branch below.
                if (comparator.compare(item, items.get(last-1)) < 0) {
                    // binary search for the insert position
                    int first = 0;
                    // Trace: inserting 25 into [10, 20, 30, 40] checks 30 (less: position 2, last
                    // 1), then 20 (greater: first 2, mid stays 1). The loop ends when mid repeats,
                    // and the item is inserted at 2. Meeting an equal element stops the search and
                    // puts the item before it.
                    int mid = (last+first)/2;
                    int lastChecked = -1;
                    while (lastChecked != mid) {
                        lastChecked = mid;
                        int c = comparator.compare(item, items.get(lastChecked));
                        if (c == 0) {
                            position = mid;
                            break;
                        }
                        else 
                        if (c > 0) {
                            mid = (lastChecked+last+1)/2;
                            first = lastChecked+1;
                            position = first;
                        }
                        else {
                            mid = (first+lastChecked)/2;
                            last = lastChecked-1;
                            position = lastChecked;
                        }                
                    }
                    items.add(position, item);
                }
                else {
                    items.add(item);
                    position = last;
                }
            }
        }
        // Fires one added interval at the final index, whichever branch set it.
        fireIntervalAdded(this, position, position);
    }


    public void removeAt(int position) {
        // ArrayList.remove throws for a bad index before any event is fired.
        items.remove(position);
        fireIntervalRemoved(this, position, position);
    }

    public void removeIfPresent(Object item) {
        int location = items.indexOf(item);
        if (location != -1) {
            removeAt(location);
        }
    }

    public void clear() {
        // Holds the last index, so it is -1 for an empty list, which fires nothing.
        int oldSize = items.size()-1;
        if (oldSize >= 0) {
            items.clear();
            fireIntervalRemoved(this, 0, oldSize);
        }
    }

    public void add(Object item) {
        insertSorted(item);
    }
    
    public void removeAll() {
        clear();
    }

    public boolean contains(Object item) {
        return items.contains(item);
    }

    public int indexOf(Object item) {
        return items.indexOf(item);
    }

    public Object getItem(int index) {
        return getElementAt(index);
    }

    public boolean isEmpty() {
        return (items.isEmpty());
    }

    public Iterator iterator() {
        return items.iterator();
    }

    public Object takeAt(int index) {
        Object item = items.get(index);
        removeAt(index);
        return item;
    }

    public boolean removeItem(Object item) {
        int location = indexOf(item);
        if (location >= 0) {
            removeAt(location);
            return true;
        }
        return false;
    }

    public int size() {
        return items.size();
    }

    public String toString() {
        return items.toString();
    }

    public void setSorted(boolean sort) {
        if (sort && !sorted) {
            // Items appended while unsorted are sorted back into order here, and listeners are told
            // the whole list changed.
            Collections.sort(items, comparator);
            if (!items.isEmpty()) {
                fireContentsChanged(this, 0, items.size()-1);
            }
        }
        sorted = sort;
    }
	
    public void setComparator(Comparator c) {
        // Existing items are not re-sorted; the new order applies to later inserts and to a later
        // switch from unsorted to sorted.
        comparator = c;
    }
	
    protected void loadItems(Object[] items) {
        int size = items.length;
        // The caller's array is copied before sorting and left unchanged; Arrays.sort on objects
        // is stable, so equal items keep their given order.
        Object[] sortedCopy = new Object[size];
        System.arraycopy(items, 0, sortedCopy, 0, size);
        if (comparator != null) {
            Arrays.sort(sortedCopy, comparator);
        }
        // Replaces the list without firing events; the constructors call it with the comparator
        // already set.
        this.items = new ArrayList();
        this.items.ensureCapacity(size);
        for (int i = 0; i < size; i++) {
            this.items.add(sortedCopy[i]);
        }
    }
}
