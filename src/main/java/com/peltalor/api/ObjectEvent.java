/*
 * Event carrying one object of type T and its ObjectKey; the one-argument constructor leaves both
 * null, and EventObject rejects a null source.
 */
package com.peltalor.api;

import java.util.EventObject;

public class ObjectEvent<T> extends EventObject {

	private T object;
	private ObjectKey key;

	public ObjectEvent(Object source) {
		this(null, null, source);
	}
	
	public ObjectEvent(T updatedObject, ObjectKey key, Object source) {
		super(source);
		this.key = key;
		this.object = updatedObject;
	}

	public T getObject() {
		return object;
	}
	
	public ObjectKey getObjectKey() {
		return key;
	}
}
