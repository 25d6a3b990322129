/*
 * Central static access point for the application's Java preferences tree, its settings
 * directories and several deployment flags, which it reads from system properties, JNLP-aware
 * properties and an optional resource bundle. Config.init installs a ConfigVersion31. That object
 * roots the product node at the product folder plus environment, derives the system, login and
 * disclaimer children, and runs conversions keyed on the version previously stored in the login
 * node. Callers are expected to follow init with setUserName, which fixes the user node, and then
 * performProfileMigration, which applies the user-level conversions for the stored version. The
 * static node getters read through the single active ConfigVersion and return null until init or
 * initTest has installed one. File locations derive from the user home plus an application
 * directory name, and the login, system and disclaimer XML files always sit together.
 */
package com.peltalor.util.config;

import com.peltalor.util.GridPreferencesMigrator;
import com.peltalor.util.PathPreferencesMigrator;
import com.peltalor.util.PreferencesMigrator;
import com.peltalor.util.JnlpAwareProperties;
import com.peltalor.util.ProductType;
import com.peltalor.util.pair.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

public class Config {
   private static final Logger LOGGER = Logger.getLogger(Config.class);
   public static final String DEFAULT_USER_NAME="default";
   /**
    * Literal XML opening tag of the default user's node; isDefaultPreferencesFileExist searches
    * the bundled default preferences text for exactly this string.
    */
   public static final String DEFAULT_USER_NODE="<node name=\""+DEFAULT_USER_NAME+"\">";
   // Resource holding the default preferences
   private static final String DEFAULT_PREFERENCE_FILE = "/com/peltalor/util/default.xml";
   private static final String FIX_GATEWAY_SYSTEM_USERNAME="FIXGATEWAY";
   /**
    * Stored by setUserName before the active ConfigVersion is updated, so
    * perform584to510userConversion can locate a node kept under the user's own name.
    */
   public static String userName;
   /**
    * The single active preferences holder, replaced by both init and initTest; every node getter
    * reads through it.
    */
   private static ConfigVersion config;
   /**
    * Product given to init or setProduct; getApplicationDirectoryPath sets it to ProductType.OTHER
    * when it is still null.
    */
   private static ProductType app;
   /**
    * Should a live configuration be used.
    */
   private static final String LIVE_PROPERTY = "live";
   private static final String TEST_PROPERTY = "peltalor.api.test";
   private static final String DEMO_PROPERTY = "peltalor.api.demo";
   private static File applicationDir;
   private static File configDir;
   public static final String APPLICATION_DIRECTORY_PROPERTY="APPLICATION.DIR";
   public static final String USERPROFILE_DIRECTORY_PROPERTY="USERPROFILE";
   public static final String LOGIN_NODE_NAME="login";
   public static final String DISCLAIMER_NODE_NAME="disclaimer";
   public static final String PRODUCT_NODE_NAME = "promark"; 
   public static final String JT_PRODUCT_NODE_NAME = "jtrader"; 
   public static final String PTA_PRODUCT_NODE_NAME = "pta"; 
   public static final String SYSTEM_NODE_NAME= "system"; 
   public static final String USER_NODE_NAME="user";
   private static final String TEST_NODE_NAME="pts_test";
   private static final String LIVE_NODE_NAME="pts_live";
   private static final String DEMO_NODE_NAME="pts_demo";
   /**
    * Name of the system property written by setGuiTypeProperty and read first by isJTrader.
    */
   private static final String IS_JTRADER = "isJTrader";
   public static final String USER_GUI = "userGui";
   public static final String GUI_TYPE_NO = "noGui";
   public static final String GUI_TYPE_PROMARK = "promark";
   public static final String GUI_TYPE_JTRADER = "jtrader";
   public static final String GUI_TYPE_UNKNOWN = "unknown";
   
   public static File jtraderUserProfile = null;
   public static File promarkUserProfile = null;

   // Optional system resource bundle
   private static ResourceBundle sysBundle = null;
   static{
      try {
         sysBundle = ResourceBundle.getBundle("com.peltalor.generalgui.system");
      }
      catch (MissingResourceException e) {
         System.out.println("[init] no system resource bundle found");
      }
   }
   
   /**
    * config is assigned before init runs on it, so the conversions inside ConfigVersion31.init
    * reach this same instance through the static getters. Unlike setProduct, this always
    * overwrites the product.
    */
   public static void init(final ProductType product, final String version, String environment) throws java.util.prefs.BackingStoreException {
      app = product;
      config = new ConfigVersion31();
      config.init(product.getFolder(), version, environment);
   }

   /**
    * Takes effect only while no product is set, so it cannot override init or the OTHER fallback
    * chosen in getApplicationDirectoryPath.
    */
   public static void setProduct(final ProductType product) {
      if (app == null) {
         app = product;
      }
   }
   
   public static ProductType getApplication() {
      return app;
   }

