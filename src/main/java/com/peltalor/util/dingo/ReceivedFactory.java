/*
 * Creates a log entry for a received message with the given sequence number.
 */
package com.peltalor.util.dingo;

public interface ReceivedFactory {
  
  public LogEntry createReceived(long sequence);
}
