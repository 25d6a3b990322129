/*
 * A channel that reads and writes protocol messages, reports whether it is ready, and flushes
 * output on demand.
 */
package com.peltalor.stas;

import java.io.IOException;

public interface MessageChannel {
  public StasMessage readMessage() throws IOException;

  public void writeMessage(StasMessage message) throws IOException;

  public boolean isReady();

  public void flush() throws IOException;

}
