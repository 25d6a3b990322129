/*
 * Replays recorded price messages from an input stream in place of a live socket, reusing the
 * parent's buffers and the shared message factory. Each receive reads one logged entry, looks up
 * the shared message instance by the id in the entry's first four bytes and parses the entry into
 * it. send only serializes into writeBuffer, and sendRequest does nothing.
 */
package com.peltalor.msghandler;

import com.peltalor.msghandler.pricemsgs.PriceMessage;
import com.peltalor.msghandler.pricemsgs.Resettable;
import com.peltalor.util.dingo.MessageHeader;
import com.peltalor.util.dingo.MessageLogger;

import java.io.IOException;
import java.io.InputStream;

public class LogFileConnection extends SocketConnection {
    private final InputStream inputStream;

    public LogFileConnection(InputStream inputStream, MessageLogger messageLogger) {
        this.inputStream = inputStream;
        this.messageLogger = messageLogger;
    }

    @Override
    public synchronized void sendRequest(Resettable saveMesssage) throws MessageException {

    }

    @Override
    public synchronized PriceMessage receive() throws Exception {
        // A null header means no further entry could be read, and receive then returns null.
        MessageHeader messageHeader = MessageLogger.readEntry(readBuffer, 0, inputStream);
        if (messageHeader != null) {

            // The first four bytes hold the padded message id, so " 123" trims to 123; a
            // non-numeric value throws NumberFormatException.
            int len = Integer.parseInt((new String(readBuffer, 0, 4)).trim());
            PriceMessage priceMessage = MessageFactory.getInstance().getInitializedMessage(len);
            if (priceMessage != null) {
                // The length comes from the header's index rather than from the record itself.
                priceMessage.setMessageLength(messageHeader.getIndex());
                priceMessage.parse(readBuffer);
                priceMessage.setSession(messageHeader);
            } else {
                LOGGER.warn("Message with id " + len
                        + " skipped");
            }
            return priceMessage;
        } else {
            return null;
        }
    }

    @Override
    public void send(PriceMessage msg) throws MessageException {
        synchronized (writeBuffer) {
            msg.write(writeBuffer);
        }
    }

    @Override
    public void close() {
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getRemoteName() {
        return "logfile";
    }
}
