/*
 * Holds one trading account record whose fields are read and written by string keys through the
 * base object, such as TA for the trading account, LL for the level and Rts for the routes. It
 * also declares three message handlers, with IDs 3679, 3680 and 3681, that build these objects
 * from incoming messages. Each handler identifies the target account by the message's TA field.
 */
package com.peltalor.stas;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import com.peltalor.util.Guid;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Represents trading account information.
 */
public class StasTraderAccount extends AbstractStasObject {
	public static String KEY_MARKET_ON_OPEN = "MOO";
	/**
	 * This is the same key that getMarket reads as a literal, so changing one without the other
	 * makes them read different fields.
	 */
	public static String KEY_MAR = "Mar";
	/**
	 * Access flag, stored as 0 or 1.
	 */
	public static String KEY_ACS = "Acs";

	public StasTraderAccount() {
		super("3679");
	}

	/**
	 * The three handlers differ only in their message ID; all of them create StasTraderAccount
	 * objects and take their destination from the TA field.
	 */
	public static MessageType<StasTraderAccount> MESSAGE_HANDLER =
			new TraderAccountMessageHandler("3679");
	public static MessageType<StasTraderAccount> MESSAGE_HANDLER_UPD =
			new TraderAccountMessageHandler("3680");
	public static MessageType<StasTraderAccount> MESSAGE_HANDLER_DEL =
			new TraderAccountMessageHandler("3681");

	/**
	 * Set the level for this trading account.
	 * 
	 * @param level level for this trading account
	 */
	public void setLevel(int level) {
		setInt("LL", level);
	}

	public int getLevel() {
		return getInt("LL", 0);
	}

	public String getRoutes() {
		return getField("Rts");
	}
	
	/**
	 * Builds a new list on each call and always puts the empty route at index 0. For example,
	 * "A,B" gives ["", "A", "B"], and null or blank routes give [""]. Entries are not trimmed, and
	 * String.split drops trailing empty parts, so "A,B," also gives ["", "A", "B"].
	 */
	public List<String> getRouteList() {
		String routes = getRoutes();
		List<String> list = new LinkedList<String>();
		if (routes != null && routes.trim().length() > 0)
			list.addAll(Arrays.asList(routes.split(",")));
		list.add(0, ""); // add 'null route'
		return list;
	}

	public String getTradingAccount() {
		return getField("TA");
	}
	
	/**
	 * Alter or update the attached trading account.
	 * @param tradingAccount alternative new trading account.
	 */
	public void setTradingAccount(String tradingAccount) {
		setField("TA", tradingAccount);
	}

	public String getAccountLabel() {
		return getField("ALbl");
	}

	public String getBackOfficeId() {
		return getField("BOF");
	}

	public void setBackOfficeId(String backOfficeId) {
		setField("BOF", backOfficeId);
	}
	
	public String getMarket() {
		return getField("Mar");
	}
	
	public boolean isAccess() {
		// Only a stored 1 reads as true; any other value from getInt, including the 0 passed as
		// its fallback, reads as false.
		return getInt(KEY_ACS, 0) == 1;
	}
	
	public void setAccess(boolean access) {
		// Writes only 0 or 1, which is the range isAccess checks.
		int acsInt = (access) ? 1 : 0;
		setInt(KEY_ACS, acsInt);
	}

	public boolean isFlagged() {
		return isYes("Fla");
	}

	public Guid getGuid() {
		return getNamedValue("GUID");
	}

	private static class TraderAccountMessageHandler extends AbstractMessageHandler<StasTraderAccount> {
		private String messageID;

		public TraderAccountMessageHandler(String messageID) {
			this.messageID = messageID;
		}
		
		@Override
		protected Class<StasTraderAccount> getDestinationClass() {
			return StasTraderAccount.class;
		}
		
		@Override
		public String getMessageId() {
			return messageID;
		}

		@Override
		public String getDestinationId(StasMessage message) {
			return message.getField("TA");
		}

	}
	
	@Override
	public String toString() {
		// Only the trading account and the back office ID appear in the string form.
		return new ToStringBuilder(this)
		.append("account", getTradingAccount()).append("back_office_id", getBackOfficeId()).toString();
	}
	
}
