package com.peltalor.stas;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Builds the objects of one message id, keeps them by destination id (so later messages for the
 * same id update the same object) and hands each to the listeners.
 */
public abstract class AbstractMessageHandler<DEST extends StasObject> implements MessageType<DEST> {

	private static final Logger logger = Logger.getLogger(AbstractMessageHandler.class);

	/**
	 * A copy-on-write list lets listeners be added or removed while newObject iterates.
	 */
	private final List<ObjectListener<DEST>> listeners = new CopyOnWriteArrayList<ObjectListener<DEST>>();
	/**
	 * Guarded by its own monitor. Entries are never removed, so every destination id seen stays
	 * mapped.
	 */
	private final Map<String, DEST> objects = new HashMap<String, DEST>();

	protected abstract Class<DEST> getDestinationClass();

	/**
	 * A message with no destination id gives a new object; one with an id updates the object kept
	 * for it.
	 */
	@Override
	public StasObject getStasObject(StasMessage stasMessage) {
		String id = getDestinationId(stasMessage);
		DEST object;
		synchronized (objects) {
			object = (id == null) ? null : objects.get(id);
			if (object == null) {
				try {
					// The destination class needs an accessible no-argument constructor; otherwise
					// the error is logged and null is returned.
					object = getDestinationClass().getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					logger.error("Cannot create " + getDestinationClass() + " for message " + getMessageId(), e);
					return null;
				}
				if (id != null) {
					objects.put(id, object);
				}
			}
		}
		// handle runs outside the map lock, so two messages for the same id can update one object
		// at the same time.
		object.handle(stasMessage, this);
		return object;
	}

	@Override
	public void newObject(DEST stasObject, StasConnection stasConnection) {
		for (ObjectListener<DEST> listener : listeners) {
			try {
				listener.newObject(stasObject, stasConnection);
			} catch (RuntimeException e) {
				logger.error("Listener failed on message " + getMessageId(), e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void newMessage(StasMessage message, StasConnection connection) {
		StasObject object = getStasObject(message);
		if (object != null) {
			newObject((DEST) object, connection);
		}
	}

	@Override
	public void addListener(ObjectListener<DEST> listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(ObjectListener<DEST> listener) {
		listeners.remove(listener);
	}
}
