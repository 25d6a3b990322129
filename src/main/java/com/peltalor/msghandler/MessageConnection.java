package com.peltalor.msghandler;

import com.peltalor.msghandler.pricemsgs.PriceMessage;
import com.peltalor.msghandler.pricemsgs.Resettable;
import com.peltalor.util.dingo.MessageLogger;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Base class for a connection that sends and receives price messages.
 */
public abstract class MessageConnection
{
    protected static final Logger logger = Logger.getLogger(SocketConnection.class);

	protected MessageLogger messageLogger;
	
	/**
	 * Checked by the feed's receive loop before each receive.
	 */
	public abstract boolean isConnected();
	
	public abstract PriceMessage receive() throws Exception;
	
	public abstract void send(PriceMessage message) throws MessageException;
	
	public abstract void close();
	
	public abstract String getRemoteName();
	
	public abstract void sendRequest(Resettable handShake) throws MessageException;
	
	public abstract String describeMessage(PriceMessage message) throws Exception;

    /**
     * This independent method encapsulates the handling of the IOExceptions from the logBytes in MessageLogger.
     *
     * @param buffer a <code>byte array</code> whose contents are the bytes of the log message
     * @param start  an <code>int</code> representing at which point in the buffer to begin logging
     * @param end    an <code>int</code> representing at which point in the buffer to stop logging
     * @param tag    a <code>LogMessageTag</code> identifying the kind of log message being written
     */
    protected void logBytes(byte[] buffer, int start, int end, MessageLogger.LogMessageTag tag)
    {
        if (messageLogger != null)
        {
            try
            {
                messageLogger.write(buffer, start, end, tag);
            }
            catch (IOException x)
            {
                logger.error(x);
            }
        }
    }
	
}
