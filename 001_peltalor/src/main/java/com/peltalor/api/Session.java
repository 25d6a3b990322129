package com.peltalor.api;

import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.strategy.StrategyManager;
import com.peltalor.util.PreferenceConfigurable;

import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;

/**
 * This is the main interface for an API Session.
 */
public interface Session extends PreferenceConfigurable {
    //	 the log tags to print the messages on the different logs
    public static final String	LOGTAG_JAPI		= "japi";
    /**
     * Log tags used to route messages to separate logs.
     */
    public static final String	LOGTAG_PROMARK	= "promark";
    public static final String	LOGTAG_STAS		= "stas";
    public static final String	LOGTAG_FIXGW	= "fixgw";
    public static final String	APILOGTAG		= "api";

    //	possible values of the session error codes
    public static final int		NO_ERROR 				= 0;
    /**
     * Error codes carried in SessionEvent.getErrorCode.
     */
    public static final int		ERROR_UNKNOWN 			= 1;
    public static final int		INTERNAL_ERROR 			= 2;
    public static final int		ERROR_SERVER_NOT_FOUND	= 3;
    public static final int		ERROR_WRONG_PASSWORD	= 4;
    public static final int		ERROR_NO_SUCH_USER		= 5;
    public static final int		UNPRIVILIGED_USER		= 6;
    public static final int		USER_CREDENTIAL_MISSING	= 7;


    /**
     * Load states returned by RefDataManager.getLoadStateExchanges.
     */
    public static final int 	NOT_LOADED = 0;
    public static final int 	LOADING = 1;
    public static final int 	LOADED = 2;

    //	features that can be checked with isFeatureSupported
    public static final int		FEATURE_TRADE						=  0;
    public static final int		FEATURE_BUYINGPOWER					=  1;
    public static final int		FEATURE_ICEBERGORDERS				=  2;
    public static final int		FEATURE_OCO							=  3;
    public static final int		FEATURE_PRISM						=  4;
    public static final int		FEATURE_RFQ							=  5;
    public static final int		FEATURE_RFC							=  6;
    public static final int		FEATURE_CAREORDERS					=  7;
    public static final int		FEATURE_STRATEGYCREATION 			=  9;
    public static final int		FEATURE_CROSS						= 10;
    public static final int		FEATURE_BLOCK						= 11;
    public static final int		FEATURE_BASIS						= 12;
    public static final int		FEATURE_AGAINST_ACTUALS				= 13;
    public static final int		FEATURE_FILL_ALLOCATIONS			= 14;

    public static final int		FEATURE_INACTIVE_ORDERS				= 15;
    public static final int		FEATURE_REMOTE_INACTIVE_ORDERS 		= 16;
    public static final int		FEATURE_SSL_SUPPORTED				= 18;
    public static final int		FEATURE_SSL_SELECTED				= 19;
    public static final int		FEATURE_SYNCHRONIZED_PRICEFEED		= 20;
    public static final int		FEATURE_BROKER_DESK 				= 21;
    public static final int		FEATURE_BEP 						= 22;
    public static final int		FEATURE_CHARTS						= 23;
    public static final int		FEATURE_POST_TRADE_AMENDS			= 25;
    public static final int		FEATURE_BROKER_INTERVENTION			= 26;
    public static final int		FEATURE_INTEGRATION					= 27;

    public static final int		FEATURE_EFS							= 28;
    public static final int		FEATURE_DOM							= 29;
    public static final int		FEATURE_OPTIONS						= 30;
    public static final int		FEATURE_FLOOR						= 31;
    public static final int		FEATURE_ORM							= 32;
    public static final int		FEATURE_BOI							= 33;
    public static final int		FEATURE_REFLECTOR					= 34;
    public static final int		FEATURE_PROMARK						= 36;
    public static final int		FEATURE_MATRIX						= 37;
    public static final int		FEATURE_REPORTS						= 38;
    public static final int		FEATURE_BACK_TESTING				= 43;
    public static final int		FEATURE_DOME						= 44;
    public static final int		FEATURE_PIG							= 45;
    public static final int		FEATURE_ASSET_ALLOCATION			= 46;
    public static final int     FEATURE_MARKET_DATA_ENABLED         = 47;
    
    public static final String	PRICE_BLANKING_FLAG					= "PriceBlankingFlag";

    // property names for STAS events
    public static final String	STAS_OBJECT_PROPERTY				= "stasObjectProperty";
    public static final String	STAS_STRATEGY_MSG_PROPERTY			= "stasStrategyMessage";

