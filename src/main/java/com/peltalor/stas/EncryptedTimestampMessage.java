/*
 * Message "3624". Each send stamps the "Snt" field with the current time, which is the same field
 * its handler uses as the destination id. It also reports the encryption type named in its "EnT"
 * field, falling back to the default type when that field is missing.
 */
package com.peltalor.stas;

import java.io.IOException;
import java.util.Calendar;

public class EncryptedTimestampMessage extends AbstractStasObject {
  static public final MessageType<EncryptedTimestampMessage> MESSAGE_HANDLER=new ClassMessageHandler2<EncryptedTimestampMessage>(EncryptedTimestampMessage.class, "Snt", "3624");

  public EncryptedTimestampMessage() {
    super("3624");
  }

  @Override
  public void sendTo(final MessageChannel channel) throws IOException {
    setDate2("Snt", Calendar.getInstance().getTime());
    super.sendTo(channel);
  }

  public EncryptionType getEncryptionType() {
    final String encryptionId = getField("EnT");
    if (encryptionId==null) {
      return EncryptionType.getDefault();
    } else {
      return EncryptionType.fromName(encryptionId);
    }
  }
}
