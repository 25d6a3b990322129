/*
 * Main trading window that wires the desktops, the toolbar and start menu, the menus, hotkeys, the
 * tray icon and the session listener into one frame. The constructor starts a SwingWorker that
 * reads preferences off the event thread; its done() then builds either a JTraderAppFrame or a
 * dockable toolbar, depending on the JTrader settings. Menu, popup and tray items all carry
 * action-command strings that MenuActionListener dispatches to the private show, desktop and
 * profile methods. The fields desktopController and desktopToolBar are shared by nearly every
 * method, and the static flags isClosingDown and guiClosed coordinate shutdown. Shutdown confirms
 * and cancels orders, then finishes closing the windows on the event thread while a timer thread
 * waits to end the session and exit.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.api.OrderManager;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.ConnectionStateEvent;
import com.peltalor.api.SessionListener;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;
import com.peltalor.api.PriceFeed;
import com.peltalor.core.bep.BEPOrder;
import com.peltalor.eetrader.ui.auditmanager.AuditWindowPane;
import com.peltalor.eetrader.ui.message.AlertManager;
import com.peltalor.eetrader.ui.message.ConnectionStatusMessage;
import com.peltalor.eetrader.ui.message.MessageBar;
import com.peltalor.eetrader.ui.message.MessageFilter;
import com.peltalor.eetrader.ui.message.MessageType;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.jwt.JWTDockableToolBar;
import com.peltalor.generalgui.profile.ProfileManager;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.HotkeyController;
import com.peltalor.generalgui.ui.settings.PriceAlarm;
import com.peltalor.generalgui.util.FillAlerts;
import com.peltalor.generalgui.util.OrderFillAlerts;
import com.peltalor.generalgui.util.PTATrayIcon;
import com.peltalor.login.LoginHandler;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.ResourceIcon;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.DesktopListEvent;
import com.peltalor.swingext.desktop.DesktopListListener;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.MessageCenter;
import com.peltalor.util.config.Config;
import com.peltalor.util.dingo.MessageLogger;
import com.peltalor.util.help.HelpAware;
import com.peltalor.util.help.HelpManager;
import com.peltalor.util.audit.AuditLog;
import com.peltalor.util.logging.Debug;
import com.peltalor.util.logging.LogManager;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.FontUIResource;

import org.apache.log4j.Logger;

/**
 * Main application frame; links together the menus and toolbar buttons.
 */
