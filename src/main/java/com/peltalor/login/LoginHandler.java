package com.peltalor.login;

import com.peltalor.api.ConnectionSettings;
import com.peltalor.api.ConnectionStateEvent;
import com.peltalor.api.LoginParams;
import com.peltalor.api.PriceFeed;
import com.peltalor.api.PriceFeedFactory;
import com.peltalor.api.PriceFeedSource;
import com.peltalor.api.Session;
import com.peltalor.api.SessionListener;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.comp.LogoPanel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.util.JnlpAwareProperties;
import com.peltalor.util.config.Config;
import com.peltalor.util.interconnect.Bus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.BackingStoreException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The start's login: shows the login dialog made of the login panels, logs the user in to the
 * session of the SessionContext and keeps the dialog up as a progress window until the main
 * window has opened.
 */
public class LoginHandler implements SessionListener {

	/**
	 * Static bundles below are replaced by repaintAndValidateLoginWindow, so a language change
	 * reaches every later lookup, including those of other instances.
	 */
	private static final Logger logger = Logger.getLogger(LoginHandler.class);

	/** Background of a field whose input is not acceptable. */
	public static final Color UNACCEPTABLE_COLOR = new Color(255, 200, 200);

	/** The key of the login configurations bundle, as a launch property. */
	private static final String LOGIN_CONF_PROPERTY = "loginConfigurations";

	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/** Set once the user has logged in. */
	protected boolean succeeded = false;

	private final List<PriceFeedFactory> priceFeedFactories;
	private final boolean standaloneVersion;

	LoginDetailsPanel loginDetailsPanel;
	ServerDetailsPanel serverDetailsPanel;
	PriceFeedDetailsPanel priceFeedDetailsPanel;
	AdvancedPanel advancedPanel;
	AboutPanel aboutPanel;

	private JDialog dialog;
	private JTabbedPane tabbedPane;
	private JLabel infoLabel;
	private Action loginAction;
	private Action cancelAction;
	private ConnectionThread priceConnectionThread;
	private ServerConnectionThread serverConnectionThread;

	private Vector<StartupParamsContainer> loginConfigurations;
	private StartupParamsContainer environment;

	private String loginName;
	private int logoutOrderAction = LoginParams.LEAVE_ALL_ORDERS;

	/** True while a login request is out and no answer has come. */
	private boolean loggingIn = false;
	/**
	 * Set only by finish(), under finishLock. doLogin waits on it, and once it is set the login
	 * action stays disabled.
	 */
	private boolean finished = false;
	private final Object finishLock = new Object();

	public LoginHandler(List priceFeedFactories, boolean standaloneVersion) {
		this.priceFeedFactories = priceFeedFactories;
		this.standaloneVersion = standaloneVersion;
	}

