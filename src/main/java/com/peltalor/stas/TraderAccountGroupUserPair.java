/*
 * Models one link between a trading account group (TAG) and a user (Usr), used for both adding and
 * removing it. Handlers with IDs 3700 and 3705 produce these objects. The updater from
 * createUpdater listens on both handlers after start, and for objects from its session's
 * connection it adds the user to the group in Permissions or removes them, chosen by the message
 * text.
 */
package com.peltalor.stas;

import com.peltalor.api.japi.Lifecycle;
import com.peltalor.api.japi.JSession;
import com.peltalor.api.japi.server.Permissions;

import org.apache.log4j.Logger;

public class TraderAccountGroupUserPair extends AbstractStasObject {
	private static final Logger LOGGER = Logger.getLogger(TraderAccountGroupUserPair.class);

	public TraderAccountGroupUserPair() {
		super("3700");
	}

	/**
	 * The removal handler uses 3705, not the next number, and newObject must compare against that
	 * same value.
	 */
	public static final MessageType<TraderAccountGroupUserPair> MESSAGE_HANDLER_INS =
			new TradingAccountGroupUserPairHandler("3700");
	
	public static final MessageType<TraderAccountGroupUserPair> MESSAGE_HANDLER_DEL =
			new TradingAccountGroupUserPairHandler("3705");
	
	public static Lifecycle createUpdater(JSession session){
		return new TraderAccountGroupUserPairUpdater(session);
	}

	public String getGroupId() {
		return getField("TAG");
	}

	public String getUserId() {
		return getField("Usr");
	}

	private static class TradingAccountGroupUserPairHandler
			extends AbstractMessageHandler<TraderAccountGroupUserPair> {
		private String messageID;

		TradingAccountGroupUserPairHandler(String messageID) {
			this.messageID = messageID;
		}
	
		@Override
		protected Class<TraderAccountGroupUserPair> getDestinationClass() {
			return TraderAccountGroupUserPair.class;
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
			ObjectListener<TraderAccountGroupUserPair> {
		private JSession session;
		
		public TraderAccountGroupUserPairUpdater(JSession session){
			this.session = session;
		}

		@Override
		public void start() {
			MESSAGE_HANDLER_INS.addListener(this);
			// Additions and removals come through separate handlers, so both registrations are
			// needed; stop undoes both.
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
		public void newObject(TraderAccountGroupUserPair object, StasConnection connection) {
			if (connection != getConnection()){
				return;
			}			
			// 3700 adds the user to the group and 3705 removes them; any other message text is
			// ignored, and objects from a different connection never reach this check.
			if(object.getMessageText().equals("3700")){
				Permissions.getInstance().addUserGroup(object.getGroupId(), object.getUserId());
			}
			else if(object.getMessageText().equals("3705")){
				Permissions.getInstance().removeUserGroup(object.getGroupId(), object.getUserId());
			}
			
		}
	}
}
