/*
 * Models a message that lists the users of one trading account group: the group comes from the TAG
 * field and each user from the Usr field of a sub-message. A single handler with ID 4701 produces
 * these objects. The updater from createUpdater, between start and stop, passes each object from
 * its session's connection to Permissions as a whole user mapping.
 */
package com.peltalor.stas;

import com.peltalor.api.japi.Lifecycle;
import com.peltalor.api.japi.JSession;
import com.peltalor.api.japi.server.Permissions;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class TraderAccountGroupUserMapping extends AbstractStasObject {
	private static final Logger LOGGER = Logger.getLogger(TraderAccountGroupUserMapping.class);

	public TraderAccountGroupUserMapping() {
		super("4701");
	}

	/**
	 * Only handle fills this list, and getUsers returns it directly, so later handling changes
	 * what callers already hold.
	 */
	private final List<String> users = new ArrayList<String>();

	public static final MessageType<TraderAccountGroupUserMapping> MESSAGE_HANDLER =
			new TradingAccountGroupUserPairHandler("4701");
	
	public static Lifecycle createUpdater(JSession session){
		return new TraderAccountGroupUserPairUpdater(session);
	}

	public String getGroupId() {
		return getField("TAG");
	}

	public List<String> getUsers() {
		return users;
	}
	
	@Override
	public void handle(StasMessage message, MessageType messageType) {
		// Base fields load first. The list is then cleared so a repeated handle replaces the users
		// rather than accumulating them; sub-messages with Usr values U1 and U2 leave exactly [U1,
		// U2].
		super.handle(message, messageType);
		users.clear();
		for (IndexedConnection indexedConnection : message.getSubMessages()) {
			users.add(indexedConnection.getConnection().getField("Usr"));
		}
	}

	private static class TradingAccountGroupUserPairHandler
			extends AbstractMessageHandler<TraderAccountGroupUserMapping> {
		private String messageID;
	
		public TradingAccountGroupUserPairHandler(String messageID) {
			this.messageID = messageID;
		}
	
		@Override
		protected Class<TraderAccountGroupUserMapping> getDestinationClass() {
			return TraderAccountGroupUserMapping.class;
		}

		@Override
		public String getMessageId() {
			return messageID;
		}

		@Override
		public String getDestinationId(StasMessage message) {
			return null;
		}
	}

	private static class TraderAccountGroupUserPairUpdater implements Lifecycle,
			ObjectListener<TraderAccountGroupUserMapping> {
		private JSession session;
		
		public TraderAccountGroupUserPairUpdater(JSession session){
			this.session = session;
		}

		@Override
		public void start() {
			MESSAGE_HANDLER.addListener(this);
		}

		@Override
		public void stop() {
			MESSAGE_HANDLER.removeListener(this);
		}

		public StasConnection getConnection() {
			return session.getConnection2();
		}

		@Override
		public void newObject(TraderAccountGroupUserMapping object, StasConnection connection) {
			// Only objects that arrived on the identical connection object the session returns are
			// applied; all others are dropped.
			if (connection != getConnection()){
				return;
			}
			Permissions.getInstance().addUserGroupMapping(object);
		}
	}
}
