package com.peltalor.net.ssl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * This class just creates a socket based on our own socket implementation.
 */
 class JSSLSocket extends Socket {
    

    /**
     * Creates a socket of our own pecular type.
     * @param timeout in milliseconds
     */
    public JSSLSocket(String hostName, int portNo, int timeout, String subjectName, String clientCertName) throws IOException {

        // The timeout is in milliseconds here; the impl converts it to seconds.
        super(new JSSLSocketImpl(timeout,subjectName,clientCertName));
        // Connecting here means every socket from the factory is already open when returned.
        connect(new InetSocketAddress(hostName,portNo));
        
    }



}
