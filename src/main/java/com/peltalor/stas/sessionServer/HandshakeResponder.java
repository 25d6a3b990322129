/*
 * Answers every incoming TimestampedMessage by sending a new, empty EncryptedTimestampMessage back
 * on the connection it arrived on, without reading the incoming message. The constructor registers
 * the instance with the message type's static handler, so creating it is enough to start replying.
 */
package com.peltalor.stas.sessionServer;

import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasObject;
import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.TimestampedMessage;
import com.peltalor.stas.EncryptedTimestampMessage;

public class HandshakeResponder implements ObjectListener
{
    public HandshakeResponder()
    {
        TimestampedMessage.MESSAGE_HANDLER.addListener(this);
    }
    
    public void handleHandshake(TimestampedMessage msg,StasConnection server)
    {
        EncryptedTimestampMessage response = new EncryptedTimestampMessage();
        server.send(response);
    }
  
    @Override
    public void newObject(StasObject obj,StasConnection origin)
    {
        handleHandshake((TimestampedMessage)obj,origin);
    }
}