   /**
    * Builds the node set from exported preference XML streams instead of the live tree. Each
    * non-null stream is imported into the JVM preferences, and the matching node is pointed at a
    * root: the user, product and login nodes at the user root, the system node at the system root.
    * A null stream leaves that node null, and import or format errors are rethrown unchecked.
    */
   public static void initTest(final InputStream inpUserNode, final InputStream inpProductNode,
         final InputStream inpSystemNode, final InputStream inpLoginNode) {
      // Config is used statically in actual usage; here a test instance is installed
      config = new ConfigVersion() {
         @Override
         public void init(String productName, String version, String environment)
               throws java.util.prefs.BackingStoreException {
            throw new UnsupportedOperationException("DON'T DO THIS IN TESTING");
         }

         @Override
         public void setUserName(String userName) throws java.util.prefs.BackingStoreException {
            throw new UnsupportedOperationException("DON'T DO THIS IN TESTING");
         }

         @Override
         public String getStoredVersion() {
            return null;
         }

         @Override
         public void performProfileMigration(boolean JTrader)
               throws java.util.prefs.BackingStoreException {
            throw new UnsupportedOperationException("DON'T DO THIS IN TESTING");
         }

      };

      try {
         if (inpUserNode != null) {
            Preferences.importPreferences(inpUserNode);
            config.userNode = Preferences.userRoot();
         }

         if (inpProductNode != null) {
            Preferences.importPreferences(inpProductNode);
            config.productNode = Preferences.userRoot();
         }

         if (inpSystemNode != null) {
            Preferences.importPreferences(inpSystemNode);
            config.systemNode = Preferences.systemRoot();
         }

         if (inpLoginNode != null) {
            Preferences.importPreferences(inpLoginNode);
            config.loginNode = Preferences.userRoot();
         }
      } catch (IOException ie) {
         throw new RuntimeException(ie);
      } catch (InvalidPreferencesFormatException ie) {
         throw new RuntimeException(ie);
      }
   }

   /**
    * Returns null until init or initTest has run; the same holds for the other node getters below.
    */
   public static Preferences getUserNode() {
      return (config != null ? config.userNode : null);
   }

   public static Preferences getProductNode() {
      return (config != null ? config.productNode : null);
   }

   public static Preferences getSystemNode() {
      return (config != null ? config.systemNode : null);
   }

   public static Preferences getLoginNode() {
      return (config != null ? config.loginNode : null);
   }
   
   public static Preferences getDisclaimerNode() {
      return (config != null ? config.disclaimerNode : null);
   }
   /**
    * Each user gets a child of the disclaimer node named after them; the result is null when no
    * disclaimer node exists.
    */
   public static Preferences getDisclaimerNodeByUserName(String userName) {
      if ( getDisclaimerNode() != null ) {
         return getDisclaimerNode().node(userName);
      }
      return null;
   }

   /**
    * The static name is stored first because ConfigVersion31.setUserName ignores its argument, and
    * the later profile migration reads this static field instead.
    */
   public static void setUserName(String name) throws BackingStoreException {
      userName = name;
      config.setUserName(name);
   }

   /**
    * Needs init and setUserName to have run first, since the conversions use the stored version
    * and the user node.
    */
   public static void performProfileMigration() throws BackingStoreException {
      config.performProfileMigration(isJTrader());
   }

   /**
    * Writes the flag that isJTrader checks before it consults the resource bundle.
    */
   public static void setGuiTypeProperty(boolean guiJTrader) {
      String isJTrader;

      if (guiJTrader) {
         isJTrader = "true";
      } else {
         isJTrader = "false";
      }
      System.setProperty(IS_JTRADER, isJTrader);
   }
   public static void setUserGui(int userGui) {
      System.setProperty(USER_GUI, String.valueOf(userGui));
   }
   /**
    * Returns -1 when the property is unset or empty; a non-numeric value makes Integer.parseInt
    * throw NumberFormatException.
    */
   public static int getUserGui() {
      String userGui = System.getProperty(USER_GUI);
      if (userGui == null || userGui.length() == 0) {
         return -1;
      }
      return Integer.parseInt(userGui);
   }
   /**
    * Maps 0 to noGui, 1 to promark and 2 to jtrader; any other value, including -1 for unset,
    * yields "unknown".
    */
   public static String getUserGuiName() {
      String name = "unknown";
      if (getUserGui() == 0 ) {
         name = GUI_TYPE_NO;
      }
      else if (getUserGui() == 1 ) {
         name = GUI_TYPE_PROMARK;
      }
      else if (getUserGui() == 2 ) {
         name = GUI_TYPE_JTRADER;
      }
      return name;
   }

   /**
    * Returns the directory to store user configuration settings. If working for
    * PTA, then profiles are being separated by user gui type
    */
   public static File getUserProfileDir() {
      // Starts from the directory holding login.xml. For PTA a subdirectory named by
      // getUserGuiName is added, so a user GUI of 2 gives <settings>/jtrader. mkdir creates only
      // that last level, and its result is not checked.
      File ret = getLoginSettingsDir();
      if (isPTA()) {
         ret = new File(ret, getUserGuiName());
         if (!ret.exists() || !ret.isDirectory()) {
            ret.mkdir();
         }
      }
      return ret;
   }

