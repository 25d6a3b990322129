/*
 * Checked exception the connections throw for closed sockets and for wrapped I/O failures.
 */
package com.peltalor.msghandler;

public class MessageException extends Exception
{

    public MessageException(String message)
    {
        super(message);
    }

    public MessageException(Exception exception)
    {
        super(exception);
    }
}
