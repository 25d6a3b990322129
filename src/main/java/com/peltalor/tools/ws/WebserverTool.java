package com.peltalor.tools.ws;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ResourceIcon;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.WindowException;
import com.peltalor.tools.ws.services.accounts.AccountSolver;
import com.peltalor.tools.ws.services.client.UpdateSolver;
import com.peltalor.tools.ws.services.fillreport.FillReportSolver;
import com.peltalor.tools.ws.services.login.LoginSolver;
import com.peltalor.tools.ws.services.metadata.MetaDataSolver;
import com.peltalor.tools.ws.services.orderamend.OrderAmendSolver;
import com.peltalor.tools.ws.services.ordercancel.OrderCancelSolver;
import com.peltalor.tools.ws.services.orderentry.OrderEntrySolver;
import com.peltalor.tools.ws.services.ordersubscription.OrderSubscribeSolver;
import com.peltalor.tools.ws.services.ordertypes.OrderTypeSolver;
import com.peltalor.tools.ws.services.positionmetadata.PositionMetaDataSolver;
import com.peltalor.tools.ws.services.positionsubscription.PositionSubscribeSolver;
import com.peltalor.tools.ws.services.pricemetadata.PriceMetaDataSolver;
import com.peltalor.tools.ws.services.pricesubscription.PriceSubscribeSolver;
import com.peltalor.tools.ws.services.unsubscribe.UnsubscribeSolver;
import com.peltalor.tools.ws.webserver.XSolver;
import com.peltalor.tools.ws.webserver.ProMarkServer;
import com.peltalor.util.Message;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Icon;

import org.apache.log4j.Logger;

/**
 * Tool to enable web-service connectivity.
 */
public class WebserverTool extends AbstractTradingTool {

	public static final String TOOL_NAME = "WebServer";

	/**
	 * The same bundle supplies the defaults used by both this tool and the login screen.
	 */
	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/** Preferences node string for user name */
	private static final String NODE_USER_NAME = "UserName";

	/** Preferences node string for password */
	private static final String NODE_PASSWORD = "Password";

	/** Preferences node string for port number */
	private static final String NODE_PORT_NUMBER = "PortNumber";

	/** Preferences node maximum order limit */
	private static final String NODE_MAX_ORDER_LIMIT = "MaxOrderLimit";
	/** a single shared instance of our button */
	private static TradingToolButton button;
	
	private static Logger logger = Logger.getLogger(WebserverTool.class);

	/** session */
	private Session session = SessionContext.getSessionContext().getSession();

	/** User name for the login */
	private String userName;

	/** Password for the login */
	private String password;

	/** Port number for the web server */
	private int portNumber;

	/** Maximum number of orders */
	private int maxOrderLimit;

	/** Array of solvers */
	private XSolver[] solvers;
	/** window */
	private WebServerWindow window;

	/** runningIcon */
	private OverLayedIcon runningIcon;
	/** stoppedIcon */
	private OverLayedIcon stoppedIcon;
	/** clientsConnectedIcon */
	private OverLayedIcon clientsIcon = new OverLayedIcon(
			new ResourceIcon(GuiUtils.findResource(bundle.getString("WebServer_imageOn"))),
			getShortTitle());

	/**
	 * The clients icon is built in its initializer; the running and stopped icons are built here.
	 */
	public WebserverTool() {
		super(false, false, false);
		runningIcon = new OverLayedIcon(new ResourceIcon(GuiUtils.findResource(bundle.getString("WebServer_image"))), getShortTitle());
		stoppedIcon = new OverLayedIcon(new ResourceIcon(GuiUtils.findResource(bundle.getString("WebServer_imageOff"))), getShortTitle());
	}

	@Override
	public ManagedWindow createWindowForTradable(Tradable tradable) {
		return createWindow();
	}

	@Override
	public ManagedWindow createWindowForList(ArrayList list) {
		return createWindow();
	}

	@Override
	public ManagedWindow createWindowForContext(TradingContext tradingCtx) {
		return createWindow();
	}

	@Override
	public boolean isEnabledForAccount() {
		return false;
	}

