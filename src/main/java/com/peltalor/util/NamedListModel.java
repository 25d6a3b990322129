package com.peltalor.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * List model that can index its elements by toString() and repaint a row when a monitored bean
 * fires a property change.
 */
@SuppressWarnings("serial")
public class NamedListModel extends SortedListModel implements PropertyChangeListener
{
   /**
    * Stays null when mapping is disabled. Elements whose toString() values match share one key, so
    * the last one added wins and removing either clears the key.
    */
   protected SoftValuedHashMap valuesByName;
   protected boolean           monitorBeans;

   public NamedListModel()
   {
      this(true);
   }

   /**
    * Constructs a NamedListModel
    * 
    * @param mapByName
    *           True to index the elements by their toString() value so they
    *           can be looked up with getByName().
    */
   public NamedListModel(boolean mapByName)
   {
      if (mapByName)
         valuesByName = new SoftValuedHashMap();
      setSorted(false);
   }

   /**
    * Must be set while the list is empty, so that every element has a listener added and removed
    * consistently.
    */
   public void setMonitored(boolean state)
   {
      if (getSize() > 0)
         throw new IllegalStateException("Cannot call setMonitored when list not empty");
      this.monitorBeans = state;
   }

   public Object getByName(String name)
   {
      if (valuesByName == null)
         throw new IllegalStateException("Cannot search list by name when mapping not enabled.");
      return valuesByName.get(name);
   }

   @Override
   public void add(Object object)
   {
      if (object != null && valuesByName != null)
         registerName(object);
      if (monitorBeans)
      {
         if (object instanceof PropertyChangeSource)
            ((PropertyChangeSource) object).addPropertyChangeListener(this);
      }
      super.add(object);
   }

   @Override
   public void removeAll()
   {
      // Names and listeners are released for each element before the underlying list is cleared.
      int len = getSize();
      if (len > 0)
      {
         Object object;
         for (int x = 0; x < len; x++)
         {
            object = getElementAt(x);
            if (object != null && valuesByName != null)
               unregisterName(object);

            if (monitorBeans && object instanceof PropertyChangeSource)
               ((PropertyChangeSource) object).removePropertyChangeListener(this);
         }

         super.removeAll();
      }
   }

   @Override
   public Object takeAt(int index)
   {
      Object result;
      // Element is read before super.takeAt removes it, so it can still be unregistered and
      // returned.
      result = getElementAt(index);
      if (result != null && valuesByName != null)
         unregisterName(result);
      if (monitorBeans)
      {
         if (result instanceof PropertyChangeSource)
            ((PropertyChangeSource) result).removePropertyChangeListener(this);
      }
      super.takeAt(index);
      return result;
   }

   /**
    * This method removes an item from the list
    * 
    * @param anItem
    *           : The item to remove
    * @return true if the item was found and removed.
    */
   @Override
   public boolean removeItem(Object anItem)
   {
      // Cleanup only happens when the item is actually in the list, so a stray object's name
      // mapping is never removed.
      if (super.indexOf(anItem) >= 0)
      {
         if (anItem != null && valuesByName != null)
            unregisterName(anItem);
         if (monitorBeans)
         {
            if (anItem instanceof PropertyChangeSource)
               ((PropertyChangeSource) anItem).removePropertyChangeListener(this);
         }
         super.removeItem(anItem);
         return true;
      }
      return false;
   }

   @Override
   public void propertyChange(PropertyChangeEvent pce)
   {
      // Repaints only the row of the bean that changed. Events from sources not in the list are
      // ignored.
      int index = indexOf(pce.getSource());
      if (index != -1)
         fireContentsChanged(this, index, index);
   }

   /**
    * Adds the passed object to the name mapping under its toString() value.
    * 
    * @param obj
    *           the object to register
    */
   protected void registerName(Object obj)
   {
      if (obj != null)
      {
         String key = obj.toString();
         if (key != null)
            valuesByName.put(key, obj);
      }
   }

   /**
    * Removes the passed object from the name mapping.
    * 
    * @param object
    *           the object to unregister
    */
   protected void unregisterName(Object object)
   {
      if (object != null)
      {
         String key = object.toString();
         if (key != null)
            valuesByName.remove(key);
      }
   }
}