   /**
    * Only a case-insensitive "true" counts; any other value or an unset property means not live.
    */
   public static boolean isLive() {
      String liveStr = JnlpAwareProperties.getProperty(LIVE_PROPERTY);
      return liveStr!=null && liveStr.equalsIgnoreCase("true"); 
   }

   public static String getSystemUser() {
      return FIX_GATEWAY_SYSTEM_USERNAME;
   }
   
   /**
    * Reads the system property first and falls back to the bundle's productType only when the
    * property is unset. Either "true" or "jtrader", ignoring case, yields true.
    */
   public static boolean isJTrader() {
      boolean isJTrader = false;
      
      // The system property takes precedence over the bundle
   	String productType = System.getProperty(IS_JTRADER);
   	if ((productType == null) && (sysBundle != null)) {
      	try {
      		productType = sysBundle.getString("com.peltalor.generalgui.system.productType");
      	}
        	catch (MissingResourceException e) {
        		LOGGER.warn("[isJTrader] no productType property found");
        	}
      }
   	
   	if ((productType != null) &&  (
      	productType.equalsIgnoreCase("true") || 
      	productType.equalsIgnoreCase("jtrader"))) {
      	isJTrader = true;
      }
      return isJTrader;
   }

   /**
    * Compares the product set by init or setProduct, not the one resolved by getProduct.
    */
   public static boolean isPTA() {
      return getApplication() == ProductType.PTA;
   }

   
   /** Promark can be deployed as JTrader or PTA or ...
    * For PTA, you need to provide system variable 'productType'
    * Sample: <property name="productType" value="PTA"/>
    */
   private static ProductType product = null;
	/**
	 * Resolved once and cached in the static field, so later property changes are not seen. It
	 * reads the productType property, then the bundle, and matches the value case-insensitively
	 * against each ProductType folder name.
	 */
	public static ProductType getProduct() {
      if (product == null) {
         String prodStr = JnlpAwareProperties.getPropertyWithDefault("com.peltalor.generalgui.system.productType", "");
         if (prodStr.trim().length() == 0 && sysBundle!=null){
         	try {
         		prodStr = sysBundle.getString("com.peltalor.generalgui.system.productType");
         	}
         	catch (MissingResourceException e) {
         		LOGGER.warn("[getProduct] no productType property found");
         	}
         }
         // The default is applied before the search, so an empty or unmatched name leaves PROMARK.
         product = ProductType.PROMARK;
         if (prodStr != null && prodStr.trim().length() > 0) {
            for (ProductType e : ProductType.values()) {
               if (e.getFolder().equalsIgnoreCase(prodStr)) {
                  product = e;
                  break;
               }
            }
         }
      }
      return product;
	}

   public static boolean isDemo() {
      String demoStr = JnlpAwareProperties.getProperty(DEMO_PROPERTY);
      return demoStr != null && demoStr.equalsIgnoreCase("TRUE");
   }
   
   /**
    * Holds the five preference nodes that the Config getters read directly, together with the
    * version-specific operations that set and migrate them.
    */
   private static abstract class ConfigVersion {
      Preferences userNode = null;
      Preferences productNode = null;
      Preferences systemNode = null;
      Preferences loginNode = null;
      Preferences disclaimerNode = null;
      
      public abstract void init(final String productName, String version, String environment) throws BackingStoreException;

      public abstract void setUserName(final String userName) throws BackingStoreException;

      public abstract String getStoredVersion();

      public abstract void performProfileMigration(boolean JTrader) throws BackingStoreException;
   }

   /**
    * Implementation installed by init. Its static migrationMap and lazily built migrator are
    * shared by all instances, and cleanup drops the migrator after each conversion.
    */
   private static class ConfigVersion31 extends ConfigVersion {
      /**
       * Maps an old relative node path to its new path plus a hook that runs on the created target
       * node.
       */
      private static Map<String, Pair<String, PreferencesMigrator.AfterMethod>> migrationMap = new HashMap<String, Pair<String, PreferencesMigrator.AfterMethod>>();

      static {
         // Pairs the old HotQuotes content path with the quote adaptor tabs path. The hook writes
         // a one-tab index (count 1, name.0 "Default (Migrated)") on the created node and returns
         // the child named after that tab.
         migrationMap.put("state/content/HotQuotes", new Pair<String, PreferencesMigrator.AfterMethod>(
               "state/content/quote.adaptor/tabs", new PreferencesMigrator.AfterMethod() {
                  public Preferences nodeCreated(Preferences from, Preferences to) {
                     to.putInt("count", 1);
                     to.put("name.0", "Default (Migrated)");
                     to = to.node("Default (Migrated)");
                     return to;
                  };
               }));
      }

      private static PreferencesMigrator migrator = null;
      /**
       * Stored version in formatted numeric form, read before init overwrites the login node's
       * version.
       */
      private String currVersion;

