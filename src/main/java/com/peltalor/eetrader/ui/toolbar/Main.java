/*
 * Starts the trading client. main runs initialize, which turns command-line arguments into system
 * properties, or reads the launchConfigurations bundle when there are none. It then reads version
 * strings from the system bundle and sets up configuration, locale, branding, translations and
 * startup logging before choosing a session factory and creating the session. It also loads the
 * numbered price feed factories and starts a low-priority preload thread. After that it runs the
 * login, and a failed login shuts logging down and exits with status 1. After a successful login
 * it seals the GUI settings, loads alarms, sets the user and order export contexts, opens the
 * Pro-Mark log and builds AppFrame on the event thread. The static fields are shared state filled
 * in that order, so logger and the version strings can only be used once loadSystemResources has
 * run and logger has been assigned.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.api.Session;
import com.peltalor.api.SessionFactory;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.dingostuff.ProMarkDingoLogger;
import com.peltalor.generalgui.jwt.GlobalHotkeyManager;
import com.peltalor.generalgui.ui.context.OrderExportContext;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.context.UserContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.MarketStatusAlarm;
import com.peltalor.generalgui.ui.settings.PriceAlarm;
import com.peltalor.login.LoginHandler;
import com.peltalor.login.LoginSettingsMigrator;
import com.peltalor.util.BundleLoader;
import com.peltalor.util.JnlpAwareProperties;
import com.peltalor.util.ProductType;
import com.peltalor.util.TimeZoneConverter;
import com.peltalor.util.Utils;
import com.peltalor.util.audit.AuditLog;
import com.peltalor.util.config.Config;
import com.peltalor.util.demo.DemoContext;
import com.peltalor.util.dingo.MessageLogger;
import com.peltalor.util.dingo.NamedCount;
import com.peltalor.util.font.DisplayScaling;
import com.peltalor.util.logging.LogManager;
import com.peltalor.util.translation.Translations;

import java.awt.EventQueue;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.Security;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class Main {
	public static final String INITIALIZATION_DONE = "INITIALIZATION_DONE";

	/**
	 * Key under the login preferences node whose value applyLanguagePreference passes to
	 * Utils.setDefaultLocale.
	 */
	public static final String LANGUAGE_PREFERENCE = "LANGUAGE_PREFERENCE";
	
    static {
        // Set in the static initializer, so it is in place when the class loads, before initialize
        // touches any AWT or Swing code.
        System.setProperty("sun.awt.nopixfmt", "true");

        // Also set at class load, so the security property exists before any login or network code
        // runs.
        Security.setProperty("deployment.security.validation.ocsp", "false");
    }

    /**
     * Loaded by loadSystemResources. Besides the version strings, it supplies the default session
     * factory, the price feed factory class names and the bold-font switch, so it must be loaded
     * before any of those lookups.
     */
    private static ResourceBundle systemResources;

    private static String COPYRIGHT_STRING;
    private static String VERSION_STRING;
    private static String BUILD_STRING;
    private static String BUILD_JVM_STRING;
    /**
     * Taken from the running JVM when the class loads, unlike BUILD_JVM_STRING, which comes from
     * the bundle; logSystemInfo prints both so they can be compared.
     */
    private static String RUNTIME_JVM_STRING = System.getProperty("java.version");
    private static final String SSL_TRUST_STORE_TYPE = "javax.net.ssl.trustStoreType";

    private static Logger logger;

    /**
     * Twenty dashes separate sections in logSystemInfo, and packing joins four of them into an
     * 80-dash frame around the whole block.
     */
    private static final String halfPack = "--------------------";
    private static final String packing = halfPack + halfPack + halfPack + halfPack;

    private static final String lineSeparator = System.getProperty("line.separator");

    /**
     * Only the last path element of the application directory, filled in after Config.init and
     * printed as "Working directory".
     */
    private static String PROMARK_DIRECTORY;

    /**
     * Resource bundle whose entries are copied into the system properties when
     * the application is started without command-line arguments.
     */
    private static final String LAUNCH_CONFIGURATIONS_FILENAME = "launchConfigurations"; //$NON-NLS-1$

    /**
     * Set to true only by applyArguments when no arguments are given. It decides whether the
     * stored language preference is used and is passed on to LoginHandler.
     */
    private static boolean isStandalone = false;

    /**
     * Filled with one instance per loadable price feed factory class in initialize, then handed to
     * LoginHandler.
     */
    private static List priceFeedFactories = new LinkedList();

    public static void main(String args[]) throws Exception {
        initialize(args);
        // The handler is installed only after initialize returns, so it covers failures on any
        // thread from then on.
        Thread
                .setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    public void uncaughtException(Thread t, Throwable e) {
                        try {
                            logger.error("Uncaught exception", e);
                        } catch (Throwable e2) {
                            e2.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Copies the trust store type from the launch properties into the system
     * properties, if one is given.
     */
    public static void applySslTrustStoreType() {
        String trustOrKeyStoreType = JnlpAwareProperties.getProperty(SSL_TRUST_STORE_TYPE);
        // A null, empty or whitespace-only value such as "  " is ignored, leaving any existing
        // system property untouched.
        if (trustOrKeyStoreType != null && trustOrKeyStoreType.trim().length() > 0) {
            System.setProperty(SSL_TRUST_STORE_TYPE, trustOrKeyStoreType);
        }
    }

    public static void applyLanguagePreference() {
        // Only a standalone installation applies the stored language preference;
        // otherwise the locale comes from the system properties.

        String languagePreference = Config.getLoginNode().get(LANGUAGE_PREFERENCE, null);

        // Any of the three conditions falls back to the property-based locale. For example, a
        // standalone start with an empty stored value still uses
        // Utils.setDefaultLocaleFromProperty.
        if (!isStandalone || languagePreference == null || languagePreference.length() <= 0) {

            Utils.setDefaultLocaleFromProperty();
            return;
        }
        Utils.setDefaultLocale(languagePreference);
    }

    public static void initialize(String[] args) throws Exception {
        // Runs first so the properties it sets are visible to every later step, including the
        // product and demo checks in Config.
        applyArguments(args);

        // Must run before Config.init, which receives VERSION_STRING, and before logSystemInfo,
        // which prints all four strings.
        loadSystemResources();

        // The static logger exists only from here on, so earlier steps must log through
        // Logger.getLogger themselves.
        logger = Logger.getLogger(Main.class);
        DisplayScaling.apply4KScaling();
        if (Config.isDemo()) {
            DemoContext.INSTANCE.isDemo();
        }
        ProductType type = Config.getProduct();
        Config.init(type, VERSION_STRING, Config.getEnvironmentNode());
        PROMARK_DIRECTORY = Config.getApplicationDirectory().getName();
        // Runs before Branding and translations load and before any toolbar bundle is read, so
        // later locale-dependent lookups see the chosen default locale.
        applyLanguagePreference();
        Branding.load();
        LoginSettingsMigrator.getInstance().migrateForProduct(type);
        if (Config.isDemo()) {
            DemoContext.INSTANCE.copyDemoFiles();
        }
        loadTranslations();
        // Needs PROMARK_DIRECTORY and the version strings, which are both set by this point.
        logSystemInfo();
        logVersionInfo();

        // Register the hotkey detection
        GlobalHotkeyManager.getInstance();

        Preferences preferences = Config.getSystemNode();
        try {
            // A failed sync is only logged, and startup carries on with whatever the preferences
            // currently hold.
            preferences.sync();
        } catch (BackingStoreException e) {
            logger.error("Unable to access the preferences via the java prefs", e);
        }
        // Now we have access to the preferences....
        Preferences system = Config.getSystemNode();
        
        // Precedence is: an explicit system property, then the "sessionFactory" system preference,
        // then the bundle entry picked by demo mode. For example, a demo start with neither of the
        // first two uses the demo sessionFactory key. A missing bundle key throws
        // MissingResourceException out of initialize.
        if (System.getProperty("com.peltalor.api.SessionFactory") == null) {
            String factory = system.get("sessionFactory", null);
            if (factory == null) {
                factory = systemResources.getString(Config.isDemo() ? "com.peltalor.generalgui.system.demo.sessionFactory"
                                : "com.peltalor.generalgui.system.sessionFactory");
            }
            System.setProperty("com.peltalor.api.SessionFactory", factory);
        }

        Utils.setAllowsFullDownload(system.getBoolean("allowFullDownload", false));
        Utils.setFullDownload(system.getBoolean("fullDownload", false));
        // The session is created only after the factory property has been settled above.
        SessionContext.setSession(SessionFactory.createFactory().createSession());
        // Indexes run 0, 1, 2 and so on, and for each index a system property overrides the
        // bundle. The loop ends at the first index the bundle lacks, through the
        // MissingResourceException catch. With bundle keys .0 and .1 and no properties, two
        // factories are created and index 2 stops the loop.
        for (int i = 0;; i++) {
            String className = "";
            try {
                className = System.getProperty("com.peltalor.generalgui.system.priceFeedFactory." + i);
                if (className == null)
                    className = systemResources.getString("com.peltalor.generalgui.system.priceFeedFactory." + i);
                if (className == null)
                    break;
                Class template = Class.forName(className);
                priceFeedFactories.add(template.newInstance());
            } catch (InstantiationException e) {

            } catch (IllegalAccessException e) {

            } catch (ClassNotFoundException e) {
                String err = "Main: Price Feed Factory class not found (" + className + ")";
                logger.error(err, e);
            } catch (MissingResourceException e) {
                break;
            }
        }
        // Time zones and any classes named by preloads.0, preloads.1 and so on are loaded off the
        // startup path. The loop stops at the first missing index, and failures to load a class
        // are swallowed.
        Thread t = new Thread(new Runnable() {
            public void run() {
                TimeZoneConverter.getInstance();
                TimeZoneConverter.loadTimeZones();

                for (int i = 0;; i++) {
                    String toLoad = Config.getSystemNode().get("preloads." + i, null);
                    if (toLoad == null) {
                        return;
                    }
                    try {
                        Class.forName(toLoad);
                    } catch (Throwable e) {
                    }
                }
            }
        }, "load thread");
        // Minimum priority keeps the preload from competing with login and window creation.
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();

        boolean allowsBold = true;
        try {
            // Bold fonts stay allowed if the key is missing. When the key is present, only "true"
            // in any case, such as "TRUE", enables them, and a value like "yes" disables them.
            allowsBold = systemResources.getString("com.peltalor.generalgui.system.allowBoldFonts").toLowerCase().equals("true");
        } catch (MissingResourceException e) {
            logger.error("Unable to access the bold fonts yes/no", e);
        }
        Utils.setAllowsBoldFonts(allowsBold);

        MessagePoster.init();

        final LoginHandler loginHandler = new LoginHandler(priceFeedFactories, isStandalone);
        // The rest of initialize depends on this result, and everything below runs only after a
        // successful login.
        final boolean result = loginHandler.doLogin();
        try {
            // The product node is flushed whatever the login outcome, so preferences changed
            // during login are written out before a possible exit.
            Config.getProductNode().flush();
        } catch (BackingStoreException e1) {
            logger.warn("Failed to flush preference", e1);
        }
        // A failed login stops the logging system before System.exit(1), so pending log output is
        // handled first.
        if (!result) {
            LogManager.getInstance().shutdown();
            System.exit(1);
        }

        // The progress update is queued on the event thread while this thread goes on reading
        // settings.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                loginHandler.progressReadingPrefs();
            }
        });

        // Both nodes are handed over before seal is called.
        GUISettings.setNode(Config.getUserNode(), Config.getSystemNode());
        GUISettings.seal();

        PriceAlarm.loadAlarms();

        MarketStatusAlarm.update();

        // The user context is built from the name and logout order action of the completed login.
        SessionContext.getSessionContext().setUserContext(
                new UserContext(loginHandler.getLoginName(), loginHandler.getLogoutOrderAction()));

        if (DemoContext.INSTANCE.isDemo()) {
            // The demo custom path is keyed by the login name, so it can only be set after login.
            DemoContext.INSTANCE.setCustomPath(loginHandler.getLoginName());
        }
        
        SessionContext.getSessionContext().setOrderExportContext(new OrderExportContext());

        // Runs after the session context is fully set up, because openPromarkLog stores its logger
        // in that context.
        openPromarkLog();
        
        // The event queue runs tasks in order, so this progress step and frame creation follow the
        // earlier progress update queued at 237.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                loginHandler.progressOpeningApp();
                new AppFrame(loginHandler);
            }
        });
    }

    /**
     * Sets the session's message logger: the Pro-Mark log (promark.log in today's log folder, the
     * file the dingo player replays), which records what the user does from this start on. It is
     * on unless the log settings saved with the session's preferences turn it off when AppFrame
     * loads them.
     */
    public static void openPromarkLog() {
        try {
            // If the file cannot be opened, the error is logged and startup continues without a
            // Pro-Mark message logger.
            SessionContext.getSessionContext().setMessageLogger(new MessageLogger(
                    new FileOutputStream(LogManager.getInstance().pathFor("promark.log")), Session.LOGTAG_PROMARK));
            // Registers a count of 1 under the Pro-Mark tag in MessageLogger's static map before
            // the start entry is logged.
            MessageLogger.getLogs().put(Session.LOGTAG_PROMARK, new NamedCount(Session.LOGTAG_PROMARK, 1));
            ProMarkDingoLogger.logStartProMark();
        } catch (FileNotFoundException e) {
            logger.error("Unable to create the promark message logger", e);
        }
    }

    private static void applyArguments(String[] cmdLineParams) {
        // Now add them to System Properties
        for (String param : cmdLineParams) {
            // Each argument is split on '=': "a=b" sets property a to b, "a=b=c" also sets a to b,
            // and an argument with no '=' sets nothing.
            String[] pair = param.split("=");
            if (pair.length > 1) {
                System.setProperty(pair[0], pair[1]);
            }
        }

        // try to load the properties from LAUNCH_CONFIGURATIONS_FILENAME
        if (cmdLineParams.length == 0) {
            isStandalone = true;
            try {
                ResourceBundle launchResourceBundle = ResourceBundle.getBundle(LAUNCH_CONFIGURATIONS_FILENAME);
                Enumeration keys = launchResourceBundle.getKeys();

                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String value = launchResourceBundle.getString(key);
                    // Empty values are skipped, so an existing property of the same name is not
                    // overwritten with an empty string.
                    if (!value.isEmpty()) {
                        System.setProperty(key, value);
                    }
                }
            } catch (MissingResourceException ex) {
                // The static logger is not yet assigned at this point
                Logger.getLogger(Main.class).error("Error when reading launchConfigurations:", ex);
            }
        }

        // Runs after both property sources, so a trust store type from either the command line or
        // the launch file is applied.
        applySslTrustStoreType();
    }

    private static void loadSystemResources() {
        // Every getString below throws MissingResourceException if its key is missing, which
        // aborts initialize.
        systemResources = ResourceBundle.getBundle("com.peltalor.generalgui.system");

        COPYRIGHT_STRING = systemResources.getString("com.peltalor.generalgui.system.copyright");
        VERSION_STRING = systemResources.getString("com.peltalor.generalgui.system.version");
        BUILD_STRING = systemResources.getString("com.peltalor.generalgui.system.buildnumber");
        BUILD_JVM_STRING = systemResources.getString("com.peltalor.generalgui.system.buildJVM");
    }

    private static void loadTranslations() {
        try {
            // A missing translations bundle is only logged, and startup continues.
            Translations.setTranslations(BundleLoader.getBundle("languages.translations"));
        } catch (MissingResourceException e) {
            logger.error("Unable to load translations ", e);
        }
    }

    private static void logVersionInfo() {
        AuditLog.log("[Version] " + VERSION_STRING);
        AuditLog.log("[Build] " + BUILD_STRING);
    }

    private static void logSystemInfo() {
        // The block starts with a line separator, and sections are framed by the dash lines. It is
        // logged at error level in a single call at the end.
        StringBuffer info = new StringBuffer(lineSeparator);
        info.append(packing);
        info.append(lineSeparator);
        info.append("PATSystem Pro-Mark logging information");
        info.append(lineSeparator);
        info.append(halfPack);
        info.append(lineSeparator);
        info.append("General information:");
        info.append(lineSeparator);
        info.append(halfPack);
        info.append(lineSeparator);

        info.append("File created on       ");
        info.append((new Date(System.currentTimeMillis())).toString());
        info.append(lineSeparator);

        info.append("Copyright string      ");
        info.append(COPYRIGHT_STRING);
        info.append(lineSeparator);
        info.append("Version String        ");
        info.append(VERSION_STRING);
        info.append(lineSeparator);
        info.append("Build String          ");
        info.append(BUILD_STRING);
        info.append(lineSeparator);
        info.append("Build JVM String      ");
        info.append(BUILD_JVM_STRING);
        info.append(lineSeparator);
        info.append("Runtime JVM String    ");
        info.append(RUNTIME_JVM_STRING);
        info.append(lineSeparator);

        info.append(halfPack);
        info.append(lineSeparator);
        info.append("User's Setting Info:");
        info.append(lineSeparator);
        info.append(halfPack);
        info.append(lineSeparator);
        info.append("User settings store   ");
        info.append(Config.getUserNode());
        info.append(lineSeparator);
        info.append("Working directory     ");
        info.append(PROMARK_DIRECTORY);
        info.append(lineSeparator);

        info.append(halfPack);
        info.append(lineSeparator);
        info.append("System's information:");
        info.append(lineSeparator);
        info.append(halfPack);
        info.append(lineSeparator);
        info.append("os.name                ");
        info.append(System.getProperty("os.name"));
        info.append(lineSeparator);
        info.append("os.arch                ");
        info.append(System.getProperty("os.arch"));
        info.append(lineSeparator);
        info.append("os.version             ");
        info.append(System.getProperty("os.version"));
        info.append(lineSeparator);
        info.append("user.name              ");
        info.append(System.getProperty("user.name"));
        info.append(lineSeparator);
        info.append("user.dir               ");
        info.append(System.getProperty("user.dir"));
        info.append(lineSeparator);
        info.append("java.version           ");
        info.append(System.getProperty("java.version"));
        info.append(lineSeparator);
        info.append("java.vendor            ");
        info.append(System.getProperty("java.vendor"));
        info.append(lineSeparator);
        info.append("java.home              ");
        info.append(System.getProperty("java.home"));
        info.append(lineSeparator);
        info.append("vm version             ");
        info.append(System.getProperty("java.vm.specification.version"));
        info.append(lineSeparator);
        info.append("java.vm.version        ");
        info.append(System.getProperty("java.vm.version"));
        info.append(lineSeparator);
        info.append("java.vm.name           ");
        info.append(System.getProperty("java.vm.name"));
        info.append(lineSeparator);
        info.append("version (JRE)          ");
        info.append(System.getProperty("java.specification.version"));
        info.append(lineSeparator);
        info.append("java.io.tmpdir         ");
        info.append(System.getProperty("java.io.tmpdir"));
        info.append(lineSeparator);

        info.append("java.class.path        ");
        info.append(System.getProperty("java.class.path"));
        info.append(lineSeparator);

        info.append("java.library.path      ");
        info.append(System.getProperty("java.library.path"));
        info.append(lineSeparator);

        info.append(halfPack);
        info.append(lineSeparator);
        info.append("Runtime information:");
        info.append(lineSeparator);
        info.append(halfPack);
        info.append(lineSeparator);

        // These runtime figures are read when the block is built, and the memory values are in
        // bytes.
        info.append("No of processors     ");
        info.append(Runtime.getRuntime().availableProcessors());
        info.append(lineSeparator);
        info.append("Free Memory of JVM    ");
        info.append(Runtime.getRuntime().freeMemory());
        info.append(lineSeparator);
        info.append("Total Memory for JVM   ");
        info.append(Runtime.getRuntime().totalMemory());
        info.append(lineSeparator);
        info.append("Heapsize for JVM       ");
        info.append(Runtime.getRuntime().totalMemory());
        info.append(lineSeparator);
        info.append("Max Memory of system  ");
        info.append(Runtime.getRuntime().maxMemory());
        info.append(lineSeparator);
        info.append(packing);
        info.append(lineSeparator);

        logger.error(info.toString());

    }

}
