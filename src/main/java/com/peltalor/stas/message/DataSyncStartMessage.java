/*
 * Message with type code "3760"; the static MESSAGE_HANDLER is built for this class with the same
 * code the constructor passes to the base class.
 */
package com.peltalor.stas.message;

import com.peltalor.stas.ClassMessageHandler2;
import com.peltalor.stas.MessageType;

public class DataSyncStartMessage extends AbstractMessage {

	public static MessageType<DataSyncStartMessage> MESSAGE_HANDLER = new ClassMessageHandler2<>(DataSyncStartMessage.class, null, "3760");

    public DataSyncStartMessage() {
        super("3760");
    }

}