      public void init(final String productName, String version, String environment) throws BackingStoreException {
         // Must run before the first Preferences.userRoot call, because the JDK chooses the
         // preferences factory only once.
         setPreferencesFactory();

         // now set the node names
         productNode = Preferences.userRoot().node(productName).node(environment);

         systemNode = productNode.node(SYSTEM_NODE_NAME);
         loginNode = productNode.node(LOGIN_NODE_NAME);
         disclaimerNode = productNode.node(DISCLAIMER_NODE_NAME);

         // An optional loginEnv property gives each login environment its own child beneath the
         // login node.
         String loginEnv = JnlpAwareProperties.getProperty("loginEnv");
         if (loginEnv != null) {
            loginNode = loginNode.node(loginEnv);
         }

         // The previous version is read before the current one is written; reversing the two would
         // make every run look up to date. Only a stored 3.0 (formatted 30000) triggers the
         // system-level conversion.
         currVersion = getCurrentPrefVersion();
         loginNode.put("version", version);
         if (currVersion.equalsIgnoreCase("30000")) {
            perform30to31systemConversion();
         }
         // Both conversions run on every init and work on the user node, which a new instance only
         // receives from setUserName.
         perform34to35userConversion();
         perform350to35x_userConversion();
      }

      private String getFormattedVersion(String rawVersion) {
         String[] versions = rawVersion.split("\\.");

         String version = "";
         if (versions.length > 0) {
            String currVersionMajor = versions[0];

            if (versions.length > 1) {
               String currVersionMinor = versions[1];
               if (currVersionMinor.length() < 2) {
                  currVersionMinor = "0" + currVersionMinor;
               }
               version = currVersionMajor + currVersionMinor;

               if (versions.length > 2) {
                  String currVersionPatch = versions[2];
                  if (currVersionPatch.length() < 2) {
                     currVersionPatch = "0" + currVersionPatch;
                  }
                  version += currVersionPatch;
                  if (versions.length > 3) {
                     String currVersionBuild = versions[3];
                     version += "." + currVersionBuild;
                  }
               } else {
                  version += "00";
               }
            } else {
               version = currVersionMajor + "0000";
            }
         }

         return version;
      }

      /**
       * On Windows the factory property switches to XMLPreferencesFactory, while other systems
       * keep the JDK default. A failure here is only logged.
       */
      private static void setPreferencesFactory() {
         try {
            String osName = System.getProperty("os.name");
            if (osName.indexOf("Windows") != -1) {
               System.setProperty("java.util.prefs.PreferencesFactory",
                     "com.peltalor.util.config.XMLPreferencesFactory");
            }
         } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
         }
      }

      /**
       * The name argument is not used, so every user shares the default node beneath the product's
       * user node. sync then reconciles it with the backing store.
       */
      public void setUserName(final String userName) throws BackingStoreException {
         // Preferences are always kept under the default user node
         userNode = productNode.node(USER_NODE_NAME).node(DEFAULT_USER_NAME);
         userNode.sync();
      }

      /**
       * A version that does not parse leaves 0, and anything at or below 11000, or any JTrader
       * profile, skips every conversion. For a stored 4.2 (40200), the 3.4-to-3.5 and grid
       * conversions run, then the 4.3, 5.0, 5.8.4 and 5.10 steps, while the 3.1 and 4.0 steps are
       * skipped. Steps run in version order, so each one sees the layout the earlier ones
       * produced.
       */
      public void performProfileMigration(boolean JTrader) throws BackingStoreException {
         double currVersionNo = 0;
         try {
            currVersionNo = Double.parseDouble(currVersion);
         } catch (NumberFormatException e) {

         }

         // currVersion is the formatted version, e.g. 5.8.3 becomes 50803
         if (!JTrader) {
            // Doing PM related migration operations
            if (currVersionNo > 11000) {
               if (currVersionNo <= 30000) {
                  perform30to31userConversion();
               }
               perform34to35userConversion();
               perform350to35x_userConversion();
               if (currVersionNo < 40000) {
                  perform3xto40userConversion();
               }

               if (currVersionNo < 40300) {
                  perform4xto43userConversion();
               }

               if (currVersionNo < 50000) {
                  perform43to50userConversion();
               }

               if (currVersionNo < 50804) {
                  perform5xto584userConversion();
               }

               if (currVersionNo < 51000) {
                  perform584to510userConversion();
               }
            }
         }
      }
      
      public String getStoredVersion() {
         return currVersion;
      }

