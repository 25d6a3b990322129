/*
 * Base class for the application's log entries. Subclasses supply a type tag, message text and log
 * tag; this class frames them as type, code-1 separator and text, builds the MessageHeader and
 * writes to a MessageLogger. The header is built lazily by logTo, or earlier by subclasses through
 * updateHeader, which first rebuilds the text so the recorded length matches the message.
 */
package com.peltalor.generalgui.dingostuff;

import com.peltalor.util.dingo.DisplayState;
import com.peltalor.util.dingo.LogEntry;
import com.peltalor.util.dingo.LogPlayer;
import com.peltalor.util.dingo.MessageHeader;
import com.peltalor.util.dingo.MessageLogger;

import java.io.IOException;
import java.util.Date;

public abstract class ProMarkLogItem implements LogEntry {

	protected MessageHeader header;
	protected ProMarkPlayer player;
	protected String failureReason;
	private boolean enabled = true;

	public ProMarkLogItem(MessageHeader header, ProMarkPlayer player) {
		this.player = player;
		this.header = header;
	}

	public abstract void setMessage(String msg, MessageHeader h) throws IOException;

	public abstract String getType2();

	public MessageHeader getHeader() {
		return header;
	}

	public String getOriginalMessage() {
		return getType2() + String.valueOf((char) 1) + getMessageText();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.enabled = isEnabled;
	}

	protected void updateHeader(long seqNum) {
		reCreateMessage();
		String originalMessage = getOriginalMessage();
		// The length counts the full original message, including type and separator; for example,
		// type Place with 20 characters of text gives 5 + 1 + 20 = 26.
		header = new MessageHeader(seqNum, originalMessage.length(), getTimestamp(), getLogTag());
		// a negative sequence number means the header takes the next free one
		if (seqNum < 0) {
			header.assignNextSequence();
		}
	}

	protected abstract MessageLogger.LogMessageTag getLogTag();

	protected abstract String getMessageText();

	public void logTo(MessageLogger ml) throws IOException {
		if (header == null) {
			updateHeader(-1);
		}
		ml.write(getOriginalMessage(), header);
	}

	public Date getTimestamp() {
		// Before any header exists the current time is returned, so updateHeader stamps a new
		// header with the moment it is built; subclasses may override this.
		if (header != null)
			return header.getDate();
		else
			return new Date();
	}

	public LogPlayer getLogPlayer() {
		return player;
	}

	public boolean isFilteredOut(DisplayState state) {
		return false;
	}

	public String getFailureReason() {
		return failureReason;
	}

	public void setFailureReason(String reasonFailed) {
		this.failureReason = reasonFailed;
	}

}