    public static final String	REPORTS_DOWNLOAD_COMPLETE_PROPERTY 	= "reportsDownloadComplete";

    //    this is the list of all the values the session can assume during its life.
  public static final int 	STATE_OPENED		= 0x001;
  public static final int 	STATE_CONNECTING	= 0x002;
  public static final int 	STATE_CONNECTED		= 0x003;
  public static final int 	STATE_CLOSED		= 0x004;
  public static final int 	STATE_RECOVERY		= 0x005;
  public static final int 	STATE_INVALID		= 0x006;

    public static final int	STATE_COUNT			= 0x006;
    /**
     * A property name string, unlike the int session states above.
     */
    public static final String STATE_LOADED	= "STATE_LOADED";

    public static final boolean PREFERENCES_SET = true;
    public static final boolean PREFERENCES_NOT_SET = false;

    /**
     * Each system maps to a single-letter code returned by getType.
     */
    public enum CoreSystemType {  //type of core trading system
        VMS     ("N"),
        GT      ("Y"),
        TURKDEX ("T");

        private String type;
        CoreSystemType(String newType) {
            this.type = newType;
        }

        public String getType() {
            return type;
        }
    }

	/**
	 * Initialises the session.
	 */
	boolean initialise(StartupParams params, HashMap sessionProperties);

	/**
	 * Gets the order manager for this Session.
	 * @return The order manager.
	 */
	OrderManager getOrderManager();

	/**
	 * Gets the order manager for Broker Intervention related features for this session.
	 * @return The order manager.
	 */
	BrokerInterventionManager getBrokerInterventionManager();

	/**
	 * Reference data manager for this session.
	 */
	RefDataManager getRefDataManager();

	/**
	 * Close the session.
	 **/
	void close();




	/**
	 * Get the address of the currently connected server.
	 * @return The connected server's host name and port number.
	 **/
	String getServerAddress();

	/**
	 * Get the address of the servers list
	 * @return an array with the address of all the server used in this session
	 * @see Session#getServerAddress()
	 **/
	String[] getServerAddresses();

	/**
	 * All report server addresses, as getServerAddresses is for the main servers.
	 */
	String[] getReportsServerAddresses();

	/**
	 * Gets the address of the required Reports Server for the given user name
	 */
	String getReportsServerAddress();

	/**
	 * Returns one of the STATE_ values.
	 */
	int getSessionState();

	int getLinkCount();

  /**
   * Valid indexes run from 0 up to getLinkCount minus 1.
   */
  public int getLinkState(int linkIndex);

	String getLinkName(int linkIndex);

	void addSessionListener(SessionListener l);

	void removeSessionListener(SessionListener l);

	void addPropertyChangeListener(String propertyName, PropertyChangeListener l);

	void removePropertyChangeListener(String propertyName, PropertyChangeListener l);

	/**
	 * Each get of a monitor for a tradable is paired with its release method.
	 */
	DefaultListModel getFillsMonitor(String tradableMic);
	void releaseFillsMonitor(String tradableMic);



	/**
	 * Set the preferred price feed and start it.
	 * @param pf The price feed.
	 **/
	void setPriceFeed(PriceFeed pf);

	/**
	 * Indicates whether a price feed still has to be chosen through setPriceFeed.
	 */
	boolean needPriceFeed();

	PriceFeed getPriceFeed();

	String[] getPriceFeeds();

	/**
	 * Gets the user name (origin) for this Session.
	 * @return The Unique user id.
	 */
	String getUserName();

	/**
	 * Gets the user ID for this Session.
	 * This enables a user name, with spaces, to be used as a unique ID
	 */
	public String getUserID();


	/**
	 * Returns the users password
	 * @return The password
	 */

	String getPassword();

	MelManager getMelManager();

	/**
	 * Gets the strategy creator for this Session.
	 */
	StrategyCreator getStrategyCreator();



    /**
	 * Return true or false depending if the API Session is supporting a feature or not
	 * @see Session
	 * @param feature the feature you want to check
	 * @return true for fully supported feature
	 *         false when the feature is not supported or it's partially supported
	 */
	boolean isFeatureSupported(int feature);

	/**
	 * Return true or false depending if the API Session is supporting a feature or not for the given user name
	 * @see Session
	 * @param feature the feature you want to check
	 * @return true for fully supported feature
	 *         false when the feature is not supported or it's partially supported
	 */
	boolean isFeatureSupported(String userName, int feature);

	boolean isReportsRequested();

	boolean isPrismServerEnabled();

	DefaultListModel getMessagesMonitor(String tradableMic);

	void releaseMessagesMonitor(String tradableMic);

