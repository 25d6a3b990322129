/*
 * Carries user records from messages 4801, 4802 and 4803, all parsed into PatsUser by three
 * handlers that differ only in message id and give no destination id. The updater from
 * createUpdater listens on all three between start and stop. For objects from its session's own
 * connection, 4801 and 4802 register the object in the UserRegistry singleton, and 4803
 * unregisters it by the user read from field Usr.
 */
package com.peltalor.stas;

import com.peltalor.api.japi.JSession;
import com.peltalor.api.japi.Lifecycle;
import com.peltalor.api.japi.server.UserRegistry;

import org.apache.log4j.Logger;

public class PatsUser extends AbstractStasObject {
	private static final Logger LOGGER = Logger.getLogger(TraderAccountGroupUserMapping.class);
	
	public static final MessageType<PatsUser> MESSAGE_HANDLER = new PatsUserHandler("4801");
	public static final MessageType<PatsUser> MESSAGE_HANDLER_UPD = new PatsUserHandler("4802");
	public static final MessageType<PatsUser> MESSAGE_HANDLER_DEL = new PatsUserHandler("4803");
	
	public PatsUser() {
		super("4801");
	}
		
	public static Lifecycle createUpdater(JSession session) {
		return new PatsUserUpdater(session);
	}
	
	private static class PatsUserUpdater implements Lifecycle, ObjectListener<PatsUser> {
		private JSession session;
		
		public PatsUserUpdater(JSession session) {
			this.session = session;
		}

		@Override
		public void start() {
			MESSAGE_HANDLER.addListener(this);
			MESSAGE_HANDLER_UPD.addListener(this);
			MESSAGE_HANDLER_DEL.addListener(this);
		}

		@Override
		public void stop() {
			MESSAGE_HANDLER.removeListener(this);
			MESSAGE_HANDLER_UPD.removeListener(this);
			MESSAGE_HANDLER_DEL.removeListener(this);
		}
		
		public StasConnection getConnection() {
			return session.getConnection2();
		}

		@Override
		public void newObject(PatsUser object, StasConnection connection) {
			// Identity check: objects parsed on any other connection are ignored, so each
			// session's updater only tracks its own users.
			if (connection != getConnection()) return;
			// The action follows the handler's message id; any other text is ignored.
			if (object.getMessageText().equals("4801") || object.getMessageText().equals("4802")) {
				UserRegistry.getInstance().register(object);
			} else if (object.getMessageText().equals("4803")) {
				UserRegistry.getInstance().unregister(object.getUser());
			} 
		}
		
	}

	public String getUser() {
		return getField("Usr");
	}
	
	private static class PatsUserHandler extends AbstractMessageHandler<PatsUser> {

		private String messageID;
		
		public PatsUserHandler(String messageID) {
			this.messageID = messageID;
		}

		@Override
		protected Class<PatsUser> getDestinationClass() {
			return PatsUser.class;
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

}
