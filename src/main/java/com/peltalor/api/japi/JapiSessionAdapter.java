/*
 * Adapts a JSession to ConnectionManager for the price feed. The login user name and password come
 * from the session's loginParams and are null until those are set. A subscription is one of the
 * session's tradables that also implements SubscriptionManager.
 */
package com.peltalor.api.japi;

import com.peltalor.api.ConnectionManager;
import com.peltalor.api.Session;
import com.peltalor.api.SubscriptionManager;
import com.peltalor.api.Tradable;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the price feed what it needs from a JAPI session: the login of the session and the
 * tradables of its reference data.
 */
public class JapiSessionAdapter implements ConnectionManager {

	private final JSession session;
	private final Map<String, String> settings = new HashMap<String, String>();

	public JapiSessionAdapter(JSession session) {
		this.session = session;
	}

	@Override
	public Session getSession() {
		return session;
	}

	@Override
	public String getUsername() {
		return session.loginParams == null ? null : session.loginParams.username;
	}

	@Override
	public String getPassword() {
		return session.loginParams == null ? null : session.loginParams.password;
	}

	@Override
	public SubscriptionManager getSubscriptions(String key) {
		// The key is looked up in the session's data source; a tradable that is not a
		// SubscriptionManager is treated as missing.
		Tradable tradable = session.getDataSource().getTradable(key);
		return (tradable instanceof SubscriptionManager) ? (SubscriptionManager) tradable : null;
	}

	@Override
	public synchronized void putSetting(String exchange, String text) {
		settings.put(exchange, text);
	}
}
