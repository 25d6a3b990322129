/*
 * Replays and records logged order actions kept in a directory's japi.log file. canRead opens that
 * file for reading and marks the player ready. getItemAt then reads entries one at a time, and
 * getNextMessage turns each into an amend, cancel, place or check-order item, picked by the text
 * before the first colon. load opens the same file for writing, and writeItem appends items
 * through that logger, so load must run before writeItem.
 */
package com.peltalor.api.common.apiDingo;

import com.peltalor.api.Session;
import com.peltalor.util.dingo.MessageHeader;
import com.peltalor.util.dingo.LogEntry;
import com.peltalor.util.dingo.LogPlayer;
import com.peltalor.util.dingo.ReceivedFactory;
import com.peltalor.util.dingo.MessageLogger;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class APIDingoPlayer implements LogPlayer {
	private Session session;
	private LogEntry cachedOne; //for check on seqno
	/**
	 * Every read reuses this buffer, so each message is copied into a String (as getNextMessage
	 * does) before the next read overwrites it.
	 */
	private byte[] buffer = new byte[1000];
	private InputStream inputStream;
	/**
	 * canRead sets this true when the open succeeds and false when it fails, and end of file
	 * clears it; isReady reports it.
	 */
	private boolean moreToLoad = false;
	private List<ReceivedFactory> creators = new ArrayList();
	private MessageLogger saveLogger;  //for save

	public APIDingoPlayer(Session session) {
		this.session = session;
		creators.add(APIDingoCheckOrder.getCreator(this));
	}

	public LogEntry getItemAt(int sequenceNumber) throws Exception {
		try {
			if (cachedOne == null) {
				cachedOne = getNextMessage();

			}

			// An entry is released only once the requested sequence has reached it. With a cached
			// sequence of 5, a call for 3 returns null and keeps the entry, while a call for 5 or
			// 7 returns it and empties the cache.
			if (cachedOne == null || cachedOne.getHeader().getSequence() > sequenceNumber)
				return null;
			else {
				LogEntry result = cachedOne;
				cachedOne = null;
				return result;
			}
		} catch (EOFException e) {
			// Reaching end of file ends playback, so the player stops reporting ready.
			moreToLoad = false;
			return null;
		}
	}

	private LogEntry getNextMessage() throws IOException {
		MessageHeader header = MessageLogger.readEntry(buffer, 0, inputStream);

		// The message text is the first getIndex() bytes of the 1000-byte buffer, and its type is
		// the part before the first ':'.
		String messageString = new String(buffer, 0, header.getIndex());
		int index = messageString.indexOf(':');
		String messageType = messageString.substring(0, index);

		if (messageType.equals(DingoAmendPlayItem.TYPE))
			return new DingoAmendPlayItem(messageString, session, this, header);
		else if (messageType.equals(DingoCancelPlayItem.TYPE))
			return new DingoCancelPlayItem(messageString, session, this, header);
		else if (messageType.equals(APIPlaceOrderPlayItem.TYPE))
			return new APIPlaceOrderPlayItem(messageString, session, this, header);
		else if (messageType.equals("CHECK_ORDER"))
			return new APIDingoCheckOrder(messageString, session, this, header);

		// An unknown type gives null. Nothing is cached then, so the next getItemAt call reads the
		// entry after it.
		return null;
	}

	@Override
	public List<ReceivedFactory> getReceivedFactories() {
		return creators;
	}

	@Override
	public String getDisplayName() {
		return "api";
	}

	@Override
	public boolean isReady() {
		return moreToLoad;
	}

	@Override
	public void writeItem(LogEntry item) throws IOException {
		saveLogger.write(item.getOriginalMessage(), item.getHeader());
	}

	@Override
	public boolean canRead(File directory) {
		File f = new File(directory, "japi.log");

		try {
			inputStream = new FileInputStream(f);
		} catch (Exception e) {
			moreToLoad = false;
			return false;
		}

		moreToLoad = true;
		return true;
	}

	@Override
	public void load(File directory) throws FileNotFoundException {
		File f;
		f = new File(directory, "japi.log");

		// FileOutputStream truncates an existing japi.log, so loading for save replaces the log
		// that canRead reads.
		FileOutputStream outputStream = new FileOutputStream(f);

		saveLogger = new MessageLogger(outputStream, "priceFeed");

	}

	@Override
	public String[] getFileTypes() {
		return new String[]{};
	}

	@Override
	public String toString() {
		return getDisplayName();
	}

	public Session getSession() {
		return session;
	}

}
