package com.peltalor.stas;

/**
 * Classes that are interested in receiving all messages from the 'Socket'
 * should implement this interface.
 *
 * Note that if the handler is of type 'MessageType' then it will be
 * passed StasObjects rather than generic StasMessages.
 *
 */
public interface MessageHandler {

    /**
     * For MessageType handlers the dispatcher calls newObject instead of this method.
     */
    public void newMessage(StasMessage message, StasConnection connection);

    public String getMessageId();
}