public class AppFrame extends JFrame implements DesktopListListener, HelpAware,
		PropertyChangeListener {
	/**
	 * Serial version for the JFrame superclass; instances are never written out by this code.
	 */
	private static final long serialVersionUID = 4402714045890769166L;
	private static final Logger logger = Logger.getLogger(AppFrame.class);
	/**
	 * Bundle that lists the windows the desktops can launch (the DesktopWindow.N keys) and the
	 * desktop button resources.
	 */
	private ResourceBundle desktopBundle = ResourceBundle
			.getBundle("com.peltalor.eetrader.ui.toolbar.desktop");
	/**
	 * Bundle holding every menu label, mnemonic, dialog text and icon name used in this frame.
	 */
	private ResourceBundle uiResources = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");
	/**
	 * Multi Document Interface setting constant
	 */
	private static final String C_MDI = "C_MDI";
	/**
	 * Single Document Interface setting constant
	 */
	private static final String C_SDI = "C_SDI";
	/**
	 * Show help menu command
	 */
	private static final String C_HELP = "C_HELP";
	/**
	 * Exit application menu constant
	 */
	public static final String C_EXIT = "C_EXIT";
	/**
	 * Show settings menu command
	 */
	private static final String C_SETTINGS = "C_SETTINGS";
	/**
	 * Toggle icon and text menu command
	 */
	private static final String C_TEXT = "C_TEXT";
	/**
	 * New Desktop command
	 */
	private static final String C_NEW_DESKTOP = "C_NEW_DESKTOP";
	/**
	 * Close Desktop command
	 */
	private static final String C_KILL_DESKTOP = "C_KILL_DESKTOP";
	/**
	 * Rename Desktop command
	 */
	private static final String C_RENAME_DESKTOP = "C_RENAME_DESKTOP";
	/**
	 * Desktop Manager command
	 */
	private static final String C_DESK_MAN = "C_DESK_MAN";

	/**
	 * Action command for the File menu's error report item, dispatched to showErrorReport.
	 */
	public static final String C_ERROR_REPORT = "C_ERROR_REPORT";

	/**
	 * Action command for the audit item, dispatched to openAuditWindow.
	 */
	private static final String C_AUDIT = "C_AUDIT";
	/**
	 * Save preferences menu command
	 */
	public static final String C_SAVE_PREFERENCES = "C_SAVE";

	private static final String F3_ID = "F3";
	private static final String F4_ID = "F4";
	private static final String F5_ID = "F5";

	/** Preferred percentage of the screen height for initial SDI frame size */
	private static final float DEFAULT_HEIGHT_RATIO = 0.7f;
	/** Preferred percentage of the screen width for initial SDI frame size */
	private static final float DEFAULT_WIDTH_RATIO = 0.7f;

	/**
	 * Names of the preference nodes under the user node; savePreferences and restoreDesktopState
	 * must agree on these names, or saved state will not be found on the next start.
	 */
	private static final String DESKTOP_SETTINGS_NODE = "desktop";
	static final String SESSION_SETTINGS_NODE = "session_preload";
	private static final String REF_DATA_NODE = "reference_data";
	private static final String TOOL_SETTINGS_NODE = "trading_tools";
	private static final String TOOL_BAR_NODE = "main_toolbar";
	private static final String ERROR_REPORT_NODE = "errorReport";

	/** Shutdown in progress flag */
	private static boolean isClosingDown = false;

	/**
	 * Set to true at the end of finishShutdown on the event thread and read by the shutdown timer
	 * thread; volatile so the timer sees the change without extra locking.
	 */
	private static volatile boolean guiClosed = false;

	/** Object to manage available and visible desktops. */
	private DesktopController desktopController;

	/** Model of the tools shown on the toolbar. */
	private ToolBarModel toolBarModel;

	/** Button group for toolbar desktop buttons. */
	private ButtonGroup desktopGroup = new ButtonGroup();

	/** Saved MDI toolbar component */
	private AppToolBar appToolBar;

	/** Saved menu action listener component */
	private MenuActionListener menuListener = new MenuActionListener();

	/**
	 * Desktop window type (MDI or SDI)
	 */
	private int desktopType = 0;

	/** Saved toolbar dockable frame */
	private JWTDockableToolBar desktopToolBar;
	/** Saved Start button */
	private JButton startButton;
	/** Saved Start button menu */
	private JPopupMenu startMenu;
	/** Saved menu bar component */
	private JMenuBar menuBar;
	/** Saved File menu component */
	private JMenu fileMenu;
	/** Saved Settings menu item */
	private JMenuItem settingsItem;
	/** Saved Exit menu item */
	private JMenuItem exitItem;
	/** Saved Desktop menu component */
	private JMenu desktopMenu;
	/** Saved Help menu component */
	private JMenu helpMenu;
	/** Heart beat display */
	private JLabel statusLabel = new JLabel();
	/** List of all desktop windows to be launched from the toolbar buttons */
	private Hashtable<String, String> desktopWindows = new Hashtable<String, String>();

	/**
	 * Holds the error report settings; loadPreferences fills it and savePreferences writes it back
	 * under the errorReport node.
	 */
	private ErrorReport errorReport = new ErrorReport();

	/**
	 * Created only when the session has an order manager, so both fields may stay null;
	 * finishShutdown checks fillAlerts for null before disposing it.
	 */
	FillAlerts fillAlerts;
	OrderFillAlerts orderFillAlerts;

	/**
	 * This to keep track of which JFrame has got the action listener attached
	 */
	JTraderAppFrame jTraderFrame;

	/**
	 * Registered as an order listener in buildInterface and removed again in shutdown before the
	 * exit timer starts.
	 */
	private AppFrameSessionListener sessionListener;
	private JCheckBoxMenuItem iconTextItem = new JCheckBoxMenuItem(
			"Icon And Text");

	/**
	 * Read once when the frame is created; together with jTraderActive it decides which frame is
	 * built and which frame the tray click restores.
	 */
	boolean mdiEnabled = SessionContext.getSessionContext().isJTrader();
	boolean jTraderActive = false;

	/**
	 * Preference nodes resolved in loadPreferences on the worker thread and used later by
	 * buildInterface on the event thread.
	 */
	private Preferences sessionPrefs;
	private Preferences referenceDataPrefs;
	private Preferences toolPrefs;
	private Preferences toolBarPrefs;
	private Preferences errorPrefs;
	private LoginHandler loginHandler;
	/**
	 * Captured in the constructor and used up by loadPreferences; the loop leaves it exhausted, so
	 * it cannot be walked a second time.
	 */
	private Enumeration toolEnumeration;
	/**
	 * Read from the user node in loadPreferences; buildInterface then overwrites the stored value
	 * with false.
	 */
	private boolean useJTToolBarSetting;

	/**
	 * Constructor
	 */
	public AppFrame(LoginHandler login) {
		// Returns at once; the UI is built only when LoadGUIWorker.done() runs, so a caller must
		// not use the toolbar or menus right after construction.
		loginHandler = login;
		toolEnumeration = ToolBarModel.getInstance().elements();
		LoadGUIWorker worker = new LoadGUIWorker();
		worker.execute();
	}

	private final void loadPreferences() {
		try {
			Preferences config = Config.getUserNode();
			sessionPrefs = config.node(SESSION_SETTINGS_NODE);
			referenceDataPrefs = config.node(REF_DATA_NODE);
			toolPrefs = config.node(TOOL_SETTINGS_NODE);
			toolBarPrefs = toolPrefs.node(TOOL_BAR_NODE);
			useJTToolBarSetting = config.getBoolean("useJTToolBar", true);

			// Restores each tool's saved state from a child node named after its window title. A
			// TradingToolDescriptor has its layout reset first, so loadState starts from defaults.
			// The title Tool.11 is skipped and keeps whatever state it already has.
			while (toolEnumeration.hasMoreElements()) {
				ToolDescriptor desc = (ToolDescriptor) toolEnumeration
						.nextElement();
				if (!desc.getWindowTitle().equals("Tool.11")) {
					Preferences tp = toolPrefs.node(desc.getWindowTitle());
					if (desc instanceof TradingToolDescriptor) {
						((TradingToolDescriptor) desc).resetLayout();
					}
					desc.loadState(tp);
				}
			}

			// Swaps the tree expand and collapse icons in the UI defaults; only trees created
			// after this point use the new icons.
			UIDefaults i = UIManager.getDefaults();
			i.put("Tree.expandedIcon", ImageLoader.loadImageFromBundle(uiResources,
					"CloseNode_image"));
			i.put("Tree.collapsedIcon", ImageLoader.loadImageFromBundle(uiResources,
					"OpenNode_image"));

			errorPrefs = toolPrefs.node(ERROR_REPORT_NODE);
			errorReport.loadState(errorPrefs);
		} catch (BackingStoreException e) {
			logger.error("Unable to load desktop state.", e);
		}
	}

	private void buildInterface() {
		// Create UI Components.
		try {

			try {
				// Called for its effect on the login handler only; the returned name is not used.
				loginHandler.getLoginName();
				Preferences p = Config.getUserNode();
				p.putBoolean("useJTToolBar", false);

				jTraderActive = GUISettings.getGeneralSettings()
						.isEnableJtraderSettings();
				// With JTrader settings on and MDI allowed, the desktops live inside a
				// JTraderAppFrame. Otherwise the dockable toolbar with its start menu is built.
				// applyDisplayFont runs before the frame is constructed so that its components
				// pick up the changed font defaults.
				if (jTraderActive && mdiEnabled) {
					desktopController = DesktopController
							.getInstanceWithDefaults();
					desktopController.setAlwaysOnTop(jTraderActive
							&& mdiEnabled);
					loadDesktopWindows();
					applyDisplayFont();
					jTraderFrame = new JTraderAppFrame();

					// JTraderAppFrame forwards its menu commands to the same listener as the
					// toolbar menus. Closing it calls shutdown directly, without the open-order
					// check that confirmExit gives the toolbar path.
					jTraderFrame.addActionListener(menuListener);
					jTraderFrame.setIconImage(Branding.getIconImage().getImage());
					jTraderFrame.setVisible(true);
					jTraderFrame
							.addWindowListener(new WindowAdapter() {
								public void windowClosing(WindowEvent e) {
									AppFrame.this.shutdown();
								}
							});
					registerHotkeys();
					initFillAlerts();

				} else {
					// The toolbar path needs desktopController set before initToolBar, because
					// loadDesktopWindows inside it passes the window map to the controller.
					desktopController = DesktopController.getInstance();
					desktopController.setAlwaysOnTop(jTraderActive
							&& mdiEnabled);
					initToolBar();
					desktopToolBar.loadState(toolBarPrefs);
					buildToolBarPanel();
				}

				// Reference data and session preferences are restored only when the session has a
				// data source.
				if (SessionContext.getSessionContext().getSession()
						.getDataSource() != null) {
					SessionContext.getSessionContext().getSession()
							.getDataSource().loadState(referenceDataPrefs);
					SessionContext.getSessionContext().loadPreferences(
							sessionPrefs);
				}

				// Initialise Alert Manager
				AlertManager.install(this);

				// setupWindow needs desktopToolBar and menuBar, so it runs only on the toolbar
				// path where initToolBar created them.
				if (!jTraderActive || !mdiEnabled) {
					setupWindow();
				}

			} catch (Exception e) {
				logger.error("Unable to build user interface.", e);
				System.exit(4);
			}

			// Runs after the inner try, so desktopController has been assigned on both paths
			// before the mode is applied.
			setDesktopMode(desktopController.getMode(), jTraderActive
					&& mdiEnabled);
			try {
				restoreDesktopState();
			} catch (Exception e) {
				logger.error("Unable to load desktop state.", e);
			}

			ResourceIcon icon = Branding.getIconImage();
			Image image = icon.getImage();
			BaseDesktop.setDefaultDesktopIcon(image);
			BaseDesktop.setDefaultWindowIcon(icon);
			setIconImage(image);

			// The order listener is added only after the GUI exists, because its callbacks write
			// to statusLabel and the tray icon.
			sessionListener = new AppFrameSessionListener();
			SessionContext.getSessionContext().getSession()
					.addOrderListener(sessionListener);
			
			loginHandler.dispose();

			try {
				// A tray failure is logged and does not stop startup.
				initSystemTray();
			} catch (Exception e) {
				logger.error("Error initialising system tray icon.", e);
			}
		} catch (Exception ex) {
			logger.error(ex);
			ex.printStackTrace();
		}
	}

	/**
	 * SwingWorker class for pulling the preferences out of the config file
	 * (off of the EDT)
	 */
	final class LoadGUIWorker extends SwingWorker<String, String> {

		/**
		 * Runs on a worker thread; only preference reading happens here, and no Swing components
		 * are touched.
		 */
		@Override
		protected String doInBackground() throws Exception {
			loadPreferences();
			return "Loaded";
		}

		/**
		 * Runs on the event thread after doInBackground. get() rethrows any failure from the
		 * background step as an ExecutionException, and then buildInterface is skipped. The
		 * finally block closes the login window in every case.
		 */
		protected void done() {
			try {
				get();

				buildInterface();
				// Session state is loaded in a later event so that it runs after buildInterface
				// has registered the listeners and windows.
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						try {
							SessionContext.getSessionContext().getSession()
									.loadState(Config.getUserNode());
						} catch (BackingStoreException e) {
							Debug.log("Unable to load user preferences", e);
						}
					}
				});
				desktopController.setFrame(desktopToolBar);

			} catch (InterruptedException e) {
				logger.error(e);
				e.printStackTrace();
			} catch (ExecutionException e) {
				logger.error(e);
				e.printStackTrace();
			} finally {
				loginHandler.closeLogin();
			}
		}
	}

	/**
	 * Applies the display settings font to every font in the UI defaults.
	 */
	public void applyDisplayFont() {
		// Walks every key in the UI defaults and replaces each FontUIResource entry with the
		// configured default font. Only components created afterwards, or ones whose UI is
		// updated, show the change.
		UIDefaults defaults = UIManager.getDefaults();
		Enumeration elements = defaults.keys();
		Object key, value;
		while (elements.hasMoreElements()) {
			key = elements.nextElement();
			value = UIManager.get(key);
			if ((value != null) && (value instanceof FontUIResource)) {
				UIManager.put(key, GUISettings.getDisplaySettings().getDefaultFont());
			}
		}
	}

	/**
	 * Always returns true, so showSettings never stops at this check.
	 */
	private boolean isSettingsAvailable() {
		return true;
	}

	/**
	 * Initialize application toolbar and menu components
	 */
	private void initToolBar() throws Exception {
		// Builds the objects in the order later steps need: toolbar and start button first, then
		// the window map and hotkeys, then the model listeners, and last the menus that
		// setDesktopMode places.
		desktopToolBar = new JWTDockableToolBar(JToolBar.HORIZONTAL);
		desktopToolBar.setRolloverEnabled(true);

		startButton = new StartMenuButton();
		startMenu = new JPopupMenu();
		loadDesktopWindows();
		registerHotkeys();

		toolBarModel = ToolBarModel.getInstance();
		toolBarModel.addPropertyChangeListener("toolbar", this);
		// Adding tools to the model triggers a full toolbar rebuild through propertyChange(null).
		// Removals and content changes are ignored here and rely on the toolbar property event
		// instead.
		toolBarModel.addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {
				propertyChange(null);
			}

			public void intervalRemoved(ListDataEvent e) {
			}

			public void contentsChanged(ListDataEvent e) {
			}
		});

		menuBar = new JMenuBar();
		fileMenu = createFileMenu();
		settingsItem = createSettingsItem();
		iconTextItem = createIconTextItem();
		desktopMenu = createDesktopMenu();
		helpMenu = createHelpMenu();
		exitItem = createExitItem();

		initFillAlerts();
	}

	/**
	 * Registers hotkeys.
	 */
	private void registerHotkeys() {

		// The toolbar raise and lower actions are registered by name, and refresh then applies the
		// user's key bindings for them. The numeric keypad keys are bound straight to one shared
		// NumberAction.
		HotkeyController hotKey = HotkeyController.getInstance();
		hotKey.registerAction("hideToolbar", new LowerToolbarToBottomKeyAction());
		hotKey.registerAction("showToolbar", new RaiseToolbarToFrontKeyAction());

		hotKey.refresh();
		// One shared action so that consecutive digits build up one number
		NumberAction numberAction = new NumberAction();
		hotKey.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0, 0),
				numpadPrefix + "0", numberAction);
		hotKey.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1, 0),
				numpadPrefix + "1", numberAction);
		hotKey.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2, 0),
				numpadPrefix + "2", numberAction);
		hotKey.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3, 0),
				numpadPrefix + "3", numberAction);
		hotKey.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4, 0),
				numpadPrefix + "4", numberAction);
		hotKey.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD5, 0),
				numpadPrefix + "5", numberAction);
		hotKey.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6, 0),
				numpadPrefix + "6", numberAction);
		hotKey.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7, 0),
				numpadPrefix + "7", numberAction);
		hotKey.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8, 0),
				numpadPrefix + "8", numberAction);
		hotKey.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9, 0),
				numpadPrefix + "9", numberAction);

	}

	private void loadDesktopWindows() {
		// Reads consecutive pairs DesktopWindow.N.name and DesktopWindow.N.class from the bundle,
		// starting at 0. The first missing key throws MissingResourceException and ends the list.
		// For example, keys for 0, 1 and 2 with no key for 3 give three entries.
		try {
            int count = 0;
            do {
                String key_n = "DesktopWindow." + count + ".name";
                String name = desktopBundle.getString(key_n);
                String key_c = "DesktopWindow." + count + ".class";
                String className = desktopBundle.getString(key_c);
                if (name == null || className == null) {
                    break;
                }
                // The map goes from the window name to its class name; showSettings later looks up
                // the SETTINGS entry in this map.
                desktopWindows.put(name, className);
                ++count;
            } while (true);
        } catch (MissingResourceException mre) {
            // at the end of the list of windows
        } catch (Exception e) {
            logger.error("AppFrame.buildComponents: " + e.getMessage());
        }
		// Passes the map to the controller even if reading stopped early, so the controller always
		// gets whatever entries were read.
		desktopController.setSavedState(desktopWindows);

	}

	private void initFillAlerts() {
		// Fill alerts are created only when trading is possible, that is, when the session has an
		// order manager.
		if (SessionContext.getSessionContext().getSession().getOrderManager() != null) {
			fillAlerts = new FillAlerts(SessionContext.getSessionContext()
					.getSession());
			orderFillAlerts = new OrderFillAlerts(SessionContext
					.getSessionContext().getSession());
		}
	}

	/**
	 * Arrange components to display SDI application window.
	 */
	private void setupWindow() throws Exception {
		// Both frames ignore the native close, and AppFrameWindowListener runs confirmExit and
		// shutdown instead, so closing a window never exits without that check.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		desktopToolBar.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		AppFrameWindowListener windowListener = new AppFrameWindowListener();
		desktopToolBar.addWindowListener(windowListener);
		addWindowListener(windowListener);
		// Registers this frame so that stateChanged rebuilds the desktop buttons when desktops are
		// added, removed or renamed.
		desktopController.addStateListener(this);
		setTitle(Branding.getProductName());
		desktopToolBar.setTitle(Branding.getProductName());
		Dimension desktop = GuiUtils.getScreenSize();
		// Sizes the frame to 70% of the screen and centres it. On a 1920 by 1080 screen this gives
		// 1344 by 756 at position (288, 162).
		setSize((int) (desktop.width * DEFAULT_WIDTH_RATIO),
				(int) (desktop.height * DEFAULT_HEIGHT_RATIO));
		setLocation(desktop.width / 2 - getWidth() / 2, desktop.height / 2
				- getHeight() / 2);
		getContentPane().add(desktopController.getWindowStack(),
				BorderLayout.CENTER);
		setJMenuBar(menuBar);

		HelpManager hm = SessionContext.getSessionContext().getHelpHandler();

		// Context help is wired only when the session context supplies a help manager.
		if (hm != null) {
			hm.enableComponentHelp(desktopToolBar.getRootPane(), getHelpId());
		}
	}

	private void restoreDesktopState() throws Exception {
		Preferences config = Config.getUserNode();
		if (config != null) {
			
			Preferences desktopPrefs = config.node(DESKTOP_SETTINGS_NODE);
			// Loads the saved desktops and windows first. The JTrader window listeners are then
			// reattached in a later event, and the window buttons are enabled only when the
			// desktop has at least one window.
			desktopController.loadState(desktopPrefs);
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					if (jTraderFrame != null) {
						jTraderFrame.reattachWindowListeners();
						jTraderFrame.setWindowButtonsEnabled(jTraderFrame
								.getDesktop().getWindowCount() > 0);
					}
				}
			});
		}
	}

	/**
	 * Create the File menu.
	 * 
	 * @return Initialized menu
	 */

	private JMenu createFileMenu() {
		// Each label and its mnemonic come from paired bundle keys, and the mnemonic is the first
		// character of the Mnc entry. An empty Mnc value would make charAt(0) throw.
		JMenu menu = new JMenu(uiResources.getString("FileMenu"));
		menu.setMnemonic(uiResources.getString("FileMenuMnc").charAt(0));
		menu.add(createMenuItem(uiResources.getString("SaveMenuItem"),
				uiResources.getString("SaveMenuItemMnc").charAt(0),
				C_SAVE_PREFERENCES, menuListener));
		menu.add(createMenuItem(uiResources.getString("ErrorReportMenuItem"),
				uiResources.getString("ErrorReportMenuItemMnc").charAt(0),
				C_ERROR_REPORT, menuListener));
		menu.add(createMenuItem(uiResources.getString("AuditMenuItem"),
				uiResources.getString("AuditMenuItemMnc").charAt(0),
				C_AUDIT, menuListener));

		return menu;
	}

	/**
	 * Create the Help menu.
	 * 
	 * @return Initialized menu
	 */
	private JMenu createHelpMenu() {
		JMenu menu = new JMenu(uiResources.getString("HelpMenu"));
		menu.setMnemonic(uiResources.getString("HelpMenuMnc").charAt(0));
		menu.add(createMenuItem(uiResources.getString("AboutMenuItem"),
				uiResources.getString("AboutMenuItemMnc").charAt(0), C_HELP,
				menuListener));
		return menu;
	}

	/**
	 * Create the Desktop menu.
	 * 
	 * @return Initialized menu
	 */
	private JMenu createDesktopMenu() {
		JMenu menu = new JMenu(uiResources.getString("DesktopMenuItem"));
		menu.setMnemonic(uiResources.getString("DesktopMenuItemMnc").charAt(0));
		menu.add(createMenuItem(
				uiResources.getString("DesktopManagerMenuItem"),
				uiResources.getString("DesktopManagerMenuItemMnc").charAt(0),
				C_DESK_MAN, menuListener));
		menu.addSeparator();

		menu.add(createMenuItem(uiResources.getString("NewDesktopMenuItem"),
				uiResources.getString("NewDesktopMenuItemMnc").charAt(0),
				C_NEW_DESKTOP, menuListener));
		menu.add(createMenuItem(uiResources.getString("CloseDesktopMenuItem"),
				uiResources.getString("CloseDesktopMenuItemMnc").charAt(0),
				C_KILL_DESKTOP, menuListener));
		menu.add(createMenuItem(uiResources.getString("RenameDesktopMenuItem"),
				uiResources.getString("RenameDesktopMenuItemMnc").charAt(0),
				C_RENAME_DESKTOP, menuListener));

		return menu;
	}

	/**
	 * Create the Settings menu.
	 * 
	 * @return Initialized menu
	 */
	private JMenuItem createSettingsItem() {
		JMenuItem item = createMenuItem(
				uiResources.getString("SettingsMenuItem"), uiResources.getString(
						"SettingsMenuItemMnc").charAt(0), C_SETTINGS,
				menuListener);
		return item;
	}

	/**
	 * Create the Exit menu.
	 * 
	 * @return Initialized menu
	 */
	private JMenuItem createExitItem() {
		JMenuItem item = createMenuItem(uiResources.getString("ExitMenuItem"),
				uiResources.getString("ExitMenuItemMnc").charAt(0), C_EXIT,
				menuListener);
		return item;
	}

	/**
	 * Uses the fixed mnemonic T and the C_TEXT command, which toggles icon text on the toolbar.
	 */
	private JCheckBoxMenuItem createIconTextItem() {
		JCheckBoxMenuItem item = createCheckBoxMenuItem(
				uiResources.getString("IconTextItem"), KeyEvent.VK_T, C_TEXT,
				menuListener);
		return item;
	}

	/**
	 * Create application menu item.
	 * 
	 * @param t
	 *            Text displayed as menu item
	 * @param m
	 *            Mnemonic associated with menu item
	 * @param n
	 *            Menu action command
	 * @return Initialized menu item
	 */
	private JMenuItem createMenuItem(String t, int m, String n,
			ActionListener l) {
		// The command and the listener are each applied only when given, so a null in either makes
		// a plain item with no action.
		JMenuItem item = new JMenuItem(t);
		item.setMnemonic(m);
		if (n != null) {
			item.setActionCommand(n);
		}
		if (l != null) {
			item.addActionListener(l);
		}

		return item;
	}

	/**
	 * Creates a JCheckBoxMenuItem for the MenuBar.
	 * 
	 * @param t
	 *            The text of this menu item.
	 * @param m
	 *            The mnemonic used with this menu item.
	 * @param n
	 *            The action command for this menu item.
	 * @param l
	 *            The listener of this menu item.
	 * @return An initialized check box menu item.
	 */
	private JCheckBoxMenuItem createCheckBoxMenuItem(String t, int m, String n,
			ActionListener l) {
		// Same rules as createMenuItem, but the item keeps a checked state that the C_TEXT handler
		// reads.
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(t);
		item.setMnemonic(m);
		if (n != null) {
			item.setActionCommand(n);
		}
		if (l != null) {
			item.addActionListener(l);
		}

		return item;
	}

	/**
	 * Create application pop-up menu item.
	 * 
	 * @param t
	 *            Text displayed as menu item
	 * @param n
	 *            Menu action command
	 * @param al
	 *            ActionListener
	 * @return Initialized JMenuItem
	 */
	private JMenuItem createPopupItem(String t, int key, String n,
			ActionListener al) {
		// No mnemonic is set here; only the text, the command and the listener are applied to the
		// popup item.
		JMenuItem item = new JMenuItem(t);
		if (n != null) {
			item.setActionCommand(n);
		}
		if (al != null) {
			item.addActionListener(al);
		}
		return item;
	}

	/**
	 * Initializes the system tray icon
	 * 
	 */
	private void initSystemTray() {
		// On platforms without tray support the icon is not added, and only an error is logged.
		if (SystemTray.isSupported()) {
			JPopupMenu popupMenu = new JPopupMenu();
			// The tray popup reuses the menu commands, so its choices go through the same
			// MenuActionListener dispatch as the toolbar menus.
			popupMenu
					.add(createPopupItem(
							uiResources.getString("DesktopManagerMenuItem"),
							uiResources.getString("DesktopManagerMenuItemMnc")
									.charAt(0), C_DESK_MAN, menuListener));
			popupMenu.add(createPopupItem(uiResources
					.getString("SettingsMenuItem"),
					uiResources.getString("SettingsMenuItemMnc").charAt(0),
					C_SETTINGS, menuListener));
			popupMenu.addSeparator();
			popupMenu.add(createPopupItem(uiResources.getString("ExitMenuItem"),
					uiResources.getString("ExitMenuItemMnc").charAt(0), C_EXIT,
					menuListener));
			popupMenu.add(createPopupItem(uiResources.getString("AboutMenuItem"),
					uiResources.getString("AboutMenuItemMnc").charAt(0), C_HELP,
					menuListener));

			SystemTray tray = SystemTray.getSystemTray();
			PTATrayIcon trayIcon = new PTATrayIcon(Branding
					.getIconImage().getImage(), popupMenu);

			// Auto-size scales the branding image to the platform's tray icon size.
			trayIcon.setImageAutoSize(true);
			trayIcon.addMouseListener(new SystemTrayIconMouseListener());

			try {
				tray.add(trayIcon);
			} catch (AWTException e) {
				logger.error("System Tray is not supported on this platform.", e);
			}
		} else {
			logger.error("System Tray is not supported on this platform.");
		}
	}

	/**
	 * Set desktop layout type and configure menus window components.
	 * 
	 * @param mode
	 *            Desktop window container layout
	 */
	public void setDesktopType(int mode) {
		// Public entry for the MDI and SDI menu commands; the JTrader flag is passed as false, so
		// menus and toolbars are always rearranged.
		setDesktopMode(mode, false);
	}

	public void setDesktopMode(int mode, boolean jTraderActive) {

		// Only 0 and 1 are accepted; any other value throws before any state changes.
		if ((mode != 0)
				&& (mode != 1)) {
			throw new IllegalArgumentException(
					"AppFrame.setMode: Invalid desktop type identifier: "
							+ mode);
		}
		desktopType = mode;
		// A new message bar is built on every call; its filter treats every tradable as relevant.
		MessageBar messageBar = new MessageBar(new MessageFilter(this) {
			public boolean isTradableRelevant(Tradable instr) {
				return true;
			}
		});

		messageBar.showHelp(getHelpId());

		// In JTrader mode only the controller's mode is set, and no menus or toolbars are touched.
		// Mode 1 shows this frame with a menu bar and an AppToolBar along the top. Mode 0 hides
		// this frame and moves all menus into the start menu of the dockable toolbar.
		if (!jTraderActive) {
			if (mode == 1) {
				desktopToolBar.setVisible(false);

				// Mode 1 relies on appToolBar being assigned; it is created here on first use.
				if (appToolBar == null) {
					// AppToolBar reads startButton and toolBarModel from initToolBar, so that must
					// have run first.
					appToolBar = new AppToolBar();
				}
				appToolBar.setOpaque(true);
				menuBar.add(fileMenu);
				menuBar.add(desktopMenu);

				menuBar.add(desktopController.createWindowMenu());
				startMenu.add(settingsItem);

				startMenu.add(iconTextItem);

				menuBar.add(helpMenu);
				startMenu.addSeparator();
				startMenu.add(exitItem);
				getContentPane().add(appToolBar, BorderLayout.NORTH);
				getContentPane().add(messageBar, BorderLayout.SOUTH);
				setVisible(true);
			} else {
				// The start menu is filled from scratch here, and then the saved toolbar position
				// is applied.
				setVisible(false);
				startMenu.add(fileMenu);
				startMenu.add(desktopMenu);

				startMenu.add(desktopController.createWindowMenu());
				startMenu.add(settingsItem);
				startMenu.add(iconTextItem);
				startMenu.add(helpMenu);
				startMenu.addSeparator();
				startMenu.add(exitItem);
				desktopToolBar.add(messageBar, BorderLayout.SOUTH);
				loadToolBarState();
			}
		}
		desktopController.setMode(mode);
	}

	/**
	 * Open desktop About window
	 */
	private void showAboutWindow() {
		// Opens the About window on the active desktop, creating and activating a default desktop
		// first when none is active.
		BaseDesktop desktop = desktopController.getActiveDesktop();
		if (desktop == null) {
			desktop = desktopController.createDefaultDesktop();
			desktopController.setActiveDesktop(desktop);
		}
		desktop.setActive(true);
		desktop.addWindow(new AboutFrame());
	}

	/**
	 * Open desktop manager window
	 */
	private void showDesktopManager() {
		// The manager frame is a singleton; it is restored to normal if it was minimised or
		// maximised.
		DesktopManagerFrame manager = DesktopManagerFrame.getInstance();

		manager.setVisible(true);
		if (manager.getExtendedState() != JFrame.NORMAL) {
			manager.setExtendedState(JFrame.NORMAL);
		}

		BaseDesktop desktop = desktopController.getActiveDesktop();
		if (desktop == null) {
			desktop = desktopController.createDefaultDesktop();
			desktopController.setActiveDesktop(desktop);
		}
		desktop.setActive(true);
	}

	/**
	 * Open new/existing settings window
	 */
	private void showSettings() {
		if (!isSettingsAvailable()) {
			return;
		}
		// Looks up the SETTINGS class name from the window map given to the controller, then calls
		// that class's static getInstance through reflection with no target object. A missing
		// entry, a missing class or a failed call all show an internal-error alert with the value
		// 3 and return.
		Hashtable states = desktopController.getSavedState();
		ManagedWindow settings = null;

		try {
			String settingsClassName = (String) states
					.get("SETTINGS");
			Method accessor = Class.forName(settingsClassName)
					.getDeclaredMethod("getInstance");
			settings = (ManagedWindow) accessor.invoke(null);
		} catch (Exception ex) {
			MessageCenter.showAlert("Unable to open settings: "
					+ ex.getMessage(), MessageType.INTERNAL_ERROR.toString(),
					3);
			logger.error("Unable to open settings dialog", ex);
			return;
		}

		if (settings == null) {
			MessageCenter.showAlert("Unable to open settings.",
					MessageType.INTERNAL_ERROR.toString(), 3);
			return;
		}

		// A default desktop is created and activated when none is active, so the settings window
		// always has a desktop to open in.
		BaseDesktop desktop = desktopController.getActiveDesktop();
		if (desktop == null) {
			desktop = desktopController.createDefaultDesktop();
			desktopController.setActiveDesktop(desktop);
		}
		desktop.setActive(true);
		desktop.addWindow(settings);
	}

	/**
	 * Add a new desktop container to the desktop group
	 * 
	 */
	private void addDesktop() {
		// The new desktop reaches the toolbar through stateChanged. Only in mode 1 (desktopType
		// not 0) is the in-frame AppToolBar revalidated here.
		desktopController.createDefaultDesktop();

		if (desktopType != 0) {
			appToolBar.validate();
		}
	}

	/**
	 * Rename the current desktop container
	 */
	private void renameDesktop() {
		// A cancelled dialog returns null and an empty name is ignored; either way the desktop
		// keeps its name.
		String result = JOptionPane.showInputDialog(this, "Desktop name",
				"Rename Desktop", JOptionPane.QUESTION_MESSAGE);
		if (result != null && result.length() > 0) {
			desktopController.renameDesktop(desktopController
					.getActiveDesktop(), result);
		}
	}

	/**
	 * Close the current desktop container
	 */
	private void closeDesktop() {

		// At least one desktop must remain, so closing is refused with a warning when the count is
		// 1 or less.
		if (desktopController.getDesktopCount() <= 1) {
			JOptionPane.showMessageDialog(this, "Cannot close only desktop",
					"Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}

		desktopController
				.closeDesktop(desktopController.getActiveDesktop());
	}

	/**
	 * Static access to the trading tools node, for code that has no reference to the frame.
	 */
	public static Preferences getToolPreferences() {
		return Config.getUserNode().node(TOOL_SETTINGS_NODE);
	}

	/**
	 * Save the current desktop preferences.
	 * 
	 * @throws BackingStoreException
	 */
	private synchronized void savePreferences() throws BackingStoreException {

		// The tools and desktop nodes are removed and recreated before saving, so windows and
		// tools that no longer exist leave no stale children behind.
		Preferences config = Config.getUserNode();
		Preferences desktopNode = config.node(DESKTOP_SETTINGS_NODE);
		Preferences toolsNode = config.node(TOOL_SETTINGS_NODE);
		toolsNode.removeNode();
		toolsNode = config.node(TOOL_SETTINGS_NODE);
		desktopNode.removeNode();
		desktopNode = config.node(DESKTOP_SETTINGS_NODE);
		// When price alarms are off, the alarms are refreshed before the desktop state is written.
		if (!GUISettings.getGeneralSettings().isPriceAlarmsEnabled()) {
			PriceAlarm.refreshAlarms();
		}
		// Desktops are written and flushed first, then the session, the toolbar position and the
		// reference data, then the session node and the whole config are flushed.
		desktopController.saveState(desktopNode);
		desktopNode.flush();
		Preferences sessionNode = config.node(SESSION_SETTINGS_NODE);
		SessionContext.getSessionContext().savePreferences(sessionNode);

		Preferences referenceNode = config.node(REF_DATA_NODE);

		if (desktopToolBar != null) {
			Preferences toolBarNode = toolsNode.node(TOOL_BAR_NODE);
			desktopToolBar.saveState(toolBarNode);
		}

		if (SessionContext.getSessionContext().getSession().getDataSource() != null) {
			SessionContext.getSessionContext().getSession().getDataSource()
					.saveState(referenceNode);
		}

		sessionNode.flush();

		config.flush();

		// Only tools visible by default get their state saved, each under a node named after its
		// window title, the same name loadPreferences reads back.
		Enumeration elements = ToolBarModel.getInstance().elements();
		ToolDescriptor desc;
		while (elements.hasMoreElements()) {
			desc = (ToolDescriptor) elements.nextElement();
			if (desc.isVisibleByDefault()) {
				Preferences tp = toolsNode.node(desc.getWindowTitle());
				desc.saveState(tp);
			}
		}

		Preferences r = toolsNode.node(ERROR_REPORT_NODE);
		errorReport.saveState(r);
	}

	/**
	 * Application shut down procedure. Saves current desktop, save preferences, exit application
	 */
	private synchronized void shutdown() {
		// If shutdown already in progress, exit
		if (isClosingDown) {
			return;
		}
		isClosingDown = true;

		// Asks whether to save the profile; only an explicit Yes sets saveSettings.
		int value = DialogPane
				.showConfirmDialog(this, uiResources
						.getString("ConfirmProfileSave"), "",
						JOptionPane.YES_NO_OPTION);

		// Answering No, or closing the prompt, only skips saving the settings; orders are still
		// cancelled and the windows and tray icon closed below.
		final boolean saveSettings = value == JOptionPane.YES_OPTION;

		// Cancel orders
		try {
			// Working orders are cancelled whether or not the settings are saved.
			if (SessionContext.getSessionContext().getSession()
					.getOrderManager() != null)
				SessionContext.getSessionContext().getSession()
						.getOrderManager().cancelAllOrders();
		} catch (Exception ex) {
			logger.error("Error cancelling orders on exit", ex);
			// If cancelling fails and the user answers No to continuing, the flag is cleared so a
			// later exit can try again, and shutdown stops here.
			if ((JOptionPane.showConfirmDialog(this, uiResources
					.getString("ErrorCancellingOnExit"), uiResources.getString("ErrorTitle"),
					JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE)) == JOptionPane.NO_OPTION) {
				isClosingDown = false;
				return;
			}
		}

		try {

			// finishShutdown touches Swing components, so it must run on the event thread; from
			// any other thread it is queued with invokeLater.
			if (SwingUtilities.isEventDispatchThread()) {
				finishShutdown(saveSettings);
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						finishShutdown(saveSettings);
					}
				});
			}
		} catch (Throwable t) {
			logger.error("Error during application shutdown.", t);
			// If queuing the GUI work fails, guiClosed is set anyway so the exit timer below does
			// not wait for it.
			guiClosed = true;
		}
		logger.warn("Starting shutdown timer thread");
		final Session session = SessionContext.getSessionContext().getSession();
		session.removeOrderListener(this.sessionListener);
		final Timer shutdownTimer = new Timer();
		// Checks once a second, starting at once. The session is shut down and the process exits
		// when the GUI has closed and the heartbeat interval is 0 or less, or after the check with
		// count 31, about 31 seconds in. The && binds before ||, so the count alone forces the
		// exit. Logs and the audit output are closed in the finally block before System.exit.
		shutdownTimer.schedule(new TimerTask() {
			int count = 0;

			public void run() {
				if ((AppFrame.guiClosed) && (session.getHeartbeatInterval() <= 0) || count > 30) {
					try {
						logger.warn("Closing Session");
						session.shutdown();
						logger.warn("Stopping the timer");
						this.cancel();
					} catch (Exception ex) {
						logger.error(ex.getMessage(), ex);
					} finally {
						logger.warn("Exiting the application");

						AuditLog.closeOutput();
						MessageLogger.closeAll();
						LogManager.getInstance().shutdown();
						System.exit(0);

					}
				}
				count++;
			}

		}, 0, 1000);

	}

	/**
	 * Complete the shutdown when it has been invoked in the event dispatch thread.
	 */
	private void finishShutdown(boolean saveSettings) {
		// Disposes fillAlerts only; orderFillAlerts is not disposed here.
		if (fillAlerts != null) {
			fillAlerts.dispose();
		}

		// A failed save is logged and the rest of the shutdown still runs, so windows close even
		// when preferences cannot be written.
		try {
			/* Save user preferences function */
			if (saveSettings) {
				logger.warn("Saving preferences");
				savePreferences();
			}
		} catch (Exception ex) {
			logger.error("Error saving preferences.", ex);
		}

		BaseDesktop desktop = DesktopController.getInstance()
				.getActiveDesktop();
		if (desktop != null) {
			logger.warn("Closing all windows");
			// Only the active desktop's windows are removed here.
			desktop.removeAllWindows();
		} else {
			logger.warn("Error closing and saving windows");
		}

		DesktopManagerFrame.getInstance().setVisible(false);
		if (desktopToolBar != null) {
			desktopToolBar.setVisible(false);
		} else {
			logger.warn("Error closing Toolbar");
		}
		setVisible(false);

		try {
			/* Remove the system tray icons */
			logger.warn("Closing System tray");
			// Every tray icon is removed, not only the one added by initSystemTray.
			if (SystemTray.isSupported()) {
				TrayIcon[] trayIcons = SystemTray.getSystemTray()
						.getTrayIcons();
				if (trayIcons != null) {
					for (TrayIcon trayIcon : trayIcons) {
						SystemTray.getSystemTray().remove(trayIcon);
					}
				}
			}
		} catch (Exception ex) {
			logger.error("Error closing System tray", ex);
		}

		try {
			/* Export preferences */
			logger.warn("Exporting preferences");
			exportPreferences();
			Config.getProductNode().flush();
		} catch (BackingStoreException e) {
			logger.error("Error exporting preferences");
		}

		// Set last, so the exit timer in shutdown waits until saving, window closing and export
		// are all done.
		guiClosed = true;
	}

	private void exportPreferences() {

		// Runs only when the preferences factory property is not set to the XML factory; an unset
		// property counts as not equal. The login and system nodes are written to their settings
		// files, and each child of the user node's parent is written as name.xml in the login
		// file's folder. Any failure is logged, and exporting stops at that point.
		if (!System.getProperty("java.util.prefs.PreferencesFactory", "")
				.equals("com.peltalor.util.config.XMLPreferencesFactory")) {

			Preferences loginNode = Config.getLoginNode();
			Preferences systemNode = Config.getSystemNode();

			try {
				File f = Config.getLoginSettingsFile();
				FileOutputStream fos = new FileOutputStream(f);
				loginNode.exportSubtree(fos);
				fos.flush();
				fos.close();
				File systemSettingsFile = Config.getSystemSettingsFile();
				FileOutputStream fos2 = new FileOutputStream(systemSettingsFile);
				systemNode.exportSubtree(fos2);
				fos2.flush();
				fos2.close();
				Preferences userNode = Config.getUserNode().parent();
				if (userNode != null) {
					String[] u = userNode.childrenNames();
					for (int i = 0; i < u.length; i++) {
						String name = u[i];
						File fn = new File(Config.getLoginSettingsFile()
								.getParentFile(), name + ".xml");
						FileOutputStream fos3 = new FileOutputStream(fn);
						userNode.node(name).exportSubtree(fos3);
						fos3.flush();
						fos3.close();

					}
				}

			} catch (Exception e) {
				logger.error(e);
			}
		}
	}

	/**
	 * Returns true when there are no open orders or the user confirms. Orders whose state is 2 are
	 * left out of the total count and reported as sent orders instead. For example, 5 open orders
	 * with 2 in state 2 give the text for 3 orders followed by the text for 2 sent orders. If
	 * every open order is in state 2, the total becomes 0 and no dialog is shown.
	 */
	private boolean confirmExit() {
		boolean result = true;
		OrderManager em = SessionContext.getSessionContext().getSession()
				.getOrderManager();

		if (em != null) {
			ListModel m = em.getOpenOrders();

			if (m.getSize() > 0) {
				Order io;
				int total = m.getSize();

				int inactive = 0;
				int synthetic = 0;
				int manual = 0;
				int oco = 0;

				try {
					// An exception part way through the loop is logged and the counts gathered so
					// far are still used.
					for (int i = 0; i < m.getSize(); i++) {
						io = (Order) m.getElementAt(i);
						// An order with no order type is neither synthetic nor OCO and is only
						// counted in the total.
						OrderType ord2 = io.getOrderType();
						if (ord2 != null) {
							// Counted as synthetic only when the order is also a BEPOrder or
							// PrismOrder; other synthetic orders add to the total alone.
							if (ord2.isSynthetic() && ((io instanceof BEPOrder)||(io instanceof PrismOrder)) )
								synthetic++;

							// OCO and synthetic are checked separately, so one order can count as
							// both.
							if (ord2.isOCO())
								oco++;
						}

						OrderInfo oi = io.getOrderInfo();
						
						if (oi != null) {
							// A locally inactive order is counted as inactive and never as manual,
							// even if its state is 2.
							if (oi.isLocalInactive()) {
								inactive++;
							} else if (oi.getOrderState() == 2) {
								manual++;
							}
						}
					}
				} catch (Exception e) {
					logger.error("Exit error - checking working orders", e);
				}
				total -= manual;
				if (total > 0) {

					StringBuilder message = new StringBuilder(150);

					if (total == 1)
						message.append(uiResources.getString("OneOrder"));
					else
						message.append(MessageFormat.format(uiResources
								.getString("MultiOrder"), total));

					// Each part of the message picks the single or plural bundle text. The plural
					// texts get the count through MessageFormat, for example MultiOrder with 3.
					if (synthetic > 0) {
						if (synthetic == 1)
							message.append(uiResources
									.getString("IncOneSyntheticOrder"));
						else
							message.append(MessageFormat.format(uiResources
									.getString("IncMultiSyntheticOrder"),
									synthetic));
					}

					if (oco > 0) {
						if (oco == 1) {
							message.append(uiResources
									.getString("IncOneOCOOrder")).append(
									uiResources.getString("WillBeCancelled"));
						} else {
							message.append(MessageFormat.format(uiResources
									.getString("IncMultiOCOOrder"), oco))
									.append(
											uiResources
													.getString("WillBeCancelled"));
						}
					}

					if (inactive > 0) {
						if (inactive == 1) {
							message
									.append(uiResources
											.getString(synthetic > 0 ? "AndOneInactiveOrder"
													: "IncOneInactiveOrder"));
						} else {
							message
									.append(MessageFormat
											.format(
													uiResources
															.getString(synthetic > 0 ? "AndMultiInactiveOrder"
																	: "IncMultiInactiveOrder"),
													inactive));
						}
					}

					if ((synthetic > 0) || (inactive > 0)) {
						message.append(uiResources
								.getString("WillBeCancelled"));
					}

					if (manual > 0) {

						if (manual == 1)
							message.append(uiResources
									.getString("OneSentOrder"));
						else
							message.append(MessageFormat.format(uiResources
									.getString("MultiSentOrder"), manual));
					}

					message.append(uiResources.getString("ConfirmExit"));

					// The dialog is centred on the dockable toolbar, or on this frame when there
					// is no toolbar.
					JFrame parent = desktopToolBar;

					if (parent == null) {
						parent = this;
					}

					int answer = DialogPane.showConfirmDialog(parent,
							message.toString(), uiResources
									.getString("CloseTitle"),
							JOptionPane.YES_NO_OPTION);

					if (answer != JOptionPane.YES_OPTION) {
						result = false;
					}
				}
			}
		}
		return result;
	}

	public void refreshToolBar() {
		// Clears the tools only; buildToolBarPanel adds them back.
		desktopToolBar.clearTools();
	}

	public void buildToolBarPanel() {

		JPanel toolPanel = new JPanel(new BorderLayout());
		toolPanel.setOpaque(false);
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.setOpaque(false);

		// The start button is always added first, and the active tools from the model follow it.
		desktopToolBar.addTool(startButton);

		toolPanel.add(p, BorderLayout.CENTER);
		toolPanel.add(statusLabel, BorderLayout.SOUTH);
		populateToolBar();
	}

	public void populateToolBar() {
		// Each ToolDescriptor makes its own button for the controller. Other objects are logged
		// and skipped. Trading tool buttons show their icon when the icon-and-text item is
		// checked.
		Iterator i = toolBarModel.getActiveTools().iterator();
		Object o;
		while (i.hasNext()) {
			AbstractButton button = null;
			o = i.next();
			if (o instanceof ToolDescriptor) {
				button = ((ToolDescriptor) o).createButton(desktopController);

				if (iconTextItem.isSelected() && button instanceof TradingToolButton) {
					((TradingToolButton) button).setIconActive(true);
				}
			} else {
				logger.warn("Unknown object.  Cannot add to toolbar: "
						+ o.getClass().getName());
			}
			if (button != null) {
				button.setOpaque(false);
				desktopToolBar.addTool(button);
			}
		}
		// Sets the current orientation again before packing, so the toolbar lays out its new
		// buttons.
		desktopToolBar.setOrientation(desktopToolBar.getOrientation());
		desktopToolBar.pack();
	}

	/**
	 * Set positioning of application toolbar from saved preferences.
	 */
	private void loadToolBarState() {
		boolean didLoad = false;
		
		// The toolbar is hidden and packed first, so its width is known before it is placed.
		desktopToolBar.setVisible(false);
		desktopToolBar.pack();
		
		Preferences config = Config.getUserNode();
		Preferences toolsNode = config.node(TOOL_SETTINGS_NODE);
		Preferences toolBarNode = toolsNode.node(TOOL_BAR_NODE);
		try {
			// The node is checked with nodeExists before loading, because the node() call above
			// creates an empty node when none exists.
			if (toolsNode.nodeExists(TOOL_BAR_NODE)) {
				desktopToolBar.loadState(toolBarNode);
				boolean iconTextVisible = desktopToolBar.isIconTextVisible();
				iconTextItem.setSelected(iconTextVisible);
				didLoad = true;
			}
		} catch (BackingStoreException e) {
			logger.error("Failed load toolbar setttings.", e);
		} finally {
			// If the state could not be loaded, centre the main toolbar horizontally at the top of the screen.
			if(!didLoad){
				Toolkit tk = Toolkit.getDefaultToolkit();
				Dimension screenDim = tk.getScreenSize();
				desktopToolBar.setLocation((screenDim.width/2) - (desktopToolBar.getWidth()/2), 0);
			}
		}
		desktopToolBar.layoutOverflow();
		desktopToolBar.setVisible(true);
	}

	void refreshDesktopButtons(JToolBar toolBar) {
		// Removes all old desktop selector buttons from the dockable toolbar first, so rebuilding
		// does not add duplicates.
		Component[] components = desktopToolBar.getComponents();
		for (Component element : components) {
			if (element instanceof DesktopSelectorButton) {
				desktopToolBar.remove(element);
			}
		}
		desktopToolBar.getToolBar().validate();
		// There is always at least one desktop; one is created when the count is 0.
		if (desktopController.getDesktopCount() == 0) {
			desktopController.createDefaultDesktop();
		}

		BaseDesktop[] desktops = desktopController.getDesktops();

		// Selector buttons appear only when there are two or more desktops, and the first button
		// in the group is selected.
		if (desktops.length > 1) {
			DesktopSelectorButton btn;
			for (int i = 0; i < desktops.length; i++) {
				btn = new DesktopSelectorButton(desktops[i], desktopBundle, i,
						iconTextItem.isSelected());
				btn.setOpaque(false);
				desktopToolBar.addTool(btn);
				desktopGroup.add(btn);
			}
			((DesktopSelectorButton) desktopGroup.getElements()
					.nextElement()).setSelected(true);
			desktopToolBar.validate();
		}
		desktopToolBar.pack();

	}

	/**
	 * Rebuilds the desktop buttons when the list of desktops changes.
	 */
	public void stateChanged(DesktopListEvent desktopControllerEvent) {

		// Adding, removing and renaming a desktop all trigger the same full rebuild of the desktop
		// buttons.
		switch (desktopControllerEvent.getType()) {
		case DesktopListEvent.DESKTOP_ADDED:
			refreshDesktopButtons(appToolBar);
			break;
		case DesktopListEvent.DESKTOP_REMOVED:
			refreshDesktopButtons(appToolBar);
			break;
		case DesktopListEvent.DESKTOP_RENAMED:
			refreshDesktopButtons(appToolBar);
			break;
		}
	}

	/**
	 * Listens for session state changes and forced logouts.
	 */
	public class AppFrameSessionListener implements SessionListener {
		/**
		 * The event type of the last top-level connection event.
		 */
		private int lastStatus = 0;

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.peltalor.api.SessionListener#forcedLogout(java.lang.String)
		 */
		public void forcedLogout(final String reason) {
			// Shows the forced logout reason on the event thread, then calls shutdown straight
			// away, without confirmExit.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(
							AppFrame.this.desktopToolBar, new String[] {
									uiResources.getString("ForcedLogout"),
									MessageFormat.format(
											uiResources.getString("ForcedLogoutReason"),
											reason), },
							"Alert", JOptionPane.ERROR_MESSAGE);
					AppFrame.this.shutdown();
				}
			});
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.peltalor.api.SessionListener#stateChanged(com.peltalor.api.ConnectionStateEvent)
		 */
		public void stateChanged(final ConnectionStateEvent evt) {
			Session s = SessionContext.getSessionContext().getSession();
			PriceFeed pf = s.getPriceFeed();

			// A connection status message is registered when the session state, or the price
			// feed's link state if there is a feed, is anything other than 3.
			if (s.getState() != 3
					|| (pf != null && pf.getLinkState() != 3)) {
				ConnectionStatusMessage.register();
			}

			// Sub-code 0 marks top-level connection events: they show a tray message when they
			// carry text, and their type is stored. Sub-code 1 only refreshes the heartbeat label,
			// and only when debug logging is on. A heartbeat of 0 clears the label.
			if (evt.getSubCode() == 0) {
				/*
				 * Only display system tray messages for the higher level
				 * connection events and not the individual sub systems
				 * connections.
				 */
				if (evt.getMessage() != null) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							try {
								displaySystemTrayMessage(uiResources.getString("ConnectionDisconnectPopupTitle"),
										evt.getMessage(),
										TrayIcon.MessageType.WARNING);
							} catch (Exception ex) {
								logger.error("Error displaying tray message",
										ex);
							}
						}
					});
				}
				lastStatus = evt.getEventType();
			} else if (evt.getSubCode() == 1) {
				if (logger.isDebugEnabled()) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							int beat = ((Session) evt.getSource())
									.getHeartbeatInterval();
							if (beat == 0) {
								statusLabel.setText("");
							} else {
								statusLabel.setText(Integer.toString(beat));
							}
						}
					});
				}
			}
		}

		/**
		 * Displays a pop up message in the system tray
		 * 
		 * @param title
		 *            String The title of the message
		 * @param message
		 *            String The message
		 * @param type
		 *            MessageType The message type
		 */
		private void displaySystemTrayMessage(String title, String message,
				TrayIcon.MessageType type) {
			// Shows the balloon on the first tray icon only; nothing happens when no icon has been
			// added.
			if (SystemTray.isSupported()) {
				final TrayIcon[] trayIcons = SystemTray.getSystemTray()
						.getTrayIcons();
				if (trayIcons != null && trayIcons.length > 0
						&& trayIcons[0] != null) {
					trayIcons[0].displayMessage(title, message, type);
				}
			}
		}
	}

	// --------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------
	// INTERNAL CLASS
	// --------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------

	/**
	 * Raise toolbar to front
	 */
	public class RaiseToolbarToFrontKeyAction extends AbstractAction {

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {

			// Brings the dockable toolbar to the front and restores it if it was minimised. Unlike
			// the lower action, this one does not check for null, so it expects desktopToolBar to
			// exist.
			desktopToolBar.toFront();
			desktopToolBar.setState(JFrame.NORMAL);
		}
	}

	/**
	 * One instance is shared by all ten keypad bindings, so digits pressed within a second of each
	 * other join into one number. The Swing timer fires on the event thread after a second without
	 * keys and clears the buffer.
	 */
	public class NumberAction extends AbstractAction {
		private javax.swing.Timer timer = new javax.swing.Timer(1000, this);
		private String numberString = "";

		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == timer) {
				numberString = "";
			} else {
				// Every keypad prefix is removed from the joined commands, so NUMPAD1 followed by
				// NUMPAD2 gives 12. That number becomes the layer of the selected window on the
				// active desktop.
				numberString += e.getActionCommand();
				timer.restart();
				String num = numberString.replace(numpadPrefix, "");
				// Five digits at most keeps parseInt within int range: 99999 is the largest
				// accepted value, and longer input is ignored until the timer clears it.
				if (num.length() <= 5) {
					int layer = Integer.parseInt(num);
					BaseDesktop desk = DesktopController.getInstance()
							.getActiveDesktop();
					ManagedWindow wind = desk.getSelectedWindow();
					if (wind != null) {
						wind.setLayer(layer);
					}
				}

			}

		}
	}

	/**
	 * Used in registerHotkeys and NumberAction; it is assigned during construction, before any
	 * hotkeys are registered.
	 */
	private String numpadPrefix = "NUMPAD";

	/**
	 * Lower Toolbar to the Back
	 */
	public class LowerToolbarToBottomKeyAction extends AbstractAction {

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			// Restores the toolbar before sending it back, so a minimised toolbar is also moved
			// behind other windows.
			if (desktopToolBar != null) {
				desktopToolBar.setState(JFrame.NORMAL);
				desktopToolBar.toBack();
			}
		}
	}

	/**
	 * Creates the overlayed button for the start menu
	 */
	private class StartMenuButton extends JButton {
		/**
		 * Constructor
		 */
		public StartMenuButton() {
			super();

			// The button icon is the menu image with the start label drawn over it. Clicking the
			// button opens the start menu.
			setIcon(new OverLayedIcon(ImageLoader
					.loadImageFromUrl(GuiUtils
							.findResource(uiResources.getString("Menu_image"))),
					uiResources.getString("StartMenuButtonName")));
			setRolloverEnabled(true);
			setFocusPainted(false);
			setOpaque(false);
			setBorderPainted(false);
			setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
			setAlignmentX(Component.CENTER_ALIGNMENT);
			addActionListener(new StartButtonActionListener());
		}
	}

	/**
	 * Handles the mouse clicked action on the start menu button
	 */
	public class StartButtonActionListener implements ActionListener {
		boolean showing = false;

		/**
		 * Constructor
		 */
		public StartButtonActionListener() {
			super();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			// Opens the start menu just below the button, with y equal to the button's height.
			startMenu.show(startButton, 0, startButton.getHeight());
			showing = !showing;
		}
	}

	/**
	 * Saves the preferences and exports the user settings to the given stream
	 * 
	 * @param d
	 *            the stream to save the settings file
	 */
	private void exportSettings(OutputStream d) {
		// Saves the current preferences first, syncs the user node, and writes its subtree to the
		// stream. The stream is closed here, so the caller must not use it again. Both failure
		// types show the same message to the user.
		try {
			savePreferences();
			Preferences up = Config.getUserNode();
			up.sync();
			up.exportSubtree(d);
			d.flush();
			d.close();
		} catch (BackingStoreException e1) {
			DialogPane.showMessageDialog(AppFrame.this,
					"Error could not create file");
			logger.error("Error could not create file " + e1.getMessage(), e1);
		} catch (IOException e) {
			DialogPane.showMessageDialog(AppFrame.this,
					"Error could not create file");
			logger.error("Error could not create file " + e.getMessage(), e);
		}
	}

	// --------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------
	// INTERNAL CLASS
	// --------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------

	/**
	 * Action handler for menu item selections.
	 */
	public class MenuActionListener implements ActionListener {
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			// Dispatches on the action command string. Exit asks about open orders before shutting
			// down. C_MDI and C_SDI map to modes 1 and 0. Any exception from a handler is logged,
			// so a failing command never reaches the event thread.
			String command = e.getActionCommand();
			try {
				if (C_EXIT.equals(command)) { // Exit
					if (confirmExit()) {
						shutdown();
					}
				} else if (C_SAVE_PREFERENCES.equals(command)) {
					saveProfile();
				} else if (C_NEW_DESKTOP.equals(command)) {
					addDesktop();
				} else if (C_KILL_DESKTOP.equals(command)) {
					closeDesktop();
				} else if (C_RENAME_DESKTOP.equals(command)) {
					renameDesktop();
				} else if (C_MDI.equals(command)) {
					setDesktopType(1);
				} else if (C_SDI.equals(command)) {
					setDesktopType(0);
				} else if (C_SETTINGS.equals(command)) {
					showSettings();
				} else if (C_TEXT.equals(command)) {
					// Applies the check box state to the toolbar's icon text.
					desktopToolBar.setIconTextVisible(iconTextItem
							.isSelected());
				} else if (C_HELP.equals(command)) {
					showAboutWindow();
				} else if (C_DESK_MAN.equals(command)) {
					showDesktopManager();
				} else if (C_ERROR_REPORT.equals(command)) {
					showErrorReport();
				} else if ( C_AUDIT.equals(command) ) {
					openAuditWindow();
				} else {
					logger
							.info("AppFrame.MenuActionListener.actionPerformed: Invalid action command ("
									+ command + ")");
				}
			} catch (Exception ex) {
				logger.error("AppFrame.MenuActionListener.actionPerformed: "
						+ ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Show the dialog to save the users profile
	 */
	private void saveProfile() {
		// A cancelled dialog returns a null file name and nothing is saved; a name without .zip
		// gets the extension added.
		FileDialog fileDialog = new FileDialog(this,
				uiResources.getString("ExportProfileDialogTitle"),
				FileDialog.SAVE);
		fileDialog.setFile("profile.zip");
		fileDialog.setVisible(true);
		if (fileDialog.getFile() == null) {
			return;
		}

		String fileName = fileDialog.getFile();
		if (!fileName.endsWith(".zip")) {
			fileName = fileName + ".zip";
		}
		final String filePath = fileDialog.getDirectory() + fileName;
		// Saving runs on a new thread so the UI stays responsive. The two synthetic exchange
		// stores and the preference save come before the profile export, so the zip includes them.
		Runnable r = new Runnable() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see java.lang.Runnable#run()
			 */
			public void run() {
				try {
					SessionContext.getSessionContext().getSession().getDataSource()
							.storeSyntheticExchange(22);
					SessionContext.getSessionContext().getSession().getDataSource()
							.storeSyntheticExchange(4);
					savePreferences();
					ProfileManager.exportProfile(new File(filePath));
				} catch (Exception e) {
					logger.error("Unable to save profile", e);
					DialogPane.showMessageDialog(AppFrame.this,
							uiResources.getString("ExportProfileFailure"),
							uiResources.getString("ErrorTitle"),
							JOptionPane.ERROR_MESSAGE);
				}
			}

		};
		(new Thread(r)).start();
	}

	/**
	 * Show the error report window
	 */
	private void showErrorReport() {
		// The error report window is a singleton tied to errorReport; its form is reset every time
		// it is shown.
		ErrorReportWindow frame = ErrorReportWindow.getInstance(errorReport,
				AppFrame.this);
		if (mdiEnabled) {
			frame.setIconImage(Branding.getIconImage().getImage());
		}
		frame.setVisible(true);
		frame.resetForm();
	}

	/**
	 * On a background thread, fills in the report's files and folders from the dialog and writes
	 * settings.xml to the working directory through exportSettings. It then submits the report and
	 * shows the result in the dialog.
	 */
	public void exportSettingsFile() {
		final ErrorReportWindow dialog = ErrorReportWindow.getInstance(errorReport,AppFrame.this);

		Runnable r = new Runnable() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see java.lang.Runnable#run()
			 */
			public void run() {
				try {
					errorReport.auxiliaryText = "settings.xml";
					errorReport.reportFiles = dialog.getSelectedFolders();
					errorReport.localCopyLocation = dialog.getSaveFolder();

					FileOutputStream d = new FileOutputStream("settings.xml",
							false);
					exportSettings(d);
					if (errorReport.submit()) {
						dialog.showResult(true, "");
					} else {
						dialog.showResult(false, "");
					}
				} catch (IOException e) {
					dialog.showResult(false, e.getMessage());
					logger.error(e);
				}
			}
		};
		(new Thread(r)).start();
	}

	/**
	 * Show the audit window
	 */
	private void openAuditWindow() {
		// Opens a new audit window on the active desktop, creating a default desktop first when
		// none is active.
		BaseDesktop desktop = DesktopController.getInstance().getActiveDesktop();

		if (desktop == null) {
			desktop = desktopController.createDefaultDesktop();
			desktopController.setActiveDesktop(desktop);
		}

		desktop.setActive(true);
		desktop.addWindow(new AuditWindowPane());
	}

	// --------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------
	// INTERNAL CLASS
	// --------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------

	/**
	 * Handler for window close event.
	 */
	public class AppFrameWindowListener implements WindowListener {
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
		 */
		public void windowClosing(WindowEvent e) {
			// The window close goes through the same open-order check as the Exit command.
			if (confirmExit()) {
				shutdown();
			}
		}

		public void windowOpened(WindowEvent e) {
		}

		public void windowClosed(WindowEvent e) {
		}

		public void windowIconified(WindowEvent e) {
		}

		public void windowDeiconified(WindowEvent e) {
		}

		public void windowActivated(WindowEvent e) {
		}

		/**
		 * Hides the start menu when a frame loses focus, so the popup does not stay open over
		 * other windows.
		 */
		public void windowDeactivated(WindowEvent e) {
			hidePopupMenu();
		}
	}

	// --------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------
	// INTERNAL CLASS
	// --------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------

	public class AppToolBar extends JToolBar {
		/**
		 * Adds the start button, then one button per model entry, walking from the last index down
		 * to 0. With 3 tools, indices 2, 1 and 0 are added in that order. Entries that are not a
		 * ToolDescriptor are logged and skipped.
		 */
		public AppToolBar() {
			super();
			AbstractButton button = null;
			Object obj;
			super.setRollover(true);
			add(startButton);
			for (int i = toolBarModel.getSize(); i > 0; --i) {
				obj = toolBarModel.getElementAt(i - 1);
				if (obj instanceof ToolDescriptor) {
					button = ((ToolDescriptor) obj)
							.createButton(desktopController);
					button.setOpaque(false);
					add(button);
				} else {
					logger.error("AppToolBar: null");
					obj = null;
				}
			}
			refreshDesktopButtons(this);
			super.setFloatable(false);
			super.setOpaque(false);

		}
	}

	/**
	 * Forces the start menu to hide
	 */
	private void hidePopupMenu() {
		// Needs startMenu from initToolBar; it is set only on the toolbar path.
		startMenu.setVisible(false);
	}

	/**
	 * Reinitialize the toolbars state
	 */
	public void propertyChange(PropertyChangeEvent e) {
		// Called for toolbar property changes and with null when tools are added to the model. It
		// clears the tools, then adds the start button, the tools and the desktop buttons again,
		// and packs.
		refreshToolBar();
		buildToolBarPanel();
		refreshDesktopButtons(appToolBar);
		desktopToolBar.pack();
	}

	/**
	 * Handles mouse clicks on the system tray icon
	 */
	private class SystemTrayIconMouseListener extends MouseAdapter {
		/**
		 * Constructor
		 */
		public SystemTrayIconMouseListener() {
			super();
		}

		/**
		 * Handles minimising and restoring the application windows from the
		 * system tray
		 */
		public void mouseClicked(MouseEvent event) {
			// Only a left click acts. If the active desktop is minimised, the main frame and the
			// desktop are restored. If there is no desktop, the main frame and a visible manager
			// switch between normal and minimised. Otherwise everything is minimised.
			if (event.getButton() == MouseEvent.BUTTON1) { // Left Click
				try {
					GUISettings.getGeneralSettings();
					DesktopManagerFrame manager = DesktopManagerFrame
							.getInstance();
					DesktopController desktopC = DesktopController
							.getInstance();
					BaseDesktop desktop = desktopC.getActiveDesktop();
					if ((desktop == null) || (desktop.isIconified())) {
						if (desktop != null) {
							JFrame jframe = null;

							// The frame to act on follows the build path: the JTrader frame when
							// both flags are set, otherwise the dockable toolbar.
							if (mdiEnabled && jTraderActive) {
								jframe = jTraderFrame;
							} else {
								jframe = desktopToolBar;
							}

							jframe.setExtendedState(JFrame.NORMAL);
							jframe.invalidate();
							jframe.repaint();
							if (manager.isVisible()
									&& (manager.getExtendedState() != JFrame.NORMAL)) {
								manager.setExtendedState(JFrame.NORMAL);
							}

							desktop.setIconified(false);

						} else {

							JFrame jframe = null;

							if (mdiEnabled && jTraderActive) {
								jframe = jTraderFrame;
							} else {
								jframe = desktopToolBar;
							}

							if (jframe.getExtendedState() != JFrame.NORMAL) {
								jframe.setExtendedState(JFrame.NORMAL);
							} else {
								jframe.setExtendedState(JFrame.ICONIFIED);
							}

							if (manager.isVisible()) {
								if (manager.getExtendedState() != JFrame.NORMAL) {
									manager.setExtendedState(JFrame.NORMAL);
								} else {
									manager.setExtendedState(JFrame.ICONIFIED);
								}
							}
						}

					} else {

						JFrame frame2 = null;

						if (mdiEnabled && jTraderActive) {
							frame2 = jTraderFrame;
						} else {
							frame2 = desktopToolBar;
						}
						frame2.setExtendedState(JFrame.ICONIFIED);

						if (manager.isVisible()
								&& (manager.getExtendedState() != JFrame.ICONIFIED)) {
							manager.setExtendedState(JFrame.ICONIFIED);
						}

						desktop.setIconified(true);
					}
				} catch (Exception e) {
					logger.error("Error during system tray icon click.", e);
				}
			}

		}
	}

	/**
	 * The help id used for context help on the toolbar root pane and by the message bar.
	 */
	public String getHelpId() {
		return "Toolbar";
	}
}
