/*
 * Replays a recorded price log through the price feed's message processing instead of a network
 * connection. canRead opens prices.log for input and prices.dingo.log for replay output, then
 * builds the LogFileConnection that readNextMessage pulls from. The log player calls getItemAt
 * with rising sequence numbers, and this class holds one message ahead until its sequence is
 * reached. Each message is wrapped in a DeferredMessage, whose play hands received messages to
 * processMessage and, when a MessageList was supplied, records their text. load and writeItem work
 * the other way, writing entries back out to prices.log.
 */
package com.peltalor.api.pdd;

import com.peltalor.msghandler.LogFileConnection;
import com.peltalor.msghandler.MessageConnection;
import com.peltalor.msghandler.MessageException;
import com.peltalor.msghandler.pricemsgs.ContractPrices;
import com.peltalor.msghandler.pricemsgs.OrderDepthSnapshotMessage;
import com.peltalor.msghandler.pricemsgs.PriceMessage;
import com.peltalor.util.dingo.DisplayState;
import com.peltalor.util.dingo.LogEntry;
import com.peltalor.util.dingo.LogPlayer;
import com.peltalor.util.dingo.MessageHeader;
import com.peltalor.util.dingo.MessageList;
import com.peltalor.util.dingo.MessageLogger;
import com.peltalor.util.dingo.ReceivedFactory;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class LogPriceFeedConnection extends PriceFeed implements LogPlayer {
    private static Logger logger = Logger.getLogger(LogPriceFeedConnection.class);
    /**
     * Stays true until the log reaches end of file or no connection is open. isReady combines it
     * with pendingMessage to say whether replay can continue.
     */
    private boolean hasMoreMessages = true;
	private MessageLogger replayLogger;
	private MessageList messages;
	LogEntry pendingMessage;
	private ArrayList<ReceivedFactory> compositeMessages;

	public LogPriceFeedConnection() throws IOException {
	}

	public LogPriceFeedConnection(MessageList messages) throws IOException {
		this.messages = messages;
	}

	/**
	 * Does nothing; in this class messages are read only through getItemAt.
	 */
	@Override
	public void run() {
	}

	@Override
	public void onMessage(MessageConnection messageConnection) {
	}

	/**
	 * Reads the next message from the log; returns null if there is none.
	 */
	protected DeferredMessage readNextMessage() throws Exception {
		if (connection == null) {
			hasMoreMessages = false;
			return null;
		}

		try {
			PriceMessage message = connection.receive();
			// A null message returns null but leaves hasMoreMessages set, so a later call reads
			// again. Only EOFException ends the log.
			if (message == null) {
				return null;
			}
			return new DeferredMessage(message, message.getSession());
		} catch (EOFException e) {	// end of log
			hasMoreMessages  = false;
			return null;
		}
	}

	@Override
	public String getDisplayName() {
		return "priceFeed";
	}

	@Override
	public boolean isReady() {
		return hasMoreMessages || pendingMessage != null;
	}

	@Override
	public void writeItem(LogEntry entry) throws IOException {
		entry.reCreateMessage();
		messageLogger.write(entry.getOriginalMessage(), entry.getHeader());
	}

	@Override
	public void load(File directory) throws FileNotFoundException {
		// FileOutputStream replaces any existing prices.log in the directory, which is the same
		// file canRead opens for input.
		File logFile = new File(directory, "prices.log");
		FileOutputStream logStream = new FileOutputStream(logFile);
		messageLogger = new MessageLogger(logStream, "priceFeed");
	}

	@Override
	public String[] getFileTypes() {
		return new String[]{"Exchange", "Commodity", "Contract"};
	}

	@Override
	public boolean canRead(File directory) {
		// Reset here so that a directory opened after an earlier log ran out can be replayed.
		hasMoreMessages = true;
		File input = new File(directory, "prices.log");
		File output = new File(directory, "prices.dingo.log");
		try {
			FileInputStream logStream = new FileInputStream(input);
			FileOutputStream replayLogStream = new FileOutputStream(output);
			replayLogger = new MessageLogger(replayLogStream, "priceFeed");
			connection = new LogFileConnection(logStream, replayLogger);
			return true;
		} catch (FileNotFoundException e) {
			System.err.println("Could not find prices.log in " + directory.getAbsolutePath());
			return false;
		}
	}

	@Override
	public LogEntry getItemAt(int seq) throws Exception {
		if (pendingMessage == null) {
			pendingMessage = readNextMessage();
		}
		// Example: if the pending message has sequence 12, getItemAt(10) returns null and keeps
		// it. getItemAt(12) then returns it and clears the slot, so the next call reads a new
		// message.
		if (pendingMessage != null && pendingMessage.getHeader().getSequence() <= seq) {
			LogEntry result = pendingMessage;
			pendingMessage = null;
			return result;
		}
		return null;
	}

	// lazily creates the factory for composite price messages
	@Override
	public List<ReceivedFactory> getReceivedFactories() {
		// Built once and reused. Its single factory creates an empty ContractPrices entry stamped
		// with the given sequence, the current time in the logger's microsecond format and the
		// received tag.
		if (compositeMessages == null) {
			compositeMessages = new ArrayList<ReceivedFactory>();
			compositeMessages.add(new ReceivedFactory() {
				@Override
				public LogEntry createReceived(long sequence) {
					return new DeferredMessage(new ContractPrices(), new MessageHeader(
							sequence,
							328,
							LocalDateTime.now().format(MessageLogger.LOG_TIME_MICRO_WRITER_FORMAT.get()),
							MessageLogger.LogMessageTag.RECEIVED_MESSAGE));
				}
				@Override
				public String toString() {
					return "composite price message";
				}
			});
		}
		return compositeMessages;
	}

	protected class DeferredMessage implements LogEntry {
        private PriceMessage message;
        private String messageString;
        private MessageHeader header;
        private String failureReason;
		private boolean isEnabled = true;

		protected DeferredMessage(PriceMessage message, MessageHeader header) {
			this.message = message;
			this.header = header;
		}


		@Override
		public boolean isEnabled() {
			return isEnabled;
		}

        @Override
        public void setEnabled(boolean isEnabled) {
            this.isEnabled = isEnabled;
        }

        @Override
        public String toString() {
            return message.getClass().getSimpleName() + "," + message.getMessageId();
        }

		/**
		 * Replays a received message; returns false if it could not be handled.
		 */
		@Override
		public boolean play() {

			// Disabled entries and entries not tagged as received are skipped but still report
			// success.
			if (isEnabled && header.getTag() == MessageLogger.LogMessageTag.RECEIVED_MESSAGE) {
                try {
					// Depth snapshots are recorded by their raw text; every other message is
					// recorded by the text describeMessage produces.
					if (messages != null && message instanceof OrderDepthSnapshotMessage) {
						messages.add(((OrderDepthSnapshotMessage) message).getRawText());
					} else if (messages != null) {
						messages.add(getOriginalMessage());
					}
					processMessage(message);
					return true;
				} catch (RuntimeException e) {
                    // Runtime failures are logged and turned into false instead of propagating to
                    // the caller.
                    logger.error(e);
                    return false;
                }
			}
			return true;
		}

		@Override
		public Object getObject() {
			return message;
		}

		public Date getTimeStamp() {
			return header.getDate();
		}

		@Override
		public MessageHeader getHeader() {
			return header;
		}

		@Override
		public boolean match(Pattern filter) {
			// The text is computed once, after the message is sent through the connection, and
			// reused by later calls. The pattern must match the whole string.
			if (messageString == null) {
				reCreateMessage();
				messageString = getOriginalMessage();
			}

			return messageString != null && filter.matcher(messageString).matches();
		}

		@Override
		public String getOriginalMessage() {
			try {
				return connection.describeMessage(message);
			} catch (Exception e) {
				// A failure yields the exception's message; if that message is null, match returns
				// false.
				return e.getMessage();
			}
		}

		@Override
		public LogEntry copy() {
			// The copy gets its own header but shares the same message object.
			return new DeferredMessage(message, new MessageHeader(header));
		}

		@Override
		public String getFailureReason() {
			return failureReason;
		}

		@Override
		public void reCreateMessage() {
			try {
				connection.send(message);
			} catch (MessageException e) {
				logger.error("Error recreating message", e);
			}
		}

		@Override
		public LogPlayer getLogPlayer() {
			return LogPriceFeedConnection.this;
		}

		@Override
		public boolean isFilteredOut(DisplayState displayState) {
			return message.matchesFilter(displayState);
		}

		@Override
		public void setFailureReason(String failureReason) {
			this.failureReason = failureReason;
		}

	}

	@Override
	public String toString() {
        return "Prices";
    }
}
