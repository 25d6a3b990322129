/*
 * Message with type code "3780"; its static MESSAGE_HANDLER is built for this class with that same
 * code, which the constructor also passes up.
 */
package com.peltalor.stas.message;

import com.peltalor.stas.ClassMessageHandler2;
import com.peltalor.stas.MessageType;

public class DataSyncEndMessage extends AbstractMessage {

	public static MessageType<DataSyncEndMessage> MESSAGE_HANDLER = new ClassMessageHandler2<>(DataSyncEndMessage.class, null, "3780");

    public DataSyncEndMessage() {
        super("3780");
    }

}
