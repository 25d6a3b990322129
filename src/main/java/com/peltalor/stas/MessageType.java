/*
 * A per-message-type handler typed to the object it produces. It derives a destination id from a
 * raw message, builds objects from messages, announces new ones, and keeps a list of object
 * listeners.
 */
package com.peltalor.stas;

public interface MessageType<DEST extends StasObject> extends MessageHandler {
  public String getDestinationId(StasMessage message);
  public void newObject(DEST stasObject, StasConnection stasConnection);
  public StasObject getStasObject(StasMessage stasMessage);
  public void addListener(final ObjectListener<DEST> listener);
  public void removeListener(final ObjectListener<DEST> listener);
}
