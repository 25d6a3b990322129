/*
 * Parses and builds API log messages of the form TYPE:KEY=VALUE;... into an ordered key/value map.
 * Subclasses read and write that map through typed getters and setters, and use it to look up
 * orders, tradables, accounts and order types in the session. Changing a value does not change the
 * message text until reCreateMessage rebuilds it with a new header.
 */
package com.peltalor.api.common.apiDingo;

import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.util.dingo.DisplayState;
import com.peltalor.util.dingo.LogEntry;
import com.peltalor.util.dingo.LogPlayer;
import com.peltalor.util.dingo.MessageHeader;
import com.peltalor.util.dingo.MessageLogger;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Base of the API log items: the message is the type, ':', then KEY=VALUE pairs separated by ';'.
 */
public abstract class APIDingoPlayItem implements LogEntry {

	protected Session session;
	protected APIDingoPlayer player;
	protected String failureReason;
	private MessageHeader header;
	private String message;
	private boolean enabled = true;
	/**
	 * The insertion order is kept, so reCreateMessage writes the pairs in the order they were
	 * parsed or first set.
	 */
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	/**
	 * Instantiating from Log file
	 */
	public APIDingoPlayItem(String message, Session session, APIDingoPlayer player, MessageHeader header) {
		this.session = session;
		this.player = player;
		this.header = header;
		this.message = message;
		// Everything after the first colon is parsed; with no colon, indexOf gives -1 and the
		// whole message is parsed. A pair without '=' or starting with '=' is skipped, and a
		// repeated key keeps its last value. For example, "CHECK_ORDER:OID=12;X;=5" yields only
		// OID=12.
		int index = message.indexOf(':');
		for (String pair : message.substring(index + 1).split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				values.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
	}

	public APIDingoPlayItem(Session session, APIDingoPlayer player) {
		this.session = session;
		this.player = player;
	}

	public abstract String getType();

	protected String getValue(String key) {
		return values.get(key);
	}

	protected boolean getValue(String key, boolean defaultValue) {
		String v = values.get(key);
		return v == null ? defaultValue : Boolean.parseBoolean(v);
	}

	protected int getValue(String key, int defaultValue) {
		String v = values.get(key);
		// Only a missing key gives the default; Integer.parseInt throws NumberFormatException on a
		// value that is not a whole number.
		return v == null ? defaultValue : Integer.parseInt(v);
	}

	protected void setValue(String key, String value) {
		// Setting null removes the key, so it is not written out as "KEY=null" when the message is
		// rebuilt.
		if (value == null)
			values.remove(key);
		else
			values.put(key, value);
	}

	protected void setValue(String key, boolean value) {
		setValue(key, String.valueOf(value));
	}

	protected void setValue(String key, int value) {
		setValue(key, String.valueOf(value));
	}

	public String getOrder() {
		return getValue("OID");
	}

	public void setOrder(String orderId) {
		setValue("OID", orderId);
	}

	public String getContract() {
		return getValue("CONTRACT");
	}

	public void setContract(String contract) {
		setValue("CONTRACT", contract);
	}

	protected void setTradable(Tradable tradable) {
		setContract(tradable.getCode());
	}

	protected Order findOrder(String orderId) {
		return orderId == null ? null : session.getOrderManager().getOrder(orderId);
	}

	protected Tradable findTradable() {
		return session.getDataSource().getTradable(getContract());
	}

	protected TraderAccount findTraderAccount() {
		String name = getValue("ACCOUNT");
		return name == null ? null : session.getDataSource().getAccount(name);
	}

	protected OrderType findOrderType() {
		Tradable t = findTradable();
		String code = getValue("OT");
		// Null when the contract is unknown or no OT value is set; otherwise the code is looked up
		// among the order types of the tradable's exchange.
		return t == null || code == null ? null : t.getExchange().getOrderType(code);
	}

	public void reCreateMessage() {
		StringBuilder sb = new StringBuilder(getType()).append(':');
		for (Map.Entry<String, String> e : values.entrySet())
			sb.append(e.getKey()).append('=').append(e.getValue()).append(';');
		message = sb.toString();
		// The new header keeps the old sequence, or -1 when there was no header, and takes the new
		// message length and the current time.
		long sequence = header != null ? header.getSequence() : -1;
		header = new MessageHeader(sequence, message.length(), new Date(), MessageLogger.LogMessageTag.USER);
		// a negative sequence number means the header takes the next free one
		if (sequence < 0)
			header.assignNextSequence();
	}

	public String getOriginalMessage() {
		return message;
	}

	public MessageHeader getHeader() {
		return header;
	}

	public Object getObject() {
		return this;
	}

	public boolean match(Pattern pattern) {
		return message != null && pattern.matcher(message).matches();
	}

	public LogPlayer getLogPlayer() {
		return player;
	}

	public boolean isFilteredOut(DisplayState displayState) {
		return false;
	}

	public String getFailureReason() {
		return failureReason;
	}

	public void setFailureReason(String reason) {
		failureReason = reason;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
