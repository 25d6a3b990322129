package com.peltalor.api.common;

/**
 * The reply to a request to create a strategy, told to the session's "stasStrategyMessage"
 * listeners: enabled when the strategy was created, disabled when the creation failed.
 */
public class OrderQuery {

	private final boolean enabled;
	private final String exchange;
	private final String code;
	private final String codeDesc;
	private final String text;

	public OrderQuery(boolean enabled, String exchange, String code, String codeDesc, String text) {
		this.enabled = enabled;
		this.exchange = exchange;
		this.code = code;
		this.codeDesc = codeDesc;
		this.text = text;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Null fields print as "null"; the text is appended only when the strategy creation failed.
	 */
	@Override
	public String toString() {
		return exchange + "/" + code + "/" + codeDesc + (enabled ? "" : " " + text);
	}
}
