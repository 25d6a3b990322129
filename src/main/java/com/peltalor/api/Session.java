package com.peltalor.api;

import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.strategy.StrategyRegistry;
import com.peltalor.util.PreferencesStateful;

import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultListModel;

/**
 * A connection to a trading server, giving access to orders, prices, settings and feature checks.
 */
public interface Session extends PreferencesStateful
{
    public static final String LOGTAG_JAPI = "japi";
    public static final String LOGTAG_PROMARK = "promark";
    public static final String LOGTAG_STAS = "stas";
    public static final String LOGTAG_FIXGW = "fixgw";
    
    public static final String APILOGTAG = "api";

    /**
     * Error code, specifying that no error occurred
     */
    public static final int NO_ERROR = 0;

    /**
     * Error code, specifying that an error has occurred that has no specific code for.
     */
    public static final int ERROR_UNKNOWN = 1;

    /**
     * Error code, specifying that an unrecoverable internal error has occurred.
     */
    public static final int INTERNAL_ERROR = 2;

    /**
     * Error code, specifying that the server was not found or could not be connected to.
     */
    public static final int ERROR_SERVER_NOT_FOUND = 3;

    /**
     * Error code, specifying that the user entered the wrong password.
     */
    public static final int ERROR_WRONG_PASSWORD = 4;

    /**
     * Error code, specifying that the user entered the wrong username.
     */
    public static final int ERROR_NO_SUCH_USER = 5;

    /**
     * Error code, specifying that the username is not allowed to use the API.
     */
    public static final int UNPRIVILIGED_USER = 6;

    /**
     * This error code sits in the same numbering as NO_ERROR through UNPRIVILIGED_USER.
     */
    public static final int USER_CREDENTIAL_MISSING = 7;

    /**
     * State indicating the quotes of an exchange have not been loaded yet.
     */
    public static final int NOT_LOADED = 0;

    /**
     * State indicating the quotes of an exchange are currently loading.
     */
    public static final int LOADING = 1;

    /**
     * State indicating the quotes have been successfully loaded.
     */
    public static final int LOADED = 2;

    /**
     * check if the user has access to hitting & taking orders (and the New Order button)
     */
    public static final int FEATURE_TRADE = 0;

    /**
     * check if the user has access to the buying power widget
     */
    public static final int FEATURE_BUYINGPOWER = 1;

    public static final int FEATURE_ICEBERGORDERS = 2;

    public static final int FEATURE_OCO = 3;

    /**
     * check if the user is licensed to run prism
     */
    public static final int FEATURE_PRISM = 4;
	/**
	 * Feature IDs are sparse, with 8, 17, 24, 35 and 39 to 42 not defined, so a new ID must not
	 * reuse a value that is already taken.
	 */
	public static final int FEATURE_RFQ = 5;
	public static final int FEATURE_RFC = 6;
    public static final int FEATURE_CAREORDERS = 7;
    public static final int FEATURE_STRATEGYCREATION = 9;
    public static final int FEATURE_CROSS = 10;
    public static final int FEATURE_BLOCK = 11;
    public static final int FEATURE_BASIS = 12;
    /**
     * check if the user is allowed to enter orders against actual deals/trades
     *
     */
    public static final int FEATURE_AGAINST_ACTUALS = 13;
	/**
	 * check if the FIX source allows FillAllocations in ExecutionReports
	 *
	 */
	public static final int FEATURE_FILL_ALLOCATIONS = 14;
	/**
	 * check if the client's account definitions allow them to submit inactive
	 */
	public static final int FEATURE_INACTIVE_ORDERS = 15;
	/**
	 * check if the client's account definitions allow them to submit inactive
	 * to remote parties ...
	 */
	public static final int FEATURE_REMOTE_INACTIVE_ORDERS = 16;

	public static final int FEATURE_SSL_SUPPORTED = 18;
	public static final int FEATURE_SSL_SELECTED = 19;
	public static final int FEATURE_SYNCHRONIZED_PRICEFEED = 20;
	public static final int FEATURE_BROKER_DESK = 21;
    public static final int FEATURE_BEP = 22;
    public static final int FEATURE_CHARTS = 23;
	public static final int FEATURE_POST_TRADE_AMENDS = 25;
	public static final int FEATURE_BROKER_INTERVENTION = 26;
	public static final int FEATURE_INTEGRATION= 27;
	public static final int FEATURE_EFS= 28;
    public static final int FEATURE_DOM = 29;
    public static final int FEATURE_OPTIONS = 30;
	public static final int FEATURE_FLOOR = 31;
    public static final int FEATURE_ORM = 32;
	public static final int FEATURE_BOI = 33;
    public static final int FEATURE_REFLECTOR = 34;
    public static final int FEATURE_PROMARK = 36;
    public static final int FEATURE_MATRIX = 37;
    public static final int FEATURE_REPORTS = 38;
    public static final int FEATURE_BACK_TESTING = 43;
    public static final int FEATURE_DOME = 44;
    public static final int FEATURE_PIG = 45;
    public static final int FEATURE_ASSET_ALLOCATION = 46;
    public static final int FEATURE_MARKET_DATA_ENABLED = 47;

	public static final String PRICE_BLANKING_FLAG = "PriceBlankingFlag";

    public static final String STAS_OBJECT_PROPERTY = "stasObjectProperty";
    public static final String STAS_STRATEGY_MSG_PROPERTY = "stasStrategyMessage";
    public static final String REPORTS_DOWNLOAD_COMPLETE_PROPERTY = "reportsDownloadComplete";
    /**
     * State indicating that the session has been opened, but is not yet connected to a server
     */
    public static final int STATE_OPENED = 1;

