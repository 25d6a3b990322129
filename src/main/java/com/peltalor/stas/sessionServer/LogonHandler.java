/*
 * Handles LogonMessage objects. The constructor registers with the message type's static handler.
 * Each logon names the client thread after the user and then has the ReferenceDataPublisher send
 * that user the reference data.
 */
package com.peltalor.stas.sessionServer;

import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasObject;
import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.ServerClientThread;
import com.peltalor.stas.LogonMessage;

public class LogonHandler implements ObjectListener
{
    private ReferenceDataPublisher dataPublisher;
    
    LogonHandler(ReferenceDataPublisher p)
    {
        this.dataPublisher = p;
        LogonMessage.MESSAGE_HANDLER.addListener(this);
    }
    
    public void handleLogon(LogonMessage msg,StasConnection server)
    {
        String userName = msg.getUser();
        // Only a ServerClientThread can be given a name, so for any other connection type the
        // naming step is skipped.
        if(server instanceof ServerClientThread)
            ((ServerClientThread)server).setClientName(userName);
        
        dataPublisher.sendReferenceData(server,userName);
    }
  
    @Override
    public void newObject(StasObject obj,StasConnection origin)
    {
        handleLogon((LogonMessage)obj,origin);
    }
}
