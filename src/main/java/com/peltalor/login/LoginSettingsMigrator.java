package com.peltalor.login;

import com.peltalor.api.ProtectionOrderSpecification;
import com.peltalor.util.ProductType;
import com.peltalor.util.JnlpAwareProperties;
import com.peltalor.util.Utils;
import com.peltalor.util.config.Config;
import com.peltalor.util.config.XMLPreferences;
import com.peltalor.util.demo.DemoContext;
import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LoginSettingsMigrator {

	/**
	 * The location where the J-Trader login properties were found.
	 */
	private String jtraderLocation;

	/**
	 * The default user profile location for ProMark.
	 */
	private String promarkLocation;
	
	private String ptaJtraderLocation;

	/**
	 * The text that identifies a ProMark login file.
	 */
	private static final String PROMARK_NODE = "<node name=\"promark\">";

	/**
	 * The text that identifies a PTA login file.
	 */
	private static final String JTRADER_NODE = "<node name=\"jtrader\">";

	/**
	 * The local directory for login.xml files in the PTA configuration area.
	 */
	private final String loginSettingsDir;

	/**
	 * The list of users who have profiles exported.
	 */
	private final ArrayList<String> exportedUsers = new ArrayList<>();

	/**
	 * The set of name/value pairs for each profile window of each user, keyed by user name.
	 */
	private final Map<String, List> profileWindows = new HashMap<>();

	/**
	 * The set of name/value pairs for each key read from the user's properties file
	 */
	private final Map<String, Map> userSettings = new HashMap<>();
	
	/**
	 * The set of name/value pairs for migrated settings from jtrader 
	 */
	private final Map<String, String> migratedSettings = new HashMap<>();

	/**
	 * The set of profile window names as stored in the user's properties file.
	 */
	private final List<String> windowNames = new ArrayList<>();

	/**
	 * The set of arrays of profile window titles as stored in the user's properties file.
	 */
	private final List<ArrayList> windowTitles = new ArrayList<>();

	/**
	 * J-Trader and Promark platform identifiers, use to determine where the starting point to search for user profiles.
	 */
	private static final String PRODUCT_JTRADER = ".jtrader";
	private static final String PRODUCT_PROMARK = ".promark";
	private static final String TEST = "Test";
	private static final String CONFIG_FOLDER = "config";

	/**
	 * The user.home property name.
	 */
	private static final String USER_HOME = "user.home";

	/**
	 * The window.count and window element names used as keys to extract profile window settings.
	 */
	private static final String WINDOW_COUNT = "windows.count";
	private static final String WINDOW = "window";
	private static final String BOUNDS = "bounds";

	
	/**
	 * Names of the Promark/PTA login preferences files.
	 */
	private static final String LOGIN_FILE = "login.xml";
	private static final String SYSTEM_FILE = "system.xml";
	private static final String SYSTEM_PROPERTY_LIVE_ENVIRONMENT = "live";

	/**
	 * Name of the property that contains the installation location.
	 */
	private static final String JTLOCATION = "JTLocation";

	/**
	 * The user.home placeholder substitution for the home directory which is used in the JTLocation property.
	 */
	private static final String USER_HOME_STRING = "<userhome>";

	/**
	 * The default installation location of the J-Trader client.
	 */
	private static final String JT_DEFAULT_LOCATION = "C:\\Program Files\\Acme JTrader Client";

	/**
	 * The home directory for the user as defined by the user.home system property.
	 */
	private static final String DEFAULT_LOCATION = System.getProperty(USER_HOME);

	/**
	 * The name of the file which contains all the J-Trader login settings.
	 */
	private static final String LOGIN_PROPERTIES_FILE = "JTraderGlobal.properties";

	/**
	 * The name of the file which contains the J-Trader connection and report settings.
	 */
	private static final String JT_PROPERTIES_FILE = "JTrader.properties";

	/**
	 * Constant string file names.
	 */
	private static final String FN_JTRADERGLOBAL = "JTraderGlobal";
	private static final String FN_JTRADER = "JTrader";
	private static final String FE_XML = ".xml";
	private static final String FE_PROPERTIES = ".properties";

	/**
	 * Constant strings for important properties in JTrader.properties.
	 */
	private static final String PARAM_ENABLE_REPORTS = "ENABLE_REPORTS";
	private static final String PARAM_SSL = "SSL";
	private static final String PARAM_LOCAL_CURRENCY = "LOCAL_CURRENCY";
	/**
	 * Time between handshakes with host.
	 */
	private static final String PARAM_HOST_HANDSHAKE_INTERVAL = "HOST_HANDSHAKE_INTERVAL";
	/**
	 * Time with no handshake before we decide the host connection is lost.
	 */
	private static final String PARAM_HOST_HANDSHAKE_TIMEOUT = "HOST_HANDSHAKE_TIMEOUT";
	/**
	 * Time between handshakes with price feed.
	 */
	private static final String PARAM_PRICE_HANDSHAKE_INTERVAL = "PRICE_HANDSHAKE_INTERVAL";
	/**
	 * Time with no handshake before we decide the price connection is lost.
	 */
	private static final String PARAM_PRICE_HANDSHAKE_TIMEOUT = "PRICE_HANDSHAKE_TIMEOUT";

	/**
	 * Properties keys for login configurations
	 */
	private static final String LOGIN_CONF_PROPERTY = "loginConfigurations";
	private static final String DEFAULT_LOGIN_CONF_PROPERTY = "loginTestConfigurations";

	private static Logger logger = Logger.getLogger(LoginSettingsMigrator.class);

	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static ResourceBundle api_bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");
	
	private static final String NULL_ACCOUNT = "NULL_ACCOUNT_WHICH_HAS_NOT_BEEN_SET";
	
	/** indicate if LOCAL_CURRENCY is set true or not , by default, it is false */
	private boolean localCurrencyEnabled = false;

	private static final Map<String, Boolean> validationMap = new HashMap<>();

	// used to store the map for three tab names and their corresponding taborders
	private static final Map<String, String> buyTabOrder = new HashMap<>();

	private static final LinkedList<String> tabNames = new LinkedList<>();
	private static final String TAB_TITLE = "TabTitle";

	static {
		// The order of these titles matters. Tabs are later found by position: 0 HotQuotes, 1
		// grid, 2 status, 3 position, 5 accounts, 6 options and 7 strategies.
		tabNames.add(api_bundle.getString("HotQuotesJTTabTitle"));
		tabNames.add(api_bundle.getString("GridJTTabTitle"));
		tabNames.add(api_bundle.getString("StatusJTTabTitle"));
		tabNames.add(api_bundle.getString("PositionTabTitle"));
		tabNames.add(api_bundle.getString("ReportsTabTitle"));
		tabNames.add(api_bundle.getString("AccountsTabTitle"));
		tabNames.add(api_bundle.getString("OptionsTabTitle"));
		tabNames.add(api_bundle.getString("StrategiesTabTitle"));
	}

	//Order Defs
	public static Map<Integer, String> columnNames = new LinkedHashMap<>(); 
	static {
		// The keys are the column numbers JTrader stores in its table and filter settings. They
		// match the index constants below.
		columnNames.put(0,  "ShortOrderID");
		columnNames.put(1,  "Status");
		columnNames.put(2,  "Checked");
		columnNames.put(3,  "Exchange");
		columnNames.put(4,  "Commodity");
		columnNames.put(5,  "Date");
		columnNames.put(6,  "BuySell");
		columnNames.put(7,  "Type");
		columnNames.put(8,  "Lots");
		columnNames.put(9,  "Price");
		columnNames.put(10, "Price2");
		columnNames.put(11, "WorkingLots");
		columnNames.put(12, "FilledLots");
		columnNames.put(13, "NumFills");
		columnNames.put(14, "AvgPrice");
		columnNames.put(15, "Cancel");
		columnNames.put(16, "Account");
		columnNames.put(17, "UserID");
		columnNames.put(18, "Sequence");
		columnNames.put(19, "GoodTillDate");
		columnNames.put(20, "Reference");
		columnNames.put(21, "Reason");
		columnNames.put(22, "Amount");
		columnNames.put(23, "Time Sent");
		columnNames.put(24, "Priority");
		columnNames.put(25, "ESARef");
		columnNames.put(26, "ExecutionID");
		columnNames.put(27, "TriggerTime");
		columnNames.put(28, "OpenClose");
		columnNames.put(29, "APIMCode");
		columnNames.put(30, "FilledTime");
		columnNames.put(31, "OrderRoute");
	}
	
	public static final int ORDER_ID = 0;
	public static final int STATUS   = 1;
	public static final int CHECKED  = 2;
	public static final int EXCHANGE = 3;
	public static final int COMMODITY= 4;
	public static final int DATE     = 5;
	public static final int BUY_SELL = 6;
	public static final int TYPE     = 7;
	public static final int LOTS     = 8;
	public static final int PRICE    = 9;
	public static final int PRICE2   = 10;
	public static final int FILL_WORK= 11;
	public static final int FILLED   = 12;
	public static final int NUM_FILLS= 13;
	public static final int AVG_PRICE= 14;
	public static final int CANCEL   = 15;
	public static final int ACCOUNT  = 16;
	public static final int USER_ID  = 17;
	public static final int SEQUENCE = 18;
	public static final int GTD = 19;
	public static final int REFERENCE = 20;
	public static final int REASON = 21;
	public static final int AMOUNT = 22;
	public static final int TIME_SENT = 23;
	public static final int PRIORITY = 24;
	public static final int ESA_REF = 25;
	public static final int EXECUTION_ID = 26;
	public static final int TRIGGER_TIME = 27;
	public static final int OPEN_CLOSE = 28;
	public static final int APIM_CODE = 29;
	public static final int FILLED_TIME = 30;
	public static final int ORDER_ROUTE = 31;

	// Single shared instance of the login settings migrator.
	private static final LoginSettingsMigrator instance = new LoginSettingsMigrator();

	/**
	 * Sets up the most basic operating environment, including the specific profile location where
	 * J-Trader configuration settings are stored.
	 */
	private LoginSettingsMigrator() {
		// This is read once at start-up. Every login, system and user file written later goes to
		// this directory.
		loginSettingsDir = Config.getLoginSettingsDir().getAbsolutePath();
		// The JTrader location must be resolved before the ProMark and PTA lookups, which fall
		// back to it.
		jtraderLocation = findJTraderInstallLocation();
		promarkLocation = findPromarkLocation();
		ptaJtraderLocation = findPtaJTraderLocation();
	}

	/**
	 * The one and only instance of J-Trader Login Setting Migrator.
	 */
	public static LoginSettingsMigrator getInstance() {
		return instance;
	}


	
	/**
	 * Imports the J-Trader login settings from the location found at start-up. If no location was found,
	 * the user is prompted to specify the directory. If it is not specified, the login settings
	 * remain unchanged.
	 */
	public void migrateJTraderLogin() throws IOException, BackingStoreException {
		// A location that was not found at start-up is asked for once. A cancel leaves the login
		// settings unchanged.
		if (isNonBlank(jtraderLocation) == false) {
			jtraderLocation = promptForProfileDirectory("SelectJTDirMessage", "SelectJTDirTitle");
		}

		if (isNonBlank(jtraderLocation)) {
			importJTraderGlobal(jtraderLocation);
		} else {
			logger.log(Level.ERROR, "Skipping login.xml file as profile location can not be found.");
		}
	}
	
	public void migrateLoginSettings() throws Exception {	
		//check if user has both default pta-jtrader and promark profile. If yes, migrate the recent used one.
		if( isNonBlank(ptaJtraderLocation) && isNonBlank(promarkLocation) ){
			logger.info("both default pta-jtrader and promark login setting exists, migrate the recent used one.");
			File ptaJtraderLoginFile = new File(ptaJtraderLocation, LOGIN_FILE);
			File promarkLoginFile = new File(promarkLocation, LOGIN_FILE);
		
			// The newer login.xml wins. When the two times are equal, including when both files
			// are missing, neither is migrated.
			if (ptaJtraderLoginFile.lastModified() > promarkLoginFile.lastModified()) {
				migratePtaJTraderLoginSettings();
			} else if (promarkLoginFile.lastModified() > ptaJtraderLoginFile.lastModified()) {
				migratePromarkLoginSettings();
			} 
		
		} else if ( isNonBlank( ptaJtraderLocation ) ){
			migratePtaJTraderLoginSettings();
		} else if ( isNonBlank( promarkLocation ) ){
			migratePromarkLoginSettings();		
		} else {
			//ask user to prompt the login setting folder
			String loginSettingDir = promptForProfileDirectory("SelectPromarkOrPTAJTraderDirMessage", "SelectPromarkOrPTAJTraderDirTitle");
			if ( isNonBlank(loginSettingDir) ){
				// A chosen folder holding only JTraderGlobal.properties passes the prompt but is
				// not migrated here.
				if ( hasFile(loginSettingDir, LOGIN_FILE) ){
					//need to know whether this is promark or pta-jtrader login file
					String loginContent = readFileText( ( new File( loginSettingDir, LOGIN_FILE) ) );

					// The product is told apart by the root node text in the file. A file that
					// names neither product is rejected with an exception.
					if ( loginContent.indexOf(PROMARK_NODE) != -1 ) {
						promarkLocation = loginSettingDir;
						migratePromarkLoginSettings();
					}

					else if ( loginContent.indexOf(JTRADER_NODE) != -1 ){
						ptaJtraderLocation = loginSettingDir;
						migratePtaJTraderLoginSettings();
					} else {
						throw new Exception("unkown product type in login file.");
					}
				}
			}
		}
	}
	
	private String readFileText(File loginSettingCfgFile) throws Exception {
		StringBuffer buf=new StringBuffer();
		BufferedReader reader = null;
		String line;
		reader = new BufferedReader( new FileReader( loginSettingCfgFile ));
		while ((line = reader.readLine()) != null) {
			// Lines are rejoined with CRLF. Only a substring search is done on the result.
			buf.append(line).append("\r\n");
		}
		reader.close();
		return buf.toString();
	}

	
	private void migratePromarkLoginSettings() throws Exception {
		logger.info("migrate promark login setting.");
		importLoginSettings(promarkLocation, "promark");
	}

	
	private void migratePtaJTraderLoginSettings() throws Exception {
		logger.info("migrate pta-jtrader login setting.");
		importLoginSettings(ptaJtraderLocation, "jtrader");
	} 

	/**
	 * Handles the import of login settings from both pta-jtrader and promark window. 
	 * @param folder - login setting file folder
	 * @param product - pta-jtrader or promark
	 * @throws Exception 
	 */
	
	public void importLoginSettings(String folder, String product) throws Exception {
		if (hasFile(folder, LOGIN_FILE)) {
			// import system.xml into the config folder
			Preferences systemPrefs = importPreferences(new File(folder,
					SYSTEM_FILE), product, "system");
			Preferences pSystemPrefs = Config.getSystemNode();

			// The imported nodes are copied into the live system and login nodes only when both
			// sides are XMLPreferences. Otherwise the current nodes are saved unchanged.
			if (systemPrefs instanceof XMLPreferences
					&& pSystemPrefs instanceof XMLPreferences) {
				((XMLPreferences) pSystemPrefs)
						.copyNode((XMLPreferences) systemPrefs);
			}

			// also import login.xml into the config folder
			Preferences loginPrefs = importPreferences(new File(folder,
					LOGIN_FILE), product, "login");
			Preferences pLoginPrefs = Config.getLoginNode();

			if (loginPrefs instanceof XMLPreferences
					&& pLoginPrefs instanceof XMLPreferences) {
				((XMLPreferences) pLoginPrefs)
						.copyNode((XMLPreferences) loginPrefs);
			}

			saveLoginAndSystem(pSystemPrefs, pLoginPrefs);
		} else if (hasFile(folder, LOGIN_PROPERTIES_FILE)) { // pta-jtrader
			importJTraderGlobal(folder);
		}
	} 
	
	
	/**
	 * Imports saved preferences that were exported from ProMark or pta-jtrader and returns the
	 * named node of the current environment.
	 */
	private Preferences importPreferences(File file, String rootNode, String preferencesName) throws IOException, InvalidPreferencesFormatException {
		// The whole file is merged into the user preference tree before the product node is read.
		// The input stream is not closed here.
		Preferences.importPreferences(new FileInputStream(file));
		Preferences userRoot = Preferences.userRoot();
		Preferences prefs;
		Preferences promarkRoot = userRoot.node(rootNode);
		// For XML preferences the imported root is renamed to "pta", so the copy lands in PTA's
		// node. Both branches then read the same environment and preferences name.
		if (promarkRoot instanceof XMLPreferences) {
			((XMLPreferences) promarkRoot).setNodeName("pta");
			prefs = promarkRoot.node(Config.getEnvironmentNode()).node(preferencesName);
		} else {
			prefs = promarkRoot.node(Config.getEnvironmentNode()).node(preferencesName);
		}
		return prefs;
	}

	private void importJTraderGlobal(String profileLocation) throws IOException, BackingStoreException {
		readGlobalLoginProperties(profileLocation);
		markUserDefinedEnvironment();
		Preferences systemPrefs =  Config.getProductNode().node("system");
		Preferences loginPrefs = Config.getProductNode().node("login");
		saveLoginAndSystem(systemPrefs, loginPrefs);
	}
	
	/**
	 * This method will check if login file is missing and trigger appropriate login files migration based
	 * on the product specified.
	 * 
	 */
	public void migrateForProduct(ProductType product) throws Exception {
		// Nothing is migrated once a login file exists, whatever the product.
		if (needsLoginImport()) {
			if (product == ProductType.JTRADER) {
				migrateJTraderLogin();
			} else if ( product == ProductType.PTA){
				migrateLoginSettings();
			}
		} else {
			logger.log(Level.ERROR, "Skipping login.xml file as it already exists.");
		}
	}

	/**
	 * Whitespace-only text counts as blank.
	 */
	private boolean isNonBlank(String s) {
		return (s != null && s.trim().length() > 0);
	}

	public boolean isLocalCurrencyEnabled() {
		return localCurrencyEnabled;
	}

	/**
	 * Find the location of the ProMark login settings.
	 */
	private String findPromarkLocation() {
		String promarkLocation = null;
        String homeDirLocation = DEFAULT_LOCATION;
		String location;

		// The live environment uses the upper-cased ".PROMARK" folder, and test uses
		// ".promarkTest". Both are followed by "config".
		if (isLiveEnvironment()) {
			location = homeDirLocation + File.separator + PRODUCT_PROMARK.toUpperCase();
		} else {
			location = homeDirLocation + File.separator + PRODUCT_PROMARK + TEST;
		}

		location  += File.separator + CONFIG_FOLDER;
		if (hasFile(location, LOGIN_FILE)) {
			promarkLocation = location;
		}

		// With no ProMark login.xml, the JTrader install location is used instead. This is why the
		// constructor finds JTrader first.
		if (promarkLocation == null) {
			promarkLocation = jtraderLocation;
		}

		return promarkLocation;
	}
	
	private String findPtaJTraderLocation(){
		String ptaLocation = null;
		String homeDirLocation = DEFAULT_LOCATION;
		String location;

		// The live environment uses ".JTRADER" and test uses ".jtraderTest", each followed by
		// "config".
		if (isLiveEnvironment()) {
			location = homeDirLocation + File.separator + PRODUCT_JTRADER.toUpperCase();
		} else {
			location = homeDirLocation + File.separator + PRODUCT_JTRADER + TEST;
		}

		location  += File.separator + CONFIG_FOLDER;
		if (hasFile(location, LOGIN_FILE)) {
			ptaLocation = location;
		}

		// With no login.xml found, this falls back to the JTrader install location.
		if (ptaLocation == null) {
			ptaLocation = jtraderLocation;
		}

		return ptaLocation;
	}
 

	/**
	 * Attempts to find where J-Trader is installed, either in the default install location, in the user
	 * profile (~/.jtrader) directory, or in the location given by the JTLocation property.
	 */
	private String findJTraderInstallLocation() {
		String jtraderLocation = null;

		String location = JT_DEFAULT_LOCATION;
		String homeDirLocation = System.getProperty(USER_HOME);
		if (hasFile(location, LOGIN_PROPERTIES_FILE)) {
			jtraderLocation = location;
		} else {
			// Check the user directory
			if (isLiveEnvironment()) {
				location = homeDirLocation + File.separator + PRODUCT_JTRADER;
			} else {
				location = homeDirLocation + File.separator + PRODUCT_JTRADER + TEST;
			}

			if (hasFile(location, LOGIN_PROPERTIES_FILE)) {
				jtraderLocation = location;
			}
		}

		// The JTLocation property is consulted only when neither the default install folder nor
		// the home profile folder holds the login file.
		if (jtraderLocation == null) {
			location = JnlpAwareProperties.getProperty(JTLOCATION);
		}

		// Without a property, the location is read from the login configuration resource bundle. A
		// missing bundle or key leaves it null.
		if (location == null) {
			try {
				String environment = JnlpAwareProperties.getPropertyWithDefault(LOGIN_CONF_PROPERTY, DEFAULT_LOGIN_CONF_PROPERTY);
				if (environment != null) {
					ResourceBundle resources = ResourceBundle.getBundle(environment);
					location = resources.getString(JTLOCATION);
				}
			} catch (Exception e) {
				// Deliberately ignored.
			}
		}

		// Substitute "<userhome>" marker in the property value with user.home System property value.
		if (location != null) {
			// The "<userhome>" marker is replaced with the user.home value, so
			// "<userhome>\\jtrader" becomes the path of the current user's folder.
			location = location.replace(USER_HOME_STRING, homeDirLocation);
		}
		// Now that it's resolved, check for its existence.
		if (hasFile(location, LOGIN_PROPERTIES_FILE)) {
			jtraderLocation = location;
		}

		return jtraderLocation;
	}

	/**
	 * Returns true if there is a file with specified name in specified directory, otherwise returns false..
	 */
	private boolean hasFile(String directory, String filename) {
		boolean result = false;
		File file = new File(directory, filename);
		if (file.exists()) {
			result = true;
		}
		return result;
	}

	/**
	 * Prompts the user to select the profile directory using a file dialog that the user
	 * can browse to.  Returns the selected directory if it contains a login file, otherwise null.
	 */
	private String promptForProfileDirectory(String messageBundleKey, String titleBundleKey) {

		JPanel dialogPanel = new JPanel(new BorderLayout());
		JPanel textFieldPanel = new JPanel();
		final JTextField fileName = new JTextField();
		JButton getDirectory = new JButton("...");
		final String homeDirLocation = System.getProperty(USER_HOME);
		String result = null;

		textFieldPanel.setLayout(new BoxLayout(textFieldPanel, BoxLayout.LINE_AXIS));
		getDirectory.setMargin(new Insets(0, 0, 0, 0));
		fileName.setColumns(25);
		fileName.setText(homeDirLocation);
		dialogPanel.add(new JLabel(bundle.getString(messageBundleKey)), BorderLayout.CENTER);
		dialogPanel.add(textFieldPanel, BorderLayout.SOUTH);
		textFieldPanel.add(fileName, BorderLayout.CENTER);
		textFieldPanel.add(getDirectory, BorderLayout.EAST);
		
		getDirectory.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						JFileChooser fc = new JFileChooser(homeDirLocation);
						configureFileChooser(fc);
						fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
						int returnVal = fc.showOpenDialog(null);
						if (returnVal == JFileChooser.APPROVE_OPTION) {
							File file = fc.getSelectedFile();
							fileName.setText(file.getAbsolutePath());	
						}
					}
				});

		
		ConfirmDialog confirmDialog = new ConfirmDialog(dialogPanel, bundle.getString(titleBundleKey));
		if (confirmDialog.wasCommitted()) {
			if (hasFile(fileName.getText(), LOGIN_FILE) || hasFile(fileName.getText(), LOGIN_PROPERTIES_FILE)) {
				result = fileName.getText();
			}
		}
		return result;
	}
	
	/**
	 * This method configures the fileChooser window with specific file filters.
	 * @param fc
	 */
	private void configureFileChooser(JFileChooser fc) {
		fc.setFileFilter(new FileFilter(){
			@Override
			public boolean accept(File pathName) {
				// A directory is shown only when it holds at least one subdirectory, a file named
				// like JTrader or JTraderGlobal, or an XML file. Plain files are never shown
				// because only directories are accepted.
				boolean accept = pathName.isDirectory();
				java.io.FileFilter filter = new java.io.FileFilter(){
					@Override
					public boolean accept(File pathName) {
						boolean xmlFlag = false;
						String filename = pathName.getName();
						if(pathName.isDirectory() || (pathName.isFile() && (filename.contains(FN_JTRADERGLOBAL) || filename.contains(FN_JTRADER) || filename.endsWith(FE_XML))))
							xmlFlag = true;

						return xmlFlag;
					}
				};
				if(accept) {
					File[] pathNames = pathName.listFiles(filter);
					if(pathNames==null || pathNames.length == 0) {
						accept = false;
					}
				}
				return accept;
			}

			@Override
			public String getDescription() {
				return "*" + FE_PROPERTIES + "\n*" + FE_XML;
			}
		});
		fc.setAcceptAllFileFilterUsed(false);
		// Only the first text field found, searching depth first, is made read-only. This stops
		// the user typing a path into the chooser.
		disableTextFields(fc.getComponents());
	}
	
	public void disableTextFields(Component[] comps) {

		for (int i = 0; i < comps.length; i++) {

			if (comps[i] instanceof JPanel) {
				disableTextFields( ( (JPanel) comps[i] ).getComponents() ); 

			} else if (comps[i] instanceof JTextField ) {
				( (JTextField) comps[i] ).setEditable(false);
				// The return stops the search of this component list after the first text field.
				return;
			}
		}
	}

	/**
	 * Determine if users settings should be migrated and migrate them, then log which keys were migrated.
	 */
	public void migrateUserFile(String username) {		
		try {
			// For PTA, desktop settings are loaded only when no user XML file exists. For JTrader,
			// the profile is exported whenever migration is needed.
			if(Config.isPTA()){
				// Load desktop settings only if no user xml file exists yet
				if(isUserXmlMissing(username) == true){
					loadDesktopSettings(username);
				}
			}else if (needsUserMigration(username)) {
				if(Config.getProduct() == ProductType.JTRADER){
					exportUserProfile(jtraderLocation, username);
				}
			}

			// The summary is logged even when nothing was migrated.
			logUnmigratedItems();
		} catch (Exception e) {
			logger.error("Exception while migrating user xml file " + username + FE_XML, e);
		}
	}
	
	/**
	 * This method will log the key that is in user's properties file but not imported to Pta, and the key that is
	 * in Pta but not in user's propertie file, some of the key may not be imported because it does not have
	 * 	corresponding key in pta, like the logic key.
	 *
	 */
	private void logUnmigratedItems() {
		// validationMap is static and never cleared here, so the report covers every key checked
		// since the class was loaded, not just the current user.
		Iterator<String> itr = validationMap.keySet().iterator();
		//to track the key that is migrated so that in the following print, we can print out the key
		//that is migrated after the key that is not migrated.
		List<String> migratedList = new ArrayList<>();

		logger.log(Level.WARN, " ");
		logger.log(Level.WARN, "==================================================== ");
		logger.log(Level.WARN, " The following items have not been migrated because they are not supported. ");
		logger.log(Level.WARN, " (Note: if J-Trader has any missing items that PTA is expecting they will also appear here) ");
		logger.log(Level.WARN, "====================================================");

		while (itr.hasNext()) {
			String key = itr.next();
			if (!validationMap.get(key))
			{	
				logger.log(Level.WARN, "Key won't be migrated: " + key);
			}else
			{
				migratedList.add(key);
			}
		}

		logger.log(Level.WARN, " ");
		logger.log(Level.WARN, "==================================================== ");
		logger.log(Level.WARN, " The following items have been successfully migrated. ");
		logger.log(Level.WARN, "====================================================");

		for (String migratedKey : migratedList)
		{
			logger.log(Level.WARN, "Key has been migrated: " + migratedKey);
		}
	}
 

	/**
	 * Method to load Desktop Settings for the given user. [user ID].xml files are registered as user profiles,
	 * otherwise a ProMark [user ID].properties file is exported.
	 * @param username user ID logged in against
	 * @throws IOException when read of xml file fails.
	 * @throws InvalidPreferencesFormatException while import of the desktop settings fails
	 * @throws BackingStoreException when read/write of desktop settings fails
	 */

	private void loadDesktopSettings(String username) throws IOException, InvalidPreferencesFormatException, BackingStoreException {
		// name of the desktop file in xml format
		String xmlFileName = username + FE_XML;
		String propertiesUserFileName = username + FE_PROPERTIES;

		// Check for both pta-jtrader and promark desktop setting
		if ( hasFile(ptaJtraderLocation, xmlFileName) ){
			logger.info("Load pta-jtrader desktop setting.");
			Config.jtraderUserProfile  = new File(ptaJtraderLocation, xmlFileName);
			
		}

		if ( hasFile(promarkLocation, xmlFileName) ){
			logger.info("Load promark desktop setting.");
			Config.promarkUserProfile  = new File(promarkLocation, xmlFileName);
		} else if ( hasFile(promarkLocation,propertiesUserFileName) ){
			exportUserProfile(promarkLocation,username); 
		} 
	}
	
	/**
	 * Reads the User profile properties file and exports the settings as an XML file.
	 */
	public void exportUserProfile(String profileLocation, String username) {
		try {
			// A null location or a user who needs no migration only logs that the file is skipped.
			if (profileLocation != null && needsUserMigration(username)) {
				File directory = new File(profileLocation);
				File propertiesFile = new File(directory, username + FE_PROPERTIES);
				if (propertiesFile.exists()) {
					logger.log(Level.INFO, "Exporting profile for J-Trader user: " + username);
					// Load settings from properties file ~userid.properties
					readUserSettingsFile(username, propertiesFile);
					// Load settings from profile files ~userid_i.properties where i = 0, 1, 2, ... number of windows
					migrateWindowProfiles(profileLocation, username);
					// Write settings to XML file
					writeUserProfile(username);
				}
			} else {
				logger.log(Level.ERROR, "Skipping " + username + FE_XML + " file as it already exists.");
			}
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
		}
	}

	/**
	 * Reads the global login properties file and writes the login settings.
	 * @param profileLocation
	 */
	private void readGlobalLoginProperties(String profileLocation) {
		File globalProfile = new File(profileLocation, LOGIN_PROPERTIES_FILE);
		Preferences prefs = Config.getLoginNode();
		// Every key in JTraderGlobal.properties is prefixed by the environment, for example
		// "live.hostAddress.count" or "test.hostAddress0".
		String env = isLiveEnvironment() ? "live." : "test.";

		if (globalProfile.exists()) {
			Properties props = new Properties();

			try {
				props.load(new FileInputStream(globalProfile));
				// JTrader.properties and the trade settings are merged into migratedSettings
				// first, so they are written to the login node along with the host lists.
				readJTraderProperties(profileLocation);
				copyTradeSettings(env, props);
				
				for(String key : migratedSettings.keySet())
				{
					prefs.put(key, migratedSettings.get(key));
				}

				int hostCount = 0;
				try {
					// A missing or non-numeric count is logged and treated as 0, which writes an
					// empty server and no price feed entries.
					hostCount = Integer.parseInt(props.getProperty(env + "hostAddress.count"));
				} catch (Exception e) {
					String s = "The file: " + globalProfile + " does not contain the property: " + env + "hostAddress.count" +
							" Please ensure you are correctly configured for a " + ( isLiveEnvironment() ? "live" : "test") + " environment";
					logger.log(Level.ERROR, s);
				}
				String[] hosts = new String[hostCount];
				for (int i = 0; i < hosts.length; i++) {
					hosts[i] = (String) props.get(env + "hostAddress" + i);
				}

				int priceHostCount = 0;
				try {
					priceHostCount = Integer.parseInt(props.getProperty(env + "priceFeedAddress.count"));
				} catch (Exception e) {
					String s = "The file: " + globalProfile + " does not contain the property: " + env + "priceFeedAddress.count" +
							" Please ensure you are correctly configured for a " + ( isLiveEnvironment() ? "live" : "test") + " environment";
					logger.log(Level.ERROR, s);
				}
				String[] priceHosts = new String[priceHostCount];
				for (int i = 0; i < priceHosts.length; i++) {
					priceHosts[i] = (String) props.get(env + "priceFeedAddress" + i);
				}

				Preferences serversNode = prefs.node("servers");
				prefs.put("server", (hosts.length > 0) ? ("socket://" + hosts[0]) : "");

				for (int i = 0; i < hosts.length; i++) {
					serversNode.put(i + "", ((hosts[i] != null)) ? ("socket://" + hosts[i]) : "");
				}

				// put price feed information
				Preferences priceNode = serversNode.node("price");
				// A single price feed entry is always created. The actual addresses are listed
				// under it, and "-1" means none is selected.
				priceNode.put("priceFeedCount", "1");  //jtrader has only 1 price feed
				priceNode.put("priceFeedSelected", "0");

				Preferences priceFeed0Node = priceNode.node(api_bundle.getString("PriceFeedName"));

				priceFeed0Node.put("priceFeedCount", priceHosts.length+"");
				priceFeed0Node.put("priceFeedSelected", "-1");
				for(int i=0; i < priceHosts.length; i++ ){
					// Each price address must be "host:port". An entry without a colon throws and
					// ends the import of the rest of this file.
					String[] hostPort = priceHosts[i].split(":");
					priceFeed0Node.node(i+"").put("priceFeedIP", hostPort[0]);
					priceFeed0Node.node(i+"").put("priceFeedPort", hostPort[1]);
					priceFeed0Node.node(i+"").put("priceFeedPasswd", "");
					priceFeed0Node.node(i+"").put("priceFeedAdapter", "");
				}
				

			} catch (Exception e) {
				logger.log(Level.ERROR, "Exception while reading JTrader Login properties", e);
			}

		}
	}

	/**
	 * Copies the connection, report and local currency settings from JTrader.properties.
	 * @param profileLocation
	 */
	private void readJTraderProperties(String profileLocation) {
		try {
			File globalProfile = new File(profileLocation, JT_PROPERTIES_FILE);
			String localCurrency = "false";
			String sslValue = "false";
			String reportFlag = "false";

			// When JTrader.properties is absent these defaults apply: a host and price handshake
			// every 5, with a timeout of 15.
			String hostTimeout = "15";
			String hostInterval = "5";

			String priceTimeout = "15";
			String priceInterval = "5";

			if (globalProfile.exists()) {
				Properties props = new Properties();
				props.load(new FileInputStream(globalProfile));
				localCurrency = props.getProperty(PARAM_LOCAL_CURRENCY, "false");
				sslValue = props.getProperty(PARAM_SSL, "false");
				reportFlag = props.getProperty(PARAM_ENABLE_REPORTS, "false");
				hostInterval = props.getProperty(PARAM_HOST_HANDSHAKE_INTERVAL, "5");
				hostTimeout = props.getProperty(PARAM_HOST_HANDSHAKE_TIMEOUT, "15");
				priceInterval = props.getProperty(PARAM_PRICE_HANDSHAKE_INTERVAL, "5");
				priceTimeout = props.getProperty(PARAM_PRICE_HANDSHAKE_TIMEOUT, "15");
			}

			// Check if LOCAL_CURRENCY is set to "true"
			if (localCurrency.equalsIgnoreCase("true"))
			{
				localCurrencyEnabled = true;
			}

			// The SSL setting for the price feed is always written as "false", whatever the file
			// holds.
			migratedSettings.put("stasSsl", sslValue);
			migratedSettings.put("pddSsl", "false");
			// Reverse Boolean logic, where DOWNLOAD_REPORTS "0" = true, and "1" = false
			migratedSettings.put("DOWNLOAD_REPORTS" , reportFlag.equalsIgnoreCase("true") ? "0" : "1");
			migratedSettings.put("stasHandshakeTimeout" , hostTimeout);
			migratedSettings.put("stasHandshakeInterval" , hostInterval);
			migratedSettings.put("pddHandshakeTimeout", priceTimeout);
			migratedSettings.put("pddHandshakeInterval", priceInterval);

		} catch (Exception e) {
			logger.log(Level.ERROR, "Exception while reading JTrader.properties", e);
		}
	}



	/**
	 * Migrates some general trading settings that are saved under "tradeSetting" in the Login
	 * settings node that are saved to the J-Trader login.xml file.
	 * @param env
	 * @param props
	 */
	private void copyTradeSettings(String env, Properties props) {
		final String DEFAULT_TRADE_SETTINGS = "tradeSetting.defaultTradeSettings";
		final String TRADER_LOCATION = "tradeSetting.traderLocation";
		final String COUNTRY_STATE = "tradeSetting.countryState";
		final String TRADE_TYPE = "tradeSetting.tradeType";

		String defaultTradeSettingsValue = props.getProperty( env + DEFAULT_TRADE_SETTINGS);
		String traderLocationValue = props.getProperty( env + TRADER_LOCATION);
		String countryStateValue = props.getProperty( env + COUNTRY_STATE);
		String  tradeTypeValue = props.getProperty( env + TRADE_TYPE);

		if( defaultTradeSettingsValue != null )
		{
			migratedSettings.put( "defaultTradeSettings", defaultTradeSettingsValue);
		}
		if( traderLocationValue != null )
		{
			migratedSettings.put("traderLocation", traderLocationValue);
		}
		if( countryStateValue != null )
		{
			migratedSettings.put("countryState", countryStateValue);
		}
		if( tradeTypeValue != null )
		{
			migratedSettings.put( "tradeType", tradeTypeValue);
		}

	}

	private void writeLocalCurrencySetting(Preferences rootPrefs)
	{
		Preferences trading = rootPrefs.node("trading_tools");
		Preferences posNode = trading.node("Position");

		posNode.putBoolean("LOCAL_CURRENCY_ENABLED", isLocalCurrencyEnabled());
	}

	/**
	 * Constructs the XML from the map of properties and writes it out to as a ~userid.xml file.
	 *
	 */
	private void writeUserProfile(String username) throws Exception {
		File file = new File(loginSettingsDir, username + FE_XML);
		Preferences rootPrefs = Config.getUserNode();
		Preferences confirm0 = rootPrefs.node("dialog.0.display");
		Preferences confirm1 = rootPrefs.node("dialog.1.display");
		Preferences confirm2 = rootPrefs.node("dialog.3.display");
		Preferences confirm3 = rootPrefs.node("dialog.4.display");
		Preferences confirmPos0 = rootPrefs.node("dialog.0.mouse");
		Preferences confirmPos1 = rootPrefs.node("dialog.1.mouse");
		// grab confirmPos2 and confirmPos3
		Preferences confirmPos2 = rootPrefs.node("dialog.3.mouse");
		Preferences confirmPos3 = rootPrefs.node("dialog.4.mouse");
		
		int activeDesktopIndex = 0;
		
		migrateGeneralSettings();

		// Write out the global settings
		Iterator<String> itr = userSettings.keySet().iterator();
		while (itr.hasNext()) {
			String fileName = itr.next();
			Map settingsMap = userSettings.get(fileName);
			
			if (hasSetting(settingsMap, "client.chartsUserName")) {
				rootPrefs.put("chartsUsername", (String) settingsMap.get("client.chartsUserName"));
			}

			writeReflectorSettings(rootPrefs, settingsMap);
			writeTradeTicketDefaults(rootPrefs, settingsMap);

			if (hasSetting(settingsMap, "client.chartsDomain")) {
				String domain = (String) settingsMap.get("client.chartsDomain");
				if(domain.contains("\\"))
				{
					// A domain written as "A\B" is stored as "AB". Only the first two parts are
					// kept.
					String[] split = domain.split("[\\\\]");
					domain = split[0] + split[1];
				}
				rootPrefs.put("chartsDomain", domain);
			}

			if (hasSetting(settingsMap, "client.confirm0")) {
				confirm0.put("display", (String) settingsMap.get("client.confirm0"));					
			}

			if (hasSetting(settingsMap, "client.confirmPos0")) {
				confirmPos0.put("mouse", (String) settingsMap.get("client.confirmPos0"));					
			}

			if (hasSetting(settingsMap, "client.confirm1")) {
				confirm1.put("display", (String) settingsMap.get("client.confirm1"));					
			}

			if (hasSetting(settingsMap, "client.confirmPos1")) {
				confirmPos1.put("mouse", (String) settingsMap.get("client.confirmPos1"));					
			}

			if (hasSetting(settingsMap, "client.confirm2")) {
				confirm2.put("display", (String) settingsMap.get("client.confirm2"));					
			}

			if (hasSetting(settingsMap, "client.confirmPos2")) {
				confirmPos2.put("mouse", (String) settingsMap.get("client.confirmPos2"));
			}

			if (hasSetting(settingsMap, "client.confirm3")) {
				confirm3.put("display", (String) settingsMap.get("client.confirm3"));					
			}

			if (hasSetting(settingsMap, "client.confirmPos3")) {
				confirmPos3.put("mouse", (String) settingsMap.get("client.confirmPos3"));
			}
			
			if(hasSetting(settingsMap, "activeDesktop")){
				
				try{
					// The last settings map that holds "activeDesktop" wins. A value that is not a
					// number falls back to the first desktop.
					activeDesktopIndex = Integer.parseInt((String)settingsMap.get("activeDesktop"));
				}catch(NumberFormatException nfe){
					logger.warn("ActiveDesktop value is not an integer ",nfe);
					activeDesktopIndex = 0;
				}				
			}
		} // end of global settings
		
		writeLocalCurrencySetting(rootPrefs);

		// Name of the active desktop window (tab name)
		String activeDesktop = activeDesktopIndex < windowNames.size() ? windowNames.get(activeDesktopIndex) : "";
		
		//Write active window name (tab name) of each desktop.
		Preferences desktop_prefs = rootPrefs.node("desktop");
		desktop_prefs.put("active", activeDesktop);
		
		// Setting desktop type as STANDARD
		desktop_prefs.put("type", "0");
		
		//Write/Create the Multi-Desktop Windows
		List windows = profileWindows.get(username);

		if (windows != null) {
			for (int i = 0; i < windows.size(); i++) {
				Map windowSettings = (Map) windows.get(i);
				writeProfileWindows(windowSettings, desktop_prefs, file, i, windowNames.get(i));
			}
		}	


		// The whole user preference tree is exported, not only the user node, and then flushed.
		FileOutputStream os = new FileOutputStream(file);
		Preferences.userRoot().exportSubtree(os);
		Preferences.userRoot().flush();
		os.close();

		// exportedUsers records each user whose file has been written.
		exportedUsers.add(username);
	}
	
	
	/**
	 * Writes the buy/sell ticket tab orders and defaults, failure notification timeouts,
	 * fat finger limits and click-on-size order types.
	 *
	 * @param rootPrefs
	 * @param settings
	 */
	
	private void writeTradeTicketDefaults(Preferences rootPrefs, Map<String, String> settings) {
		Preferences trading = rootPrefs.node("trading_tools");
		Preferences tabBuyNode = trading.node("BuyTrade");
		Preferences tabSellNode = trading.node("SellTrade");
		Preferences tradeFrame = trading.node("TradeTicket");

		if (hasSetting(settings, "client.tabBuyLots")) {
			String buyLotsValue = settings.get("client.tabBuyLots");
			buyTabOrder.put("client.tabBuyLots", buyLotsValue);
		}

		if (hasSetting(settings, "client.tabBuyPrice")) {
			String buyPriceValue = settings.get("client.tabBuyPrice");
			buyTabOrder.put("client.tabBuyPrice", buyPriceValue);
		}

		if (hasSetting(settings, "client.tabBuyAccount")) {
			String buyAccountValue = settings.get("client.tabBuyAccount");
			buyTabOrder.put("client.tabBuyAccount", buyAccountValue);
		}

		// The tab order is applied only once all three buy tab keys have been seen. buyTabOrder is
		// static, so keys gathered from earlier settings maps and earlier calls count toward the
		// three.
		if (buyTabOrder.size() == 3){
			// add buyTabOrder elements to HashSet to check for duplicate elements
			Set<String> tabOrderSet = new HashSet<>();
			for (String tabOrder : buyTabOrder.values()) {
				tabOrderSet.add(tabOrder);
			}

			// All three orders must be different. For example, "1","2","1" collapses to two
			// entries and the defaults 1, 2, 3 are written instead. The same values go to both the
			// buy and sell ticket nodes.
			if (tabOrderSet.size() == 3)  {  // if there are no duplicates
				tabBuyNode.put("lotstaborder", buyTabOrder.get("client.tabBuyLots"));
				tabSellNode.put("lotstaborder", buyTabOrder.get("client.tabBuyLots"));

				tabBuyNode.put("pricetaborder", buyTabOrder.get("client.tabBuyPrice"));
				tabSellNode.put("pricetaborder", buyTabOrder.get("client.tabBuyPrice"));

				tabBuyNode.put("accounttaborder", buyTabOrder.get("client.tabBuyAccount"));
				tabSellNode.put("accounttaborder", buyTabOrder.get("client.tabBuyAccount"));

			} else {     // set default tab order
				tabBuyNode.put("lotstaborder", "1");  
				tabSellNode.put("lotstaborder", "1");

				tabBuyNode.put("pricetaborder", "2");  
				tabSellNode.put("pricetaborder", "2");

				tabBuyNode.put("accounttaborder", "3");
				tabSellNode.put("accounttaborder", "3");
			}
		}

		if (hasSetting(settings, "client.defaultBuyPrice")) {
			int buyType = 2;
			try {
				// The stored price type is one-based and the written one is zero-based, so a
				// stored "3" becomes "2". A value that does not parse leaves the default of 2.
				buyType = Integer.parseInt(settings.get("client.defaultBuyPrice")) - 1;
			} catch (NumberFormatException e) {
			}
			tabSellNode.put("buyTicketDefaults", Integer.toString(buyType));
			tabBuyNode.put("buyTicketDefaults", Integer.toString(buyType));						
			tradeFrame.put("buyTicketDefaults", Integer.toString(buyType));
		}

		if (hasSetting(settings, "client.defaultSellPrice")) {
			int sellType = 2;
			try {
				// This uses the same one-based to zero-based shift as the buy side, and also falls
				// back to 2 when the value does not parse.
				sellType = Integer.parseInt(settings.get("client.defaultSellPrice")) - 1;
			} catch (NumberFormatException e) {}
			tabSellNode.put("sellTicketDefaults", Integer.toString(sellType));	
			tabBuyNode.put("sellTicketDefaults", Integer.toString(sellType));	
			tradeFrame.put("sellTicketDefaults", Integer.toString(sellType));
		}

		// Moves failure notification setting from JT
		rootPrefs.put("failureNotificationselected", "true");

		if (hasSetting(settings, "client.cancelTimeOut")) {
			rootPrefs.put("failureNotificationcp", settings.get("client.cancelTimeOut"));
		}

		if (hasSetting(settings, "client.orderQueuedTimeOut")) {
			rootPrefs.put("failureNotificationqueued", settings.get("client.orderQueuedTimeOut"));				
		}

		if (hasSetting(settings, "client.orderSentTimeOut")) {
			rootPrefs.put("failureNotificationsent", settings.get("client.orderSentTimeOut"));				
		}

		if (hasSetting(settings, "client.fatFingerLimit0")) {
			rootPrefs.put("defaultLowFatFingerLimit", settings.get("client.fatFingerLimit0"));
		}

		if (hasSetting(settings, "client.fatFingerLimit1")) {
			rootPrefs.put("defaultMediumFatFingerLimit", settings.get("client.fatFingerLimit1"));
		}

		if (hasSetting(settings, "client.fatFingerLimit2")) {
			rootPrefs.put("defaultHighFatFingerLimit", settings.get("client.fatFingerLimit2"));
		}
		
		// adding click on size activation
		
		if (hasSetting(settings, "client.clickOnSize")) {
			String type = "1";
			try {
				int clickOnSize = Integer.parseInt(settings.get("client.clickOnSize"));
				
				// Even click-on-size values map to order type "2" and odd values keep "1". For
				// example, 4 gives "2" and 3 gives "1".
				if (clickOnSize % 2 == 0) {
					type = "2";
				}
				
				Preferences pInitiators = rootPrefs.node("session_preload").node("TradeInitiators");
				
				// General Section
				Preferences pKeys;
				
				Preferences pHotquotes = pInitiators.node("HotQuotesJT");
				
				pKeys = pHotquotes.node("LCLICK_ON_BID_VOLUME_INITIATOR");
				pKeys.put("orderType",type);
				
				pKeys = pHotquotes.node("LCLICK_ON_OFFER_VOLUME_INITIATOR");
				pKeys.put("orderType",type);
				
				
				// Options Section
				Preferences pOptions = pInitiators.node("Options");
				
				pKeys = pOptions.node("OPT_CLICK_ON_BID_VOLUME_INITIATOR");
				pKeys.put("orderType",type);
				
				pKeys = pOptions.node("OPT_CLICK_ON_CALL_BID_VOLUME_INITIATOR");
				pKeys.put("orderType",type);
				
				pKeys = pOptions.node("OPT_CLICK_ON_CALL_OFFER_VOLUME_INITIATOR");
				pKeys.put("orderType",type);
				
				pKeys = pOptions.node("OPT_CLICK_ON_OFFER_VOLUME_INITIATOR");
				pKeys.put("orderType",type);
				
				pKeys = pOptions.node("OPT_CLICK_ON_PUT_BID_VOLUME_INITIATOR");
				pKeys.put("orderType",type);
				
				pKeys = pOptions.node("OPT_CLICK_ON_PUT_OFFER_VOLUME_INITIATOR");
				pKeys.put("orderType",type);
				
				// Reflector TTDV Section
				Preferences pReflector = pInitiators.node("Dom");
				
				pKeys = pReflector.node("LCLICK_ON_DOM_BID_VOLUME_INITIATOR");
				pKeys.put("orderType",type);
				
				pKeys = pReflector.node("LCLICK_ON_DOM_OFFER_VOLUME_INITIATOR");
				pKeys.put("orderType",type);
				
				Preferences pStrategies = pInitiators.node("Strategies");
				
				pKeys = pStrategies.node("LCLICK_ON_STRATEGIES_BID_VOLUME_INITIATOR");
				pKeys.put("orderType",type);
				
				pKeys = pStrategies.node("LCLICK_ON_STRATEGIES_OFFER_VOLUME_INITIATOR");
				pKeys.put("orderType",type);
				
				Preferences pStrategieMngr = pInitiators.node("StrategyManager");
				
				
				pKeys = pStrategieMngr.node("LCLICK_ON_STRATEGY_BID_VOLUME_INITIATOR");
				pKeys.put("orderType",type);
				
				pKeys = pStrategieMngr.node("LCLICK_ON_STRATEGY_OFFER_VOLUME_INITIATOR");
				pKeys.put("orderType",type);
				
				Preferences pMatrix = pInitiators.node("GridJT");
				
				pKeys = pMatrix.node("LCLICK_ON_BID_VOLUME_INITIATOR");
				pKeys.put("orderType",type);
				
				pKeys = pMatrix.node("LCLICK_ON_OFFER_VOLUME_INITIATOR");
				pKeys.put("orderType",type);
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	private void writeReflectorSettings(Preferences rootPrefs, Map<String, String> settings) {
		Preferences trading = rootPrefs.node("trading_tools");
		Preferences reflectorUserProperties = trading.node("Reflector");
		Preferences userProperties = reflectorUserProperties.node("reflector");
		
		if (hasSetting(settings, "client.splitBarSize")) {
			
			int splitSize = 1;
			try{
				splitSize = Integer.parseInt(settings.get("client.splitBarSize"));
			}catch(NumberFormatException nfe){
				splitSize = 1;
			}
			
			int indicatorSizeVal = 1;
			// A split bar size of 20 maps to indicator size 3 and 10 maps to 2. Any other size,
			// including one that does not parse, maps to 1.
			if(splitSize == 20)
				indicatorSizeVal = 3;
			else if(splitSize == 10)
				indicatorSizeVal = 2;
				
			userProperties.put("INDICATORSIZE", "" + indicatorSizeVal);
		}

		if (hasSetting(settings, "client.reflectorPriceActiveDOM")) {
			userProperties.put("ENABLE_DOME_CONTROL", settings.get("client.reflectorPriceActiveDOM"));
		}

		if (hasSetting(settings, "client.reflectorEnableFlatten")) {
			userProperties.put("ENABLE_FLATTEN_CONTROL", settings.get("client.reflectorEnableFlatten"));
		}

		if (hasSetting(settings, "client.reflectorEnableReverse")) {
			userProperties.put("ENABLE_REVERSE_CONTROL", settings.get("client.reflectorEnableReverse"));
		}

		if (hasSetting(settings, "client.reflectorHoldPrices")) {
			
			// The hold control is enabled if either hold orders or hold prices is true. It is
			// guarded only by the hold prices key.
			boolean holdOrders = "true".equalsIgnoreCase(settings.get("client.reflectorHoldOrders"));
			boolean holdPrices = settings.get("client.reflectorHoldPrices").equalsIgnoreCase("true");
			
			userProperties.put("ENABLE_HOLD_CONTROL", Boolean.toString(holdOrders || holdPrices));
		}
		
	
		if (hasSetting(settings, "client.noOfFlashes")) {
			userProperties.put("FLASHCOUNT", settings.get("client.noOfFlashes"));
		}
		
		if (hasSetting(settings, "client.flashInterval")) {
			userProperties.put("FLASHINTERVAL", settings.get("client.flashInterval"));	
		}
		
		if (hasSetting(settings, "client.fixedPriceAmendmentDragPopup")) {
											
			// "true" maps to price amend mode "1" and any other value to "2".
			userProperties.put("PRICEAMEND", settings.get("client.fixedPriceAmendmentDragPopup").equals("true") ? "1" : "2");
		}
	}	
	
	/**
	 * Migrates general settings like alert settings, key bindings, sounds and colour settings
	 * from the current user's property file.
	 */
	private void migrateGeneralSettings() {

		Preferences rootPrefs= Config.getUserNode();
		Preferences alertSoundsNode = Config.getUserNode().node("sounds");
		Preferences alertEnabledNode = Config.getUserNode().node("sound_enabled");

		// The settings are looked up by Config.userName rather than by the name passed to the
		// export.
		Map settings = userSettings.get(Config.userName);
		Preferences tradingToolsNode = Config.getUserNode().node("trading_tools");
		Iterator<String>itr = settings.keySet().iterator();
		String key;
		String value;
		String soundUrl;

		// Mappings which were set by using 'Preferred Settings' in JTrader
		Map<KeyStroke, String> keyStrokeToolNameMap = new HashMap<KeyStroke, String>() {{
			put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "BuyTrade");
			put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, false), "Selector");
			put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), "SellTrade");
		}};

		while (itr.hasNext()) {
			try {
				key = itr.next();
				value = key + "=" + (String)settings.get(key);		
				String keyString= (String) settings.get(key);

				// Each setting is rebuilt as "key=value" so KeyMappings can parse it as a key
				// binding. Settings that are not key bindings give null and are only checked
				// against the named keys below.
				Map.Entry<String, KeyStroke> entry = KeyMappings.parseKeyMapping(value);

				// Migrating keycode (integer value of keypress)
				// Migrating keymodifiers (integer value of keypress modifier)
				if (entry != null) {
					String keyName = entry.getKey(); // e.g. ShowDesktopPreference1
					KeyStroke keyStroke = entry.getValue();

					// When a migrated binding uses one of the old preferred-settings strokes (F2,
					// F3 or F8), that stroke is cleared as a tool default, so it is not bound
					// twice.
					String toolName = keyStrokeToolNameMap.get(keyStroke);
					if (toolName != null) {
						Utils.setDefaultToolKeyStroke(toolName, (KeyStroke) null);
					}

					if (keyName != null && keyStroke != null) {
						// The part before the first dot names the binding. ".functionKey" entries
						// are stored as a key code and modifiers at the root, and ".tool" entries
						// as the tool's shortcut.
						String keyPrefix = keyName.split("\\.")[0]; // e.g. ShowDesktopPreference1 e.g. ToolButtonDesktopPreference1
						if (keyName.endsWith(".functionKey")) {
							String keynode = keyPrefix + ".keyCode";
							rootPrefs.put(keynode, String.valueOf(keyStroke.getKeyCode()));
							final String keyModifier = keyPrefix + ".keyMod";
							rootPrefs.put(keyModifier, String.valueOf(keyStroke.getModifiers()));
						}

						if (keyName.endsWith(".tool")) {
							final Preferences toolPrefs =
									tradingToolsNode.node(keyPrefix);

							/**
							 * write to the buy tool and sell tool and selector key shortcut
							 */

							String keyCode = String.valueOf(keyStroke.getKeyCode());
							toolPrefs.put("shortcut", keyCode);

							final String modifiers = String.valueOf(keyStroke.getModifiers());
							toolPrefs.put("shortcutmodifiers", modifiers);
						}
					}
				}
					

				// check if it matches below keys
				
				if (matchesKey(key, "client.showAlerts")) {
					rootPrefs.put("displayAlertsPopup", keyString);
				}

				if (matchesKey(key, "client.showFillAlerts")) {
					rootPrefs.put("displayFillAlertsPopup", keyString);
				}

				if (matchesKey(key, "client.showFillAlertsFiltered")) {
					rootPrefs.put("filterFillAlertsPopup", keyString);
				}

				if (matchesKey(key, "client.showRFQAlerts")) {
					rootPrefs.put("displayRFQAlertsPopup", keyString);
				}

				if (matchesKey(key, "client.audibleAlerts")) {
					rootPrefs.put("audibleAlerts", keyString);
				}

				if (matchesKey(key, "client.showWindowCloseWarning")) {
					rootPrefs.put("windowAlerts", keyString);
				}

				// Bring Messages to Front
				if (matchesKey(key, "client.restoreMessages")) {
					rootPrefs.put("messagesToFront", keyString);
				}

				//sound setting
				if (key.startsWith("client.sound")) {
					key = key.trim();
					soundUrl = toSoundUrl(keyString);

					if (matchesKey(key, "client.sound0")) {
						if (soundUrl != null) {
							// The sound URL is stored only if it can be played, but the sound is
							// flagged as enabled whenever a URL could be built.
							if (Utils.canPlaySound(new URL(soundUrl))) {
								alertSoundsNode.put("0", soundUrl);
							}
							alertEnabledNode.put("0", "true");
						}
					}
					if (matchesKey(key, "client.sound1")) {
						if (soundUrl != null) {
							if (Utils.canPlaySound(new URL(soundUrl))) {
								alertSoundsNode.put("1", soundUrl);
							}
							alertEnabledNode.put("1", "true");
						}
					}
					if (matchesKey(key, "client.sound2")) {
						if (soundUrl != null) {
							if (Utils.canPlaySound(new URL(soundUrl))) {
								alertSoundsNode.put("2", soundUrl);
							}
							alertEnabledNode.put("2", "true");
						}
					}
					if (matchesKey(key, "client.sound3")) {
						if (soundUrl != null) {
							if (Utils.canPlaySound(new URL(soundUrl))) {
								alertSoundsNode.put("3", soundUrl);
							}
							alertEnabledNode.put("3", "true");
						}
					}
					if (matchesKey(key, "client.sound4")) {
						if (soundUrl != null) {
							if (Utils.canPlaySound(new URL(soundUrl))) {
								alertSoundsNode.put("4", soundUrl);
							}
							alertEnabledNode.put("4", "true");
						}
					}
					if (matchesKey(key, "client.sound5")) {
						if (soundUrl != null) {
							if (Utils.canPlaySound(new URL(soundUrl))) {
								alertSoundsNode.put("5", soundUrl);
							}
							alertEnabledNode.put("5", "true");
						}
					}
					if (matchesKey(key, "client.sound6")) {
						if (soundUrl != null) {
							if (Utils.canPlaySound(new URL(soundUrl))) {
								alertSoundsNode.put("6", soundUrl);
							}
							alertEnabledNode.put("6", "true");
						}
					}
					if (matchesKey(key, "client.sound7")) {
						if (soundUrl != null) {
							if (Utils.canPlaySound(new URL(soundUrl))) {
								alertSoundsNode.put("7", soundUrl);
							}
							alertEnabledNode.put("7", "true");
						}
					}
					if (matchesKey(key, "client.sound8")) {
						if (soundUrl != null) {
							if (Utils.canPlaySound(new URL(soundUrl))) {
								alertSoundsNode.put("8", soundUrl);
							}
							alertEnabledNode.put("8", "true");
						}
					}
					if (matchesKey(key, "client.sound9")) {
						if (soundUrl != null) {
							if (Utils.canPlaySound(new URL(soundUrl))) {
								alertSoundsNode.put("9", toSoundUrl(keyString));
							}
							alertEnabledNode.put("9", "true");
						}
					}
					if (matchesKey(key, "client.sound10")) {  
						//ingnore it, as there is no such key in pta
					}
					if (matchesKey(key, "client.sound11")) {
						//ingnore key='client.sound11
					}
				}

				// colour settings
				if (key.startsWith("client.colour")) {
					// The stored value is read as hexadecimal after dropping its first four
					// characters, and the decimal form of that number is what gets saved. For
					// example, a stored value whose text from index four on is "FF0000" is written
					// as "16711680".
					String colour = String.valueOf(Integer.parseInt(keyString.substring(4), 16));
					if (matchesKey(key, "client.colour0")) {
						rootPrefs.put("BidNormalColorFg", colour);
					}
					if (matchesKey(key, "client.colour1")) {
						rootPrefs.put("BidRisingColorFg", colour);
					}
					if (matchesKey(key, "client.colour2")) {
						rootPrefs.put("BidFallingColorFg", colour);
					}

					if (matchesKey(key, "client.colour44")) {
						rootPrefs.put("BidOnMarketBg", colour);
					}
					if (matchesKey(key, "client.colour45")) {
						rootPrefs.put("BidOnMarketFg", colour);
					}

					if (matchesKey(key, "client.colour3")) {
						rootPrefs.put("OfferNormalColorFg", colour);
					}

					if (matchesKey(key, "client.colour4")) {
						rootPrefs.put("OfferRisingColorFg", colour);
					}
					if (matchesKey(key, "client.colour5")) {
						rootPrefs.put("OfferFallingColorFg", colour);
					}

					if (matchesKey(key, "client.colour46")) {
						rootPrefs.put("OfferOnMarketBg", colour);
					}

					if (matchesKey(key, "client.colour47")) {
						rootPrefs.put("OfferOnMarketFg", colour);
					}

					if (matchesKey(key, "client.colour6")) {
						rootPrefs.put("LastNormalColor", colour);
					}
					if (matchesKey(key, "client.colour7")) {
						rootPrefs.put("LastRisingColor", colour);
					}
					if (matchesKey(key, "client.colour8")) {
						rootPrefs.put("LastFallingColor", colour);
					}
				}
			} catch (Exception e) {
				logger.log(Level.ERROR, "exception while migrating general settings");
			}

		}
	}

	/**
	 * Converts a sound path into a URL of the form "file:/C:/WINDOWS/Media/Notify.wav".
	 */
	private String toSoundUrl(String sound) {
		try {
			String soundUrl = null;

			if (sound != null && !sound.isEmpty()) {
				String[] split = sound.split(":");
				// Only the first character before the first colon is kept, usually a drive letter.
				// The text after that colon is appended, so "C:/WINDOWS/Media/Notify.wav" becomes
				// "C:/WINDOWS/Media/Notify.wav" and then gets the "file:/" prefix. A value with no
				// colon throws here and the method returns null.
				soundUrl = split[0].charAt(0) + ":" + split[1];
				// A value that already carries the file scheme is not prefixed a second time.
				if (!soundUrl.startsWith("file:/")) {
					soundUrl = "file:/" + soundUrl;
				}
			}
			return soundUrl;
		} catch (Exception e) {
			logger.log(Level.ERROR, e);
			return null;
		}
	}

	/**
	 * Marks the newly created environment as USER_DEFINED as it no longer matches the test settings, and may not match
	 * the LIVE settings either.
	 */
	private void markUserDefinedEnvironment() throws IOException, BackingStoreException {
		Preferences loginPrefs = Config.getProductNode().node("system");
		// The environment is marked as user defined because the imported hosts no longer match the
		// built-in settings.
		loginPrefs.node("login").put("environment", bundle.getString("UserDefined"));
	}

	/**
	 * Save preferences for login settings as an exported file in XML format.
	 */
	private void saveLoginAndSystem(Preferences pSystemNode, Preferences pLoginNode) throws IOException, BackingStoreException {
		File systemFile = new File(loginSettingsDir, SYSTEM_FILE);
		File loginFile = new File(loginSettingsDir, LOGIN_FILE);
		saveSubtree(pSystemNode, systemFile);
		saveSubtree(pLoginNode, loginFile);
	}

	/**
	 * Copy the preferences and write as XML.
	 */
	private void saveSubtree(Preferences prefs, File outfile) throws IOException, BackingStoreException {
		// The subtree is exported first and then flushed. The stream is not closed if either step
		// throws.
		FileOutputStream os = new FileOutputStream(outfile);
		logger.log(Level.INFO, "Writing login preference to: " + prefs);
		prefs.exportSubtree(os);
		prefs.flush();
		os.close();
	}

	/**
	 * Whether a login file needs to be imported.
	 */
	private boolean needsLoginImport() {
		boolean result = false;
		// In demo mode the login import is judged by the demo comms log rather than login.xml.
		if (DemoContext.INSTANCE.isDemo()) {
			// In demo mode, check for the demo comms log instead:
			if (!new File(loginSettingsDir, "democomms.log").exists())
				result = true;
		} else {
			// Otherwise check the login.xml file exists:
			if (!new File(loginSettingsDir, LOGIN_FILE).exists())
				result = true;
		}
		return result;
	}

	/**
	 * Returns true if there is no <id>.xml file in the configuration directory or its
	 * jtrader and promark sub-directories.
	 */
	private boolean isUserXmlMissing(String username) {
		boolean result = true;

		String xmFileName = username + FE_XML;

		/**
		 * check if user settings xml is present in the configuration
		 * directory
		 */
		File userFile = new File(Config.getConfigDirectory(), xmFileName);

		// check in jtrader directory
		File userFileJTrader = new File(
				(Config.getConfigDirectory().getPath() + File.separator + "jtrader"), xmFileName);

		File userFilePromark = new File(
				(Config.getConfigDirectory().getPath() + File.separator + "promark"), xmFileName);

		// Any copy of the user file in the config directory or its jtrader or promark subfolders
		// counts as present.
		if ((userFile.exists()) ||  userFileJTrader.exists() || userFilePromark.exists())
		{
			result = false;
		}

		return result;
	}

	/**
	 * Returns true if no user settings file exists yet or this is the first time the user has logged in,
	 * otherwise returns false.
	 */
	private boolean needsUserMigration(String userId) {
		// The migration also runs again when the user node still reports a first login, which
		// defaults to true, even if the XML file exists.
		return !new File(loginSettingsDir, userId + FE_XML).exists() || Config.getUserNode().getBoolean("firstLogin", true);
	}
	
	private boolean isLiveEnvironment() {
		return JnlpAwareProperties.getPropertyWithDefault(SYSTEM_PROPERTY_LIVE_ENVIRONMENT, "false").equalsIgnoreCase("true");
	}

	/**
	 * Load the settings from the <user>.properties file.
	 */
	private void readUserSettingsFile(String userName, File profileFile) throws Exception {
		Map settings = new HashMap();
		// The map is registered before the file is read, so a read failure leaves a partly filled
		// entry for the user.
		userSettings.put(userName, settings);
		BufferedReader reader = new BufferedReader(new FileReader(profileFile));
		String line;
		while ((line = reader.readLine()) != null) {
			int pos = line.indexOf("=");
			if (pos != -1) {
				// Only the first "=" splits a line, so values may contain "=". Lines without one,
				// such as blank lines, are dropped. No comment or escape handling is applied,
				// unlike Properties.load.
				settings.put(line.substring(0, pos), line.substring(pos + 1, line.length()));
			}
		}
		reader.close();
	}

	/**
	 * Read profile windows for users where more than one window has been defined.
	 */
	private void migrateWindowProfiles(String profileLocation, String userName) throws Exception {
		File directory = new File(profileLocation);
		// Desktop files are numbered from 0 upward and the loop stops at the first missing index.
		// For example, user_0, user_1 and user_3 give only two desktops.
		for (int i = 0; ; i++) {
			// Locate the windows for the specified user.
			File profileFile = new File(directory, userName + "_" + i + FE_PROPERTIES);
			if (!profileFile.exists()) break;

			BufferedReader reader = new BufferedReader(new FileReader(profileFile));
			String line;
			List list = profileWindows.get(userName);
			if (list == null) {
				list = new ArrayList();
				profileWindows.put(userName, list);
			}
			Map windowSettings = new HashMap();
			list.add(windowSettings);
			List lines = new ArrayList();
			int windows = 0;
			while ((line = reader.readLine()) != null) {
				// Trace the lines of the windows
				if (line.startsWith(WINDOW_COUNT)) {
					// The window count is taken from the text after the first "=". A value that is
					// not a number throws out of this method.
					String value = line.substring(line.indexOf("=") + 1, line.length());
					windows = Integer.parseInt(value);
				}
				lines.add(line);
			}
			reader.close();

			// A settings map is created for each declared window, so the lines below can look up
			// "window<j>" by the prefix before the first dot.
			for (int j = 0; j < windows; j++) {
				windowSettings.put(WINDOW + j, new HashMap());
			}

			// now do something with 'lines' to pull the windows out ...
			String name;
			String value;
			
			int index;
			int pos;
			List titleList = new ArrayList(); // Titles of the windows in this desktop tab
			for (String iline: (List<String>) lines) {
				// Lines such as "window3.bounds=..." are split at the first dot and the first "=",
				// giving window "window3", name "bounds" and the value. A window number at or
				// above the declared count finds no map.
				if (iline.startsWith(WINDOW) && !iline.contains(WINDOW_COUNT)) {
					index = iline.indexOf('.');
					Map props = (Map) windowSettings.get(iline.substring(0, iline.indexOf(".")));
					pos = iline.indexOf("=");
					name = iline.substring(index + 1, pos);
					value = iline.substring(pos + 1, iline.length());
					props.put(name, value);
					if (name.equalsIgnoreCase("title")) {
						titleList.add(value);
					}
				} else if (iline.startsWith("name")) {
					index = iline.indexOf('.');
					pos = iline.indexOf("=");
					name = iline.substring(index + 1, pos);
					value = iline.substring(pos + 1, iline.length());
					windowNames.add(value);
				}
			}
			windowTitles.add((ArrayList) titleList);
		}
	}
	


	/**
	 * Writes the windows of one desktop to the desktop preferences node.
	 */
	private void writeProfileWindows(Map<String, Map> windows, Preferences desktop_prefs, File file, int desktopIndex, String desktopName) throws Exception {
		
		// The count is rewritten for each desktop, so after the loop it equals the number of
		// desktops written.
		desktop_prefs.put("count", String.valueOf(desktopIndex+1));
		// Setting up Desktop "i" file
		Preferences i_prefs = desktop_prefs.node(String.valueOf(desktopIndex));
		// Setting up the "state" node of Desktop. This is from window level
		Preferences desktop_state = i_prefs.node("state");
		desktop_state.put("visible", "true");
		desktop_state.put("iconfied", "false");
		desktop_state.put("name", desktopName);
		desktop_state.put("visible", "true");
		// Node for windows. All windows are listed here
		Preferences windows_prefs = desktop_state.node("windows");
		windows_prefs.put("selected", "0");
		
		String windowClass;
		String bounds;
		String title;
		String contract;
		// The Integer is unboxed, incremented and reboxed by each windowNum++, so every created
		// window gets the next number in sequence.
		Integer windowNum = new Integer(0);
		Iterator<String> itr = windows.keySet().iterator();

		int mainWinCount = 0; // count of maintabcontainer windows
		
		while (itr.hasNext()) {
			// get the child windows
			String windowName = itr.next();
			Map windowSettings = windows.get(windowName);
			windowClass = (String) windowSettings.get("CLASS");
			bounds = (String) windowSettings.get("bounds");
			title = (String) windowSettings.get("title");

			if ("peltalor.ui.MainFrame".equals(windowClass)) {
				int selectedTab;
				Preferences headerPrefs;
				// Setting up MainTabbedWindow
				headerPrefs = createWindowNode(title, windows_prefs, "com.peltalor.tools.newwindow.ProMarkTabbedWindow", bounds, windowNum++);
				// Setting up State node for MainTabbedWindow
				Preferences mainWindow_state = headerPrefs.node("state");
				int noOfTabs = tabNames.size();
				Preferences content_prefs = mainWindow_state.node("content");

				// Setting up restored index based on activeTabName
				Preferences tabs_prefs = content_prefs.node("tabs");
				tabs_prefs.put("visible", "true");	

				String activeTabNameAsPerJT = (String) windowSettings.get("tab");
				// The stored tab name must equal the bundle title exactly for the lookup to
				// succeed.
				selectedTab = tabNames.indexOf(activeTabNameAsPerJT);					

				// tab is not present in PTA so there should be no exception
				if (selectedTab < 0) {
					selectedTab = 0;
				}
				tabs_prefs.putInt("selected", selectedTab);	

				// Writing the names of the Windows
				tabs_prefs.put("count", String.valueOf(noOfTabs));
				for (int num = 0; num < noOfTabs; num++) {
					tabs_prefs.put("name." + num, tabNames.get(num));
				}
				writeHotQuotesTab(tabs_prefs, windows,windowName);
				writeAccountsTab(tabs_prefs, windows, windowName);
				writeMatrixTab(tabs_prefs, windows, windowName);
				writeOptionsTab(tabs_prefs, windows, windowName);
				writePositionTab(tabs_prefs, windows, windowName);
				writeStatusTab(tabs_prefs, windows, windowName);
				writeStrategiesTab(tabs_prefs, windows, windowName);
				mainWinCount++;

			} else if ("peltalor.ui.DOMFrame".equals(windowClass)) {

				// Setting up the DOM Node
				bounds = (String) windowSettings.get("DOM.bounds");
				String domName = (String) windowSettings.get("DOM.contract");
				// Contracts are stored with commas in JTrader and written with slashes, so
				// "EX,COM,DATE" becomes "EX/COM/DATE".
				domName = ((domName == null) ? "" : domName.replace(",", "/"));
				String domTradeDisabled = (String) windowSettings.get("DOM.disable");	
				domTradeDisabled = (domTradeDisabled == null) ? "false" : domTradeDisabled;
				
				title = "DOM: " + domName;
				Preferences headerPrefs = createWindowNode(title, windows_prefs, "com.peltalor.tools.dom.DOMWindow",
						bounds, windowNum++);
				// Node within Dom_Window node
				Preferences dom_state = headerPrefs.node("state");
				Preferences contentPrefs = dom_state.node("content");
				Preferences childContentPrefs = contentPrefs.node("contract");

				// setting contract
				childContentPrefs.put("contract", domName);

				childContentPrefs = contentPrefs.node("DOM");

				// write the disable trading setting
				childContentPrefs.put("disableTrading", domTradeDisabled);
				
				// Adding OrderHandler De.Lots/ SelectedAccount
				String account = (String) windowSettings.get("DOM.account");
				String lots = (String) windowSettings.get("DOM.lots");
				writeOrderHandlerNode("orderhandler", dom_state.node("content"), account, lots, domName);

			} else if ("peltalor.ui.reflector.Reflector".equals(windowClass)) {
				contract = (String) windowSettings.get("contract");
				contract = (contract == null) ? "" : contract.replace(",", "/");
				title = contract + " - Reflector";
				Preferences headerPrefs = createWindowNode(title, windows_prefs, "com.peltalor.tools.reflector.RflrWindow",
						bounds, windowNum++);
				// Node within reflector_Window node
				Preferences reflector_state = headerPrefs.node("state");
				writeReflectorWindow(windowSettings, contract, reflector_state);

				// Adding OrderHandler De.Lots/ SelectedAccount
				String account = (String) windowSettings.get("account");
				String lots = (String) windowSettings.get("aplots");
				writeOrderHandlerNode("orderHandler", reflector_state.node("content"), account, lots, contract);
			} else if ("peltalor.ui.options.StrategyCalculator".equals(windowClass)) {	
				// Strategy Manager window
				createWindowNode("Strategy Manager", windows_prefs, "com.peltalor.tools.strategy.StrategyWindow",
						bounds, windowNum++);

			} else if ("peltalor.ui.options.ListTicker".equals(windowClass)) {

				Preferences listTicker_Prefs = createWindowNode("List Ticker", windows_prefs, "com.peltalor.tools.listticker.ListTickerWindow",
						bounds, windowNum++);

				// Node within list_Ticker window node
				Preferences listTicker_state = listTicker_Prefs.node("state");


				writeStrategyListDefaults(listTicker_state);
			} else if ("peltalor.ui.TradeFrame".equals(windowClass )) {
				Preferences tradeFrameContentNodeRoot = createWindowNode("Trade Ticket", windows_prefs,
			                                                                 "com.peltalor.tools.jtticket.JTTradeTicket", bounds, windowNum++);
				Preferences tradeFrameContentNode = tradeFrameContentNodeRoot.node("state");
				writeTradeFrame(windowSettings, tradeFrameContentNode);
			}
		}

		// Chart windows follow the main windows, then scroll tickers
		int chartStart = windowNum;
		int scrollTickerStart = writeChartWindows(windows, windows_prefs, chartStart);
		windows_prefs.put("count", String.valueOf(writeScrollTickerWindows(windows, windows_prefs, scrollTickerStart)));
		logger.log(Level.INFO, "Writing Pro-Mark profile to: " + file);
	}

	/**
	 * Only a case-insensitive "true" gives 1. Null and any other text give 0.
	 */
	private int parseBooleanSetting(String str) {
		boolean value = false;
		if (str != null && str.equalsIgnoreCase("true"))
			value = true;
		return value ? 1 : 0;
	}
	
	private boolean hasSetting(Map<String, String> settingsMap, String keyName) {
		boolean result = false;
		if (settingsMap.containsKey(keyName)) {
			// Every key checked here is recorded in the static validationMap. Found keys are
			// marked true, and missing keys are marked false only if they have not been seen
			// before, so a single hit anywhere keeps a key reported as migrated.
			validationMap.put(keyName, true);
			result = true;
		} else {
			if (!validationMap.containsKey(keyName)) {
				validationMap.put(keyName, false);
			}
		}
		return result;
	}

	private boolean matchesKey(String key, String keyString) {
		boolean result = false;
		if(key.equals(keyString))
		{
			// A match marks the file key as migrated for the summary that logUnmigratedItems
			// prints.
			validationMap.put(key, true);
			result = true;
		} else
		{
			// The presence test uses the expected key name, but the entry written is the key
			// actually read from the file.
			if(!validationMap.containsKey(keyString))
			{
				validationMap.put(key, false);
			}
		}

		return result;
	}
	
	/**
	 * Writes properties for the trade ticket.
	 */
	private Preferences writeTradeFrame(Map<String, String> windowSettings, Preferences stateNode) {
		Preferences content = stateNode.node("content");

		content.put("buysell", valueOrEmpty(windowSettings.get("buysell")));
		content.put("inactive", valueOrEmpty(windowSettings.get("inactive")));
		content.put("monitorcrossdom", valueOrEmpty(windowSettings.get("monitorcrossdom")));
		content.put("basis", valueOrEmpty(windowSettings.get("basis")));
		content.put("closeafter", valueOrEmpty(windowSettings.get("closeafter")));
		content.put("account", valueOrEmpty(windowSettings.get("account")));

		// A missing "block" value counts as false. The other flags have "" prepended, so a null
		// becomes "null", which also counts as false.
		boolean isBlock = parseBooleanSetting(windowSettings.get("block")) > 0;
		content.putBoolean("block", isBlock);
		boolean isOCO = parseBooleanSetting("" + windowSettings.get("oco")) > 0;
		content.putBoolean("oco", isOCO);

		content.put("monitorcrossprice", valueOrEmpty(windowSettings.get("monitorcrossprice")));

		content.putBoolean("againstactual", parseBooleanSetting("" + windowSettings.get("againstactual")) > 0);

		boolean isCross = parseBooleanSetting("" + windowSettings.get("cross")) > 0;
		content.putBoolean("cross", isCross);

		// The normal section is always written. The cross, block and OCO sections are added only
		// when their flag is true.
		writeOrderSection("normal", windowSettings, content);
		writeModelSection("normal", windowSettings, content);

		if (isCross) {
			writeOrderSection("cross", windowSettings, content);
			writeModelSection("cross", windowSettings, content);
		}

		if (isBlock) {
			writeOrderSection("block", windowSettings, content);
			writeModelSection("block", windowSettings, content);
		}

		if (isOCO) {
			writeOrderSection("oco", windowSettings, content);
			writeModelSection("oco", windowSettings, content);
		}
		
		return content;
	}

	private String valueOrDefault(String value, String defaultValue) {
		String newValue = defaultValue;
		// Blank values count as missing and are replaced by the default.
		if (value != null && value.trim().length() > 0) {
			newValue = value;
		}
		return newValue;
	}

	private String valueOrEmpty(String value) {
		return valueOrDefault(value, "");
	}

	/**
	 * Write the common properties from the trade ticket to the specified preferences node.
	 */
	private void writeOrderSection(String section, Map<String, String> windowSettings, Preferences content) {
		Preferences child = content.node(section);
		child.put("lots", valueOrEmpty(windowSettings.get(section + ".lots")));
		
		String contract = windowSettings.get(section + ".contract");
		child.put("contract", ((contract == null) ? "" : contract.replace(",", "/")));

		String clip = windowSettings.get(section + ".clipsizemax");
		child.put("clipsizemax", valueOrEmpty(clip));

		child.put("clipsizefixed", valueOrEmpty(windowSettings.get(section + ".clipsizefixed")));
		child.put("ordertype", valueOrEmpty(windowSettings.get(section + ".ordertype")));
		child.put("clipsizemin", valueOrEmpty(windowSettings.get(section + ".clipsizemin")));
		child.put("open", valueOrEmpty(windowSettings.get(section + ".open")));
		child.put("ref", valueOrEmpty(windowSettings.get(section + ".ref")));
		child.put("price", valueOrEmpty(windowSettings.get(section + ".price")));
		child.put("price2", valueOrEmpty(windowSettings.get(section + ".price2")));

		String commodity = windowSettings.get(section + ".commodity");
		child.put("commodity", ((commodity == null) ? "" : commodity.replace(",", "/")));

		child.put("account", valueOrEmpty(windowSettings.get(section + ".account")));
		child.put("specHedge", valueOrEmpty(windowSettings.get(section + ".specHedge")));
		child.put("exchange", valueOrEmpty(windowSettings.get(section + ".exchange")));
	}

	private void writeModelSection(final String section, final Map<String, String> windowSettings, final Preferences content) {
		Preferences model = content.node("model");
		model.put("inactive", valueOrEmpty(windowSettings.get("inactive")));

		final String ttString = windowSettings.get("tickettype");
		String tt = "1";
		// Ticket type "1" maps to mode "2" and anything else to "1".
		if( ttString != null && ttString.equalsIgnoreCase( "1" ) )
			tt = "2";
		model.put("ticketmode", tt);
		model.put("trackingPrice", "-1");
		model.put("inactiveEnabled", valueOrEmpty(windowSettings.get("inactive")));
		final String openClose = windowSettings.get(section + ".open");
		String oc = "1";
		// An open flag of "true" maps to openclose "0" and anything else to "1".
		if( openClose != null && openClose.equalsIgnoreCase( "true" ) )
			oc = "0";
		model.put("openclose", oc);
		model.put("ticketcontext", "0");
		model.put("speculativeHedgeType", valueOrEmpty(windowSettings.get(section + ".specHedge")));

		String contract = windowSettings.get(section + ".contract");
		contract = ((contract == null) ? "" : contract.replace(",", "/"));
		// The clip size maximum and minimum are passed on as the optional defaults of the order
		// handler.
		Preferences node = writeOrderHandlerNode("orderhandler", model, windowSettings.get("account"), 
				windowSettings.get(section + ".lots"),
				contract, windowSettings.get(section + ".clipsizemax"), windowSettings.get(section + ".clipsizemin"));
		node.put("masterclass", "com.peltalor.generalgui.ui.orders.DefaultOrderHandler");
	}

	private Preferences writeStrategyListDefaults(Preferences listTicker_state) {
		Preferences content = listTicker_state.node("content");
		content.putBoolean("strategies", true);
		content.putBoolean("strat_alert", true);
		content.putBoolean("future", true);
		content.putInt("volume", 100);
		content.putBoolean("block", true);
		content.putBoolean("rfq", true);
		content.putBoolean("option", true);

		return content;
	}


	/**
	 * Writes properties for the reflector window.
	 */
	private Preferences writeReflectorWindow(Map<String, String> windowSettings, String contract, Preferences reflector_state) {

		Preferences content = reflector_state.node("content");
		// RflrTicker
		content.put("ImpliedPrices", valueOrEmpty(windowSettings.get("implied")));
		content.put("HoldOrders", valueOrEmpty(windowSettings.get("settings.holdorders")));
		content.put("HoldPrices", valueOrEmpty(windowSettings.get("settings.holdprices")));
		content.put("tradable", contract);
		content.putInt("Lots", 0);
		content.putInt("NumOfRows", 10);
		
		content.put("ACTIVE_DOM_CONTROL_SELECTED", valueOrEmpty(windowSettings.get("reflectorPriceActiveDOM")));			
		content.put("expandright", valueOrEmpty(windowSettings.get("expandright")));

		// Order Handler
		writeOrderHandlerNode("orderHandler", content, windowSettings.get("account"), windowSettings.get("aplots"), contract);

		content.put("ShowProtectionPanel", valueOrEmpty(windowSettings.get("settings.setProtection")));
		writeProtectionSettings("protectionAttributes", content, windowSettings);	

		return content;
	}

	/*
	 * Copies the protection settings from J-Trader to PTA's content node.
	 */
	private void writeProtectionSettings(String element, Preferences content, Map<String, String> windowSettings) {
		Preferences protectionProperties = content.node(element);

		protectionProperties.put("protect", valueOrEmpty(windowSettings.get("protection.protect")));	

		protectionProperties.put("lossLimit", valueOrEmpty(windowSettings.get("protection.stop.ticks")));
		protectionProperties.put("frequency", valueOrEmpty(windowSettings.get("protection.stop.freq")));
		// The stop flag takes precedence over the trailing stop flag. With neither set, no stop
		// type is written.
		if ("true".equals(windowSettings.get("protection.stop"))) {		// Stop type
			protectionProperties.put("stopType", ProtectionOrderSpecification.StopType.STOP.toString());
		} else {
			if ("true".equals(windowSettings.get("protection.trStop"))) {
				protectionProperties.put("stopType", ProtectionOrderSpecification.StopType.TRAILING_STOP.toString());
			}
		}

		// Only enabled profit targets are counted and copied, so targets 1 and 3 enabled give a
		// count of 2.
		int numberOfProfitTargets = 0;

		if (parseBooleanSetting(windowSettings.get("protection.profit.1.enabled"))>0) {		// Profit limit 1
			protectionProperties.put("profit.1.ticks", windowSettings.get("protection.profit.1.ticks"));	
			protectionProperties.put("profit.1.volume", windowSettings.get("protection.profit.1.volume"));
			numberOfProfitTargets++;
		} 

		if  (parseBooleanSetting(windowSettings.get("protection.profit.2.enabled"))>0) {		// Profit limit 2
			protectionProperties.put("profit.2.ticks", windowSettings.get("protection.profit.2.ticks"));	
			protectionProperties.put("profit.2.volume", windowSettings.get("protection.profit.2.volume"));	
			numberOfProfitTargets++;
		} 

		if (parseBooleanSetting(windowSettings.get("protection.profit.3.enabled"))>0) {		// Profit limit 3
			protectionProperties.put("profit.3.ticks", windowSettings.get("protection.profit.3.ticks"));	
			protectionProperties.put("profit.3.volume", windowSettings.get("protection.profit.3.volume"));
			numberOfProfitTargets++;
		}
		
		protectionProperties.putInt("numberOfProfitTargets", numberOfProfitTargets); // Write the number of profits

	}

	private void writeHotQuotesTab(Preferences rootPrefs, Map<String, Map> windows, String windowName) {

		Preferences tabHotQuotes = rootPrefs.node(tabNames.get(0));
		tabHotQuotes.putBoolean("implieds", true);
		tabHotQuotes.putBoolean("IsAggregate", false);
		tabHotQuotes.putBoolean("oneLine", true);

		configureTable(tabHotQuotes, "HotQuotesGrid", 4);
		configureTable(tabHotQuotes, "TwoLineHotQuotesGrid", 4);

		// Setting up of Contracts Node
		Preferences contracts = tabHotQuotes.node("contracts");

		String contract;
		Map windowSettings = windows.get(windowName);
		String tradableItem = "hotQuotes.TradableItem.";
		Iterator<String> itr = windowSettings.keySet().iterator();

		String key;
		String value;
		int index;
		while (itr.hasNext()) {
			key = itr.next();
			if (key.startsWith(tradableItem)) {
				index = key.indexOf(tradableItem);
				contract = key.substring(index + tradableItem.length(), key.length());

				value = (String) windowSettings.get(key);

				contracts.put(contract, value.replace(",", "/"));
			}
		}

		String accountKey = "hotQuotes.account";
		String account = (String) windowSettings.get(accountKey);
		String lots = (String) windowSettings.get("hotQuotes.lots");
		writeOrderHandlerNode("orderHandler", tabHotQuotes, account, lots, null);
	}

	private void writeStrategiesTab(Preferences rootPrefs, Map<String, Map> windows, String windowName) {	
		// Creating the Strategies node
		Preferences tabStrategies = rootPrefs.node(tabNames.get(7));
		tabStrategies.putBoolean("implieds", true);
		tabStrategies.putBoolean("oneLine", true);

		configureTable(tabStrategies, "StrategiesGrid", 4);
		configureTable(tabStrategies, "TwoLineStrategiesGrid", 4);

		String contract;
		String value;
		int count;
		int numberItems;

		// Setting up of Contracts Node
		Preferences contracts = tabStrategies.node("contracts");

		Map windowSettings = windows.get(windowName);
		String tradableItems = "strategies.TradableItem.";

		numberItems = parseIntSetting((String) windowSettings.get("strategies.TradableItems.count"));	

		for (count  = 0; count < numberItems; count++) {	

			value = (String) windowSettings.get(tradableItems + count);
			// Each tradable item up to the stored count must exist. A missing one throws.
			contract = value.replace(",", "/");

			contracts.put(String.valueOf(count), contract);
		}

		writeOrderHandlerNode("orderHandler", tabStrategies, (String) windowSettings.get("strategies.account"),
				(String) windowSettings.get("strategies.lots"), null);	
	}

	private void writeMatrixTab(Preferences rootPrefs, Map<String, Map> windows, String windowName) {
		Map windowSettings = windows.get(windowName);

		String tradableItem = "matrix.TradableItem.0";

		String contract = (String) windowSettings.get(tradableItem);

		if (contract != null && contract.trim().length() > 0) {
			contract = contract.replace(",", "/");				
			// The contract is expected as "exchange/commodity". The first two parts fill row 0 of
			// the grid model.
			String[] split = contract.split("/");

			Preferences tabGrid = rootPrefs.node(tabNames.get(1));

			Preferences gridModelNode = configureTable(tabGrid, "MatrixGrid", 0);

			// These nodes must persist for the grid view to be constructed.
			gridModelNode.node("FixedTable");
			gridModelNode.node("MainTable");

			Preferences modelNode = tabGrid.node("model");							

			String account = (String) windowSettings.get("matrix.account");
			String lots = (String) windowSettings.get("matrix.lots");

			Preferences rowNode = modelNode.node("row0");
			rowNode.putInt("index", 0);				
			rowNode.put("Exchange", split[0]);
			rowNode.put("Commodity", split[1]);
			rowNode.put("className", "com.peltalor.tools.spreadgrid.model.g");

			writeOrderHandlerNode("orderhandler", modelNode, account, lots, contract);
			writeOrderHandlerNode("orderHandler", tabGrid, account, lots, contract);	
		}
	}


	private void writeOptionsTab(Preferences rootPrefs, Map<String, Map> windows, String windowName) {
		Map windowSettings = windows.get(windowName);
		//to check for orderhandler - lots
		String lotssize = "options.TradableItems.count";
		lotssize = (String) windowSettings.get(lotssize);
		// The options tab is written only when the options item count is positive. That count is
		// also used as the lots value.
		if ( parseIntSetting(lotssize) > 0) {				
			Preferences tabOptions = rootPrefs.node(tabNames.get(6));

			// Order Handler
			String account = (String) windowSettings.get("options.account");	

			writeOrderHandlerNode(tabNames.get(6), rootPrefs, account , lotssize, null);  

			// updating the selectedTradable in Option Tab
			String opTradableItem = "options.op0.optionUnderlying" ;
			String opItem = (String) windowSettings.get(opTradableItem);

			if ( opItem != null) {	
				opItem = opItem.replace(",", "/");	
				tabOptions.put("selectedTradable", opItem);	
			}
			// Updating the underlying of the option item
			String op0TradableItem = "options.op0TradableItem.0";
			String op0Item = (String) windowSettings.get(op0TradableItem);

			if (op0Item != null) {	
				String[] split = op0Item.replace(",", "/").split("/");
				// Only the first two parts of the item, the exchange and the commodity, form the
				// underlying.
				tabOptions.put("underlying", split[0] + "/" + split[1]);	
			} 

			// Navigation Bar is visibile
			tabOptions.putBoolean("navigation_bar_visible", true);
			//selected delivery months
			tabOptions.putInt("selected_delivery_months", 0);

			// adding OrderHandler
			String accountKey = "options.account";
			String tbbAccount = (String) windowSettings.get(accountKey);	

			writeOrderHandlerNode("TradeButtonBar", tabOptions, tbbAccount, lotssize , null);  

			// oneLineOptions details	
			Preferences optionsModeModelNode  = tabOptions.node("oneLineOptions"); 
			optionsModeModelNode.putInt("resizeMode", 4);

			Preferences oneLineOptionsGridModel = optionsModeModelNode.node("model");
			String numofStrikes = "options.op0TradableItems.count";

			numofStrikes = (String) windowSettings.get(numofStrikes);						
			int num = parseIntSetting(numofStrikes);									
			oneLineOptionsGridModel.putInt("strikes_visible", num);

		}						
	}


	/**
	 * Migrates settings for the positions tab, including account, position filter and local currency settings.
	 */
	private void writePositionTab(Preferences rootPrefs, Map<String, Map> windows, String windowName) {
		Map windowSettings = windows.get(windowName);
		Preferences tabPositions = rootPrefs.node(tabNames.get(3));

		//Account Details
		String accountKey = "position.account";
		String account = (String) windowSettings.get(accountKey);
		tabPositions.put("selectedAccount", valueOrDefault(account, NULL_ACCOUNT));

		// JT CLASS / Position Filter
		String sodintradayKey = "position.sodintraday";
		String sodintraday = (String) windowSettings.get(sodintradayKey);
		tabPositions.put("selectedPositionFilter", valueOrEmpty(sodintraday));

		String currencyKey = "position.currency";				
		String currency = (String) windowSettings.get(currencyKey);
		tabPositions.put("selectedLocalCurrency", valueOrEmpty(currency));
	}

	/**
	 * Migrated working and completed order tables and filters, and the Status tab account selection.
	 */
	private void writeStatusTab(Preferences rootPrefs, Map<String, Map> windows, String windowName) {
		Map windowSettings = windows.get(windowName);				

		Preferences splitter_node, completedOrders_node, workingOrders_node;
		Preferences mainTabItem = rootPrefs.node(tabNames.get(2));

		// add in accountcombobox 'account'			
		String accKey = "status.account";
		String accData = (String) windowSettings.get(accKey);
		// A missing, blank or "(All)" account is stored as the placeholder account that has not
		// been set.
		if ((accData == null) || (accData.trim().length() == 0) || accData.equals("(All)")) {
			accData = NULL_ACCOUNT;
		}			
		mainTabItem.put("account", accData);
		splitter_node = mainTabItem.node("SPLITTER");

		// CompletedOrders_node
		completedOrders_node = configureTable(splitter_node, "CompletedOrders", 32767);
		// need to write the columns for completed orders_node
		writeColumns(windowSettings, completedOrders_node, "status.complete.");			

		// WorkingOrders_node
		workingOrders_node = configureTable(splitter_node, "WorkingOrders", 32767);
		// need to write the columns for working orders_node
		writeColumns(windowSettings, workingOrders_node, "status.working.");			

		// Writing the working orders filters
		Preferences statusUtil_node = mainTabItem.node("statusUtil");	
		Preferences workingFilter_node = statusUtil_node.node("workingFilter");
		statusUtil_node.node("workingSort");
		String sCount = "status.working.filter.count";
		int count = parseIntSetting((String) windowSettings.get(sCount));
		writeFilters(windowSettings, workingFilter_node, count, "status.working.filter");

		// Writing the completed orders filters
		Preferences completedFilter_node = statusUtil_node.node("completedFilter");
		statusUtil_node.node("completedSort");
		String completeCount = "status.complete.filter.count";
		count = parseIntSetting((String) windowSettings.get(completeCount));
		writeFilters(windowSettings, completedFilter_node, count, "status.complete.filter");
	}

	private int parseBoundsWidth(String bounds) {
		String[] tokens;
		// When the window bounds give no width, 800 is used. Bounds are read as "x,y,width,..."
		// and the third token is the width. A token that does not parse gives 0, which makes every
		// column zero wide.
		int boundsWidth = 800; // default when bounds give no width
		if (bounds != null && bounds.length() > 0) {
			tokens = bounds.split(",");
			if (tokens.length >= 3)
				boundsWidth =  parseIntSetting(tokens[2]);
		}
		return boundsWidth;
	}

	/**
	 * writes all the columns
	 * @param windowSettings
	 * @param status_node
	 * @param unique
	 */
	private void writeColumns(Map<String, String> windowSettings, Preferences status_node, String unique) {

		String dataValue;
		String widthValue;
		Preferences columns_node, columnNumber;
		 int column;
		columns_node = status_node.node("columns");
		int count = 0;
		int boundsWidth = parseBoundsWidth(windowSettings.get("bounds"));
		String dataKey;
		String widthKey;
		double width; // Width being stored in J-Trader as a factor, not a pixel width
		// Columns are read from index 0 upward until the first missing or blank ".data" entry, so
		// a gap in the numbering ends the list early.
		while (true) {
			dataKey = unique + count + ".data";
			widthKey = unique + count + ".width";
			dataValue = windowSettings.get(dataKey);
			if (dataValue == null || dataValue.trim().length() <= 0) {					
				break;
			}
			// Writing the two columns of working orders table
			columnNumber = columns_node.node(String.valueOf(count));
			column = parseIntSetting(windowSettings.get(dataKey));
			width = parseDoubleSetting(windowSettings.get(widthKey));
			// The column number stored in the file is looked up in columnNames. A number with no
			// entry stores null.
			columnNumber.put("modelColumn", columnNames.get(column));
			// The stored width is a fraction of the window width, so a factor of 0.25 in an 800
			// pixel wide window gives a 200 pixel column. The fraction is truncated to an int.
			columnNumber.putInt("width", (int) (width * boundsWidth));
			count++;
		} // end of while loop
		// The count is written only when at least one column was found, so an empty column set
		// leaves no count key.
		if (count > 0)
			columns_node.putInt("count", count);
	}
	
	/**
	 * writes the filters
	 * @param windowSettings
	 * @param filters_node
	 */
	private void writeFilters(Map<String, String> windowSettings, Preferences filters_node, int count, String key) {

		String columnValue;
		String valueField;
		String filterClass;
		for (int i = 0; i < count; i++) {
			// retrieving the column
			columnValue = key + i + ".column";
			int column = parseIntSetting(windowSettings.get(columnValue));

			// retrieving the value
			valueField = key + i + ".value";
			String value = windowSettings.get(valueField);

			filterClass = key + i + ".class";
			String filterImpl = windowSettings.get(filterClass);

			boolean migrate = true;

			if (value == null || value.trim().length() == 0) {
				migrate = false;
			} else {
				// Filters with no value, no class, a numerical range or a regular expression are
				// not migrated.
				if (filterImpl == null || filterImpl.contains("NumericalRangeFilterImpl") || filterImpl.contains("RegExFilterImpl")) {
					migrate = false;
				}
			}			

			if (migrate) {
				// The switch keys are the order column numbers in columnNames. For example, 16 is
				// Account and 31 is OrderRoute. Columns 2 and 3 both map to the exchange filter.
				switch (column) {	
					case 1: writeValueList(filters_node, value, "orderState", true);
							break;
					case 2:
					case 3: 
							 // they have common exchange column 
							 writeValueList(filters_node, value, "exchange", true);
							 break;					
					case 4: writeValueList(filters_node, value, "commodity", true);					
							break;
					case 5: // getting the tradable
							writeValueList(filters_node, value, "tradable", true);
							break;
					case 7: writeValueList(filters_node, value, "orderType", true);
							break;
					case 28: writeValueList(filters_node, value, "openCloseString", true);
							break;
					case 24: writeValueList(filters_node, value, "syomsPriorityKey", false);
							break;
					case 19: writeValueList(filters_node, value, "syomsTriggerDateKey", false);
							break;													
					case 16: writeKeyList(filters_node, value, "FILTERED_TRADER_ACCOUNT_NAME");	
							 break;									
					// The user filter becomes a prefix match, so "ABC" becomes "ABC.*".
					case 17: filters_node.put("userNameRegex", value+".*");
							 break;
					case 6: // getting the BuySellFilter
							filters_node.put("buySell", value);
							break;	
					case 31: 
							writeKeyList(filters_node, value, "FILTERED_ORDER_ROUTE_NAME");
							break;	

					// columns with no corresponding filter are ignored
					case 8:
					case 9:
					case 10:
					case 11:
					case 13:
					case 14:
					case 20:
					case 21:  break;
					
					default:  logger.error("No Column with the specified column number");
				}					
			}	
		}		
	}
	
	private void writeKeyList(Preferences filteredListPref, String value, String keyPrefix) {
		String[] keyVal = value.split(",");
		filteredListPref.putInt(keyPrefix + "_COUNT", keyVal.length);					

		for (int i = 0; i < keyVal.length; i++) {
			filteredListPref.put(keyPrefix + "_KEY" + (i), keyVal[i]);
		}			
	}

	private void writeValueList(Preferences prefs, String value, String keyPrefix, boolean count) {
		String[] keyVal = value.split(",");
		// When count is false the number of values is stored under the prefix itself rather than
		// "<prefix>Count".
		prefs.putInt(count ? (keyPrefix + "Count") : keyPrefix, keyVal.length);

		for (int i = 0; i < keyVal.length; i++) {
			prefs.put(keyPrefix + (i), keyVal[i]);
		}
	}
	
	/**
	 * Writes common properties for the order handler node.
	 * @param nodeName
	 * @param rootNode
	 * @param account
	 * @param lots
	 * @param contract
	 * @param otherDefaults - optional clip size and minimum clip size
	 * @return the order handler node
	 */
	private Preferences writeOrderHandlerNode(String nodeName, Preferences rootNode, String account, String lots, String contract, String... otherDefaults) {
		// Lots that are missing or not a number are written as 0.
		int lotsValue = parseIntSetting(lots);
		Preferences orderHandlerNodes = rootNode.node(nodeName);
		//writing account
		if (account != null && account.trim().length() > 0) {
			orderHandlerNodes.put("selectedAccount", account);							
		}		
		
		int clipSize = 1;
		// Without extra defaults the clip size and the minimum clip size are both 1. A value that
		// does not parse gives 0.
		if (otherDefaults != null && otherDefaults.length > 0) {
			clipSize = parseIntSetting(otherDefaults[0]);
		}
		
		orderHandlerNodes.putInt("clipsize", clipSize);
		orderHandlerNodes.putBoolean("useDefaultQuantity", true);
		orderHandlerNodes.putInt("lots", lotsValue);
		orderHandlerNodes.putBoolean("implieds", true);
		
		int minLotSize = 1;
		
		if (otherDefaults != null && otherDefaults.length > 1) {
			minLotSize = parseIntSetting(otherDefaults[1]);
		}
		
		orderHandlerNodes.putInt("minclipsize", minLotSize);
		orderHandlerNodes.putInt("orderSpecificationType", 0);
		
		if (contract != null && contract.trim().length() > 0) {
			orderHandlerNodes.put("selectedTradable", contract);
		}
		return orderHandlerNodes;
	}

	/**
	 * Missing or non-numeric settings parse as 0.
	 */
	private int parseIntSetting(String str) {
		int value = 0;
		try {
			value = Integer.parseInt(str);
		} catch (NumberFormatException nfe) {}
		return value;
	}

	private double parseDoubleSetting(String str) {
		double value = 0.0;
		try {
			value = Double.parseDouble(str);
		} catch (NumberFormatException nfe) {}
		return value;
	}

	private void writeAccountsTab(Preferences rootPrefs, Map<String, Map> windows, String windowName) {
		Preferences accountsNode = rootPrefs.node(tabNames.get(5));

		Map windowSettings = windows.get(windowName);

		String defaultAccount = "defaultAccount";				
		// A missing default account stores an empty value.
		accountsNode.put("GROUP_DEFAULT_ACCOUNT", valueOrEmpty((String) windowSettings.get(defaultAccount)));

		accountsNode.put("FONT_KEY", "SansSerif.plain");
		
		//select all
		accountsNode.putBoolean("selectAll", false);

		String excAccount = "excAccount.";
		String numofExcAccounts = "excAccounts.count";
		String exc;
		String value;
		int count;	

		exc = numofExcAccounts;						

		count = parseIntSetting((String) windowSettings.get(exc));

		if (count > 0) {

			Preferences availAccNode = accountsNode.node("AVAILABLE_ACCOUNTS_NODE");

			for (int i = 0; i < count; i++) {	

				exc = excAccount + i;	
				value = (String) windowSettings.get(exc);
				// Each excluded account is stored under its index, from 0 up to the stored count.
				availAccNode.put(String.valueOf(i), value);		
			}		
		}				
	}
	
	/**
	 * Add common table properties to a child node.
	 * @param parentNode
	 * @param prefName - name of the child node that is being added.
	 * @param column - the resize mode of the table.
	 * @return the child node
	 */
	private Preferences configureTable(Preferences parentNode, String prefName, int column) {
		Preferences pref = parentNode.node(prefName);
		pref.putInt("resizeMode", column);
		pref.putBoolean("cellHeightResizingEnabled", false);
		// Tables get the default font at plain 12 point, and -1 for both the minimum and maximum
		// font size.
		pref.put("font", FontFactory.getDefaultFamily() + "-plain-12");
		pref.putInt("minFontSize", -1);
		pref.putInt("maxFontSize", -1);
		return pref;
	}

	/**
	 * add in title, window class name, bounds and state for Mainwindow
	 * @param title
	 * @param windowsNode
	 * @param className
	 * @param bounds
	 * @param windowNum
	 * @return
	 */
	private Preferences createWindowNode(String title, Preferences windowsNode, String className, String bounds, Integer windowNum)
	{
		Preferences headerPrefs;
		headerPrefs = windowsNode.node(Integer.toString(windowNum));
		// fill in window class name
		headerPrefs.put("class", className);
		Preferences winState = headerPrefs.node("state");
		writeWindowState(winState, title);
		winState.put("bounds", bounds);
		return headerPrefs;
	}

	private void writeWindowState(Preferences windState, String name) {
		windState.put("name", name);
		windState.put("visible", "true");
		windState.put("resizable", "true");
		windState.put("iconified", "false");
		windState.put("standalone", "false");
	}
	
	/**
	 * write other windows like Scrollticker...
	 * @param windows
	 * @param windowsNode
	 * @param windowNum - used for the window number and incremented here.
	 * @return
	 */
	private int writeScrollTickerWindows(Map<String, Map> windows, Preferences windowsNode, int windowNum) {

		String windowClass;
		String bounds;

		String windowName;
		Map windowSettings;		
		Preferences headerPrefs;

		Iterator<String> itr = windows.keySet().iterator();

		while (itr.hasNext()) {
			// get the child windows
			windowName = itr.next();

			windowSettings = windows.get(windowName);	

			windowClass = (String) windowSettings.get("CLASS");				

			if (windowClass != null && windowClass.equals("peltalor.ui.options.ScrollTicker")) {				

				// Each scroll ticker takes the next window number, and the number after the last
				// one is returned for the count.
				headerPrefs = windowsNode.node(Integer.toString(windowNum++));
				headerPrefs.put("class", "com.peltalor.tools.scrollticker.ScrollTickerWindow");
				Preferences winState = headerPrefs.node("state");
				writeWindowState(winState, "Scroll Ticker");

				bounds = (String) windowSettings.get("bounds");				
				winState.put("bounds", bounds);
			}						
		}
		return windowNum;
	}

	/**
	 * write charts
	 *  @param windows
	 *  @param windowsNode
	 *  @param windowNum - used for the window number and incremented here.
	 * @return
	 */
	private int writeChartWindows(Map<String, Map> windows, Preferences windowsNode, int windowNum) {

		String windowClass;
		String bounds;
		String windowName;
		String windowTitle;

		Map windowSettings;		
		Preferences headerPrefs;

		Iterator<String> itr = windows.keySet().iterator();

		while (itr.hasNext()) {

			// get the child windows
			windowName = itr.next();

			windowSettings = windows.get(windowName);	

			windowClass = (String) windowSettings.get("CLASS");	
			windowTitle = "Charts";

			if (windowClass != null && windowClass.equals("peltalor.ui.charts.ChartFrame")) {

				// Each chart takes the next window number after the main windows, and the returned
				// value is where the scroll tickers start.
				headerPrefs = windowsNode.node(Integer.toString(windowNum++));
				headerPrefs.put("class", "com.peltalor.tools.charts.ChartsWindow");
				Preferences winState = headerPrefs.node("state");
				writeWindowState(winState, windowTitle);

				bounds = (String) windowSettings.get("bounds");
				winState.put("bounds", bounds);
			}
		}

		return windowNum;
	}
} // LoginSettingsMigrator
