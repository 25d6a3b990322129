package com.peltalor.api.prismtest;

import com.peltalor.util.KeyedListModel;

import java.util.Comparator;

/**
 * Keyed list that orders elements by their own compareTo and, when mapping is on, indexes each by
 * name and by object id.
 */
public class TestFinancialObjectListModel extends KeyedListModel implements Comparator {
  
  private static final long serialVersionUID = -1L;


public TestFinancialObjectListModel (boolean mapping, boolean ordered) {
    super(mapping);
    setOrdered(ordered);
    setComparator(this);
    setMonitored(true);
  }
  
  /**
   * Retrieves the financial object with this name from the list, if mapping is enabled.
   * @param name 
   * @return The matching financial object, null if not found.
   */
  public TestFinancialObject getByName(String name) {
    if (map != null) {
      return (TestFinancialObject)map.get(name);
    } else {
      throw new IllegalStateException("Cannot search list by name when mapping not enabled.");
    }
  }
  
  /**
   * Retrieves the financial object with this object id from the list, if mapping is enabled.
   * @param objectId 
   * @return The matching financial object, null if not found.
   */
  public TestFinancialObject getById(int objectId) {
    if (map != null) {
      // Keys are stored as the String object id, so the lookup key is the same String form.
      return (TestFinancialObject)map.get(Integer.toString(objectId));
    } else {
      throw new IllegalStateException("Cannot search list by object id when mapping not enabled.");
    }
  }
  
  /**
   * Adds the object unless it is already in the list.
   * @return true if the object was added
   */
  public boolean replace(TestFinancialObject proxy) {
    // Despite the name, an object already present is left in place and not replaced.
    if (!contains(proxy)) {
      add(proxy);
      return true;
    }
    return false;
  }
  
  protected void objectAdded(Object obj) {
    if (obj instanceof TestFinancialObject) {
      TestFinancialObject proxy = (TestFinancialObject)obj;
      if (map != null) {
          // A null name is skipped, and then the object can only be found by its id.
          String name = proxy.getName();
        if (name != null) {
          map.put(name, proxy);
        }
        map.put(proxy.getRawName(), proxy);
      }
    } else {
      super.objectAdded(obj);
    }
  }
  
  protected void objectRemoved(Object obj) {
    if (obj instanceof TestFinancialObject) {
      TestFinancialObject proxy = (TestFinancialObject)obj;
      if (map != null) {
          String name = proxy.getName();
        if (name != null) {
          map.remove(name);
        }
        map.remove(proxy.getRawName());
      }
    } else {
      super.objectRemoved(obj);
    }
  }
  
  public int compare(Object o1, Object o2) {
      // Every element must be Comparable against the others, or sorting throws ClassCastException.
      return ((Comparable) o1).compareTo(o2);
  }
  
  public boolean equals(Object o) {
      // Identity only, so two lists with the same contents are never equal.
      return o == this;
  }
}
