/*
 * Replays a recorded promark.log. canRead opens the file, and getItemAt reads it one entry at a
 * time. Each entry becomes an item through the creator registered for its type text, and an item
 * is handed out only once the caller's index reaches its sequence. One item read ahead waits in
 * pendingItem. load must run before writeItem, since it creates the writer that writeItem and
 * getMessageLogger use.
 */
package com.peltalor.generalgui.dingostuff;

import com.peltalor.api.PriceFeed;
import com.peltalor.api.Session;
import com.peltalor.util.dingo.LogEntry;
import com.peltalor.util.dingo.LogPlayer;
import com.peltalor.util.dingo.MessageHeader;
import com.peltalor.util.dingo.MessageLogger;
import com.peltalor.util.dingo.ReceivedFactory;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class ProMarkPlayer implements LogPlayer {
	private static final Logger logger = Logger.getLogger(ProMarkPlayer.class);

	/**
	 * Creators are keyed by their getType text; registering a second creator with the same type
	 * replaces the first.
	 */
	private HashMap<String, ProMarkLogItemCreator> logItemCreators = new HashMap<String, ProMarkLogItemCreator>();
	MessageLogger messageLogger;
	InputStream inputStream;
	private Date lastTimestamp;
	private Session session;
	private PriceFeed priceFeed;
	private boolean moreAvailable = true;
	private MessageLogger logWriter;
	/**
	 * Holds an entry already read whose sequence is still beyond the requested index, for a later
	 * call to return.
	 */
	LogEntry pendingItem;

	ProMarkPlayer(Session session, PriceFeed pf)
			throws FileNotFoundException {
		super();
		this.session = session;
		this.priceFeed = pf;

		/*
		 * register each LogItemCreator.
		 */
		register(StartProMark.createCreator(this));
		register(OpenTradingScreenItem.createCreator(this));
		register(PlaceOrderLogItem.createCreator(this));
		register(InfoMessageLogItem.createCreator(this));
	}

	@Override
	// returns the pending item once its sequence is not beyond index
	public LogEntry getItemAt(int index) throws IOException {
		if (pendingItem == null) {
			try {
				pendingItem = readNextItem();
			} catch (EOFException ex) {
				// End of file marks the stream finished, so isReady turns false and this call
				// returns null.
				moreAvailable = false;
			}
		}
		if (pendingItem != null && pendingItem.getHeader().getSequence() <= index) {
			LogEntry result = pendingItem;
			pendingItem = null;
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Reused for every entry; each entry's bytes are read into it from offset 0.
	 */
	private byte[] buffer = new byte[2000];

	protected ProMarkLogItem readNextItem() throws IOException {
		ProMarkLogItem result = null;
		if (inputStream == null) {
			moreAvailable = false;
			return null;
		}
		MessageHeader hdr = MessageLogger.readEntry(buffer, 0, inputStream);
		System.out.println("getNextDeferred 1 = " + hdr.getDate());

		if (hdr != null) {
			lastTimestamp = hdr.getDate();
			int i = 0;
			// The type text runs up to the first byte of value 1 and the message follows it. For
			// "Start ProMark" (13 chars) the 1 sits at index 13, so i ends at 14, the type is
			// bytes 0 to 12, and the message runs from 14 to hdr.getIndex().
			while (buffer[i++] != 1)
				// fast forward to message type...
				;
			String messageType = new String(buffer, 0, i - 1);
			System.out.println("getNextDeferred 2 = " + hdr.getDate());
			result = createItem(messageType, new String(buffer, i, hdr.getIndex() - i), hdr);
		}
		return result;
	}

	private ProMarkLogItem createItem(String messageType, String message, MessageHeader hdr)
			throws IOException {
		ProMarkLogItem result = null;
		ProMarkLogItemCreator creator = logItemCreators.get(messageType);
		// An entry with no registered creator yields null, so getItemAt returns null for that call
		// and reads the next entry on the following one.
		if (creator == null)
			return null;
		result = (ProMarkLogItem) creator.createReceived(hdr.getSequence());
		result.header = hdr;
		result.setMessage(message, hdr);
		return result;
	}

	@Override
	public List<ReceivedFactory> getReceivedFactories() {
		// Returns a fresh list, so callers can change it without touching the map; its order
		// follows the HashMap.
		return new ArrayList<ReceivedFactory>(logItemCreators.values());
	}

	@Override
	public String getDisplayName() {
		return "promark";
	}

	@Override
	public boolean isReady() {
		return moreAvailable || pendingItem != null;
	}

	@Override
	public void writeItem(LogEntry copy) throws IOException {
		logWriter.write(copy.getOriginalMessage(), copy.getHeader());
	}

	@Override
	public boolean canRead(File logDir) {
		// Resets the flag so the player can read again. A missing file leaves inputStream null,
		// which readNextItem treats as the end.
		moreAvailable = true;
		File logFile = new File(logDir, "promark.log");
		try {
			inputStream = new FileInputStream(logFile);
		} catch (FileNotFoundException e) {
			inputStream = null;
		}
		return inputStream != null;
	}

	@Override
	public void load(File logDir) throws FileNotFoundException {
		File logFile = new File(logDir, "promark.log");
		logWriter = new MessageLogger(new FileOutputStream(logFile), "promark");
	}

	@Override
	public String[] getFileTypes() {
		return new String[] {};
	}

	private void register(ProMarkLogItemCreator creator) {
		logItemCreators.put(creator.getType(), creator);
	}

	@Override
	public String toString() {
		return "Pro-Mark";
	}

	public Session getSession() {
		return session;
	}

	public PriceFeed getPriceFeed() {
		return priceFeed;
	}

	public MessageLogger getMessageLogger() {
		return logWriter;
	}
}