      /**
       * Handles every desktop window whose class is the HotQuotes frame. It copies the quote
       * adaptor's tabs up to content/tabs and pushes the order handler keys into a master child.
       */
      private void perform4xto43userConversion() throws BackingStoreException {
         Preferences desktop = userNode.node("desktop");
         String[] preferenceFolders = desktop.childrenNames();

         for(String string : preferenceFolders) {
            Preferences windows = desktop.node(string + "/state/windows");
            String[] windowsFolders = windows.childrenNames();
            for(String windowPreferences : windowsFolders) {
               Preferences window = windows.node(windowPreferences);
               String windowClass = window.get("class", null);
               if (windowClass != null && windowClass.equals("com.peltalor.tools.hotquotes.HotQuotesFrame")) {
                  Preferences content = window.node("state/content");
                  
                  // Update the quote adaptor to which the hotquotes grid was tied to
                  if(content.nodeExists("quote.adaptor")) {
                     Preferences quoteAdaptor = content.node("quote.adaptor");
                     move(quoteAdaptor.node("tabs"), content.node("tabs"));
                  }
                  
                  // Move the order handler settings under 'master'
                  if(content.nodeExists("tabs/action/content/model/orderhandler")) {
                     Preferences ordermodel = content.node("tabs/action/content/model/orderhandler");
                     String masterOrderHandlerClass = ordermodel.get("masterclass", null);
                     // If this is already updated, don't repeat
                     if(masterOrderHandlerClass == null) {
                        Preferences masterOrderHandler = ordermodel.node("master");
                        String[] keys = ordermodel.keys();
                        // Each key is copied into master and then removed, which leaves the order
                        // handler node holding only masterclass.
                        for(String key : keys) {
                           masterOrderHandler.put(key, ordermodel.get(key, null));
                           ordermodel.remove(key);
                        }
                        // Default order handler
                        ordermodel.put("masterclass", "com.peltalor.generalgui.ui.orders.DefaultOrderHandler");
                     }
                  }
               }
            }
         }
      }

      /**
       * If a node under the user's own name exists, it becomes the user node. For XMLPreferences
       * it is also renamed to the default user name, matching the shared node that setUserName
       * selects.
       */
      private void perform584to510userConversion() throws BackingStoreException {
         if (productNode.node(USER_NODE_NAME).nodeExists(Config.userName)) {
            userNode = productNode.node(USER_NODE_NAME).node(Config.userName);
            if (userNode instanceof XMLPreferences) {
               // Rename the user's own node to the default user node
               ((XMLPreferences) userNode).setNodeName(Config.DEFAULT_USER_NAME);
            }
         }
      }

      /**
       * Copies every key of the Charts node into a dataFeed_FIDES child and marks FIDES as the
       * current provider. Because that child then exists, the step runs only once; the original
       * keys stay in place.
       */
      private void perform43to50userConversion() throws BackingStoreException {
         if (userNode.nodeExists("trading_tools/Charts")) {
            if (!userNode.nodeExists("trading_tools/Charts/dataFeed_FIDES")) {
               // Move the existing FIDES charts preferences to the new data feed name
               Preferences chartPreferenceNode = userNode.node("trading_tools/Charts");
               Preferences f2Preferences = chartPreferenceNode.node("dataFeed_FIDES");
               String[] keys = chartPreferenceNode.keys();
               for(String string : keys) {
                  f2Preferences.put(string, chartPreferenceNode.get(string, null));
               }

               // Set the current data provider
               chartPreferenceNode.put("CurrentProvider", "FIDES");
            }
         }
      }

      /**
       * In each Position window's fills grid, finds the column modelled on FillQualifiedLots,
       * repoints it to FillBoughtLots and inserts a FillSoldLots column right after it. Column
       * node names must be integers, otherwise parseInt throws NumberFormatException.
       */
      private void perform5xto584userConversion() throws NumberFormatException, BackingStoreException {
         Preferences desktop = userNode.node("desktop");
         String[] preferenceFolders = desktop.childrenNames();

         // Iterate over all the desktops
         for(String string : preferenceFolders) {
            Preferences windows = desktop.node(string + "/state/windows");
            String[] windowsFolders = windows.childrenNames();
            for(String windowPreferences : windowsFolders) {
               Preferences window = windows.node(windowPreferences);
               String windowClass = window.get("class", null);
               if (windowClass != null && windowClass.equals("com.peltalor.tools.position.PositionFrame")) {
                  Preferences columns = window.node("state/content/Position/LEFTRIGHT_SPLITTER/TOPBOTTOM_SPLITTER/FillsGrid/columns"); 
                  String[] columnsList = columns.childrenNames();
                  int q = -1, i = 0;
                  for (i = 0; i < columnsList.length; i++) {
                     Preferences col = columns.node(columnsList[i]);
                     String modelColumn = col.get("modelColumn", null);
                     if ("FillQualifiedLots".equals(modelColumn)) {
                        // here rewire the existing column to the new one for FillBoughtLots
                        col.put("modelColumn", "FillBoughtLots");
                        q = Integer.parseInt(col.name());
                        break;
                     }
                  }
                  if (q >= 0) {
                     // Shifting from the last column downward keeps each move from overwriting a
                     // column not yet moved. For example, with columns 0 to 3 and the match at 1,
                     // column 3 moves to 4, then 2 moves to 3, which frees 2 for FillSoldLots.
                     for (int j = columnsList.length - 1; j > i; j--) {
                        Preferences col = columns.node(columnsList[j]);
                        String modelColumn = col.get("modelColumn", null);
                        if (modelColumn != null) {
                           String colName = col.name();
                           // here increment the column number to shift all columns in the model by one
                           int ncol = Integer.parseInt(colName) + 1;
                           Preferences coln = columns.node(String.valueOf(ncol));
                           coln.putInt("alignment", col.getInt("alignment", 2));
                           coln.putInt("width", col.getInt("width", 10));
                           coln.put("modelColumn", col.get("modelColumn", modelColumn));
                           col.removeNode();
                        }
                     }
                     // The new column copies the matched column's alignment (default 4) and width
                     // (default 10).
                     Preferences col = columns.node(String.valueOf(q));
                     Preferences coln = columns.node(String.valueOf(q + 1));
                     coln.putInt("alignment", col.getInt("alignment", 4));
                     coln.putInt("width", col.getInt("width", 10));
                     coln.put("modelColumn", "FillSoldLots");
                     // The column count is raised only when a positive one is already stored.
                     int count = columns.getInt("count", -1);
                     if (count > 0)
                        columns.putInt("count", count + 1);
                  }
               }
            }
         }
      }

