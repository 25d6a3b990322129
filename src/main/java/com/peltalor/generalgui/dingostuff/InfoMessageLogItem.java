/*
 * Log entry that records a plain user text message under the type tag UserMessage, with the INFO
 * log tag. Replaying it does nothing except report success, and it never matches a search pattern.
 * The creator from createCreator builds entries with no text; setMessage fills in the text when a
 * logged message is read back.
 */
package com.peltalor.generalgui.dingostuff;

import com.peltalor.util.dingo.LogEntry;
import com.peltalor.util.dingo.MessageHeader;
import com.peltalor.util.dingo.MessageLogger;

import java.io.IOException;
import java.util.regex.Pattern;

public class InfoMessageLogItem extends ProMarkLogItem {
	
	private static final String TYPE = "UserMessage";
	private InfoMessage infoMessage;

	
	public InfoMessageLogItem(String message, ProMarkPlayer player) {
		// Starts with no header, so ProMarkLogItem.logTo builds one from this text on the first
		// write.
		super(null, player);
		infoMessage = new InfoMessage(message);
	}


	@Override
	protected String getMessageText() {
		return infoMessage.getMessage();
	}

	@Override
	protected MessageLogger.LogMessageTag getLogTag() {
		return MessageLogger.LogMessageTag.INFO;
	}
	

	@Override
	public String getType2() {
		return TYPE;
	}

	@Override
	public void setMessage(String message, MessageHeader header) throws IOException {
		infoMessage = new InfoMessage(message);
	}

	@Override
	public LogEntry copy() {
		return new InfoMessageLogItem(infoMessage.getMessage(), player);
	}

	@Override
	public Object getObject() {
		return infoMessage;
	}

	@Override
	public boolean match(Pattern pattern) {
		return false;
	}

	@Override
	public boolean play() {
		return true;
	}

	@Override
	public void reCreateMessage() {
	}

	@Override
	public String toString() {
		return TYPE + ":" + infoMessage;
	}


	static ProMarkLogItemCreator createCreator(final ProMarkPlayer player) {
		
		return new ProMarkLogItemCreator() {

			@Override
			public String getType() {
				return TYPE;
			}

			@Override
			public LogEntry createReceived(long sequence) {
				// The message stays null until setMessage supplies it, and the sequence number is
				// not used here.
				return new InfoMessageLogItem(null, player);
			}
			
			@Override
			public String toString() {
				return "Info Message";
			}
		};
	}

}
