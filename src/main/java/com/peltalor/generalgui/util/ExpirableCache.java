package com.peltalor.generalgui.util;

import com.peltalor.api.Expirable;
import com.peltalor.api.ExpiryStatus;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

/**
 * Map-like class. This class implements a caching mechanism for exchange
 * objects which are Expirable. Listens for property change events
 * for the ExpiryStatus. When an object that is set in the cache changes 
 * to the PURGED state it is automatically removed from the cache.
 */
public class ExpirableCache < K, V >
{

	private Map<K, V> entries = new HashMap<K, V>();

	private PropertyChangeListener expiryListener =  new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (evt.getPropertyName().equals("ExpiryStatus"))
				{
					Expirable source = (Expirable)evt.getSource();
					
					if (source.getExpiryStatus() == ExpiryStatus.PURGED)
					{
						// The source is used as the key, so this only works when the Expirable is
						// itself the key.
						remove((K)source);
					}
				}	
			}
		};

	public void put(K key, V value)
	{
		// A key put twice gets the listener added twice, while remove takes it off once.
		if (key instanceof Expirable)
		{
			((Expirable)key).addPropertyChangeListener
				("ExpiryStatus", expiryListener);
		}

		entries.put(key, value);
	}

	public V get(K key)
	{
		return entries.get(key);
	}

	public boolean contains(K key)
	{
		return entries.containsKey(key);
	}

	public V remove(K key)
	{
		if (key instanceof Expirable)
		{
			((Expirable)key).removePropertyChangeListener
				("ExpiryStatus", expiryListener);
		}

		// The listener is removed even if the key was not present.
		return entries.remove(key);
	}

	public void clear()
	{
		// Listeners are detached from every key before the map is emptied, so no cleared key can
		// call back later.
		for (Object key : entries.keySet())
		{
			if (key instanceof Expirable)
			{
				((Expirable)key).removePropertyChangeListener
					("ExpiryStatus", expiryListener);
			}
		}

		entries.clear();
	}
}