      /**
       * Where the trade ticket, buy or sell tool nodes exist, trade and amend confirmation are
       * both set to 1.
       */
      private void perform14BelowUserConversion() throws BackingStoreException {
         if (userNode.nodeExists("trading_tools/TradeTicket")) {
            Preferences preferences = userNode.node("trading_tools/TradeTicket");
            Integer confirmTrades = preferences.getInt("confirmtrades", 1);
            if (confirmTrades != 1) {

            }
            preferences.putInt("confirmtrades", 1);

            preferences.putInt("confirmamends", 1);
         }

         if (userNode.nodeExists("trading_tools/BuyTrade")) {
            Preferences preferences = userNode.node("trading_tools/BuyTrade");
            preferences.putInt("confirmtrades", 1);

            preferences.putInt("confirmamends", 1);
         }

         if (userNode.nodeExists("trading_tools/SellTrade")) {
            Preferences preferences = userNode.node("trading_tools/SellTrade");
            preferences.putInt("confirmtrades", 1);

            preferences.putInt("confirmamends", 1);
         }

      }

      /**
       * A login node without a version is treated as 5.8.3, which formats to 50803.
       */
      private String getCurrentPrefVersion() {
         String currVersion = loginNode.get("version", "5.8.3");
         currVersion = getFormattedVersion(currVersion);
         return currVersion;
      }

      /**
       * Built lazily from migrationMap and kept until cleanup clears it.
       */
      private static PreferencesMigrator getMigrator_to_350() {
         if (migrator == null) {
            migrator = new PathPreferencesMigrator(migrationMap);
         }
         return migrator;
      }

      /**
       * Works depth-first. The root is offered to the migrator first, and when a target comes back
       * the whole subtree is copied there. Each child that still exists is then processed the same
       * way.
       */
      private void migrate_to_350(Preferences root) throws BackingStoreException {
         Preferences migratedTo = getMigrator_to_350().migrate(root);
         if (migratedTo != null) {
            move(root, migratedTo);
         }
         String[] children = root.childrenNames();
         for (String child : children) {
            if (root.nodeExists(child)) {
               migrate_to_350(root.node(child));
            }
         }
      }

      /**
       * The walk is skipped when no user node is available, but the migrator is cleared either
       * way.
       */
      private void perform34to35userConversion() throws BackingStoreException {
         Preferences user = Config.getUserNode();
         if (user != null) {
            migrate_to_350(user);
         }
         cleanup();
      }

      /**
       * Delegates the grid layout conversion of the whole user node to GridPreferencesMigrator.
       */
      private void perform350to35x_userConversion() {
         GridPreferencesMigrator gm = new GridPreferencesMigrator();
         gm.migrate(Config.getUserNode());
      }

      /**
       * Copies five top-level trees from the user preferences root into the user node; the old
       * trees are not removed.
       */
      private void perform30to31userConversion() throws BackingStoreException {
         // Convert old nodes to the new nodes under the user node
         move(Preferences.userRoot().node("trading_tools"), Config.getUserNode().node("trading_tools"));
         move(Preferences.userRoot().node("api"), Config.getUserNode().node("api"));
         move(Preferences.userRoot().node("reference_data"), Config.getUserNode().node("reference_data"));
         move(Preferences.userRoot().node("desktop"), Config.getUserNode().node("desktop"));
         move(Preferences.userRoot().node("session_preload"), Config.getUserNode().node("session_preload"));
         cleanup();
      }

      /**
       * Gathers the two legacy login locations into the login node. Each legacy per-user settings
       * node goes into the product's user/<name> node.
       */
      private void perform30to31systemConversion() throws BackingStoreException {
         move(Preferences.userRoot().node("/com/peltalor/generalgui/system/user/settings/login"), loginNode);
         move(Preferences.userRoot().node("/com/peltalor/generalgui/user/settings/login"), loginNode);
         Preferences userProducts = Preferences.userRoot().node("/com/peltalor/generalgui/user");
         String[] userNodes = userProducts.childrenNames();
         for (String name : userNodes) {
            move(userProducts.node(name).node("settings"), productNode.node(USER_NODE_NAME).node(name));
         }
         cleanup();
      }

