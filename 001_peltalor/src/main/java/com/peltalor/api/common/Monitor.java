/*
 * Keeps named list models that each receive every object added, newest first, and that later drop
 * any object that becomes purged. add defers the insertion to the Swing event thread and
 * subscribes the monitor to expiry changes of ExpiryDelegate items. propertyChange then removes a
 * purged item from all lists, also on that thread.
 */
package com.peltalor.api.common;

import com.peltalor.api.ExpiryStatus;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class Monitor implements PropertyChangeListener {

	/**
	 * Keyed by monitor name; getMonitor creates an empty list on first request, and release clears
	 * and forgets it. A list created after an add does not receive the objects added earlier.
	 */
	HashMap<Object, DefaultListModel> monitorMap = new HashMap<Object, DefaultListModel>();

	@SuppressWarnings("unchecked")
	public DefaultListModel getMonitor(String name) {
		DefaultListModel list = monitorMap.get(name);
		if (list == null) {
			list = new DefaultListModel<>();
			monitorMap.put(name, list);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public void add(Object obj) {
		Runnable r = new AddRunnable(obj);
		SwingUtilities.invokeLater(r);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Only ExpiryDelegate sources reaching PURGED matter; the listener is removed so no
		// further events arrive from that item.
		if (evt.getPropertyName().equals("ExpiryStatus")  &&  evt.getSource() instanceof ExpiryDelegate) {
			if (((ExpiryDelegate)evt.getSource()).getExpiryStatus() == ExpiryStatus.PURGED) {
				final ExpiryDelegate purgeable = (ExpiryDelegate)evt.getSource();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						purgeable.removePropertyChangeListener("ExpiryStatus", Monitor.this);
						for (DefaultListModel defaultListModel : monitorMap.values()) {
							defaultListModel.removeElement(purgeable);
						}
					}
				});
			}
		}
	}

	@SuppressWarnings("rawtypes")
	class AddRunnable implements Runnable {

		Object obj;

		AddRunnable(Object obj) {
			this.obj = obj;
		}

		@SuppressWarnings("unchecked")
		public void run() {
			if (obj instanceof ExpiryDelegate) {
				((ExpiryDelegate)obj).addPropertyChangeListener("ExpiryStatus", Monitor.this);
			}
			for (DefaultListModel defaultListModel : monitorMap.values()) {
				// Inserting at index 0 puts the newest object at the top of each list.
				defaultListModel.add(0, obj);
			}
		}
	}

	public void release(String monitorName) {
		DefaultListModel monitor = monitorMap.get(monitorName);
		if (monitor != null) {
			monitor.clear();
			monitorMap.remove(monitorName);
		}
	}
}