    /**
     * State indicating that the session is in the process of connecting to a server
     */
    public static final int STATE_CONNECTING = 2;

    /**
     * State indicating the session is connected to a server
     */
    public static final int STATE_CONNECTED = 3;

    /**
     * State indicating the session has had it's connection closed
     */
    public static final int STATE_CLOSED = 4;

    /**
     * State indicating the session is in the process of recovering state from a server
     */
    public static final int STATE_RECOVERY = 5;
    /**
     * State indicating the session has produced an error state and there's no more operations can be done
     */
    public static final int STATE_INVALID = 6;

    /**
     * Equals the highest STATE_ value, 6, because state numbering starts at 1, not 0.
     */
    public static final int STATE_COUNT = 6;

    public static final String STATE_LOADED = "STATE_LOADED";

    /**
     * Boolean names for the two results of a preferences check.
     */
    public static final boolean PREFERENCES_SET = true;
    public static final boolean PREFERENCES_NOT_SET = false;

    public boolean sendOrderRequest(LoginParams loginParams, HashMap selectedRecords);

    public OrderManager getOrderManager();

    /**
     * Gets the settings for this session.
     *
     */
    public OrderManager2 getSettings();

    public ExchangeList getDataSource();

    /**
     * Shuts down this <code>Session</code> object.
     *
     */
    public void shutdown();

    /**
     * Get the ip-addresses:port of the available servers.
     *
     */
    public String[] getAvailableServers();

    /**
     * Gets the current state of the current session.
     *
     * @return STATE_ values
     * @see #STATE_OPENED
     * @see #STATE_CONNECTING
     * @see #STATE_CONNECTED
     * @see #STATE_CLOSED
     * @see #STATE_INVALID
     * @see #STATE_RECOVERY
     */
    public int getState();

    /**
     * Returns the last error code.
     *
     * @return ERROR_ values
     * @see #NO_ERROR
     * @see #ERROR_UNKNOWN
     * @see #ERROR_SERVER_NOT_FOUND
     * @see #ERROR_WRONG_PASSWORD
     * @see #ERROR_NO_SUCH_USER
     */
    public int getLastError();

    /**
     * Returns the level of the specified feature.
     *
     * @param featureID
     * @return A level relevant to the feature
     * @see #FEATURE_TRADE
     * @see #FEATURE_BUYINGPOWER
     * @see #FEATURE_ICEBERGORDERS
     * @see #FEATURE_OCO
     * @see #FEATURE_PRISM
     */
    public int getFeatureLevel(int featureID);

    public void addOrderListener(SessionListener orderListener);

    public void removeOrderListener(SessionListener orderListener);

    public void addPropertyListener(String eventName, PropertyChangeListener listener);

    public void removePropertyListener(String eventName, PropertyChangeListener listener);

    public DefaultListModel getQuoteModel(String basePath);

    /**
     * Set the Servername to connect to.
     * @param newName Server name to connect to
     */
    public void setServerName(String newName);

    /**
     * Sets the price feed for the underlying connection.
     * @param priceFeed The feed
     */
    public void setPriceFeed(PriceFeed priceFeed);

    public boolean isLoaded();

    public PriceFeed getPriceFeed();

    /**
     * Whether prices need a price feed; a session that gets its prices otherwise lets the login
     * offer no price feed at all.
     */
    public default boolean isPriceFeedRequired() {
        return false;
    }

    public String[] getAccountNames();

    public String getUserName2();

    public String getSessionId();

    public String getVersion();

    public String getBookCode();
    
    public TradableCache getTradableCache();
    
    public PriceCalculator getStrategyManager();

    /**
     * Does the server support a particular feature
     * @param featureID The feature to query
     * @return true if supported, false otherwise
     * @see #FEATURE_TRADE
     * @see #FEATURE_BUYINGPOWER
     * @see #FEATURE_ICEBERGORDERS
     * @see #FEATURE_OCO
     * @see #FEATURE_PRISM
     * @see #FEATURE_RFQ
     * @see #FEATURE_RFC
     * @see #FEATURE_STRATEGYCREATION
     * @see #FEATURE_FILL_ALLOCATIONS
     * @see #FEATURE_INACTIVE_ORDERS
     * @see #isTradingEnabled()
     * @see #FEATURE_SYNCHRONIZED_PRICEFEED
     * @see #FEATURE_BROKER_DESK
     * @see #FEATURE_BEP
     * @see #FEATURE_DOM
     * @see #FEATURE_OPTIONS
     */
    public boolean hasFeature(int featureID);

    public boolean isReconnecting();

    public boolean isRecovering();

    public DefaultListModel getOrderModel(String basePath);

    public DefaultListModel getFillModel(String basePath);

    public DefaultListModel getPositionModel(String basePath);

    public void setLoginUser(String userName);

    public boolean isSecure();

    /**
     * Each core system type maps to a one-letter code returned by getType.
     */
    enum CoreSystemType {
        VMS("N"), GT("Y"), TURKDEX("T");
        private String type;

        private CoreSystemType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    public CoreSystemType getCoreSystemType();

    public default boolean isGlobalTrading() {
        return getCoreSystemType() == CoreSystemType.GT || getCoreSystemType() == CoreSystemType.TURKDEX;
    }

	public int getHeartbeatInterval();

	public void addExpiryListener(ExpiryDelegate listener);
	
	public void refreshSettings();
	
	/**
     * Checks to see if trading is enabled on the exchanges being used for trading
     * @return true if trading enabled, otherwise false
     */
	boolean isTradingEnabled();

    boolean isReadOnly();

    String getServerTime();

    List<SettingsComponent> getExchanges();

	int getPort();

	StrategyRegistry getStrategyRegistry();

	OrderOrigin getRiskManager();

    String getServerHost();
}
