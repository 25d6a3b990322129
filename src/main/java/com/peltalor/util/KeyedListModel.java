package com.peltalor.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

/**
 * List model that can look its elements up by a key (by default their toString() value) and,
 * when monitored, repaints the row of an element that fires a property change. Unordered unless
 * setOrdered(true) is called. Subclasses key their elements their own way by overriding
 * objectAdded and objectRemoved.
 */
@SuppressWarnings("serial")
public class KeyedListModel extends SortedListModel implements PropertyChangeListener
{
   /**
    * Stays null when mapping is disabled.
    */
   protected Map map;
   protected boolean monitored;

   public KeyedListModel()
   {
      this(false);
   }

   /**
    * @param mapping true to key the elements so they can be looked up with getByKey()
    */
   public KeyedListModel(boolean mapping)
   {
      if (mapping)
         map = new HashMap();
      setSorted(false);
   }

   public void setOrdered(boolean ordered)
   {
      setSorted(ordered);
   }

   /**
    * Must be set while the list is empty, so that every element has a listener added and removed
    * consistently.
    */
   public void setMonitored(boolean state)
   {
      if (getSize() > 0)
         throw new IllegalStateException("Cannot call setMonitored when list not empty");
      monitored = state;
   }

   public Object getByKey(Object key)
   {
      if (map == null)
         throw new IllegalStateException("Cannot search list by key when mapping not enabled.");
      return map.get(key);
   }

   public Object get(int index)
   {
      return getElementAt(index);
   }

   @Override
   public void add(Object object)
   {
      // Keying happens before the element enters the list; null elements are stored but never
      // keyed.
      if (object != null)
         objectAdded(object);
      if (monitored && object instanceof PropertyChangeSource)
         ((PropertyChangeSource) object).addPropertyChangeListener(this);
      super.add(object);
   }

   public void addElement(Object object)
   {
      add(object);
   }

   public boolean removeElement(Object object)
   {
      return removeItem(object);
   }

   public boolean remove(Object object)
   {
      return removeItem(object);
   }

   public void remove(int position)
   {
      removeAt(position);
   }

   @Override
   public void removeAt(int position)
   {
      // Released before removal, while the position still refers to this element.
      release(items.get(position));
      super.removeAt(position);
   }

   @Override
   public void clear()
   {
      // Every element is released before the list is emptied, so neither listeners nor keys
      // outlive it.
      for (Object object : items)
         release(object);
      super.clear();
   }

   private void release(Object object)
   {
      if (object != null)
         objectRemoved(object);
      if (monitored && object instanceof PropertyChangeSource)
         ((PropertyChangeSource) object).removePropertyChangeListener(this);
   }

   /**
    * Keys the object added under its toString() value when mapping is enabled.
    */
   protected void objectAdded(Object obj)
   {
      // Elements with equal toString() share one key, and the later add replaces the earlier. The
      // key is read again on removal, so it must not change while the element is listed.
      if (map != null && obj.toString() != null)
         map.put(obj.toString(), obj);
   }

   /**
    * Removes the key of the object removed when mapping is enabled.
    */
   protected void objectRemoved(Object obj)
   {
      if (map != null && obj.toString() != null)
         map.remove(obj.toString());
   }

   public void propertyChange(PropertyChangeEvent pce)
   {
      // A source no longer in the list gives -1 and is ignored.
      int index = indexOf(pce.getSource());
      if (index != -1)
         fireContentsChanged(this, index, index);
   }
}