	/**
	 * Gets the RFQ monitor list for the given tradable.
	 * @param tradableMic The tradable.
	 * @return The RFQ monitor list.
	 */
	DefaultListModel getRfqMonitor(String tradableMic);


	/**
	 * Gets the Blcok Trade monitor list for the given tradable.
	 * @param tradableMic The tradable.
	 * @return The Blcok Trade monitor list.
	 */
	DefaultListModel getBlockTradeMonitor(String tradableMic);



	void releaseRfqMonitor(String tradableMic);

	/** Releases the Block Trade monitor list for the given tradable. */
	void releaseBlockTradeMonitor(String tradableMic);

	boolean isGlobalTrading();

	CoreSystemType getCoreSystemType();

	int getBackgroundTaskCount();

	/**
	 * Stop any processes for the given instance of session
	 */
	void stop();

	/**
	 * Adds a delegate for expired objects of a given type
	 * @param del the delegate
	 */
	void registerExpired(ExpiryDelegate del);

	/**
	 * Removes a delegate for expired objects of a given type
	 * @param del the delegate
	 */
	void unregisterExpired(ExpiryDelegate del);

	/**
	 * Removes the expired objects.
	 */
	void removeExpiredObjects();

	/**
	 * Indicates whether there are expired objects.
	 */
	boolean hasExpiredObjects();

	/**
	 * See if the initial load has been done.
	 * Does not mean tradables have actually been added
	 * @return false if it has not, otherwise true
	 */
	boolean isLoaded();

	String getSessionDescription();

	/**
	 * Disable a concrete feature or add this feature to the current blacklisted ones
	 * @param feature
	 */
	void disableFeature(int feature);

    List<SettingsItem> getSettingItems();

    /**
     * Index of current server
     */
    int getCurrentServerAddressIndex();

    /**
     * To get the Strategy Manager for all strategy based work
     * @return that objects
     */
    StrategyManager	getStrategyManager();

    /**
     * Return the Apim for the current user
     * @return Apim instance
     */
    Apim getAPIM();

    /**
     * Return the Apim for the given user
     * @return Apim instance
     */
    Apim getAPIM(String userName);

	/**
	 * Gets the SenderLocationID for the current user.
	 */
	String getSenderLocationID();


	/**
	 * Gets the SenderLocationID for the given user.
	 */
	String getSenderLocationID(String userName);


	/**
	 * Gets the formatted label of the current User Role.
	 */
	String getUserRole();


	/**
	 * Gets the User from Session's UserProvider
	 */
	public User getUser();

	/**
	 * Gets the User from Session's UserProvider
	 */
	public User getUser(String userName);

    /**
     * Sends a logon message to a session instance.
     *
     * @param params
     */
    void sendLogonRequest(StartupParams params);

    /**
     * Sends a logoff message to a session instance.
     *
     * @param userName
     */
    void sendLogOffRequest(String userName);

    /**
     * Stop processes for username also release all OE's
     *
     * @param userName
     */
    void closeUserSession(String userName);

    /**
     * Tell if user has logged in again after "Connecting" or not.
     */
    boolean isUserLoggedIn();

    /**
     * Tell if user has logged in again after "Connecting" or not.
     */
    boolean isUserLoggedIn(String userName);

    /**
     * Addes the given listener to the listener list for the given module and symbolName
     * @param key  The objectkey consisting of symbol name and class of module that the listener wants to be a part of
     * @param listener
     */
    void addObjectListener(ObjectKey key, ObjectListener listener);

    /**
     * Removes the given listener from the listener list for the given module and symbolName.
     * @param key  The objectkey consisting of symbol name and class of module that the listener wants to be a part of
     * @param listener
     */
    void removeObjectListener(ObjectKey key, ObjectListener listener);

    /**
     * Gets the startup params
     */
    StartupParams getStartupParams();

    /*
     * Returns users being managed by given user for given trading account
     */
    List<User> getTAGUsers(TraderAccount tradingAccount, String userName);

    /*
     * Returns the user names of users being managed by given user for given trading account
     */
    List<String> getTAGUserNames(TraderAccount tradingAccount, String userName);

    /*
     * Returns all trader accounts for Managing trader
	 * @param username
     */
    public Set<String> getTraderAccounts(String userName);
    
    /**
     * Creates a new User instance for the given user name.
     */
	void createUser(String userName);

	/**
	 * Per-user query, like the other methods that take a userName.
	 */
	boolean isEndOfSessionStarted(String userName); 

	String getRiskSessionId();
	
	public String getBaseCurrency();
}
