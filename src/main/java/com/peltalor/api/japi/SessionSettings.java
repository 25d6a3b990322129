package com.peltalor.api.japi;

import com.peltalor.api.CodeLookup;

import java.util.HashSet;
import java.util.Set;

/**
 * What one logged in user may do (the feature ids granted by the host), with who the user is. The
 * code is the user name that events for the user are addressed to.
 */
public class SessionSettings implements CodeLookup {

	/**
	 * Guarded by this object's lock. Adding a duplicate id, or removing an id that is absent,
	 * changes nothing.
	 */
	private final Set<Integer> ids = new HashSet<Integer>();
	private String clientId;
	private String clientName;
	private String accountCode;
	private String accountName;
	private boolean enabled;
	private boolean paused;

	public synchronized void addId(int id) {
		ids.add(id);
	}

	public synchronized void removeId(int id) {
		ids.remove(id);
	}

	@Override
	public synchronized boolean supports(int id) {
		return ids.contains(id);
	}

	@Override
	public String getCode() {
		return clientName;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public void setAccountCode(String accountCode) {
		this.accountCode = accountCode;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}
}
