/*
 * Models one link between a trading account group (TAG) and a trading account (TA), used both for
 * adding and for removing it. Two handlers with IDs 3702 and 3703 produce these objects, and each
 * handler builds a fresh instance for every message. The updater from createUpdater listens on
 * both handlers after start. For objects from its session's connection, it adds the link to
 * Permissions or removes it, chosen by the object's message text.
 */
package com.peltalor.stas;

import com.peltalor.api.japi.Lifecycle;
import com.peltalor.api.japi.JSession;
import com.peltalor.api.japi.server.Permissions;

import org.apache.log4j.Logger;

public class TraderAccountGroupTraderAccountPair extends AbstractStasObject {
	private static final Logger LOGGER = Logger.getLogger(TraderAccountGroupTraderAccountPair.class);

	public TraderAccountGroupTraderAccountPair() {
		super("3702");
	}

	public static final MessageType<TraderAccountGroupTraderAccountPair> MESSAGE_HANDLER_INS =
			new TradingAccountGroupTraderAccountPairHandler("3702");
	
	public static final MessageType<TraderAccountGroupTraderAccountPair> MESSAGE_HANDLER_DEL =
			new TradingAccountGroupTraderAccountPairHandler("3703");

	public static Lifecycle createUpdater(JSession session){
		return new TraderAccountGroupTraderAccountPairUpdater(session);
	}

	public String getGroupId() {
		return getField("TAG");
	}

	public String getAccountId() {
		return getField("TA");
	}

	private static class TradingAccountGroupTraderAccountPairHandler
			extends AbstractMessageHandler<TraderAccountGroupTraderAccountPair> {
		private String messageID;
	
		public TradingAccountGroupTraderAccountPairHandler(String messageID) {
			this.messageID = messageID;
		}
	
		@Override
		protected Class<TraderAccountGroupTraderAccountPair> getDestinationClass() {
			return TraderAccountGroupTraderAccountPair.class;
		}
		
		@Override
		public String getMessageId() {
			return messageID;
		}
	
		@Override
		public String getDestinationId(StasMessage message) {
			return null;
		}
		
		@Override
		public TraderAccountGroupTraderAccountPair getStasObject(StasMessage m) {
			TraderAccountGroupTraderAccountPair po = new TraderAccountGroupTraderAccountPair();
			po.handle(m, this);
			return po;
		}
	}

	private static class TraderAccountGroupTraderAccountPairUpdater implements Lifecycle,
			ObjectListener<TraderAccountGroupTraderAccountPair> {
		private JSession session;
		
		public TraderAccountGroupTraderAccountPairUpdater(JSession session){
			this.session = session;
		}

		@Override
		public void start() {
			// Both handlers must be registered because additions and removals arrive through
			// different ones; stop removes the updater from both.
			MESSAGE_HANDLER_INS.addListener(this);
			MESSAGE_HANDLER_DEL.addListener(this);
		}

		@Override
		public void stop() {
			MESSAGE_HANDLER_INS.removeListener(this);
			MESSAGE_HANDLER_DEL.removeListener(this);
		}

		public StasConnection getConnection() {
			return session.getConnection2();
		}

		@Override
		public void newObject(TraderAccountGroupTraderAccountPair object, StasConnection connection) {
			// Objects from a connection other than the session's getConnection2(), compared by
			// identity, are ignored.
			if (connection != getConnection()){
				return;
			}			
			// The message text is matched against the two handler IDs: 3702 adds the account to
			// the group, 3703 removes it, and any other text changes nothing.
			if(object.getMessageText().equals("3702")){
				Permissions.getInstance().addGroupTraderAccount(object.getGroupId(), object.getAccountId());
			}
			else if(object.getMessageText().equals("3703")){
				Permissions.getInstance().removeGroupTraderAccount(object.getGroupId(), object.getAccountId());
			}
		}
	}
}
