/*
 * For each reply message received through the shared handler, asks the reference data publisher to
 * resend all of its data to the connection the reply came from; the reply's contents are not read.
 */
package com.peltalor.stas.sessionServer;

import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.ReplyMessage;
import com.peltalor.stas.ServerClientThread;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasObject;

public class ReplyForwarder implements ObjectListener {

    private ReferenceDataPublisher target;

    public ReplyForwarder(ReferenceDataPublisher target) {
        this.target = target;
        ReplyMessage.MESSAGE_HANDLER.addListener(this);
    }

    public void forward(ReplyMessage sre, StasConnection fromConnection) {
        // The connection must be a ServerClientThread or the cast throws.
        target.sendAllData((ServerClientThread) fromConnection);
        //you may want to implement filtering here
    }

    @Override
    public void newObject(StasObject myObject, StasConnection fromConnection) {
        forward((ReplyMessage) myObject, fromConnection);
    }
}
