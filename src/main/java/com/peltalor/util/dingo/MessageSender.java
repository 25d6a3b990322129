/*
 * Sends messages to connected socket clients. On each messageAdded call it writes every message
 * from the given index to the end of the list to each client. Each message is framed as a two byte
 * length followed by the message bytes. Clients whose socket is not connected are dropped after
 * the pass. The messages and clients fields are not set here.
 */
package com.peltalor.util.dingo;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

public abstract class MessageSender implements MessageListener {
    protected MessageList messages;
    protected ArrayList<Socket> clients = new ArrayList<Socket>();
    private byte[] buffer = new byte[20000];
    protected int index;

    public abstract void flush() throws IOException;
    
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void messageAdded(int index) {
        // With index 3 on a list of 5, messages 3 and 4 are sent. The cast requires every element
        // to be a String.
        for (int i=index; i<messages.size(); i++) {
            broadcast((String)messages.get(i));
        }
    }
    
    /**
     * Any write error is printed and swallowed, so one failing client does not stop the broadcast
     * to the rest.
     */
    protected void writeMessage(Socket client, String message) {
        try {
            OutputStream outputStream = client.getOutputStream();
            BufferedOutputStream os = new BufferedOutputStream(outputStream);
            // The length is counted in encoded bytes, so the prefix matches the copied data; the
            // shared 20000 byte buffer limits the size.
            byte[] messageBytes = message.getBytes();
            int len = messageBytes.length;
            System.arraycopy(messageBytes, 0, buffer, 2, len);
            // A two byte big-endian length comes first: a 300 byte message is prefixed with
            // bytes 1 and 44.
            buffer[0] = (byte) ((len>>8) & 0xFF);
            buffer[1] = (byte) (len & 0xFF);
            DataOutputStream dos = new DataOutputStream(os);
            dos.write(buffer, 0, len+2);
            dos.flush();
        }  catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    private void broadcast(String message) {
        ArrayList<Socket> broken = new ArrayList<Socket>();
        for (Socket client : clients) {
            if (!client.isConnected()) {
                broken.add(client);
                continue;
            }
            writeMessage(client, message);
        }
        // Disconnected sockets are removed after the loop, because removing them inside the
        // for-each would throw ConcurrentModificationException.
        clients.removeAll(broken);
    }
}
