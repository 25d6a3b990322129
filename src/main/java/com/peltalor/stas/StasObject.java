/*
 * Serializable contract for STAS objects: handle takes in a StasMessage with its MessageType,
 * sendTo writes the object to a MessageChannel, and objects expose a name, start and end times,
 * DisplayState matching and dispatcher filtering.
 */
package com.peltalor.stas;

import java.io.IOException;
import java.io.Serializable;

import com.peltalor.util.dingo.DisplayState;

public interface StasObject extends Serializable {
    public void handle(StasMessage message, MessageType messageType);
    public String getName();
    public void sendTo(MessageChannel connection) throws IOException;
    public long getStartTime();
    public long getEndTime();
    public boolean matches(DisplayState state);
    public StasObject filter(MessageDispatcher dispatcher);
}
