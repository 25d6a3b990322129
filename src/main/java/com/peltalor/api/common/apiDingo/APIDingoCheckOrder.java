/*
 * A replay check for the API log. Play succeeds when the item is disabled, or when the session's
 * order manager finds the order whose id the item carries under OID; otherwise it fails with a
 * reason. Items are built from the log with their parsed message, from the factory with a fresh
 * header, or as copies.
 */
package com.peltalor.api.common.apiDingo;

import com.peltalor.api.Session;
import com.peltalor.util.dingo.LogEntry;
import com.peltalor.util.dingo.MessageHeader;
import com.peltalor.util.dingo.ReceivedFactory;

/**
 * A check added in the log: replay fails when the order with the given id is not found.
 */
public class APIDingoCheckOrder extends APIDingoPlayItem {

	public final static String TYPE = "CHECK_ORDER";

	public APIDingoCheckOrder(String message, Session session, APIDingoPlayer player, MessageHeader header) {
		super(message, session, player, header);
	}

	public APIDingoCheckOrder(Session session, APIDingoPlayer player) {
		super(session, player);
		reCreateMessage();
	}

	/**
	 * The factory builds an empty item, whose message holds only the type and a colon, and stamps
	 * it with the sequence the log hands in.
	 */
	static ReceivedFactory getCreator(final APIDingoPlayer player) {
		return new ReceivedFactory() {
			public LogEntry createReceived(long sequence) {
				APIDingoCheckOrder item = new APIDingoCheckOrder(player.getSession(), player);
				item.getHeader().setSequence(sequence);
				return item;
			}

			@Override
			public String toString() {
				return "Check Order";
			}
		};
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public boolean play() {
		if (!isEnabled())
			return true;

		// findOrder answers null when no OID is set, so a check without an order id fails too.
		if (findOrder(getOrder()) == null) {
			failureReason = "Could not find order";
			return false;
		}
		return true;
	}

	public LogEntry copy() {
		return new APIDingoCheckOrder(getOriginalMessage(), session, player, new MessageHeader(getHeader()));
	}

	@Override
	public String toString() {
		return TYPE + " " + getOrder();
	}
}
