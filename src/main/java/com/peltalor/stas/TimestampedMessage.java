/*
 * Message "3361", which stamps "Snt" with the current time on every send. Its handler reads that
 * same field as the destination id.
 */
package com.peltalor.stas;

import java.io.IOException;
import java.util.Calendar;

public class TimestampedMessage extends AbstractStasObject {
  static public final MessageType<TimestampedMessage> MESSAGE_HANDLER=new ClassMessageHandler2<TimestampedMessage>(TimestampedMessage.class, "Snt", "3361");

  public TimestampedMessage() {
    super("3361");
  }

  @Override
  public void sendTo(final MessageChannel channel) throws IOException {
    setDate2("Snt",Calendar.getInstance().getTime());
    super.sendTo(channel);
  }
}
