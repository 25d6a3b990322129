/*
 * Ordered keyed list model that sorts its elements using their own compareTo. For financial
 * objects it keeps a lookup map that indexes each element under its key and under its object id.
 * Other element types are handled by the superclass, and name or id lookups need the map to exist.
 */
package com.peltalor.api.mockup;

import com.peltalor.util.KeyedListModel;

import java.util.Comparator;

class EEFinancialObjectListModel extends KeyedListModel implements Comparator {

    public EEFinancialObjectListModel(boolean mapping, boolean ordered) {
        // The mapping flag is passed to the superclass. Lookups below throw IllegalStateException
        // whenever map is null.
        super(mapping);
        // Ordering uses this object as the comparator, so every element added must implement
        // Comparable.
        setOrdered(ordered);
        setComparator(this);
        setMonitored(true);
    }

    public EEFinancialObject getByName(String name) {
        if (map == null) {
            throw new IllegalStateException("Cannot search list by name when mapping not enabled.");
        }
        return (EEFinancialObject)map.get(name);
    }
    
    public EEFinancialObject getById(int objectId) {
        if (map == null) {
            throw new IllegalStateException("Cannot search list by object id when mapping not enabled.");
        }
        // Objects are stored under their String object id, so the lookup key is the same String form.
        return (EEFinancialObject)map.get(Integer.toString(objectId));
    }
    
    /**
     * Adds the object only if it is not already present. It returns true when added and false when
     * already contained.
     */
    public boolean replace(EEFinancialObject proxy) {
        if (!contains(proxy)) {
            add(proxy);
            return true;
        }
        return false;
    }

    /**
     * Each financial object is put in the map twice, under its key (when non-null) and under its
     * object id. When key and id are the same string, as with the exchanges here, the two puts
     * leave a single entry.
     */
    protected void objectAdded(Object obj) {
        if (obj instanceof EEFinancialObject) {
            EEFinancialObject proxy = (EEFinancialObject)obj;
            if (map != null) {
                String name = proxy.getKey();
                if (name != null) {
                    map.put(name, proxy);
                }
                map.put(proxy.getObjectId(), proxy);
            }
        }
        else {
            super.objectAdded(obj);
        }
    }
    
    /**
     * Mirrors objectAdded, clearing both the key entry and the object-id entry.
     */
    protected void objectRemoved(Object obj) {
        if (obj instanceof EEFinancialObject) {
            EEFinancialObject proxy = (EEFinancialObject)obj;
            if (map != null) {
                String name = proxy.getKey();
                if (name != null) {
                    map.remove(name);
                }
                map.remove(proxy.getObjectId());
            }
        }
        else {
            super.objectRemoved(obj);
        }
    }

    public int compare(Object o1, Object o2) {
        // The cast throws ClassCastException for any element that is not Comparable.
        return ((Comparable)o1).compareTo(o2);
    }
    
    public boolean equals(Object o) {
        // Identity equality, so two separate lists with the same contents are never equal.
        return o == this;
    }

}