      private void cleanup() {
         migrator = null;
      }

      /**
       * Recursively copies all keys and child nodes into the target. The source is left intact,
       * and existing target keys are overwritten.
       */
      private void move(Preferences source, Preferences target) throws BackingStoreException {
         // copy our keys...
         for (String key : source.keys()) {
            target.put(key, source.get(key, null));
         }

         for (String name : source.childrenNames()) {
            Preferences p = source.node(name);
            // This identity check stops the copy from recursing into the target when the target
            // lies beneath the source. AbstractPreferences returns the same cached node object for
            // the same path, which is what makes the check work.
            if (p != target) {
               move(p, target.node(name));
            }
         }
      }

      /**
       * Wraps the content of status and grid windows in a one-tab layout. A status window's Status
       * node goes under tabs/Order Book, and every other content child of a grid window goes under
       * tabs/Grid.
       */
      private void perform3xto40userConversion() throws BackingStoreException {
         Preferences desktop = userNode.node("desktop");
         String[] preferenceFolders = desktop.childrenNames();

         // Iterate over all the desktops
         for(String string : preferenceFolders) {
            Preferences windows = desktop.node(string + "/state/windows");
            String[] windowsFolders = windows.childrenNames();
            for(String windowPreferences : windowsFolders) {
               Preferences window = windows.node(windowPreferences);
               String windowClass = window.get("class", null);
               Preferences content = window.node("state/content");
               if (windowClass != null && windowClass.equals("com.peltalor.tools.status.StatusFrame")) {
                  // we need to construct tabs and add to the StatusFrame
                  Preferences tabs = content.node("tabs");
                  tabs.putInt("count", 1);
                  tabs.put("name.0", "Order Book");
                  tabs.putInt("selected", -1);
                  tabs.putBoolean("visible", false);
                  move(content.node("Status"), tabs.node("Order Book"));
               } else if (windowClass != null && windowClass.equals("com.peltalor.tools.spreadgrid.GrdWindow")) {
                  // Construct tabs and move the grid content into them
                  Preferences tabs = content.node("tabs");
                  tabs.putInt("count", 1);
                  tabs.put("name.0", "Grid");
                  tabs.putInt("selected", -1);
                  tabs.putBoolean("visible", false);
                  String[] contentChildren = content.childrenNames();

                  for(String contentChild : contentChildren) {
                     // The new tabs node is itself a content child, so it is skipped to avoid
                     // copying it into itself.
                     if (!contentChild.equals("tabs")) {
                        move(content.node(contentChild), tabs.node("Grid/" + contentChild));
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Computed once and cached; the directory tree is created when missing.
    */
   public static File getApplicationDirectory() {
      if (applicationDir == null) {
         String applicationDirectoryPath = getApplicationDirectoryPath();
         applicationDir = new File(applicationDirectoryPath);
         if (!applicationDir.exists()) {
            applicationDir.mkdirs();
         }
      }
      return applicationDir;
   }

   /**
    * Returns the path of the application directory for this GUI.
    * 
    * If "APPLICATION.DIR" is set, it is used (relative to the user home when it
    * contains no path separator). Otherwise the home directory name is taken from
    * the properties or the bundle, defaulting to the application's name.
    */
   public static String getApplicationDirectoryPath() {
      String appDir = JnlpAwareProperties.getPropertyWithDefault(APPLICATION_DIRECTORY_PROPERTY, null);
      if (appDir == null) {
         // Because this sets app to OTHER, a later call to setProduct no longer takes effect.
         if (app == null) {
            // If application is not set yet then set it to OTHER. This is
            // so we get some directory name to create and use.
            app = ProductType.OTHER;
         }
         String homeDirName = JnlpAwareProperties.getProperty("com-peltalor-promark-homeDirectory");
         if (homeDirName == null && sysBundle != null) {
            try {
               homeDirName = sysBundle.getString("com.peltalor.generalgui.system.settings.homeDirectory");
            }
            catch (MissingResourceException e) {
               LOGGER.warn("[getApplicationDirectoryPath] no homeDirectory property found");
            }
         }
         
         // The suffix is appended only to a name found in the properties or the bundle, never to
         // the default name.
         String homeDirSuffix = JnlpAwareProperties.getProperty("com.peltalor.promark.homeDirSuffix");
         if (homeDirName != null && homeDirSuffix != null) {
            homeDirName += homeDirSuffix;
         }
         if (homeDirName == null) {
            // The default name is a dot followed by the product's string form, giving a hidden
            // directory in the user home.
            homeDirName = "."+app.toString();
         }
         
         appDir = getUserHome() + File.separator + homeDirName;
      }
      else if (appDir.indexOf("/") < 0 && appDir.indexOf("\\") < 0 ) {
         // A bare name such as "myapp" becomes <home>/myapp; a value containing either slash is
         // used as given.
         appDir = getUserHome() + File.separator + appDir;
      }
      return appDir;
   }

   /**
    * The USERPROFILE environment variable takes precedence over the user.home property.
    */
   private static String getUserHome() {
      String home = System.getenv().get(USERPROFILE_DIRECTORY_PROPERTY);
      if (home == null) {
         home = System.getProperty("user.home");
      }
      return home;
   }

   /**
    * The path is cached on the first call, but the directory is created only for PROMARK, JTRADER
    * and PTA, and that check is repeated on every call.
    */
   public static File getConfigDirectory() {
      if (configDir == null) {
         String userDir = getApplicationDirectoryPath();
         String configPath = userDir + File.separator + "config";
         configDir = new File(configPath);
      }
      if (app != null && (app == ProductType.PROMARK || app == ProductType.JTRADER || app == ProductType.PTA)) {
         if (!configDir.exists()) {
            configDir.mkdirs();
         }
      }

      return configDir;
   }
   
   public static File getLoginSettingsFile() throws Exception {
   	
   	File dir = null;
   	
   	// A non-empty settings-dir property replaces the config directory and must name an existing
   	// folder, otherwise an Exception is thrown. The login.xml file itself need not exist.
   	String dirString = JnlpAwareProperties.getPropertyWithDefault("settings-dir", "");
		if (dirString.equals("")) {
			dir = getConfigDirectory();
		}
		else {
			dir = new File(dirString);
			if (!dir.exists())
				throw new Exception("Folder specified by \"settings-dir\" property: \" "+dirString+"\" does not exist");
		}

      return new File(dir, "login.xml");
   }
   
   public static File getLoginSettingsDir() {
   		try {
			// Falls back to the config directory when the settings-dir folder is missing.
			return getLoginSettingsFile().getParentFile();
		} catch (Exception e) { 
			LOGGER.error("exception when get the login setting dir, then use config dir instead:", e);
		}
		return getConfigDirectory();
   }

   
   public static File getSystemSettingsFile() throws Exception {
      // system.xml and disclaimer.xml always sit beside login.xml, so they fail the same way when
      // settings-dir is invalid.
      File loginFile = getLoginSettingsFile();
      return new File(loginFile.getParentFile(), "system.xml");
   }
   
   public static File getDisclaimerSettingsFile() throws Exception {
      File loginFile = getLoginSettingsFile();
      return new File(loginFile.getParentFile(), "disclaimer.xml");
   }
   
   public static String getPreviouslyUsedVersion() {
      return config.getStoredVersion();
   }

   public static boolean isOlderThan( double versionToCompare) {
      // Compares formatted version numbers; for example, a stored 5.8.3 is 50803, which is older
      // than 51000. Anything that fails to parse, including a null stored version, counts as
      // older.
      try {
         double prevVersion = Double.parseDouble(getPreviouslyUsedVersion());
         return prevVersion < versionToCompare;
      }
      catch (Exception e) {
         return true;
      }
   }

   
   /**
    * Returns the live node if 'live' is enabled, the demo node if only 'demo'
    * is enabled, otherwise the test node.
    */
   public static String getEnvironmentNode() {
      // Live takes precedence over the other flags. When not live, demo alone gives the demo node,
      // while test, or neither flag, gives the test node, even if demo is also set.
      boolean live = isLive();
      boolean test = "true".equalsIgnoreCase(JnlpAwareProperties.getProperty(TEST_PROPERTY));
      boolean demo = "true".equalsIgnoreCase(JnlpAwareProperties.getProperty(DEMO_PROPERTY));
      String environmentNode = LIVE_NODE_NAME;
      if (!live) {
         if (demo) {
            environmentNode = DEMO_NODE_NAME;
         }
         if (test || !demo) {
            environmentNode = TEST_NODE_NAME;
         }
      }
      return environmentNode;
   }

   
   public static boolean isFixGateway() {
      return getApplication() == ProductType.FIXGW;
   }
   
   public static boolean allowPermissionCheck(){
	   // Only the FIXGW and JAPI_ADAPTER products allow permission checks.
	   boolean allowed = false;
	   switch(getApplication()){
	   case FIXGW:
	   case JAPI_ADAPTER:
		   allowed = true;
		   break;
	   default:
		   break;
	   }
	   return allowed;
   }
   
   public static boolean isDefaultPreferencesFileExist() {
      boolean result = false;
      
      // A missing resource reads as an empty string, which yields false.
      String fileContent = getDefaultPreferencesFileContent();
      if (fileContent.contains(DEFAULT_USER_NODE)) {
         result = true;
      }
      return result;
   }
   
   public static String getDefaultPreferencesFileContent() {
      // Lines are rejoined with CRLF. A missing resource leaves an empty string, and a read error
      // is logged and leaves whatever was read so far.
      String result = "";
      final InputStream inputStream = Config.class.getResourceAsStream(DEFAULT_PREFERENCE_FILE);
      try {
         if(inputStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ( (line = reader.readLine()) != null) {
               result += line + "\r\n";
            }
            reader.close();
         }
      } catch (Exception e) {
         LOGGER.error(e.getMessage(), e);
      }
      
      return result;
   }

}