	@Override
	public TradeInitiator[] getTradeInitiators() {
		return new TradeInitiator[0];
	}

	@Override
	public GUIColor[] getColorPalette() {
		return new GUIColor[0];
	}

	@Override
	public boolean isVisibleByDefault() {
		// Depends on session feature 27; the window, availability and state loading all follow
		// this check.
		return SessionContext.getSessionContext().getSession().hasFeature(27);
	}

	@Override
	public boolean isAvailable() {
		return isVisibleByDefault();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ManagedWindow createWindow() {
		// Reuses one window; only the first call builds it, and later calls unlock and restore it.
		try {
			if (window == null) {
				window = new WebServerWindow(this);
			} else {
				window.setLocked(false);
				window.restore();
				window.requestFocus();
			}
			window.setVisible(true);
		} catch (WindowException e) {
			logger.error(e.getMessage());
			MessagePoster.postComponentMessage(e.getMessage(), Message.MessageSeverity.WARN, null);
		}
		// Can return null when the first construction throws.
		return window;
	}

	/** {@inheritDoc} */
	@Override
	public String getWindowTitle() {
		return "WebServer";
	}

	/** {@inheritDoc} */
	@Override
	public String getTooltip() {
		return bundle.getString("WebServerTabTip");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public OverLayedIcon getOverlayIcon() {
		// Keeps the button's current text display setting when the icon is swapped.
		boolean withText = false;
		if (button != null) {
			Icon existingIcon = button.getIcon();
			if (existingIcon != null && existingIcon instanceof OverLayedIcon) {
				withText = ((OverLayedIcon) existingIcon).getWithText();
			}
		}
		clientsIcon.setWithText(withText);
		runningIcon.setWithText(withText);
		stoppedIcon.setWithText(withText);
		ProMarkServer server = ProMarkServer.getInstance();
		// Connected clients take priority over the running state when choosing the icon.
		if (server.getClientCount() > 0) {
			return clientsIcon;
		} else {
			if (server.isRunning()) {
				return runningIcon;
			} else {
				return stoppedIcon;
			}
		}

	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public AbstractButton createButton(DesktopController desktopController) {
		// The button is static and shared, so the server listener is registered only once.
		if (button == null) {
			button = new TradingToolButton(this, bundle, desktopController);
			ProMarkServer.getInstance().addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent e) {
					button.setIcon(getOverlayIcon());
				}
			});
		}
		return button;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<SettingsScreen> getSettingsScreens() {
		ArrayList<SettingsScreen> screens = new ArrayList<SettingsScreen>();
		screens.add(new GeneralSettingsScreen());
		screens.add(new WebServerLoginScreen(this));
		return screens;
	}

	/**
	 * Start the web server.
	 */
	public boolean startServer() {
		boolean success = true;
		try {
			// On a restart only the login solver is replaced, so changed credentials apply while
			// the other solvers keep their state.
			if (solvers != null) {
				// Refresh only the login solver.
				for (int i = 0; i < solvers.length; i++) {
					if (solvers[i] instanceof LoginSolver) {
						solvers[i] = new LoginSolver(userName, password, false);
						break;
					}
				}
			} else {
				// Create all solvers.
				solvers = new XSolver[] { new AccountSolver(session),
						new FillReportSolver(session), new LoginSolver(userName, password, false),
						new MetaDataSolver(session), new OrderAmendSolver(session),
						new OrderCancelSolver(session), new OrderEntrySolver(session),
						new OrderSubscribeSolver(session),
						new OrderTypeSolver(session), new PositionMetaDataSolver(session),
						new PositionSubscribeSolver(session),
						new PriceMetaDataSolver(session), new PriceSubscribeSolver(session), new UnsubscribeSolver(),
						new UpdateSolver() };
			}
			// The port and order limit are read at each start, so settings changes take effect on
			// the next start.
			ProMarkServer.getInstance().start(portNumber, solvers,
					60000, getMaxOrderLimit());
		} catch (Exception e) {
			success = false;
			logger.error("Could not start webserver", e);
		}
		return (success);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void loadState(Preferences node) throws BackingStoreException {
		// Without the feature, nothing is loaded and the fields keep their Java defaults of null
		// and 0.
		if (isVisibleByDefault()) {
			super.loadState(node);
			/*
			 * Load the web registry properties
			 */
			userName = node.get(NODE_USER_NAME,
					WebserverTool.bundle.getString("UserNameDefault"));
			// The stored value is the hash written by commit; the bundle value is used when no
			// hash has been stored.
			password = node.get(NODE_PASSWORD,
					WebserverTool.bundle.getString("PasswordDefault"));
			// parseInt throws if the bundle default is not numeric, and this happens even when a
			// stored value exists.
			portNumber = node.getInt(NODE_PORT_NUMBER, Integer.parseInt(WebserverTool.bundle
					.getString("PortNumberDefault")));
			maxOrderLimit = node.getInt(NODE_MAX_ORDER_LIMIT, Integer.parseInt(WebserverTool.bundle
					.getString("MaximumOrderDefault")));
			// A server that was running when state was saved is started again after loading.
			if (node.getBoolean("WebserverRunning", false)) {
				/*
				 * Restart the server
				 */
				startServer();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void saveState(Preferences node) throws BackingStoreException {
		// Unlike loadState this has no feature check, so null fields from a skipped load are not
		// stored.
		super.saveState(node);
		/*
		 * Store the running state so it may be recovered on startup
		 */
		node.putBoolean("WebserverRunning", ProMarkServer.getInstance().isRunning());
		if (userName != null) {
			node.put(NODE_USER_NAME, userName);
		}
		if (password != null) {
			node.put(NODE_PASSWORD, password);
		}
		node.putInt(NODE_PORT_NUMBER, portNumber);
		node.putInt(NODE_MAX_ORDER_LIMIT, maxOrderLimit);
	}

	/**
	 * Returns the port number for the webserver
	 * 
	 * @return portNumber
	 */
	public int getPortNumber() {
		return portNumber;
	}

	/**
	 * @param portNumber portNumber to set
	 */
	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	/**
	 * Returns the user name that is used for logging in
	 * 
	 * @return userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Set the password that will be used to login
	 * 
	 * @param password password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Returns the maximum order limit
	 * 
	 * @return maxOrderLimit
	 */
	public int getMaxOrderLimit() {
		return maxOrderLimit;
	}

	/**
	 * Sets the maximum order limit
	 * 
	 * @param maxOrderLimit maxOrderLimit to set
	 */
	public void setMaxOrderLimit(int maxOrderLimit) {
		this.maxOrderLimit = maxOrderLimit;
	}

	
	/**
	 * @param window
	 */
	public void setWindow(WebServerWindow window) {
		this.window = window;
	}

	/**
	 * Hashes the password with SHA-256.
	 * 
	 * @param password the plain password
	 * @return the hashed password, or null if hashing failed
	 */
	public static String hashPassword(String password) {
		String hashedPassword = null;
		try {
			CharArrayWriter writer = new CharArrayWriter(32);
			writer.write(password.toCharArray());
			// The text is encoded with the platform default charset, so the same password can hash
			// differently on another machine.
			MessageDigest hashEncoder = MessageDigest.getInstance("SHA-256");
			hashEncoder.update(writer.toString().getBytes());
			writer.close();
			// The byte stream below is the digested password.
			byte buf[] = hashEncoder.digest();
			// The digest is read as UTF-8 characters and their decimal
			// code values are appended to the string buffer.
			ByteArrayInputStream bis = new ByteArrayInputStream(buf);
			// The digest bytes are decoded as UTF-8 and each decoded char's code is appended in
			// decimal, so the result is a digit string of varying length, not hex.
			InputStreamReader isr = new InputStreamReader(bis, "UTF8");
			int i = 0;
			StringBuffer buffer = new StringBuffer();
			while ((i = isr.read()) > -1) {
				buffer.append(i);
			}
			isr.close();
			hashedPassword = buffer.toString();
		} catch (NoSuchAlgorithmException nsaX) {
			logger.error(nsaX);
		} catch (IOException iX) {
			logger.error(iX);
		}
		// Null when the algorithm or decoding fails; commit then stores null as the password.
		return hashedPassword;
	}
}
