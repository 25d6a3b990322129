/*
 * Models a message that lists the trading accounts of one trading account group: the group comes
 * from the TAG field and each account from the TA field of a sub-message. A single handler with ID
 * 4711 produces these objects. The updater returned by createUpdater, once started, passes each
 * object that arrived on its session's connection to Permissions as a whole mapping. start and
 * stop add and remove the updater on the shared static handler, so each start needs a matching
 * stop.
 */
package com.peltalor.stas;

import com.peltalor.api.japi.Lifecycle;
import com.peltalor.api.japi.JSession;
import com.peltalor.api.japi.server.Permissions;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class TraderAccountGroupTraderAccountMapping extends AbstractStasObject {
	private static final Logger LOGGER = Logger.getLogger(TraderAccountGroupTraderAccountMapping.class);

	public TraderAccountGroupTraderAccountMapping() {
		super("4711");
	}

	/**
	 * Only handle fills this list, and getAccounts returns this same list rather than a copy, so a
	 * later handle call changes what earlier callers hold.
	 */
	private final List<String> accounts = new ArrayList<String>();

	public static final MessageType<TraderAccountGroupTraderAccountMapping> MESSAGE_HANDLER =
			new TradingAccountGroupTraderAccountMappingHandler("4711");
	
	public static Lifecycle createUpdater(JSession session){
		return new TraderAccountGroupTraderAccountMappingUpdater(session);
	}

	public String getGroupId() {
		return getField("TAG");
	}

	public List<String> getAccounts() {
		return accounts;
	}
	
	@Override
	public void handle(StasMessage message, MessageType messageType) {
		// Base fields are loaded first. The list is then cleared so that handling another message
		// replaces the accounts instead of appending to them; sub-messages with TA values A and B
		// leave exactly [A, B].
		super.handle(message, messageType);
		accounts.clear();
		for (IndexedConnection indexedConnection : message.getSubMessages()) {
			accounts.add(indexedConnection.getConnection().getField("TA"));
		}
	}

	private static class TradingAccountGroupTraderAccountMappingHandler
			extends AbstractMessageHandler<TraderAccountGroupTraderAccountMapping> {
		private String messageID;
	
		public TradingAccountGroupTraderAccountMappingHandler(String messageID) {
			this.messageID = messageID;
		}
	
		@Override
		protected Class<TraderAccountGroupTraderAccountMapping> getDestinationClass() {
			return TraderAccountGroupTraderAccountMapping.class;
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

	private static class TraderAccountGroupTraderAccountMappingUpdater implements Lifecycle,
			ObjectListener<TraderAccountGroupTraderAccountMapping> {
		private JSession session;
		
		public TraderAccountGroupTraderAccountMappingUpdater(JSession session){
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
		public void newObject(TraderAccountGroupTraderAccountMapping object, StasConnection connection) {
			// Compares by identity: objects from any connection other than the session's
			// getConnection2() are dropped, so each session's updater on the shared handler
			// applies only its own messages.
			if (connection != getConnection()){
				return;
			}
			Permissions.getInstance().addGroupTraderAccountMapping(object);
		}
	}
}
