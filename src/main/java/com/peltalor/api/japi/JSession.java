/*
 * Runs one client session against a STAS host. It builds the order, strategy, connection and
 * reference-data managers, registers message handlers, logs in on a background task, and tracks
 * connection and download state. A login call stores the parameters and schedules
 * STASLoginInBackground, which parses addresses into endpoints, opens a socket connection, starts
 * the Lifecycle handlers and sends the login fields. The host's permissions reply goes through
 * completeLogin, which checks the product type against the reply and builds the SessionSettings
 * kept in userSession. A later BareMessage handled by DownloadCompleteEvent links reference data
 * and orders, reports state 3 and sets downloadCompleted. Listeners compare the connection they
 * receive with the current connection field and drop messages from any other, and shutdown stops
 * handlers and clears connection, feed and cached state.
 */
package com.peltalor.api.japi;

import com.peltalor.api.ApiException2;
import com.peltalor.api.CodeLookup;
import com.peltalor.api.ConnectionManager;
import com.peltalor.api.Exchange;
import com.peltalor.api.Fill;
import com.peltalor.api.Fill2;
import com.peltalor.api.LoginParams;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager2;
import com.peltalor.api.OrderOrigin;
import com.peltalor.api.PriceFeed;
import com.peltalor.api.PriceCalculator;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableCache;
import com.peltalor.api.common.AbstractSession;
import com.peltalor.api.common.BackgroundTask;
import com.peltalor.api.common.ConnectivityStatusMgr;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.api.common.ExpiryStatusHandler;
import com.peltalor.api.common.NameTranslator;
import com.peltalor.api.common.Purgeable;
import com.peltalor.api.common.StartOfDayTrade;
import com.peltalor.api.common.apiDingo.APIDingoPlayer;
import com.peltalor.api.japi.server.Permissions;
import com.peltalor.stas.BareMessage;
import com.peltalor.stas.ConnectionBase;
import com.peltalor.stas.ConnectionListener;
import com.peltalor.stas.ConnectionState;
import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.OrderEntryMessage;
import com.peltalor.stas.StasMessage3342;
import com.peltalor.stas.StasClientSocketConnection;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasConnectionThread;
import com.peltalor.stas.StasConstants;
import com.peltalor.stas.StasMessage3621;
import com.peltalor.stas.StasObject;
import com.peltalor.stas.StasOrderInfo;
import com.peltalor.stas.StasOrderTypeConfig;
import com.peltalor.stas.TextMessage2;
import com.peltalor.stas.TextUserReply;
import com.peltalor.stas.UserAttribute;
import com.peltalor.stas.UserAttributes;
import com.peltalor.stas.UserNameMessage;
import com.peltalor.stas.UserPermissionsMessage;
import com.peltalor.stas.message.handler.DataSyncEndHandler;
import com.peltalor.stas.message.handler.DataSyncStartHandler;
import com.peltalor.stas.message.handler.EndHandler;
import com.peltalor.stas.message.handler.OrderHandler2;
import com.peltalor.stas.message.handler.StartHandler;
import com.peltalor.stas.sessionServer.StasDemoPriceFeed;
import com.peltalor.util.MessageCenter;
import com.peltalor.util.EnvironmentType;
import com.peltalor.util.HostEndpoint;
import com.peltalor.util.ProductType;
import com.peltalor.util.config.Config;
import com.peltalor.util.dingo.LogEntry;
import com.peltalor.util.dingo.MessageLogger;
import com.peltalor.util.logging.LogManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class JSession extends AbstractSession implements ConnectionListener
{

    public static final String ORDERID_PROPERTY_CHANGE = "orderIdPropertyChange";

    /**
     * Logging support.
     */
    private static Logger logger = Logger.getLogger(JSession.class);

    /**
     * Shared by every session and replaced by reloadResources; progress, error and warning texts
     * are looked up in it by key.
     */
    private static ResourceBundle api_bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");

    /** Reloads the API resource bundle. */
    public static void reloadResources()
    {
        api_bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");
    }
    private NameTranslator translator = new NameTranslator();

    /** Issued on completion of first download. */
    protected DownloadCompleteEvent downloadCompleteEvent = null;

    /**
     * Created on the first requestReports call; its constructor registers it with the
     * StasMessage3621 handler.
     */
    private ReportDownloadCompleteListener reportDownloadListener = null;

    /** Stas connection thread. */
    protected ConnectionBase connection;

    /**
     * Stored when a login starts and read by the background login task and by the getters below,
     * several of which return null while it is unset.
     */
    protected LoginParams loginParams;

    private JRefDataManager refDataManager;

    /**
     * Created only by the two-argument constructor; the no-argument constructor leaves it unset.
     */
    protected JOrderManager orderManager;

    /**
     * Set by setPriceFeed when the feed also implements ConnectivityStatusMgr.
     */
    private ConnectivityStatusMgr connectivityStatus;

    protected ConnectionManager connectionManager;

    protected JStrategyCreator strategyCreator;

    /**
     * Set true by DownloadCompleteEvent once the initial download is linked and cleared by
     * shutdown; isConnected returns it.
     */
    protected boolean downloadCompleted = false;

    /**
     * A List of Lifecycle handlers that need starting, stopping, etc.
     */
    private final List<Lifecycle> eventHandlers = new ArrayList<Lifecycle>();

    /**
     * Selects the LIVE or TEST environment given to the price feed and is passed on to each new
     * socket connection.
     */
    protected boolean live;

    /**
     * Created lazily by getSettings, and only when the current settings grant feature 26.
     */
    private AlgoBrokerInterventionManager interventionManager;

    /**
     * Opened by initMessageLogger; logMessage writes through it.
     */
    MessageLogger messageLogger;

    /**
     * After a {@link #shutdown()} is called we need to reset some handlers,
     * we track this with the <b>started</b> flag, it ensures
     * we don't get duplicate handlers created
     */
    private boolean started = false;

    /**
     * Taken when a login starts so the download-complete handler can log the elapsed milliseconds.
     */
    long loginStartTime = 0;

    PriceFeed priceFeed;

    /**
     * State code passed to updateState: 2 while connecting or after login, 3 once the download
     * completes (or on CONNECTED after that), 4 on close, login failure or rejection.
     */
    protected int connectionState;

    private APIDingoPlayer dingoPlayer;

    /**
     * Settings created on login from the user permissions.
     */
    protected SessionSettings userSession;

    /**
     * Where a new tradable is discarded from cache, the notification may come in
     * before the user is notified that the session has connected
     */
    private int pendingDiscardCount;
    
    /**
     * Per-exchange queues of listener and message pairs held until clearEndOfSession replays them;
     * each queue is a LinkedList locked on itself when entries are added.
     */
    private ConcurrentHashMap<String,List<EOSSessionEvent>> eosEvents = new ConcurrentHashMap<String, List<EOSSessionEvent>>();

    /**
     * @param live
     *            - true if live, false if test
     */
    public JSession(boolean live)
    {
        // Delegates with persistRefData set to false.
        this(live, false);
    }

    public JSession(boolean live, boolean persistRefData)
    {
        // The managers are created before shutdownBackground, because the handlers it registers
        // receive this session and refDataManager.registerStateListener needs refDataManager
        // already set.
        this.live = live;
        orderManager = new JOrderManager(this);
        strategyCreator = new JStrategyCreator(this);
        connectionManager = new JapiSessionAdapter(this);
        refDataManager = new JRefDataManager(this);

        shutdownBackground();

        // Strategy listeners are registered after all the common handlers.
        strategyCreator.registerListeners(this);
    }

    public JSession()
    {
        // Builds a session without an order manager or strategy creator; live keeps its default of
        // false.
        connectionManager = new JapiSessionAdapter(this);
        refDataManager = new JRefDataManager(this);

        shutdownBackground();
    }

    protected void shutdownBackground()
    {
        // Runs once per constructor. Type updaters, static handlers and Lifecycle receivers are
        // attached to this session, but the Lifecycle receivers added here do not listen for
        // messages until startHandlers runs.
        registerTypes();
        refDataManager.registerStateListener();

        JCurrency.registerHandlers(this);

        JOrderInfo.registerUpdater(this);
        JFill.addFillUpdater(this);
        JTraderPosition.registerListeners(this);
        JUserMessage.registerListeners(this);
        GTStatusUpdateHandler.install(this);
        RemotePrismStrategy.registerListeners(this);

        addEventHandler(new ReportUpdater(this));
        addEventHandler(new LoginFailedReceiver());
        addEventHandler(new LoginSuccededReceiver());
        addEventHandler(new ForcedLogoutReceiver());

        // These handler instances are not kept in any field; each is given this session in its
        // constructor.
        new StartHandler(this);
        new DataSyncStartHandler(this);
        new OrderHandler2(this);
        new DataSyncEndHandler(this);
        new EndHandler(this);
    }

    private void registerTypes()
    {
        // Reference-data type listeners are registered first; the two updaters created below join
        // eventHandlers and start together with the others.
        JCommodity.register(this);
        JExchange.registerListeners(this);

        JOrderType.registerListeners(this);
        JTraderAccount.registerListeners(this);
        JTradable.registerUpdaters(this);
        JOption.registerGroupUpdater(this);
        addEventHandler(UserAttribute.createUpdater(this));

        addEventHandler(StasOrderTypeConfig.createUpdater(this));
    }

    public void addEventHandler(Lifecycle handler)
    {
        // A handler added after startHandlers has run is not started until the next stopHandlers
        // and startHandlers cycle, since startHandlers returns early while started is true.
        getEventHandlers().add(handler);
    }

    /**
     * Starts the STAS login in the background.
     * 
     * @param loginParams
     *            the login parameters, including the "[IP Address]:[Port]" addresses
     * @param map
     *            unused
     */
    @Override
    public boolean sendOrderRequest(LoginParams loginParams, HashMap map)
    {
        // Returns true as soon as the task is scheduled; the login's outcome arrives later through
        // updateState. Each call reopens the japi message log before the background task runs.
        initMessageLogger();

        loginStartTime = System.currentTimeMillis();

        // Must be stored before scheduling, since the background task reads these parameters.
        this.loginParams = loginParams;
        scheduleTask(new STASLoginInBackground());
        return true;
    }

    public void initMessageLogger()
    {
        // Opens japi.log in the log manager's directory with a plain FileOutputStream, which
        // truncates an existing file. If it cannot be opened the error is logged and messageLogger
        // keeps its previous value, null before any success.
        LogManager manager = LogManager.getInstance();
        File logDir = new File(manager.getLogDirectory());
        manager.setLogName("japi");
        try
        {
            messageLogger = new MessageLogger(new FileOutputStream(new File(logDir, "japi.log")), "japi");
        }
        catch (FileNotFoundException e)
        {
            logger.error("Unable to create japi message logger", e);
        }
    }

    @Override
    public JOrderManager getOrderManager()
    {
        return orderManager;
    }

    @Override
    public OrderManager2 getSettings()
    {
        // Returns null unless the current settings grant feature 26; once created, the manager is
        // kept and returned even for later logins without that feature.
        if (interventionManager == null && hasFeature(26))
        {
            interventionManager = new AlgoBrokerInterventionManager(this);
        }

        return interventionManager;
    }

    @Override
    public JRefDataManager getDataSource()
    {
        return refDataManager;
    }

    /**
     * Disconnects from host and deallocates resources as appropriate.
     */
    @Override
    public void shutdown()
    {
        // Handlers are stopped first so no receiver reacts during teardown; a UserNameMessage
        // built from getVersion is then sent on the still-open connection before it is closed.
        // Afterwards download state, orders, user attributes and permissions are reset so a later
        // login starts with downloadCompleted false.
        stopSession();
        
        stopHandlers();

        if (connection != null)
        {
            UserNameMessage bm = new UserNameMessage(getVersion());
            
            connection.send(bm);
            
            connection.disconnect();
            connection = null;
        }

        if (priceFeed != null)
        {
            priceFeed.stop();
            priceFeed = null;
        }

        refDataManager.prepareShutdown();

        orderManager.reset();
        downloadCompleted = false;
        
        UserAttributes.getInstance().clear();
        Permissions.getInstance().reset();
    }

    @Override
    public String[] getAvailableServers()
    {
        // Requires loginParams to be set; only a null address list is handled here, giving an
        // empty array.
        if (loginParams.addresses == null)
        {
            return new String[0];
        }

        return loginParams.addresses.toArray(new String[loginParams.addresses.size()]);
    }

    @Override
    public int getLastError()
    {
        // Gives 1 whenever a price feed is set and 0 otherwise.
        return priceFeed == null ? 0 : 1;
    }

    @Override
    public void setPriceFeed(PriceFeed priceFeed)
    {
        // A null feed clears priceFeed but leaves connectivityStatus as it was, and each non-null
        // call adds one more PriceFeedListener to that feed.
        this.priceFeed = priceFeed;
        if (priceFeed instanceof ConnectivityStatusMgr)
        {
            connectivityStatus = (ConnectivityStatusMgr) priceFeed;
        }
        
        if (priceFeed != null)
        {
            priceFeed.addPropertyChangeListener(new PriceFeedListener());
        }
    }

    @Override
    public boolean isLoaded()
    {
        // Set by loadState, which then fires STATE_LOADED.
        return connected;
    }

    @Override
    public PriceFeed getPriceFeed()
    {
        return priceFeed;
    }

    /**
     * Exchanges and tradables subscribe through the price feed, so a login must choose one.
     */
    @Override
    public boolean isPriceFeedRequired()
    {
        return true;
    }

    @Override
    public String[] getAccountNames()
    {
        // Without a feed a single placeholder entry is returned rather than an empty array.
        if (priceFeed == null)
        {
            return new String[]
            {
                    "No Pricefeed"
                };
        }

        return priceFeed.getSourceNames();
    }

    @Override
    public String getUserName2()
    {
        // Null before login; otherwise the settings' client id, falling back to getVersion, which
        // tries the code and then the client id again.
        String value = null;
        if (userSession != null)
        {
            value = userSession.getClientId();
            if (value == null)
            {
                value = getVersion();
            }
        }

        return value;
    }

    public static int getPriceFeedVersion()
    {
        // Delegates to a global age count held by the price classes.
        return com.peltalor.api.common.prices.AbstractPrice.getGlobalAgeCount();
    }

    @Override
    public String getVersion()
    {
        // Null before login; otherwise the settings code, or the client id when no code is set.
        String value = null;
        if (userSession != null)
        {
            value = userSession.getCode();
            if (value == null)
            {
                value = userSession.getClientId();
            }
        }

        return value;
    }

    @Override
    public String getSessionId()
    {
        // Returns the password field of the login parameters, or null before any login.
        return loginParams == null ? null : loginParams.password;
    }

    /**
     * The broker code the user logged in with.
     */
    @Override
    public String getBookCode()
    {
        return loginParams == null ? null : loginParams.brokerCode;
    }

    @Override
    public TradableCache getTradableCache()
    {
        // No tradable cache is provided by this session; callers always receive null.
        return null;
    }

    @Override
    public PriceCalculator getStrategyManager()
    {
        return strategyCreator;
    }

    @Override
    public boolean hasFeature(int mode)
    {
        // False before any login, since the feature ids live on userSession.
        return userSession != null ? userSession.supports(mode) : false;
    }

    @Override
    public void stasConnectionStateChanged(ConnectionState oldValue, ConnectionState newValue)
    {
        // CONNECTED gives 3 only when a download already completed and 2 otherwise. CLOSED
        // registers a fresh DownloadCompleteEvent if none is pending, so the next connection's
        // download is detected, and reports a lost host only when the previous state was
        // CONNECTED. Other states keep the previous connectionState, which is still reported.
        String message = null;
        String procText = null;
        switch (newValue)
        {
        case CONNECTED:
            connectionState = isConnected() ? 3 : 2;
            procText = "Connected ...";
            break;
        case CONNECTING:
            connectionState = 2;
            break;
        case CLOSED:
            if (downloadCompleteEvent == null)
            {
                downloadCompleteEvent = new DownloadCompleteEvent();
                BareMessage.MESSAGE_HANDLER.addListener(downloadCompleteEvent);
            }
            connectionState = 4;

            if (oldValue == ConnectionState.CONNECTED)
            {
                message = "Host connection has been lost";
            }

            break;
        default:
            break;
        }

        updateState(connectionState, getPriceFeedStatusIds(), message, 0);

        if (procText != null)
        {
            fireType2(procText);
        }
    }

    protected int[] getPriceFeedStatusIds()
    {
        // Empty when no feed is set, otherwise one element holding the feed's current status.
        if (priceFeed != null)
        {
            return new int[]
            {
                priceFeed.getStatus()
            };
        }

        return new int[0];
    }

    @Override
    public void messagesReceived(int count)
    {
        // Progress is reported only while connectionState is 2 and only on each thousandth
        // message: count 3000 fires the downloading text followed by (3000), while 3001 fires
        // nothing.
        if (connectionState == 2 && count % 1000 == 0)
        {

            String text = api_bundle.getString("ProgressDownloading");
            fireType2(text + " (" + count + ")");

            if (logger.isEnabledFor(Level.DEBUG))
            {
                logger.log(Level.DEBUG, "Message count = " + count);
            }
        }
    }

    /**
     * Send the request contained in the object over the STAS connection.
     * 
     * @param object
     */
    public void sendRequest(final StasObject object)
    {
        // The send runs on the background task and reads the connection field when it runs, not
        // when it is scheduled.
        scheduleTask(new BackgroundTask()
        {
            @Override
            public void runInBackground()
            {
                connection.send(object);
            }
        });
    }

    public void requestReports()
    {
        // The report-complete listener is created at most once per session; the report request
        // itself is sent on the background task.
        scheduleTask(new BackgroundTask()
        {
            @Override
            public void runInBackground()
            {
                if (reportDownloadListener == null)
                {
                    reportDownloadListener = new ReportDownloadCompleteListener();
                }
                StasMessage3342 request = new StasMessage3342();
                connection.send(request);
            }
        });
    }

    /**
     * This method is to send order messages via the delayed scheduleTask. If
     * the gateway is disconnected, a reject message will be attached to the
     * Order.
     * 
     * @param message
     * @param order
     */
    public void sendOrderRequest(final OrderEntryMessage message, final JOrder order)
    {
        // The session name is stamped on the calling thread, but the logged-in check happens on
        // the background task, so an order queued before a disconnect is cancelled with the
        // host-not-connected text instead of being sent.
        message.setSessionId(getSessionName());

        scheduleTask(new BackgroundTask()
        {
            public void runInBackground()
            {
                if (!isLoggedIn())
                {
                    order.requestCancel(api_bundle.getString("HOST_NOT_CONNECTED"));
                }
                else
                {
                    connection.send(message);
                }
            }
        });
    }

    /**
     * @return true once the initial download from the host has completed.
     */
    public boolean isConnected()
    {
        return downloadCompleted;
    }

    public StasConnection getConnection2()
    {
        return connection;
    }

    /**
     * @return the dingo player, created on first use
     */
    public APIDingoPlayer getStrategyMonitor()
    {
        // Created on first call and reused afterwards.
        if (dingoPlayer == null)
        {
            dingoPlayer = new APIDingoPlayer(this);
        }
        return dingoPlayer;
    }

    protected synchronized void startHandlers()
    {
        // Synchronized together with stopHandlers; the started flag makes repeated calls start
        // each handler once between stops, so a reconnect does not register duplicate listeners.
        if (started)
            return;

        started = true;

        for (Lifecycle l : getEventHandlers())
        {
            l.start();
        }
    }

    private synchronized void stopHandlers()
    {
        // Stops every handler whether or not it was started, then clears started so the next login
        // starts them again.
        for (Lifecycle l : getEventHandlers())
        {
            l.stop();
        }

        started = false;
    }

    public ConnectivityStatusMgr getConnectivityStatus()
    {
        return connectivityStatus;
    }

    /**
     * Marks the session as loaded from persisted state.
     */
    @Override
    public void loadState(Preferences prefs) throws BackingStoreException
    {
        // The superclass loads first; connected is set before STATE_LOADED fires, so isLoaded and
        // isReadOnly already return true for its listeners.
        super.loadState(prefs);
        
        connected = true;
        
        fireExpiryStatus("STATE_LOADED");
    }

    @Override
    public boolean isReadOnly()
    {
        // Uses the same flag as isLoaded, so a session loaded from stored preferences reports
        // itself read-only.
        return connected;
    }

    @Override
    public String getServerTime()
    {
        // The result is J: followed by the text from readJapiVersion, or J:N/A when it cannot be
        // read; the background login sends this string as one of the login fields.
        return "J:" + readJapiVersion();
    }

    @Override
    public void onModeChanged(int mode)
    {
        // Removes the given feature id from the current settings; has no effect before login.
        if (userSession != null)
        {
            userSession.removeId(mode);
        }
    }

    @Override
    public int getPort() {
		
    	// Returns the address index reported by a socket connection, or -1 when there is no
    	// connection or it is another kind.
    	if (this.connection != null && this.connection instanceof StasClientSocketConnection){
    		return ((StasClientSocketConnection)this.connection).getAddressIndex();
    	}
		return -1;
	}

    @Override
    public boolean isReconnecting()
    {
        // False before any login.
        return loginParams != null && loginParams.reconnecting;
    }

    public boolean isConnectedToHost()
    {
        // True only while a connection exists and reports CONNECTED.
        return connection != null && connection.getState() == ConnectionState.CONNECTED;
    }

    public boolean isLoggedIn()
    {
        // Also requires getState() to be 3, the code this class reports through updateState once
        // the download completes.
        return isConnectedToHost() && getState() == 3;
    }

    /**
     * Writes the message to the japi message log.
     * 
     * @param bm
     */
    public void logMessage(LogEntry bm)
    {
        try
        {
            // Requires initMessageLogger to have opened the log first; write failures are logged
            // and not thrown.
            messageLogger.write(bm.getOriginalMessage(), bm.getHeader());
        }
        catch (IOException e)
        {
            logger.error("Could not log japi log " + bm.toString());
        }
    }

    /**
     * Reads the japi version from the Maven pom.properties on the classpath,
     * or returns N/A when it is not available.
     */
    private static String readJapiVersion()
    {
        String ver;
        try
        {
            // A missing resource, missing property or any load error gives N/A. Everything from
            // the first hyphen is dropped, so a value of the form A-B becomes A.
            InputStream is = JSession.class.getClassLoader().getResourceAsStream("META-INF/maven/com.peltalor.GUI/japi/pom.properties");
            if (is == null)
            {
                ver = "N/A";
            }
            else
            {
                Properties p = new Properties();
                p.load(is);
                ver = p.getProperty("version", "N/A");
                
                // trim off anything after a hypen
                if(ver.contains("-")){
                	ver = ver.split("-")[0];
                }
            }
        }
        catch (Exception e)
        {
            logger.error("Could not find japi version", e);
            ver = "N/A";
        }
        return ver;
    }

    /**
     * Announces one object purged on its own (already removed and PURGED), as the purge of the
     * registered expired objects does for each of them.
     */
    public void purgeExpiredObject(Purgeable purged)
    {
        try
        {
            // A failure on the bus is caught and logged so the ExpiryStatus event below still
            // fires.
            com.peltalor.util.interconnect.Bus.getInstance().post(purged);
        }
        catch (Throwable e)
        {
            logger.error("Failed to fire a post event " + purged, e);
        }
        fireExpiryStatus("ExpiryStatus");
    }

    /**
     * Collects the exchanges of the purged objects and notifies them after the
     * purge.
     */
    @Override
    public void refreshSettings()
    {
        // Exchanges are gathered from the delegates before the superclass call purges them.
        // Tradables give their own exchange, orders their tradable's exchange, and fills their
        // tradable's exchange only when the fill has a tradable; other delegate types contribute
        // nothing. The set is then handed to onExchangesChanged on the Swing event thread.
        logger.warn("Purging " + getExpiryDelegates().size() + " objects from the session");

        final Set<Exchange> exchangesInvolved = new HashSet<Exchange>();
        for (ExpiryDelegate d : getExpiryDelegates())
        {
            Exchange exch = null;
            if (d instanceof Tradable)
            {
                exch = ((Tradable) d).getExchange();
            }
            else if (d instanceof Order)
            {
                exch = ((Order) d).getTradable().getExchange();
            }
            else if (d instanceof Fill)
            {
                Tradable t = ((Fill) d).getTradable();
                if (t != null)
                {
                    exch = t.getExchange();
                }
            }
            if (exch != null && !exchangesInvolved.contains(exch))
            {
                exchangesInvolved.add(exch);
            }
        }
        super.refreshSettings();

        // notify the exchanges involved in the purge
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                onExchangesChanged(exchangesInvolved);
            }
        });
    }

    /**
     * Overridable hooks with empty bodies. In this class onExchangesChanged runs after a purge,
     * onTextUserReply at the end of a login failure, onUserPermissions once login settings are
     * built, and onBareMessage after download linking.
     */
    protected void onExpiryStatus(ExpiryStatusHandler expiryStatus)
    {
        // stub
    }

    protected void onExchangesChanged(Set<Exchange> exchangesInvolved)
    {
        // stub
    }

    protected void onOrderInfo(OrderInfo info)
    {
        // stub
    }

    protected void onFillUpdate(Fill2 f2)
    {
        // stub
    }

    protected void onStartOfDayTrade(StartOfDayTrade soDayTrade)
    {
        // stub
    }

    protected void onForcedLogout(String message)
    {
        // stub
    }

    protected void onTextUserReply(TextUserReply tur)
    {
        // stub
    }

    protected void onUserPermissions(UserPermissionsMessage upm)
    {
        // stub
    }

    protected void onBareMessage(BareMessage msg)
    {
        // stub
    }
    
    public void onDiscardedTradable()
    {
        // Before the download completes, discards are only counted and shown together later; after
        // it, each discard shows its own single-tradable warning at once.
        if(isConnected())
        {
            showDiscardedWarning(1);
        }
        else 
        {
            pendingDiscardCount++;
        }
    }
    
    /**
     * Notification callbacks with empty bodies in this class.
     */
    public void onNotify(final String argument, final String info)
    {
    }

    public void onNotifyDetail(String argument, String info)
    {
    }

    public void onNotifyWarning(String argument, String info)
    {
    }

    public void onNotifyError(String argument, String info)
    {
    }

    private void showDiscardedWarning(int count)
    {
        final String warningText;
        // A count of 1 uses the single-tradable text, a count above 1 is formatted into the
        // multiple text (5 gives that text with 5), and zero or below returns without a warning;
        // the dialog is shown on the Swing event thread.
        if (count == 1)
        {
            warningText = api_bundle.getString("SingleTradableDiscarded");
        }
        else
        {
            if (count <= 1)
            {
                return;
            }
            warningText = MessageFormat.format(api_bundle.getString("MultipleTradablesDiscarded"), Integer.valueOf(count));
        }

        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                MessageCenter.showWarning(warningText, "JAPI");
            }
        });
    }
    
    
    private class LoginFailedReceiver implements Lifecycle, ObjectListener<TextUserReply>
    {
        /**
         * Listens for TextUserReply messages only between start and stop; each is handed to
         * onLoginFailed, which checks the connection.
         */
        @Override
        public void newObject(TextUserReply obj, StasConnection conn)
        {
            onLoginFailed(conn, obj);
        }

        @Override
        public void start()
        {
            TextUserReply.MESSAGE_HANDLER.addListener(this);
        }

        @Override
        public void stop()
        {
            TextUserReply.MESSAGE_HANDLER.removeListener(this);
        }

        public StasConnection getConnection()
        {
            return connection;
        }
    }

    protected void onLoginFailed(StasConnection conn, TextUserReply textMessage)
    {
        // Replies from any connection other than the current one are ignored. Otherwise state 4 is
        // reported with the reply text; if a download had already completed, a forced logout is
        // also announced before the connection is closed and the hook runs.
        if (conn != getConnection2())
            return;

        String message = textMessage.getText();
        connectionState = 4;
        updateState(connectionState, null, message, 1);

        if (isConnected())
        {
            // expired session etc
            notifyForcedLogout(message);
        }

        conn.disconnect();
        onTextUserReply(textMessage);
    }

    private class LoginSuccededReceiver implements ObjectListener<UserPermissionsMessage>, Lifecycle
    {
        /**
         * Receives the permissions reply only between start and stop and passes it to
         * onLoginSucceeded.
         */
        public StasConnection getConnection()
        {
            return connection;
        }

        public void newObject(UserPermissionsMessage value, StasConnection conn)
        {
            onLoginSucceeded(conn, value);
        }

        public void start()
        {
            UserPermissionsMessage.MESSAGE_HANDLER.addListener(this);
        }

        public void stop()
        {
            UserPermissionsMessage.MESSAGE_HANDLER.removeListener(this);
        }
    }

    @Override
    public void onSessionEvent(String jSessionX)
    {
        // Unpauses the settings that findTarget returns for the key; a null result is ignored.
        SessionSettings session = (SessionSettings) findTarget(jSessionX);
        if (session != null)
        {
            session.setPaused(false);
        }
    }

    protected void onLoginSucceeded(final StasConnection conn, final UserPermissionsMessage obj)
    {
        // The Config user name and profile migration run whatever completeLogin returned; any
        // Throwable they raise is logged, not rethrown.
        completeLogin(conn, obj);
        
        try
        {
            Config.setUserName(loginParams.username);
            Config.performProfileMigration();
        }
        catch (Throwable e)
        {
            logger.error("exception when performProfileMigration or set username:", e);
        }
    }

    /**
     * Initialise the traders permissions and initiate handshake
     * 
     * @param conn
     * @param obj
     */
    protected SessionSettings completeLogin(final StasConnection conn, final UserPermissionsMessage obj)
    {
        // Permissions arriving on a stale connection are ignored and null is returned.
        if (conn != connection)
            return null;

        final StasConstants.UserGui userGui = obj.getUserGui();
        setSessionName(obj.getSessionId(getSessionName()));

        boolean isJTrader = obj.isJTrader();
        // isGuiMode is true when the reply's GUI value is NOGUI; in that case the JTrader flag
        // comes from the login's product type instead of the reply.
        boolean isGuiMode = userGui == StasConstants.UserGui.NOGUI;
        boolean isPtaMode = loginParams.productType == ProductType.PTA;

        if (isGuiMode)
        {
            isJTrader = loginParams.productType == ProductType.JTRADER;
        }

        Config.setGuiTypeProperty(isJTrader);
        Config.setUserGui(userGui.getGuiId());

        // Each rejection below shows a resource text, reports state 4 and disconnects: PTA with
        // isGuiMode outside demo, JTrader with PROMARK when isGuiMode is false, and then the
        // product checks.
        if (isPtaMode && isGuiMode && !(Config.isDemo()))
        {
            showErrorAndDisconnect("ErrorPTANotEnabled", conn);
            return null;
        }

        if (!isGuiMode && isJTrader && loginParams.productType == ProductType.PROMARK)
        {
            showErrorAndDisconnect("ErrorPromarkNotEnabled", conn);
            return null;
        }

        // Parsed as (ProMark disabled and product PROMARK) or (IQ trader disabled and product
        // IQTRADER), because && binds tighter than ||.
        if (!obj.isProMarkEnabled() && (loginParams.productType == ProductType.PROMARK)
                || !obj.isIqTrader() && (loginParams.productType == ProductType.IQTRADER))
        {
            showErrorAndDisconnect("ErrorPromarkNotEnabled", conn);
            return null;
        }

        // Settings are created only after every check passes, so a rejected login leaves the
        // previous userSession in place.
        final SessionSettings permissions = new SessionSettings();
        // Each login keeps its settings as userSession, replacing those of any earlier login.
        userSession = permissions;

        // Non-empty reply text is forwarded through fireType3 before the settings are filled.
        final String notifyMessage = obj.getText();
        if (notifyMessage != null && !notifyMessage.isEmpty())
        {
            fireType3(notifyMessage);
        }

        permissions.setClientId(obj.getLoginName());
        permissions.setClientName(obj.getUser());
        permissions.setAccountCode(obj.getRole());
        // Settings start paused; onSessionEvent is the method in this class that unpauses them.
        permissions.setPaused(true);

        setLastValue(obj.getCurrency());
        // State stays 2 from here until DownloadCompleteEvent reports 3.
        this.connectionState = 2;

        setCoreSystemType(obj.getGlobalToken());

        // Feature 27 is added here, before applyPermissions, which may remove it again when broker
        // intervention is allowed.
        if (obj.isNoGuiAccess() || (isGuiMode && obj.isProMarkEnabled()))
        {
            permissions.addId(27);
        }

        applyPermissions(obj, permissions);

        // unload old reference data
        refDataManager.reset();

        // Reference data is reset just above before the trading account is applied, so the login
        // user is set on fresh data.
        String tradingAccount = obj.getTradingAccount();
        if (tradingAccount != null)
        {
            refDataManager.setLoginUser(tradingAccount);
        }

        // Heartbeat and auto-download start only on thread-based connections; for other connection
        // types these reply flags have no effect.
        if (obj.isHeartbeatEnabled() && connection instanceof StasConnectionThread)
        {
            ((StasConnectionThread) connection).enableHeartbeat();
        }

        if (obj.isAutoDownload() && connection instanceof StasConnectionThread)
        {
            ((StasConnectionThread) connection).startDownload();
        }

        logger.info("Login succeeded");
        fireType2("Login Succeeded ...");
        onUserPermissions(obj);
        return permissions;
    }

    private void applyPermissions(final UserPermissionsMessage obj, final SessionSettings permissions)
    {
        // A fixed base set of feature ids is added first, then one or two ids per capability flag
        // in the reply; for example a reply allowing only prism adds 4 and 22 to the base ids.
        permissions.addId(0);
    	permissions.addId(13);
        permissions.addId(12);
        permissions.addId(11);
        permissions.addId(10);
        permissions.addId(6);
        permissions.addId(5);
        permissions.addId(28);
        permissions.addId(46);

        if (obj.canUsePrism())
        {
            permissions.addId(4);
            permissions.addId(22);
        }

        if (obj.canUseBuyingPower())
        {
            permissions.addId(1);
        }

        if (obj.canUseBrokerDesk())
        {
            permissions.addId(21);        
        }

        if (obj.canUseCharting())
        {
            permissions.addId(23);
        }
        
        if (obj.isStrategyEnabled())
        {
            permissions.addId(9);
        }
        
        if (obj.canUseCoreInactiveOrders())
        {
            permissions.addId(16);
        }
        
        if (obj.canUsePostTradeAmend())
        {
            permissions.addId(25);
        }
        
        if (obj.canUseDom())
        {
            permissions.addId(29);
        }
        
        if (obj.canUseOptions())
        {
            permissions.addId(30);
        }
        
        if (obj.isFloorEnabled())
        {
            permissions.addId(31);
        }
        
        if (obj.canUseOrm())
        {
            permissions.addId(32);
        }
        
        if (obj.canUseBoi())
        {
            permissions.addId(33);
        }
        
        if (obj.isReflectorEnabled())
        {
            permissions.addId(34);
        }
        
        if (obj.isProMarkEnabled())
        {
            permissions.addId(36);
        }
        
        if (obj.isMatrixEnabled())
        {
            permissions.addId(37);
        }
        
        if (obj.isReportsEnabled())
        {
            permissions.addId(38);
        }
        
        if (obj.isMarketDataEnabled())
        {
            permissions.addId(47);
        }
        
        // With feature 26 the listed ids are removed again from userSession through onModeChanged;
        // userSession is the same object as permissions.
        if (obj.canUseBrokerIntervention())
        {
            // Id 26 itself stays; the removals also take out 27 from completeLogin and 22 and 4
            // added for prism above.
            permissions.addId(26);
            
            // remote prism extra permissions 
            onModeChanged(0);
            onModeChanged(9);
            onModeChanged(27);
            onModeChanged(22);
            onModeChanged(28);
            onModeChanged(4);
            onModeChanged(13);
            onModeChanged(12);
            onModeChanged(11);
            onModeChanged(10);
            onModeChanged(46);            
        }
    }

    private void showErrorAndDisconnect(String key, final StasConnection conn)
    {
        // Looks up the text by resource key and reports state 4 with the same final updateState
        // argument of 1 that onLoginFailed uses, then closes the given connection.
        String message = api_bundle.getString(key);
        connectionState = 4;
        updateState(connectionState, null, message, 1);
        conn.disconnect();
    }

    private class ForcedLogoutReceiver implements ObjectListener<TextMessage2>, Lifecycle
    {
        /**
         * Every TextMessage2 on the current connection is treated as a forced logout, whether or
         * not the download has completed.
         */
        public StasConnection getConnection()
        {
            return connection;
        }

        public void newObject(TextMessage2 value, StasConnection conn)
        {
            if (conn != connection)
                return;

            String message = value.getText();

            notifyForcedLogout(message);
        }

        public void start()
        {
            TextMessage2.MESSAGE_HANDLER.addListener(this);
        }

        public void stop()
        {
            TextMessage2.MESSAGE_HANDLER.removeListener(this);
        }
    }

    /**
     * Handles the message that completes the initial download.
     */
    protected class DownloadCompleteEvent implements ObjectListener<BareMessage>
    {
        public StasConnection getConnection()
        {
            return connection;
        }

        /**
         * The first matching BareMessage finishes the login. The feed is attached only while
         * downloadCompleted is still false, reference data and queued orders are linked, state 3
         * is reported, and the listener unregisters itself, so a new one must be added before the
         * next download.
         */
        public void newObject(BareMessage value, StasConnection conn)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Download completed message received.");
            }
            if (conn != connection)
                return;

            try
            {
                // Feed attach failures are logged and the download still completes, without
                // prices.
                if (priceFeed != null && !downloadCompleted)
                {
                    priceFeed.attach(connectionManager);
                    priceFeed.setEnvironment(live ? EnvironmentType.LIVE : EnvironmentType.TEST);
                }
            }
            catch (IllegalStateException e)
            {
                logger.error("Cannot connect to price feed", e);
            }
            catch (IOException e)
            {
                logger.error("Cannot connect to price feed", e);
            }

            fireType2(api_bundle.getString("ProgressLinking"));
            refDataManager.initCommodities();
            // The order queue is enabled before order references are resolved and disconnected
            // orders are notified.
            orderManager.setQueueEnabled(true);
            orderManager.resolveOrderRefs();
            orderManager.notifyDisconnectedOrders();
            onBareMessage(value);

            connectionState = 3;
            updateState(connectionState, null, null, 0);

            logger.info("JAPI Time downloading: " + (System.currentTimeMillis() - loginStartTime));

            BareMessage.MESSAGE_HANDLER.removeListener(this);
            downloadCompleteEvent = null;

            // A reconnect triggers a report request, because downloadCompleted is still false from this
            // session's point of view only before the first completion; later completions skip it.
            if (!downloadCompleted && loginParams.reconnecting)
            {
                requestReports();
            }

            // downloadCompleted is set only after linking and state update, so isConnected stays false
            // during the download and discarded tradables are counted rather than shown.
            downloadCompleted = true;
            connection.setEnabled(true);
            
            // Discards counted during the download are shown as one combined warning, then the
            // counter is cleared.
            if (pendingDiscardCount > 0)
            {
                showDiscardedWarning(pendingDiscardCount);
                pendingDiscardCount = 0;
            }
            
            // Each position of every account is added to its priceable once the reference data is
            // linked.
            ListModel am = refDataManager.getAccounts();
            for (int i = 0; i < am.getSize(); i++)
            {
                JTraderAccount account = (JTraderAccount) am.getElementAt(i);
                for (JTraderPosition pos : account.getPositions().values())
                {
                    pos.getPriceable().addPosition(pos);
                }
            }

            // Runs last, after positions are attached.
            GTStatusUpdateHandler.expireInactiveExchanges(JSession.this);
        }
    }

    private class STASLoginInBackground implements BackgroundTask
    {
        /**
         * Connect to STAS endpoints from the list of addresses till we connect, then attempt to log in on that connection
         */
        public void runInBackground()
        {
            // Addresses that fail to parse are logged and skipped; if none parse, the connection
            // is built with an empty endpoint list.
            // The demo session logs on without addresses.
            List<String> addresses = loginParams.addresses != null ? loginParams.addresses : new ArrayList<String>();
            // A null address list is treated as empty; unknown hosts and bad ports are logged and
            // skipped, and a null parse result is dropped.
            List<HostEndpoint> endpoints = new ArrayList<HostEndpoint>();
            for (String address : addresses)
            {
                try
                {
                    HostEndpoint he = HostEndpoint.parse(address);
                    if (he != null)
                    {
                        endpoints.add(he);
                    }
                }
                catch (UnknownHostException e)
                {
                    logger.error("Unknown STAS IP Address " + address, e);
                }
                catch (NumberFormatException e)
                {
                    logger.error("Unknown STAS Port " + address, e);
                }
            }

            // SSL is enabled for any non-null ssl setting, whatever its value.
            boolean ssl = loginParams.ssl != null;

            MessageLogger msgLog = null;
            if (loginParams.logStream != null)
            {
                msgLog = new MessageLogger(loginParams.logStream, "stas");
            }

            // Timeouts come in seconds and are converted to milliseconds, so a receive timeout of
            // 30 becomes 30000.
            connection = new StasClientSocketConnection(msgLog, JSession.this, endpoints, ssl, live,
                    loginParams.receiveTimeoutSeconds * 1000, loginParams.heartbeatSeconds * 1000, 2000);

            // A demo feed is connected to the new connection before it starts.
            if (priceFeed instanceof StasDemoPriceFeed)
            {
                StasDemoPriceFeed demoPriceFeed = (StasDemoPriceFeed) priceFeed;
                demoPriceFeed.connect(connection);
            }

            // Registered before the connection starts, so the download-complete message cannot
            // arrive before a listener is present.
            if (downloadCompleteEvent == null)
            {
                downloadCompleteEvent = new DownloadCompleteEvent();
                BareMessage.MESSAGE_HANDLER.addListener(downloadCompleteEvent);
            }

            updateState(2, null, "Connecting...", 0);
            fireType2("Connecting ...");

            // Handlers start before the connection so login replies and permissions are received.
            startHandlers();

            connection.start();

            try
            {
                // The login fields, including the version text from getServerTime and recovery as
                // Y or N, are sent only when the connection is a StasConnectionThread.
                if (connection instanceof StasConnectionThread)
                {
                    ((StasClientSocketConnection) connection).configure(loginParams.username, loginParams.password,
                            loginParams.clientId, loginParams.product,
                            loginParams.sessionType, getServerTime(),
                            loginParams.sessionKey, false,
                            loginParams.recovery, loginParams.brokerCode, 
                            loginParams.routeId, loginParams.recovery ? "Y" : "N");

                }
            }
            catch (IOException e)
            {
                // A send failure reports the not-connected text and disconnects, while an
                // ApiException2 only fires its message and leaves the connection open.
                logger.error("Failed to send login", e);
                showErrorAndDisconnect("ErrorNotConnected", connection);
            }
            catch (ApiException2 e)
            {
                fireType4(e.getMessage());
            }
        }
    }

    /**
     * A static class holding its session explicitly; only flagged order infos from the session's
     * current connection are passed to the reference-data manager.
     */
    private static class ReportUpdater implements Lifecycle, ObjectListener<StasOrderInfo>
    {
        private JSession session;

        public ReportUpdater(JSession session)
        {
            this.session = session;
        }

        public void newObject(StasOrderInfo soi, StasConnection conn)
        {
            if (conn != getConnection())
                return;

            if (soi.isFlagSet())
            {
                session.getDataSource().addOrderInfo(soi);
            }
        }

        public void start()
        {
            StasOrderInfo.MESSAGE_HANDLER.addListener(this);
        }

        public void stop()
        {
            StasOrderInfo.MESSAGE_HANDLER.removeListener(this);
        }

        public StasConnection getConnection()
        {
            return session.getConnection2();
        }

    }

    private class PriceFeedListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Every property change re-reports the current state with the feed status; only a
            // change from Integer 3 to Integer 4 adds the lost-connection text.
            String message = null;
            Object newValue = evt.getNewValue();
            Object oldValue = evt.getOldValue();
            
            // price connection has been lost
            if (oldValue != null && oldValue instanceof Integer && ((Integer) oldValue).intValue() == 3
                    && newValue != null && newValue instanceof Integer && ((Integer) newValue).intValue() == 4)
            {
                message = "Price connection has been lost";
            }
            updateState(connectionState, getPriceFeedStatusIds(), message, 0);

        }
    }

    private class ReportDownloadCompleteListener implements ObjectListener<StasMessage3621>
    {
        ReportDownloadCompleteListener()
        {
            // Registers itself when constructed.
            StasMessage3621.MESSAGE_HANDLER.addListener(this);
        }

        public void newObject(StasMessage3621 value, StasConnection conn)
        {
            // Every StasMessage3621 fires the reports-complete event, but only one from the
            // current connection unregisters this listener.
            fireReportsDownloadComplete(value);

            if (conn != getConnection2())
                return;

            StasMessage3621.MESSAGE_HANDLER.removeListener(this);
        }
    }

    @Override
    public OrderOrigin getRiskManager()
    {
        // Null before any login.
        return loginParams != null? loginParams.origin : null;
    }

    @Override
    public String getServerHost()
    {
        // Null before any login.
        return loginParams != null? loginParams.serverHost : null;
    }

    @Override
    public CodeLookup getDefaultTarget()
    {
        // The current login settings, or null before any login.
        return userSession;
    }
    
    public void addEosEvent(String exchange, ObjectListener listener, StasObject msg)
    {
        // putIfAbsent followed by get lets concurrent first adds for one exchange share a single
        // list.
        eosEvents.putIfAbsent(exchange, new LinkedList<EOSSessionEvent>());
        List<EOSSessionEvent> list = eosEvents.get(exchange);
        synchronized(list)
        {
            list.add(new EOSSessionEvent(listener, msg));
        }
    }
    
    @Override
    public void clearEndOfSession(final String exchange)
    {
        // After the superclass clears, the queued events for the exchange are taken out of the map
        // and replayed in insertion order on a newly created single-thread executor, each against
        // the connection current at replay time; an exchange with no queue does nothing.
        super.clearEndOfSession(exchange);

        Executors.newSingleThreadExecutor().submit(new Runnable()
        {
           public void run()
           {
               List<EOSSessionEvent> list = eosEvents.remove(exchange);
               if (list == null)
               {
                   return;
               }

               for (EOSSessionEvent msgEvent : list)
               {
                   msgEvent.listener.newObject(msgEvent.object, getConnection2());
               }
           }
        });
    }
    
    private class EOSSessionEvent
    {
        /**
         * Holds one deferred listener and message pair until its exchange's end of session is
         * cleared.
         */
        private ObjectListener listener;
        private StasObject object;

        EOSSessionEvent(ObjectListener listener, StasObject object)
        {
            this.listener = listener;
            this.object = object;
        }
    }

    /**
     * @return the list of lifecycle handlers
     */
    public List<Lifecycle> getEventHandlers()
    {
        // Returns the list itself; addEventHandler adds through this getter, and startHandlers and
        // stopHandlers iterate it.
        return eventHandlers;
    }

    public NameTranslator getTranslator()
    {
        return translator;
    }
}
