/*
 * An ArrayList of strings that tells each registered MessageListener the index where new elements
 * begin after every insert or append.
 */
package com.peltalor.util.dingo;

import java.util.ArrayList;
import java.util.Collection;

public class MessageList extends ArrayList
{
   private ArrayList<MessageListener> listeners;

   public void insertMessage(int i, String s)
   {
      super.add(i, s);
      notifyAdded(i);
   }

   public boolean addMessage(String s)
   {
      int i = this.size();
      super.add(s);
      notifyAdded(i);
      return true;
   }

   /**
    * For addAll, listeners get only the index where the batch starts; appending 3 items to a list
    * of 10 reports 10.
    */
   @Override
   public boolean addAll(Collection c)
   {
      int i = size();
      super.addAll(c);
      notifyAdded(i);
      return true;
   }

   @Override
   public boolean addAll(int index, Collection c)
   {
      super.addAll(index, c);
      notifyAdded(index);
      return true;
   }

   private void notifyAdded(int i)
   {
      for (MessageListener listener : listeners)
      {
         listener.messageAdded(i);
      }
   }

   public MessageList()
   {
      super();
      // notifyAdded iterates this list, so it must be created before any add.
      listeners = new ArrayList<MessageListener>();
   }

   public void addListener(MessageListener listener)
   {
      listeners.add(listener);
   }

   /**
    * Single-element adds cast to String, so any other type throws ClassCastException before the
    * list changes.
    */
   @Override
   public void add(int index, Object element)
   {
      insertMessage(index, (String) element);
   }

   @Override
   public boolean add(Object element)
   {
      return addMessage((String) element);
   }

}
