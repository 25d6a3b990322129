/*
 * A list model for test objects in which each financial object can be found under both its display
 * name and its raw name. Elements are ordered by their own compareTo method. Other kinds of object
 * fall back to the superclass's name handling.
 */
package com.peltalor.api.prismtest;

import com.peltalor.util.NamedListModel;

import java.util.Comparator;

public class NamedObjectList extends NamedListModel implements Comparator {

	private static final long serialVersionUID = -1L;

    /**
     * ignoreCase goes to the superclass, while the second flag is passed to setSorted. The list
     * installs itself as the comparator and turns on monitoring.
     */
    public NamedObjectList(boolean ignoreCase, boolean mapNamesToValues) {
        super(ignoreCase);
        setSorted(mapNamesToValues);
        setComparator(this);
        setMonitored(true);
    }

    /**
     * Throws IllegalStateException when the superclass holds no name map. Otherwise it returns
     * whatever is stored under the exact key given, cast to a financial object.
     */
    public TestFinancialObject findByName(String name) {
        if (this.valuesByName == null) {
            throw new IllegalStateException("Cannot search list by name when " +
                "mapping not enabled.");
        }
        Object o = this.valuesByName.get(name);
        return (TestFinancialObject) o;
    }

    // Financial objects are registered under both their display and raw names.
    @Override
    protected void registerName(Object bean) {
        if (bean instanceof TestFinancialObject) {
            TestFinancialObject obj = (TestFinancialObject) bean;
            // Without a name map, financial objects are not registered by name at all, and the
            // superclass hook is skipped as well.
            if (this.valuesByName != null) {
                String displayName = obj.getDisplayName();
                if (displayName != null) {
                    this.valuesByName.put(displayName, obj);
                }
                // The raw name is always stored. When it equals the display name, the second put
                // just overwrites the same key.
                this.valuesByName.put(obj.getRawName(), obj);
            }
        } else {
            super.registerName(bean);
        }
    }

    @Override
    protected void unregisterName(Object bean) {
        if (bean instanceof TestFinancialObject) {
            TestFinancialObject obj = (TestFinancialObject) bean;
            if (this.valuesByName != null) {
                String displayName = obj.getDisplayName();
                if (displayName != null) {
                    this.valuesByName.remove(displayName);
                }
                // Removal is by key. If two objects share a name, removing one also drops the
                // lookup for the other.
                this.valuesByName.remove(obj.getRawName());
            }
        } else {
            super.unregisterName(bean);
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Throws ClassCastException for any element that is not Comparable.
        return ((Comparable)o1).compareTo(o2);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by identity, so two lists with equal contents are never equal.
        return obj == this;
    }
}
