/*
 * Keeps named list models and copies every added item into all of them, newest first, on the Swing
 * event thread. Items that are ExpiryDelegates are watched, and once one reports PURGED it is
 * removed from every model and no longer listened to. getModel creates a slot's model on first
 * request, and removeModel clears and drops it.
 */
package com.peltalor.api.common;

import com.peltalor.api.ExpiryStatus;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

/**
 * Generic class which takes fills, orders
 */
public class Monitor implements PropertyChangeListener
{
	/**
	 * Keys are slot strings, even though the map is typed on Object.
	 */
	HashMap<Object, DefaultListModel> models = new HashMap<Object, DefaultListModel>();

	public DefaultListModel getModel(String slot)
	{
		DefaultListModel model = models.get(slot);
		if (model == null)
		{
			model = new DefaultListModel();
			models.put(slot, model);
		}
		return model;
	}

	/**
	 * Centralize the logic for adding an object to the models. Make sure to
	 * listen to changes in ExpiryDelegate
	 * @param o
	 */
	public void addItem(Object o)
	{
		// The add is deferred to the event thread, so it reaches only the models that exist when
		// it runs; a model created later does not receive earlier items.
		SwingUtilities.invokeLater(new AddRunnable(o));
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		if (evt.getPropertyName().equals("ExpiryStatus"))
		{
			if (evt.getSource() instanceof ExpiryDelegate)
			{
				// Every other expiry status is ignored; only PURGED removes the item.
				if (((ExpiryDelegate)evt.getSource()).getExpiryStatus() == ExpiryStatus.PURGED)
				{
					final ExpiryDelegate purgeable = (ExpiryDelegate)evt.getSource();

					SwingUtilities.invokeLater(new Runnable(){
						public void run()
						{
							purgeable.removePropertyChangeListener("ExpiryStatus", Monitor.this);
							Iterator it = models.values().iterator();
							while (it.hasNext())
							{
								((DefaultListModel)it.next()).removeElement(purgeable);
							}
						}
					});
				}
			}
		}

	}

	class AddRunnable implements Runnable
	{
		Object obj;

		AddRunnable(Object obj)
		{
			this.obj = obj;
		}

		public void run()
		{
			if (obj instanceof ExpiryDelegate)
			((ExpiryDelegate)obj).addPropertyChangeListener("ExpiryStatus", Monitor.this);
			// Inserting at index 0 puts the newest item first, and the same object goes into every
			// model.
			Iterator it = models.values().iterator();
			while (it.hasNext())
			{
				((DefaultListModel)it.next()).add(0, obj);
			}
		}
	}

	/**
	 * Terminate and destroy a model so the memory can be reclaimed
	 * @param slot
	 */
	public void removeModel(String slot)
	{
		DefaultListModel model = models.get(slot);
		if (model != null)
		{
			// Clearing fires removal events to the model's listeners before the slot is dropped
			// from the map.
			model.clear();
			models.remove(slot);
		}
	}


}
