/*
 * Models one per-user attribute entry keyed by user, attribute name, exchange and subexchange,
 * with the attribute's values carried in the VALUES field. Handlers with IDs 4820 and 4821 produce
 * these objects. The updater from createUpdater listens on both handlers after start and applies
 * each object from its session's connection to the shared UserAttributes store: it stores the
 * values on 4820 and removes the entry on 4821.
 */
package com.peltalor.stas;

import com.peltalor.api.japi.Lifecycle;
import com.peltalor.api.japi.JSession;

import org.apache.log4j.Logger;

public class UserAttribute extends AbstractStasObject {
	private static final Logger LOGGER = Logger.getLogger(UserAttribute.class);

	public UserAttribute() {
		super("4820");
	}
	
	public static final MessageType<UserAttribute> MESSAGE_HANDLER_INS =
			new UserAttributeHandler("4820");
	
	public static final MessageType<UserAttribute> MESSAGE_HANDLER_DEL =
			new UserAttributeHandler("4821");
	
	public static Lifecycle createUpdater(JSession session){
		return new UserAttributeUpdater(session);
	}

	public String getUserId() {
		return getField("Usr");
	}

	public String getExchange() {
		return getField("Ex");
	}

	public String getSubexchange() {
		return getField("SubEx");
	}

	public String getAttribute() {
		return getField("Attr");
	}

	public String getValues() {
		return getField("VALUES");
	}

	private static class UserAttributeHandler extends AbstractMessageHandler<UserAttribute> {

		private String messageID;

		UserAttributeHandler(String messageID) {
			this.messageID = messageID;
		}

		@Override
		protected Class<UserAttribute> getDestinationClass() {
			return UserAttribute.class;
		}

		@Override
		public String getDestinationId(StasMessage message) {
			return null;
		}

		@Override
		public String getMessageId() {
			return messageID;
		}
	}
	
	private static class UserAttributeUpdater implements Lifecycle, ObjectListener<UserAttribute> {

		private JSession session;
		
		UserAttributeUpdater(JSession session){
			this.session = session;
		}
		
		public StasConnection getConnection() {
			return session.getConnection2();
		}

		@Override
		public void start() {
			// Both handlers are needed because stores and removals arrive as different message
			// IDs; stop removes the updater from both.
			MESSAGE_HANDLER_INS.addListener(this);
			MESSAGE_HANDLER_DEL.addListener(this);
		}

		@Override
		public void stop() {
			MESSAGE_HANDLER_INS.removeListener(this);
			MESSAGE_HANDLER_DEL.removeListener(this);
		}

		@Override
		public void newObject(UserAttribute object, StasConnection connection) {
			// Objects whose connection is not the session's getConnection2(), compared by
			// identity, leave the store untouched.
			if (connection != getConnection()){
				return;
			}
			// 4820 stores the values under the four-part key, replacing any earlier values for
			// that key. 4821 removes that key and ignores the values. Any other text does nothing.
			switch(object.getMessageText()){
			case "4820":
				UserAttributes.getInstance().add(object.getUserId(), object.getAttribute(), object.getExchange(), object.getSubexchange(), object.getValues());
				break;
			case "4821":
				UserAttributes.getInstance().remove(object.getUserId(), object.getAttribute(), object.getExchange(), object.getSubexchange());
				break;
			}
		}
		
	}
	
}
