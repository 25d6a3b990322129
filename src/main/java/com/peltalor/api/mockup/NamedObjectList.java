/*
 * List model of FinancialObjects that is monitored and optionally sorted, using the list itself as
 * comparator. When name mapping is on, each FinancialObject is indexed under both its key and its
 * object id. Other objects fall back to the base naming.
 */
package com.peltalor.api.mockup;

import com.peltalor.util.NamedListModel;

import java.util.Comparator;

class NamedObjectList
    extends NamedListModel
    implements Comparator
{

    public NamedObjectList(boolean mapByName, boolean sorted)
    {
        super(mapByName);
        setSorted(sorted);
        setComparator(this);
        setMonitored(true);
    }

    public FinancialObject findByName(String name)
    {
        // valuesByName is null when name mapping is off, so lookups fail fast instead of returning
        // null.
        if (valuesByName == null)
            throw new IllegalStateException("Cannot search list by name when mapping not enabled.");
        return (FinancialObject)valuesByName.get(name);
    }

    @Override
    protected void registerName(Object obj)
    {
        if (obj instanceof FinancialObject)
        {
            FinancialObject fObj = (FinancialObject)obj;
            if (valuesByName != null)
            {
                String key = fObj.getKey();
                if (key != null)
                    valuesByName.put(key, fObj);
                // The id entry is always written, so an object with a null key can still be found
                // by id; if key and id are equal, one entry holds both.
                valuesByName.put(fObj.getObjectId(), fObj);
            }
        } else
        {
            super.registerName(obj);
        }
    }

    @Override
    protected void unregisterName(Object obj)
    {
        if (obj instanceof FinancialObject)
        {
            FinancialObject fObj = (FinancialObject)obj;
            if (valuesByName != null)
            {
                String key = fObj.getKey();
                if (key != null)
                    valuesByName.remove(key);
                valuesByName.remove(fObj.getObjectId());
            }
        } else
        {
            super.unregisterName(obj);
        }
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        // Elements must implement Comparable; any other element throws ClassCastException when the
        // list sorts.
        return ((Comparable)o1).compareTo(o2);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Identity equality, so two lists with the same contents are never equal.
        return obj == this;
    }
}
