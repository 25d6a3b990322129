/*
 * Log entry recording that a trading screen was opened, stored under the type tag OPENWIN with the
 * USER log tag; replaying it reopens the screen through ScreenActivation.open. The first
 * constructor captures a live screen for logging. The sequence-number constructor builds an empty
 * entry that setMessage later fills from a logged string. copy uses the second path, rebuilding
 * from the original message and a copied header.
 */
package com.peltalor.generalgui.dingostuff;

import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.util.dingo.LogEntry;
import com.peltalor.util.dingo.MessageHeader;
import com.peltalor.util.dingo.MessageLogger;

import java.io.IOException;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class OpenTradingScreenItem extends ProMarkLogItem {
	private static final Logger logger = Logger.getLogger(OpenTradingScreenItem.class);

	private ScreenActivation screenActivation;
	private Date timestamp;
	private static final String TYPE = "OPENWIN";

	OpenTradingScreenItem(TradingContext tradingContext, TradingToolDescriptor ttd, ProMarkPlayer player) {
		super(null, player);
		this.player = player;
		screenActivation = new ScreenActivation(tradingContext, ttd);
		// The header is left null, so logTo builds it later from this creation time through
		// getTimestamp, which this class overrides to return the field.
		timestamp = new Date();

	}

	OpenTradingScreenItem(long seqNum, ProMarkPlayer player) {
		super(null, player);
		timestamp = new Date();
		// An empty activation exists first so updateHeader can build message text; setMessage
		// later parses real content into it.
		screenActivation = new ScreenActivation("");
		updateHeader(seqNum);
	}

	public void setMessage(String msg, MessageHeader h) throws IOException {
		// An existing activation is reused and the new text is parsed into it; the header's date
		// then replaces the timestamp.
		if (screenActivation == null) {
			screenActivation = new ScreenActivation(msg);
		} else {
			screenActivation.parseLogString(msg);
		}
		timestamp = h.getDate();
		header = h;
	}

	public String getType2() {
		return TYPE;
	}

	public MessageLogger.LogMessageTag getLogTag() {
		return MessageLogger.LogMessageTag.USER;
	}

	public boolean play() {
		// Any exception while opening is printed, and the replay is reported as failed by
		// returning false.
		try {
			screenActivation.open();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean match(Pattern p) {
		return false;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public Object getObject() {
		return screenActivation;
	}

	public String getMessageText() {
		if (screenActivation == null) {
			return "Not Specified";
		} else {
			return screenActivation.toLogString();
		}
	}

	public String toString() {
		if (screenActivation == null) {
			return "Not created yet";
		}
		return TYPE + ":" + screenActivation.getToolName();
	}

	public void reCreateMessage() {
	}

	public LogEntry copy() {
		// The copy keeps this sequence number, then takes the original text and a new
		// MessageHeader built from this one; if setMessage throws IOException, the error is
		// printed and the copy is returned anyway.
		OpenTradingScreenItem openTradingScreenItem = new OpenTradingScreenItem(header.getSequence(),
				player);
		try {
			openTradingScreenItem.setMessage(getOriginalMessage(), new MessageHeader(header));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return openTradingScreenItem;
	}

	public static ProMarkLogItemCreator createCreator(final ProMarkPlayer player) {

		return new ProMarkLogItemCreator() {

			public String getType() {
				return TYPE;
			}

			public LogEntry createReceived(long sequence) {
				return new OpenTradingScreenItem(sequence, player);
			}
			
			@Override
			public String toString() {
				return "Open Screen";
			}
		};
	}
}
