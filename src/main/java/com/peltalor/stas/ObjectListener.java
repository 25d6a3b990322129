/*
 * Callback that receives a newly created object of a StasObject subtype together with a
 * StasConnection.
 */
package com.peltalor.stas;

public interface ObjectListener<TYPE extends StasObject> {
    public void newObject(TYPE object, StasConnection stasConnection);
}
