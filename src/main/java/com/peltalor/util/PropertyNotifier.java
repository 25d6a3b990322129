/*
 * Holds property change listeners and fires events to them either at once or queued on the Swing
 * event thread with invokeLater. The PropertyChangeSupport is made lazily on the first add, with
 * the wrapped source as the event source, or this notifier when none was given. It is dropped
 * again when a one-argument remove leaves no listeners of any kind. Each fire checks for the
 * support only when its task runs, so with queued delivery an event fired before the last listener
 * is removed may reach nobody.
 */
package com.peltalor.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.SwingUtilities;

/**
 * Concrete implementation of PropertyChangeSource
 * 
 */
public class PropertyNotifier implements PropertyChangeSource {

	private PropertyChangeSupport propertyChangeSupport = null;

	private Object actualSource = null;

	public PropertyNotifier() {
		this(null);
	}

	public PropertyNotifier(Object source) {
		actualSource = source;
	}

	private Object getActualSource() {
		return actualSource == null ? this : actualSource;
	}

	/**
	 * @return the synchronous
	 */
	public boolean isSynchronous() {
		return synchronous;
	}

	/**
	 * @param synchronous
	 *            the synchronous to set
	 */
	public void setSynchronous(boolean synchronous) {
		this.synchronous = synchronous;
	}

	/**
	 * False by default, so each fire is queued with invokeLater and runs later on the Swing event
	 * thread; when true, listeners run on the calling thread before the fire returns.
	 */
	private boolean synchronous = false;

	private void run(Runnable r) {
		if (synchronous) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * PropertyChangeSupport skips firing when old and new values are equal and non-null, so firing
	 * (x, 1, 1) reaches no listener.
	 */
	public void firePropertyChange(final PropertyChangeEvent evt) {
		run(new Runnable() {
			public void run() {
				if (propertyChangeSupport == null)
					return;

				propertyChangeSupport.firePropertyChange(evt);
			}
		});
	}

	public void firePropertyChange(final String type, final boolean from,
			final boolean to) {
		run(new Runnable() {
			public void run() {
				if (propertyChangeSupport == null)
					return;

				propertyChangeSupport.firePropertyChange(type, from, to);
			}
		});
	}

	public void firePropertyChange(final String type, final int from,
			final int to) {
		run(new Runnable() {
			public void run() {
				if (propertyChangeSupport == null)
					return;

				propertyChangeSupport.firePropertyChange(type, from, to);
			}
		});
	}

	public void firePropertyChange(final String type, final Object from,
			final Object to) {
		run(new Runnable() {
			public void run() {
				if (propertyChangeSupport == null)
					return;

				propertyChangeSupport.firePropertyChange(type, from, to);
			}
		});
	}

	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(
					getActualSource());
		}
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(
					getActualSource());
		}
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		if (propertyChangeSupport == null)
			return;

		// Unlike the general removal below, this leaves the support in place even when no
		// listeners remain.
		propertyChangeSupport.removePropertyChangeListener(propertyName,
				listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (propertyChangeSupport == null)
			return;

		propertyChangeSupport.removePropertyChangeListener(listener);
		
		// The support is discarded once empty, so the next add builds a fresh one with the current
		// source.
		if ((propertyChangeSupport.getPropertyChangeListeners() == null) ||
			(propertyChangeSupport.getPropertyChangeListeners().length == 0)) {
			propertyChangeSupport = null;
		}
	}

	public void removeAllPropertyChangeListeners() {
		// Clearing goes through the same queue, so events fired earlier are still delivered first
		// when asynchronous. Only the listeners present now are removed, so one added meanwhile
		// stays; they move to a support of this notifier's own first, as a clone shares the old.
		if (propertyChangeSupport == null)
			return;

		// The array includes named listeners wrapped as PropertyChangeListenerProxy; adding or
		// removing such a proxy unwraps it, so named listeners keep their property.
		final PropertyChangeListener[] listeners = propertyChangeSupport
				.getPropertyChangeListeners();
		propertyChangeSupport = new PropertyChangeSupport(getActualSource());
		for (PropertyChangeListener listener : listeners) {
			propertyChangeSupport.addPropertyChangeListener(listener);
		}
		run(new Runnable() {
			public void run() {
				for (PropertyChangeListener listener : listeners) {
					removePropertyChangeListener(listener);
				}
			}
		});
	}

}
