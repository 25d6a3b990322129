package com.peltalor.msghandler;

import com.peltalor.util.dingo.MessageLogger;

import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Accepts socket connections on a port and hands each one to handleConnection.
 */
public abstract class AcceptThread implements Runnable
{
    private int port;
    private boolean secure;
    private boolean stopped = false;
    private ServerSocket serverSocket = null;
    Logger logger = Logger.getLogger(AcceptThread.class);
    private MessageLogger messageLogger; // optional message logger

    /**
     * Create of an AcceptThread
     *
     * @param port          int - Port number to listen on
     * @param secure        boolean  - SSL enabled/disabled
     * @param messageLogger MessageLogger -
     */
    public AcceptThread(int port, boolean secure, MessageLogger messageLogger)
    {
        this.port = port;
        this.secure = secure;
        this.messageLogger = messageLogger;
    }

    /**
     * Called when a new connection is accepted
     *
     * @param sc a <code>SocketConnection</code> that was just accepted
     */
    public abstract void handleConnection(SocketConnection sc);

    @Override
    public void run()
    {
        logger.info("AcceptThread started for port " + port);

        try
        {
            serverSocket = new ServerSocket(port);
        }
        catch (Exception e)
        {
            logger.error("Failure creating ServerSocket in AcceptThread " + port, e);
            // If the server socket cannot be created, the loop is skipped because stopped is
            // checked before the socket.
            stopped = true;
        }

        while (!stopped && !serverSocket.isClosed())
        {
            try
            {
                Socket socket = serverSocket.accept();

                logger.info("AcceptThread " + port + " accepted new socket connection from " + socket.toString());

                // Only connected sockets are handed on; handleConnection runs on this thread, so a
                // slow handler delays the next accept.
                if (socket.isConnected())
                {
                    handleConnection(new SocketConnection(socket, secure, messageLogger));
                }
            }
            catch (Exception ex)
            {
                logger.error("Failure during accept stage in AcceptThread " + port, ex);
                // One failed accept stops the thread; there is no retry.
                stopped = true;
                try
                {
                    serverSocket.close();
                }
                catch (Exception closeEx)
                {
                    logger.error("Failure closing ServerSocket in AcceptThread " + port, closeEx);
                }
            }
        }

        serverSocket = null;
    }

}
