/*
 * Extends the session for a server that logs in once and then acts for several users.
 * sendOrderRequest sends the first login and keeps its parameters by username. completeLogin
 * matches those parameters to the resulting settings by client id or code and keeps the settings
 * by code, where findTarget and findAccountTargets look them up. When the connection becomes
 * CONNECTED, each enabled user is disabled and onSessionEvent runs for it on its own thread,
 * sending the message while logged in. Incoming orders, fills, start-of-day trades, login replies,
 * permissions and bare messages are also posted as SessionEvents with matching event types.
 */
package com.peltalor.api.japi;

import com.peltalor.api.ApiException;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.CodeLookup;
import com.peltalor.api.EventData;
import com.peltalor.api.EventType;
import com.peltalor.api.Fill;
import com.peltalor.api.Fill2;
import com.peltalor.api.LoginParams;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.SessionEvent;
import com.peltalor.api.common.StartOfDayTrade;
import com.peltalor.stas.BareMessage;
import com.peltalor.stas.ConnectionState;
import com.peltalor.stas.ContractCategoryContractMapping;
import com.peltalor.stas.ContractCategoryTraderAccountMapping;
import com.peltalor.stas.PatsUser;
import com.peltalor.stas.StasClientSocketConnection;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.TextUserReply;
import com.peltalor.stas.TraderAccountGroupTraderAccountMapping;
import com.peltalor.stas.TraderAccountGroupTraderAccountPair;
import com.peltalor.stas.TraderAccountGroupUserMapping;
import com.peltalor.stas.TraderAccountGroupUserPair;
import com.peltalor.stas.UserPermissionsMessage;
import com.peltalor.util.config.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class JServerSession extends JSession {

	private static final Logger LOGGER = Logger.getLogger(JServerSession.class);

	
	/**
	 * Settings by code; completeLogin adds them, and onSessionEvent and stasConnectionStateChanged
	 * update them under this map's lock.
	 */
	private Map<String, SessionSettings> settingsByUser = new HashMap<String, SessionSettings>();
	/**
	 * Login parameters by username, waiting for completeLogin to claim them.
	 */
	private Map<String, LoginParams> pendingLogins = new HashMap<String, LoginParams>();
	/**
	 * True once a login has been sent successfully; shutdown clears it.
	 */
	private boolean loginSent;

	public JServerSession(boolean live) {
		super(live);
	}
	
	public JServerSession(boolean live, boolean persistRefData) {
		super(live, persistRefData);
	}
	
	@Override
	public boolean sendOrderRequest(LoginParams l, HashMap h) {
		// Only the first successful call sends; later calls return true without recording or
		// sending. A failed send leaves the flag false, so the next call tries again.
		if(!loginSent) {
			pendingLogins.put(l.username, l);
			loginSent = super.sendOrderRequest(l, h);
		}
		return loginSent;
	}
	
	@Override
	public void onSessionEvent(final String message) {
		// message is both the text sent over the socket and the settings key to update; only
		// client socket connections are handled.
		try {
			StasConnection s = getConnection2();
			if(s instanceof StasClientSocketConnection) {
				synchronized(settingsByUser) {
					boolean logon = isLoggedIn();
					if(logon) ((StasClientSocketConnection) s).sendMessage(message);
					SessionSettings se = settingsByUser.get(message);
					if(se != null) {
						// When logged in, the message is sent and the user disabled; otherwise the
						// user stays enabled, so the next CONNECTED change queues it again.
						se.setEnabled(!logon);
						se.setPaused(false);	
					}					
				}
			}
		} catch(IOException e) {
			// An IOException from sending becomes an unchecked ApiException.
			throw new ApiException(e.getMessage(), e);
		}

	}
	
	
	@Override
	protected void onLoginSucceeded(StasConnection source, UserPermissionsMessage ps) {
		completeLogin(source, ps);
	}
	
	@Override
	protected SessionSettings completeLogin(StasConnection source, UserPermissionsMessage ps) {
		SessionSettings settings = super.completeLogin(source, ps);
		if(settings != null) {
			// Pending parameters are matched by client id first, then by code; a match copies
			// account name and client id into the settings.
			LoginParams l = pendingLogins.remove(settings.getClientId());
			if(l == null) l = pendingLogins.remove(settings.getCode());
			if(l != null) {
				settings.setAccountName(l.accountName);
				settings.setClientId(l.clientId);
			}
			synchronized(settingsByUser) {
				settingsByUser.put(settings.getCode(), settings);
			}
		}
		// A connected session sets its connection state to 3 once login completes.
		if(isConnected()) this.connectionState = 3;
		return settings;
	}
	
	Collection<SessionSettings> getAllSessionSettings() {
		// Returns the live values view, not a copy, so it reflects later logins.
		return settingsByUser.values();
	}
	
	@Override
	protected void onLoginFailed(StasConnection source, TextUserReply t) {
		// Replies for any other connection are ignored.
		if(source != getConnection2()) return; //not this connection
		LOGGER.error("User Logon Failed "+t.getText()); //$NON-NLS-1$
		onTextUserReply(t);
	}
	
	@Override
	public synchronized CodeLookup findTarget(String user) {
		return (CodeLookup) settingsByUser.get(user);
	}	
	
	@Override
	public void shutdown() {
		super.shutdown();
		// Clearing the flag lets sendOrderRequest send a fresh login after shutdown.
		loginSent = false;
	}
	
	@Override
	protected void shutdownBackground() {
		super.shutdownBackground();
		// Registers updaters for group, user and contract-category mapping messages after the base
		// class has finished.
		addEventHandler(TraderAccountGroupTraderAccountMapping.createUpdater(this));
		addEventHandler(TraderAccountGroupUserMapping.createUpdater(this));
		addEventHandler(TraderAccountGroupTraderAccountPair.createUpdater(this));
		addEventHandler(TraderAccountGroupUserPair.createUpdater(this));
		addEventHandler(PatsUser.createUpdater(this));
		addEventHandler(ContractCategoryTraderAccountMapping.createUpdater(this));
		addEventHandler(ContractCategoryContractMapping.createUpdater(this));			
	}

	@Override
	protected void onOrderInfo(OrderInfo info) {
		super.onOrderInfo(info);
		postEvent(new SessionEvent(info, new EventData(info.getUser(), EventType.ORDER_INFO), this));
	}
	
	@Override
	protected void onFillUpdate(Fill2 info) {
		super.onFillUpdate(info);
		// Fills carry their user name; other Fill2 updates are posted as position updates with an
		// empty user.
		if(info instanceof Fill) 
			postEvent(new SessionEvent(info, new EventData(((Fill) info).getUserName(), EventType.FILL), this));
		else postEvent(new SessionEvent(info, new EventData("", EventType.POSITION_UPDATE), this)); 	
	}	
	
	@Override
	protected void onStartOfDayTrade(StartOfDayTrade info) {
		super.onStartOfDayTrade(info);
		postEvent(new SessionEvent(info, new EventData("", EventType.POSITION_DELETE), this));
	}
	
	@Override
	protected void onTextUserReply(TextUserReply info) {
		super.onTextUserReply(info);
		postEvent(new SessionEvent(info, new EventData(info.getUser(), EventType.LOGON_FAIL), this));
	}
	
	@Override
	protected void onUserPermissions(UserPermissionsMessage info) {
		super.onUserPermissions(info);
		postEvent(new SessionEvent(info, new EventData(info.getUser(), EventType.LOGON_SUCCESS), this));
	}	
	
	@Override
	protected void onBareMessage(BareMessage info) {
		super.onBareMessage(info);
		// Download completion is reported under the system user.
		postEvent(new SessionEvent(info, new EventData(Config.getSystemUser(), EventType.DOWNLOAD_COMPLETE), this));		
	}	
	
	@Override
	public void stasConnectionStateChanged(ConnectionState oldState, ConnectionState newState) {
		super.stasConnectionStateChanged(oldState, newState);
		if(ConnectionState.CONNECTED == newState) {
			synchronized(settingsByUser) {
				for(Iterator it = settingsByUser.keySet().iterator(); it.hasNext();) {
					SessionSettings settings = settingsByUser.get(it.next());
					// Each enabled user is disabled before its task is queued, so another
					// CONNECTED change queues it again only if onSessionEvent re-enables it.
					if(settings.isEnabled()) {
						settings.setEnabled(false);
						final String key = settings.getCode();
						// Each task runs on a new single-thread executor; onSessionEvent takes the
						// settingsByUser lock, so the task waits until this loop releases it.
						Executors.newSingleThreadExecutor().execute(new Runnable() { 
							@Override
							public void run() {
								try {
									onSessionEvent(key);
								} catch(ApiException e) {
									LOGGER.error("Error while sending logoff request for user "+key, e); //$NON-NLS-1$
								}
							}
						});
					}
				}
			}
		}
	}

	@Override
	public List<CodeLookup> findAccountTargets(AbstractTradable2 a, String clientId) {
		List ids = new ArrayList<CodeLookup>();
		// With no account, only the target for clientId is returned, which may be null; with an
		// account, the settings of every known user are returned.
		if(a == null) 
			ids.add(findTarget(clientId));
		else ids.addAll(getAllSessionSettings());
		return ids;
	}

	@Override
	public boolean hasFeature(int feature) {
		switch (feature) {
			// feature 29 is always available to server sessions
			case 29: return true;
			default: return super.hasFeature(feature);
		}
	}

}