	/**
	 * Shows the login dialog and blocks until the user has logged in (true) or given up (false).
	 */
	public boolean doLogin() {
		try {
			// invokeAndWait runs the build on the event thread and returns when it is done.
			// doLogin must therefore be called from another thread, since Swing throws an Error
			// when invokeAndWait is called from the event thread.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					buildDialog();
				}
			});
		} catch (Exception e) {
			logger.error("Unable to show the login dialog", e);
			return false;
		}
		// Waits until finish() sets finished. An interrupt returns false without closing the
		// dialog or stopping the connection threads.
		synchronized (finishLock) {
			while (!finished) {
				try {
					finishLock.wait();
				} catch (InterruptedException e) {
					return false;
				}
			}
		}
		// loginSucceeded sets succeeded before finish(), so the woken caller sees true. cancel()
		// sets it to false.
		return succeeded;
	}

	private void buildDialog() {
		dialog = new JDialog((java.awt.Frame) null, Branding.getProductName() + " " + bundle.getString("LoginTitle"));
		dialog.setIconImage(Branding.getIconImage().getImage());
		// Closing the window goes through the listener below. Once finish() has disabled the
		// cancel action, the close button does nothing.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (cancelAction.isEnabled()) {
					cancel();
				}
			}
		});

		loginAction = new AbstractAction(bundle.getString("LoginButton")) {
			public void actionPerformed(ActionEvent e) {
				login();
			}
		};
		cancelAction = new AbstractAction(bundle.getString("Cancel")) {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		};
		// Made after the panels, so the panels' restored values do not ask for an info message
		// before all panels exist.
		buildPanels();
		infoLabel = new JLabel(" ");

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton loginButton = new JButton(loginAction);
		buttons.add(loginButton);
		buttons.add(new JButton(cancelAction));
		JPanel south = new JPanel(new BorderLayout());
		south.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 2));
		south.add(infoLabel, BorderLayout.NORTH);
		south.add(buttons, BorderLayout.EAST);

		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(tabbedPane, BorderLayout.CENTER);
		dialog.getContentPane().add(south, BorderLayout.SOUTH);
		dialog.getRootPane().setDefaultButton(loginButton);
		dialog.pack();
		dialog.setLocationRelativeTo(null);

		// The message and the login state are set before the dialog shows, so it opens with the
		// first missing item named and the button already correct.
		setInfoMessage();
		updateLoginActionState();
		dialog.setVisible(true);
		loginDetailsPanel.getInitialFocus().requestFocusInWindow();
		Bus.getInstance().post("INITIALIZATION_DONE", null);

		// The connection threads start only after the panels exist, because they report to tabs by
		// index. As daemons they do not keep the JVM alive, and finish() asks them to stop.
		priceConnectionThread = new ConnectionThread(this);
		priceConnectionThread.setDaemon(true);
		priceConnectionThread.start();
		serverConnectionThread = new ServerConnectionThread(this);
		serverConnectionThread.setDaemon(true);
		serverConnectionThread.start();
	}

	private void buildPanels() {
		tabbedPane = new JTabbedPane();
		loginDetailsPanel = new LoginDetailsPanel(this);
		serverDetailsPanel = new ServerDetailsPanel(this);
		// The panel adds its own entries to the list it gets, so each build gets a fresh copy.
		priceFeedDetailsPanel = new PriceFeedDetailsPanel(this, new ArrayList<PriceFeedFactory>(priceFeedFactories));
		advancedPanel = new AdvancedPanel(this);
		aboutPanel = new AboutPanel(this);
		// The order gives the tab indexes the connection threads report to: 1 server, 2 price feed.
		tabbedPane.addTab(bundle.getString("LoginTab"), loginDetailsPanel);
		tabbedPane.addTab(bundle.getString("ServerTab"), serverDetailsPanel);
		tabbedPane.addTab(bundle.getString("PriceFeedTab"), priceFeedDetailsPanel);
		tabbedPane.addTab(bundle.getString("AdvancedTab"), advancedPanel);
		tabbedPane.addTab(bundle.getString("AboutTab"), aboutPanel);
	}

	JPanel createImagePanel() {
		return new LogoPanel();
	}

	// ---------------------------------------------------------------------
	// state of the dialog
	// ---------------------------------------------------------------------

	/**
	 * Shows what is missing before a login can go ahead, or clears the message.
	 */
	void setInfoMessage() {
		// While a login is out, progress and error messages stay put instead of being replaced by
		// the missing-item text.
		if (infoLabel == null || loggingIn) {
			return;
		}
		String message = " ";
		// Only the first missing item is named, checked in this order: user name, then server,
		// then trade settings. With all present the label gets a single space, as at creation, so
		// the line keeps its height.
		if (loginDetailsPanel.getUserName().length() == 0) {
			message = bundle.getString("LoginNoUserName");
		} else if (!isServerValid()) {
			message = bundle.getString("LoginNoServer");
		} else if (!advancedPanel.isTradeSettingsValid()) {
			message = bundle.getString("LoginNoTradeSettings");
		}
		showInfo(message, false);
	}

	/**
	 * The login can go ahead when the login details are valid, a server is chosen and the trade
	 * settings are complete; when it cannot, the info line says what is missing, and it clears once
	 * the login can go ahead.
	 */
	void updateLoginActionState() {
		// Calls from the connection, login and session threads are re-posted to the event thread,
		// which then runs the checks below.
		if (!SwingUtilities.isEventDispatchThread()) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					updateLoginActionState();
				}
			});
			return;
		}
		// Panels call this from their constructors, before all of them and the login action exist.
		// Such calls do nothing.
		if (loginAction == null || loginDetailsPanel == null || serverDetailsPanel == null || advancedPanel == null) {
			return;
		}
		boolean enabled = !loggingIn && !finished && loginDetailsPanel.isInputValid() && isServerValid()
				&& advancedPanel.isTradeSettingsValid();
		boolean becomesEnabled = enabled && !loginAction.isEnabled();
		loginAction.setEnabled(enabled);
		// The message is refreshed only when the action is disabled or has just become enabled.
		// Staying enabled keeps the current text, so a failure reason shown by loginFailed is not
		// wiped by later updates.
		if (!enabled || becomesEnabled) {
			setInfoMessage();
		}
	}

	private boolean isServerValid() {
		return serverDetailsPanel.hasValidServer();
	}

	void setTabIcon(final int index, final boolean connected) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				if (tabbedPane != null && index < tabbedPane.getTabCount()) {
					// A null foreground returns the tab to the default colour. An index past the
					// tab count, as while the tabs are being rebuilt, is ignored.
					tabbedPane.setForegroundAt(index, connected ? null : Color.RED);
				}
			}
		});
	}

	void resizeDialog() {
		if (dialog != null) {
			dialog.pack();
		}
	}

	/**
	 * Redraws the login window in the given language.
	 */
	void repaintAndValidateLoginWindow(Locale locale) {
		// The default locale is set for the whole JVM and the bundle cache is cleared, so
		// getBundle loads the new language instead of the cached one.
		Locale.setDefault(locale);
		ResourceBundle.clearCache();
		bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
		LoginDetailsPanel.reloadBundle();
		ServerDetailsPanel.reloadBundles();
		PriceFeedDetailsPanel.reloadBundle();
		AdvancedPanel.reloadBundle();
		AboutPanel.reloadBundles();
		rebuildPanels();
	}

	/**
	 * Reads the login settings again, after a profile has been imported.
	 */
	void reloadPreferences() {
		try {
			// sync reloads the product node from its backing store, so the rebuilt panels read the
			// imported values.
			Config.getProductNode().sync();
		} catch (BackingStoreException e) {
			logger.error("Unable to reload the preferences", e);
		}
		rebuildPanels();
	}

	private void rebuildPanels() {
		// The selection is restored by index. buildPanels always adds the same five tabs, so the
		// index stays valid.
		int selected = tabbedPane.getSelectedIndex();
		tabbedPane.removeAll();
		// buildPanels makes a new tabbed pane, so the old one is removed from the dialog first.
		dialog.getContentPane().remove(tabbedPane);
		buildPanels();
		dialog.getContentPane().add(tabbedPane, BorderLayout.CENTER);
		tabbedPane.setSelectedIndex(selected);
		loginAction.putValue(Action.NAME, bundle.getString("LoginButton"));
		cancelAction.putValue(Action.NAME, bundle.getString("Cancel"));
		dialog.setTitle(Branding.getProductName() + " " + bundle.getString("LoginTitle"));
		dialog.pack();
		setInfoMessage();
		updateLoginActionState();
	}

	// ---------------------------------------------------------------------
	// configurations
	// ---------------------------------------------------------------------

	boolean isStandaloneVersion() {
		return standaloneVersion;
	}

	/**
	 * Pre-configured when the launch names a login configurations bundle holding environments.
	 */
	boolean isPreConfigured() {
		return getLoginConfigurations().size() > 0;
	}

	/**
	 * The environments of the login configurations bundle: "environments" lists their names, and
	 * each name has its ".servers", ".priceFeeds" (host:port, comma separated) and ".ssl" keys.
	 */
	Vector<StartupParamsContainer> getLoginConfigurations() {
		// Read once, and later calls return the same list. A missing key ends the reading, keeps
		// the environments read so far, and is not retried.
		if (loginConfigurations == null) {
			loginConfigurations = new Vector<StartupParamsContainer>();
			String bundleName = JnlpAwareProperties.getProperty(LOGIN_CONF_PROPERTY);
			if (bundleName != null) {
				try {
					ResourceBundle conf = ResourceBundle.getBundle(bundleName);
					// For example, "environments=Live, Test" gives the names "Live" and "Test".
					// Their servers are then read from "Live.servers" and "Test.servers".
					for (String name : conf.getString("environments").split(",")) {
						name = name.trim();
						StartupParamsContainer container = new StartupParamsContainer(name);
						container.params.servers = Arrays.asList(conf.getString(name + ".servers").split(","));
						// A missing ".ssl" key means false.
						container.params.ssl = conf.containsKey(name + ".ssl") && Boolean.parseBoolean(conf.getString(name + ".ssl"));
						if (conf.containsKey(name + ".priceFeeds")) {
							for (String feed : conf.getString(name + ".priceFeeds").split(",")) {
								String[] hostPort = feed.trim().split(":");
								// "host:1234" gives the host and port "1234". An entry without a
								// colon gets an empty port, and any text after a second colon is
								// dropped.
								container.priceFeeds.add(new ConnectionSettings(hostPort[0], hostPort.length > 1 ? hostPort[1] : ""));
							}
						}
						loginConfigurations.add(container);
					}
				} catch (MissingResourceException e) {
					logger.error("Unable to read the login configurations " + bundleName, e);
				}
			}
		}
		return loginConfigurations;
	}

	StartupParamsContainer getEnvironment() {
		return environment;
	}

	/**
	 * Selects an environment of the login configurations, or none (user defined servers).
	 */
	void setEnvironment(StartupParamsContainer environment) {
		this.environment = environment;
		Bus.getInstance().post("eventProperty", environment);
		updateLoginActionState();
	}

	/**
	 * The servers come from a selected environment, not from the user.
	 */
	boolean isSystemConfiguration() {
		return environment != null;
	}

	// ---------------------------------------------------------------------
	// login
	// ---------------------------------------------------------------------

	private void login() {
		// Open cell editors are stopped first so their values are committed before the panels are
		// read.
		serverDetailsPanel.stopTableEditing();
		priceFeedDetailsPanel.stopCellEditing();
		if (!loginDetailsPanel.isInputValid()) {
			setInfoMessage();
			return;
		}
		final String userName = loginDetailsPanel.getUserName();
		// Controls and the action are disabled, and loggingIn is set, before the thread starts.
		// This way a second click or Enter cannot start another login.
		setControlsEnabled(false);
		loggingIn = true;
		loginAction.setEnabled(false);
		progress(bundle.getString("ProgressLoggingIn"));

		// sendLogin runs on its own thread so the event thread stays free to show progress.
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					sendLogin(userName);
				} catch (Throwable e) {
					logger.error("Login failed", e);
					loginFailed(e.toString(), -1);
				}
			}
		}, "login");
		t.start();
	}

	private void sendLogin(String userName) throws BackingStoreException {
		Config.setUserName(userName);
		LoginDisclaimer disclaimer = new LoginDisclaimer(this, userName);
		// The client disclaimer is checked only if the licence disclaimer passed.
		if (!disclaimer.checkLicenseDisclaimer() || !disclaimer.checkClientDisclaimer()) {
			return;
		}
		// Settings are saved once the disclaimers are accepted and before the request goes out, so
		// they are kept even if the login then fails.
		savePreferences();

		LoginParams params = new LoginParams();
		params.productType = Config.getProduct();
		params.username = userName;
		params.password = loginDetailsPanel.getPassword();
		params.addresses = new ArrayList<String>(serverDetailsPanel.getServerList());
		// The session hands receiveTimeoutSeconds to its connection as the handshake period and
		// heartbeatSeconds as the read timeout (as the load test's settings do).
		params.receiveTimeoutSeconds = serverDetailsPanel.getHandshakeInterval();
		params.heartbeatSeconds = serverDetailsPanel.getHandshakeTimeout();
		params.existingOrderPolicy = advancedPanel.getLogoutIndex();
		params.origin = advancedPanel.getTradeMode();
		params.serverHost = advancedPanel.getTradeLocationCode();
		params.locale = Locale.getDefault().toString();

		Session session = SessionContext.getSessionContext().getSession();
		PriceFeedFactory factory = priceFeedDetailsPanel.getSelectedFactory();
		// Without a selected factory no price feed is set. A failed connect is only logged, and
		// the feed is still handed to the session.
		if (factory != null) {
			PriceFeed feed = factory.getPriceFeed();
			if (feed instanceof PriceFeedSource) {
				List<ConnectionSettings> servers = priceFeedDetailsPanel.getValidServers();
				try {
					((PriceFeedSource) feed).connect(servers.toArray(new ConnectionSettings[servers.size()]));
				} catch (IOException e) {
					logger.error("Unable to connect the price feed", e);
				}
			}
			if (feed != null) {
				session.setPriceFeed(feed);
			}
		}
		// The listener is added before the request is sent, so no state event of this login is
		// missed.
		session.addOrderListener(this);
		session.sendOrderRequest(params, null);
	}

	private void savePreferences() {
		loginDetailsPanel.savePreferences();
		serverDetailsPanel.saveSettings();
		priceFeedDetailsPanel.saveSettings();
		advancedPanel.saveSettings();
		try {
			Config.getLoginNode().flush();
		} catch (BackingStoreException e) {
			logger.warn("Unable to save the login settings", e);
		}
	}

	private void setControlsEnabled(boolean enabled) {
		serverDetailsPanel.setControlsEnabled(enabled);
		priceFeedDetailsPanel.setFieldsEnabled(enabled);
		advancedPanel.setPanelEnabled(enabled);
	}

	/**
	 * Connection events of the session while the login runs: a connected session ends the login,
	 * a closed one with a message is a refused login, anything else is progress.
	 */
	public void stateChanged(ConnectionStateEvent event) {
		// Events outside a login, and background thread changes, are ignored.
		if (!loggingIn || event.getSubCode() == ConnectionStateEvent.BACKGROUND_THREAD_CHANGED) {
			return;
		}
		Session session = (Session) event.getSource();
		if (session.getState() == Session.STATE_CONNECTED) {
			loginSucceeded(session);
		} else if (session.getState() == Session.STATE_CLOSED || session.getState() == Session.STATE_INVALID) {
			// A closed or invalid session without a message is not treated as a failure, and the
			// login stays in progress.
			if (event.getMessage() != null) {
				loginFailed(event.getMessage(), session.getLastError());
			}
		} else if (event.getMessage() != null && event.getMessage().length() > 0) {
			progress(event.getMessage());
		}
	}

	public void forcedLogout(String reason) {
		if (loggingIn) {
			loginFailed(reason, -1);
		}
	}

	private void loginSucceeded(Session session) {
		// Removed first so later session events do not reach this handler.
		session.removeOrderListener(this);
		loginName = loginDetailsPanel.getUserName();
		// The name and order policy are captured at success for getLoginName and
		// getLogoutOrderAction.
		logoutOrderAction = advancedPanel.getLogoutIndex();
		loggingIn = false;
		succeeded = true;
		progress(bundle.getString("ProgressLoggedIn"));
		// finish() wakes doLogin. The dialog stays up as a progress window until closeLogin.
		finish();
	}

	/**
	 * Reports a login that did not go through and lets the user try again.
	 */
	void loginFailed(final String reason, int code) {
		logger.warn("Login failed (" + code + "): " + reason);
		// loggingIn is cleared before the UI update is posted, so updateLoginActionState can
		// enable the action again.
		loggingIn = false;
		SessionContext.getSessionContext().getSession().removeOrderListener(this);
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				setControlsEnabled(true);
				updateLoginActionState();
				// Shown after updateLoginActionState, which may set the missing-item text. This
				// order keeps the failure reason on screen.
				showInfo(reason, true);
			}
		});
	}

	/**
	 * Shows a progress message in the login window.
	 */
	void progress(final String message) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				showInfo(message, false);
			}
		});
	}

	private void showInfo(String message, boolean error) {
		if (infoLabel != null) {
			// A null foreground reverts to the label's default colour.
			infoLabel.setForeground(error ? Color.RED : null);
			infoLabel.setText(message);
		}
	}

	private void cancel() {
		succeeded = false;
		closeLogin();
		finish();
	}

	private void finish() {
		// Stops the connection threads, wakes doLogin and disables both actions. finished keeps
		// the login action off from then on.
		if (priceConnectionThread != null) {
			priceConnectionThread.requestStop();
		}
		if (serverConnectionThread != null) {
			serverConnectionThread.requestStop();
		}
		synchronized (finishLock) {
			finished = true;
			finishLock.notifyAll();
		}
		updateLoginActionState();
		if (cancelAction != null) {
			cancelAction.setEnabled(false);
		}
	}

	public void progressReadingPrefs() {
		progress(bundle.getString("ProgressReadingPrefs"));
	}

	public void progressOpeningApp() {
		progress(bundle.getString("ProgressOpeningApp"));
	}

	public String getLoginName() {
		return loginName;
	}

	/**
	 * What happens to working orders at logout: one of the LoginParams order policies.
	 */
	public int getLogoutOrderAction() {
		return logoutOrderAction;
	}

	/**
	 * Closes the login window once the main window is up.
	 */
	public void closeLogin() {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// Only hides the dialog. dispose() frees it.
				if (dialog != null) {
					dialog.setVisible(false);
				}
			}
		});
	}

	/**
	 * Frees the login window.
	 */
	public void dispose() {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.dispose();
					dialog = null;
				}
			}
		});
	}

	/**
	 * An environment of the login configurations: its servers and SSL choice, and its price feed
	 * servers.
	 */
	public static class StartupParamsContainer {
		public final String name;
		public final Params params = new Params();
		public final List<ConnectionSettings> priceFeeds = new ArrayList<ConnectionSettings>();

		public StartupParamsContainer(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			// The name is the text form, so anything that renders the container as text shows the
			// environment name.
			return name;
		}

		public static class Params {
			public List<String> servers = new ArrayList<String>();
			public boolean ssl;
		}
	}
}
