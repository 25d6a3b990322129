/*
 * Client side of a price feed. For each connection passed to onMessage, it logs on, sends a
 * handshake, resends every stored subscription, then reads and routes messages by id until the
 * connection ends; shutdown then clears subscription types from the session's managers and closes
 * the socket. One synchronized set of subscriptions is shared by subscribe and unsubscribe callers
 * and the reading thread, so every loop over it locks it. Prices reach subclasses through
 * publishPrice and processMessage. setSession or setLoginCredentials should run before a
 * connection arrives, because sendSync builds the logon from the stored credentials.
 */
package com.peltalor.msghandler;

import com.peltalor.api.ConnectionManager;
import com.peltalor.api.SubscriptionManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ConnectivityStatusMgr;
import com.peltalor.loggingHandler.AsyncMessageLogger;
import com.peltalor.msghandler.pricemsgs.ClientHandshakeMessage;
import com.peltalor.msghandler.pricemsgs.ExchangeMessage;
import com.peltalor.msghandler.pricemsgs.ExtendedPriceMessage;
import com.peltalor.msghandler.pricemsgs.LogonMessage;
import com.peltalor.msghandler.pricemsgs.PriceMessage;
import com.peltalor.msghandler.pricemsgs.Resettable;
import com.peltalor.msghandler.pricemsgs.StatusMessage;
import com.peltalor.msghandler.pricemsgs.SubscriptionMessage;
import com.peltalor.msghandler.pricemsgs.TextMessage;
import com.peltalor.util.HostEndpoint;
import com.peltalor.util.JnlpAwareProperties;
import com.peltalor.util.dingo.MessageLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class ClientPriceFeed extends ReconnectingConnector
{

    private static Logger logger = Logger.getLogger(ClientPriceFeed.class);
    /**
     * Holds SubscriptionObject keys compared by exchange, contract and date. The set outlives a
     * disconnect, so resubscribeAll can replay it on the next connection.
     */
    private final Set<SubscriptionObject> subscriptions;
    /**
     * Set at the start of onMessage and nulled by shutdown; writeItem and dispatchMessage check
     * for null before using it.
     */
    protected MessageConnection connection;
    private StatusMessageHandler statusHandler;
    private ConnectionManager connectionManager;
    private String loginName;
    private String loginPassword;
    private boolean extendedSubscriptions;

    /**
     * Type numbers that applySubscriptions removes from a SubscriptionManager; rebuilt by
     * initSubscriptionTypes.
     */
    private List<Integer> subscriptionTypes;
    /**
     * Fetched and started lazily on the first message dispatched while loggingEnabled is true.
     */
    private AsyncMessageLogger logQueue; // only used if logging enabled
    boolean loggingEnabled = false;
    boolean processTimingEnabled = false;
    boolean subscriptionStatsEnabled = false;

    private static final String PRICE_STATS_LOGGING_REQUIRED = "price.stats.logging";
    private static final String PRICE_STATS_PROCESS_TIME = "price.stats.processtime";
    private static final String PRICE_STATS_SUBSCRIPTIONS = "price.stats.subscriptions";

    /**
     * @throws IOException -
     */
    protected ClientPriceFeed() throws IOException
    {
        this(null, false, null);
    }

    public ClientPriceFeed(List<HostEndpoint> addresses, boolean useSSL, MessageLogger messageLogger)
    {
        super(addresses, useSSL, messageLogger);
        // The wrapper synchronizes single calls such as contains; loops over the set still lock
        // the set itself, as every method here does.
        subscriptions = Collections.synchronizedSet(new HashSet<SubscriptionObject>());
        subscriptionTypes = new ArrayList<Integer>();
        statusHandler = new StatusMessageHandler();
        // extendedSubscriptions is still false at this point, so the base list is built;
        // setExtendedSubscriptions rebuilds it later.
        initSubscriptionTypes();

        // Each flag is read once at construction and is on only when its property equals true,
        // ignoring case; a missing property leaves it off.
        loggingEnabled = "true".equalsIgnoreCase(JnlpAwareProperties.getProperty(PRICE_STATS_LOGGING_REQUIRED));
        processTimingEnabled = "true".equalsIgnoreCase(JnlpAwareProperties.getProperty(PRICE_STATS_PROCESS_TIME));
        subscriptionStatsEnabled = "true".equalsIgnoreCase(JnlpAwareProperties.getProperty(PRICE_STATS_SUBSCRIPTIONS));
    }

    private void initSubscriptionTypes()
    {
        // Clearing first lets setExtendedSubscriptions rebuild without duplicates. The base list
        // has 47 entries (0 to 4, 96, 97, then 30 to 69), and extended mode adds seven more for
        // 54.
        subscriptionTypes.clear();
        subscriptionTypes.add(Integer.valueOf(0));
        subscriptionTypes.add(Integer.valueOf(1));
        subscriptionTypes.add(Integer.valueOf(2));
        subscriptionTypes.add(Integer.valueOf(3));
        subscriptionTypes.add(Integer.valueOf(4));
        subscriptionTypes.add(Integer.valueOf(96));
        subscriptionTypes.add(Integer.valueOf(97));
        for (int i = 30; i < 50; i++)
        {
            subscriptionTypes.add(Integer.valueOf(i));
        }
        for (int i = 50; i < 70; i++)
        {
            subscriptionTypes.add(Integer.valueOf(i));
        }

        if (extendedSubscriptions)
        {
            subscriptionTypes.add(Integer.valueOf(5));
            subscriptionTypes.add(Integer.valueOf(27));
            subscriptionTypes.add(Integer.valueOf(26));
            subscriptionTypes.add(Integer.valueOf(28));
            subscriptionTypes.add(Integer.valueOf(29));
            subscriptionTypes.add(Integer.valueOf(25));
            subscriptionTypes.add(Integer.valueOf(74));
        }
    }

    /**
     * @param connection connected from the port
     */
    @Override
    public void onMessage(MessageConnection connection)
    {
        try
        {
            // Must be stored before sendSync, which sends through this field rather than through
            // the parameter.
            this.connection = connection;

            MessageFactory factory = MessageFactory.getInstance();
            // The logon goes out before the handshake message; a failed logon is only logged and
            // setup carries on.
            sendSync(MessageFactory.getHandshakeInterval());
            connection.send((ClientHandshakeMessage) factory.getInitializedMessage(66));
            connecting = true;
            notifyStateChanged(0);
            resubscribeAll();

            logger.info("Client connection created to " + this.connection.getRemoteName());

            // Runs until connecting is cleared or the connection reports itself disconnected; a
            // null from receive is skipped and the loop polls again.
            while (connecting && connection.isConnected())
            {
                PriceMessage priceMsg = connection.receive();
                if (priceMsg != null)
                {
                    try
                    {
                        // Errors from one message are logged and reading continues. Errors from
                        // receive itself fall to the outer catch and end the loop.
                        dispatchMessage(priceMsg);
                    }
                    catch (Exception e)
                    {
                        logger.error(e.getMessage(), e);
                    }
                }
            }

        }
        catch (Exception e)
        {
            connecting = false;
            logger.error(e.getMessage(), e);
        }
        // Reached both after a normal loop exit and after an exception.
        shutdown();
    }

    private void shutdown()
    {
        synchronized (subscriptions)
        {
            // Looks up the session's manager under each subscription's toString key, such as
            // CME/S6/Z03, and strips every listed type from it; the set itself is kept for the
            // next connection.
            for (SubscriptionObject so : subscriptions)
            {
                if (so != null)
                {
                    SubscriptionManager sm = getSubscriptionTarget(so.toString());
                    applySubscriptions(sm);
                }
            }
        }

        if (connection != null)
        {
            connection.close();
            // With the field null, later dispatchMessage calls drop messages and writeItem skips
            // sending until the next onMessage.
            connection = null;
            logger.warn("PDD socket closed");
        }
    }

    private boolean isFeatureEnabled()
    {
        // With no session attached the feature counts as enabled, so depth messages pass through.
        boolean result = true;
        if (connectionManager != null)
        {
            result = connectionManager.getSession().hasFeature(29);
        }
        return result;
    }

    /**
     * @param priceMsg -
     */
    protected void dispatchMessage(PriceMessage priceMsg)
            throws MessageException
    {
        if (connection == null)
        {
            logger.error("Price message ignored due to closed socket " + priceMsg.getMessageId());
            return;
        }

        if (loggingEnabled)
        {
            // Only the first logged message fetches the shared AsyncMessageLogger and starts it;
            // later messages just enqueue.
            if (logQueue == null)
            {
                logQueue = AsyncMessageLogger.getInstance();
                logQueue.startLogging();
                logger.info("log queue started");
            }
            logQueue.enqueue(priceMsg);
        }


        switch (priceMsg.getMessageId())
        {
            case PriceMessage.CLIENT_DEPTH_ID:
            case PriceMessage.VARIABLE_DEPTH_ID:
            case PriceMessage.ORDER_DEPTH_SNAPSHOT_ID:
            case PriceMessage.ORDER_DEPTH_DELTA_ID:
                // Depth messages reach processMessage only when the session has the feature
                // checked in isFeatureEnabled; otherwise they are dropped without a log.
                if (isFeatureEnabled())
                {
                    processMessage(priceMsg);
                }
                break;
            case PriceMessage.AT_BEST_PRICE_ID:
            case PriceMessage.CLIENT_COMPOSITE_ID:
            case PriceMessage.CLIENT_SETTLEMENT_ID:
            case PriceMessage.PRICE_BLANKING_ID:
            case PriceMessage.INDICATIVE_PRICE_ID:
                processMessage(priceMsg);
                break;
            // handshake messages
            case PriceMessage.CLIENT_HANDSHAKE_ID:
            case PriceMessage.CLIENT_HANDSHAKE_RPY_ID:
                // Handshake messages go back to the connection through sendRequest and never reach
                // subclasses.
                connection.sendRequest((Resettable) (ClientHandshakeMessage) priceMsg);
                break;
            case PriceMessage.CLIENT_PRICE_TYPE:
                // Extended price messages are unpacked into single price updates by
                // handlePriceMessage.
                handlePriceMessage((ExtendedPriceMessage) priceMsg);
                break;
            // status messages
            case PriceMessage.STATUS_ID:
                handleConnectivityStatus((StatusMessage) priceMsg);
                break;
            case PriceMessage.EXCHANGE_MESSAGE:
                handleSessionStatus((TextMessage) priceMsg);
                break;
            default:
                // Unknown ids are logged rather than thrown, so the read loop keeps going.
                logger.error("Unknown price message (id = " + priceMsg.getMessageId() + ")");
        }
    }

    protected void handleSessionStatus(TextMessage message)
    {
        if (connectionManager != null)
        {
            // Stores the text as a session setting under the exchange name; the message is dropped
            // when no session is set.
            connectionManager.putSetting(message.getExchange(), message.getText());
        }
    }

    /**
     * @param message the connectivity message received from the server
     */
    protected void handleConnectivityStatus(StatusMessage message)
    {
        // The handler keeps per-exchange device state for the listeners registered through
        // getStatusManager.
        statusHandler.handleConnectivityMessage(message);
    }

    protected void handlePriceMessage(ExtendedPriceMessage message)
    {
        // getExtra carries the price type that selects the published field below.
        int priceType = message.getExtra();
        Date timestamp = message.getTimestamp();
        String key = message.getKey();
        String value = message.getValue();

        switch (priceType)
        {
            case PriceMessage.PRICE_TYPE_PATS_SETTLEMENT_PRICE:
                // Most types map to a Tradable constant and pass the value on as an unparsed
                // string.
                publishPrice(key, Tradable.STANDARD_SETTLEMENT_PRICE, value, timestamp);
                break;
            case PriceMessage.PRICE_TYPE_LIMIT_UPPER:
                publishPrice(key, Tradable.LIMIT_UPPER, value, timestamp);
                break;
            case PriceMessage.PRICE_TYPE_LIMIT_LOWER:
                publishPrice(key, Tradable.LIMIT_LOWER, value, timestamp);
                break;
            case PriceMessage.PRICE_TYPE_YESTERDAYS_SETTLEMENT:
                publishPrice(key, Tradable.YESTERDAYS_SETTLEMENT_PRICE, value, timestamp);
                break;
            case PriceMessage.PRICE_TYPE_TODAYS_SETTLEMENT:
                publishPrice(key, Tradable.TODAYS_SETTLEMENT_PRICE, value, timestamp);
                break;
            case PriceMessage.PRICE_TYPE_EFP_TRADE_VOLUME:
            case PriceMessage.PRICE_TYPE_EFS_TRADE_VOLUME:
            case PriceMessage.PRICE_TYPE_BLOCK_TRADE_VOLUME:
            case PriceMessage.PRICE_TYPE_EFP_CUMULATIVE_VOLUME:
            case PriceMessage.PRICE_TYPE_EFS_CUMULATIVE_VOLUME:
            case PriceMessage.PRICE_TYPE_BLOCK_CUMULATIVE_VOLUME:
                // only accept if non-empty
                if (value.trim().length() > 0)
                {
                    try
                    {
                        // round to the nearest int
                        publishPrice(key, priceType, (int) (Double.parseDouble(value) + 0.5), timestamp);
                    }
                    catch (NumberFormatException nfe)
                    {
                        logger.error("Unparsable price : '" + value + "' for price type " + 38);
                    }
                }
                break;
            case PriceMessage.PRICE_TYPE_OPEN_INTEREST:
                publishPrice(key, Tradable.OPEN_INTEREST, value, timestamp);
                break;
            case PriceMessage.PRICE_TYPE_SESSION_WEIGHTED_AVG_PRICE:
                publishPrice(key, Tradable.SESSION_WEIGHTED_AVG_PRICE, value, timestamp);
                break;
            case PriceMessage.PRICE_TYPE_PREV_SESSION_WEIGHTED_AVG_PRICE:
                publishPrice(key, Tradable.PREV_SESSION_WEIGHTED_AVG_PRICE, value, timestamp);
                break;
            case PriceMessage.PRICE_TYPE_DAILY_WEIGHTED_AVG_PRICE:
                publishPrice(key, Tradable.DAY_WEIGHTED_AVG_PRICE, value, timestamp);
                break;
            case PriceMessage.PRICE_TYPE_PREV_DAY_WEIGHTED_AVG_PRICE:
                publishPrice(key, Tradable.PREV_DAY_WEIGHTED_AVG_PRICE, value, timestamp);
                break;
            case PriceMessage.PRICE_TYPE_FIXING_PRICE:
                publishPrice(key, Tradable.OPEN_FIXING_PRICE, value, timestamp);
                break;
            default:
                // other price types are ignored
                break;
        }
    }

    /**
     * Publish the specified price for the given contract
     *
     * @param contract  String - Contract identifier
     * @param priceType int - Price type
     * @param value     String - price value as a String
     * @param timestamp java.util.Date
     */
    protected abstract void publishPrice(String contract, int priceType, String value, Date timestamp);

    /**
     * Publish the specified price for the given contract
     *
     * @param contract  String - Contract identifier
     * @param priceType int - Price type
     * @param value     int - price value
     * @param timestamp java.util.Date
     */
    protected abstract void publishPrice(String contract, int priceType, int value, Date timestamp);

    /**
     * Process the specified priceMsg
     *
     * @param priceMsg -
     */
    public abstract void processMessage(PriceMessage priceMsg);

    // === LOGON AND SUBSCRIPTION SUPPORT ===

    void resubscribeAll()
    {
        synchronized (subscriptions)
        {
            for (SubscriptionObject object : subscriptions)
            {
                // true asks for subscribe messages; each one is sent through writeItem, which
                // calls clearConnecting if a send fails.
                writeItem(object.getSubscriptionMessage(true));
            }
        }
    }

    public void sendSync(int handshakeInterval)
    {
        // Credentials come from setLoginCredentials or setSession; if neither has run, the name
        // and password fields are still null here.
        LogonMessage logon = new LogonMessage(handshakeInterval, getSession(), loginName, loginPassword);
        try
        {
            connection.send(logon);
        }
        catch (MessageException e)
        {
            logger.error("Could not synch", e);
        }
    }

    public void subscribe(String exchange, String contract, String expiry)
    {
        synchronized (subscriptions)
        {
            SubscriptionObject so = new SubscriptionObject(exchange, contract, expiry);
            // An equal object already in the set is not added again, but its subscribe message is
            // still sent while connecting.
            subscriptions.add(so);

            // When not connecting, the subscription is only stored, and it goes out through
            // resubscribeAll on the next connection.
            if (isConnecting())
            {
                writeItem(so.getSubscriptionMessage(true));
            }
        }
    }

    private void writeItem(PriceMessage pm)
    {
        try
        {
            // With no connection the message is dropped without error; the stored subscription is
            // what gets replayed later.
            if (connection != null)
            {
                connection.send(pm);
            }
        }
        catch (MessageException e)
        {
            logger.error("Could not send message with ID " + pm.getMessageId() + ", dropping connection", e);
            // A failed send is logged and clearConnecting is called instead of throwing to the
            // caller.
            clearConnecting();
        }
    }

    public void unsubscribe(String exchange, String contract, String expiry)
    {
        unsubscribe(exchange, contract, expiry, false);
    }

    public void unsubscribe(String exchange, String contract, String expiry, boolean pre30Subscription)
    {
        synchronized (subscriptions)
        {
            SubscriptionObject so = new SubscriptionObject(exchange, contract, expiry);
            // pre30Subscription sends the unsubscribe even when the set holds no match; the remove
            // is then a no-op.
            if (subscriptions.contains(so) || pre30Subscription)
            {
                subscriptions.remove(so);
                writeItem(so.getSubscriptionMessage(false));
            }
        }
    }

    // Get the client's contract set, for recreation in another API
    protected Set<SubscribedContract> getSubscribedContracts()
    {

        Set<SubscribedContract> contractSet;
        synchronized (subscriptions)
        {
            contractSet = new HashSet<SubscribedContract>(subscriptions.size());
            for (SubscriptionObject so : subscriptions)
            {
                // Only dated subscriptions are exported; exchange-level and commodity-level
                // entries have a null date and are skipped.
                if (so.date != null)
                {
                    contractSet.add(new SubscribedContract(so.exchange, so.contract, so.date));
                }
            }
        }
        return contractSet;
    }

    /**
     * Get the SubscriptionManager object for the target string
     *
     * @param target String
     * @return SubscriptionManager
     */
    public SubscriptionManager getSubscriptionTarget(String target)
    {
        if (connectionManager != null)
        {
            return connectionManager.getSubscriptions(target);
        }
        return null;
    }


    public SubscriptionObject parseSubscription(String subscription, SubscriptionType type)
    {
        SubscriptionObject so = null;
        if (subscription != null && subscription.length() > 0)
        {
            // The limit of 3 keeps any further slashes in the third token: A/B/C/D gives A, B and
            // C/D. TRADABLE reads three tokens and COMMODITY reads two.
            String[] token = subscription.split("/", 3);
            switch (type)
            {
                case COMMODITY:
                    so = new SubscriptionObject(token[0], token[1], null);
                    break;
                case EXCHANGE:
                    so = new SubscriptionObject(token[0], null, null);
                    break;
                // Any other type falls through to the TRADABLE case.
                default:
                case TRADABLE:
                    so = new SubscriptionObject(token[0], token[1], token[2]);
            }

        }
        // Null or empty input returns null, which the contains checks in isSubscribed treat as no
        // match.
        return so;
    }

    /**
     * Convenience method for comparison of the specified subscription with current subscriptions
     *
     * @param subscription String - Subscription identifier, e.g. 'CME/S6/Z03'
     * @return true if the specified subscription exists in the client's subscription list.
     */
    protected boolean isSubscribed(String subscription)
    {
        // Matches from most to least specific: CME/S6/Z03 counts as subscribed if the set holds
        // CME/S6/Z03, CME/S6 or just CME.
        return subscriptions.contains(parseSubscription(subscription, SubscriptionType.TRADABLE)) ||
                subscriptions.contains(parseSubscription(subscription, SubscriptionType.COMMODITY)) ||
                subscriptions.contains(parseSubscription(subscription, SubscriptionType.EXCHANGE));
    }

      // === SUBSCRIPTION MANAGEMENT ===

    public static enum SubscriptionType
    {
        TRADABLE,
        COMMODITY,
        EXCHANGE
    }

    // Contract data class
    public static class SubscribedContract
    {
        /**
         * Plain holder returned by getSubscribedContracts; toString gives exchange/contract/date.
         */
        String exchange;
        String contract;
        String date;

        SubscribedContract(String exchange, String contract, String date)
        {
            this.exchange = exchange;
            this.contract = contract;
            this.date = date;
        }

        public String getExchange()
        {
            return exchange;
        }

        public String getContract()
        {
            return contract;
        }

        public String getDate()
        {
            return date;
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append(exchange);
            sb.append("/");
            sb.append(contract);
            sb.append("/");
            sb.append(date);
            return sb.toString();
        }
    }

    /**
     * Extends base functionality by logging that the connection stopped.
     */
    @Override
    public void clearConnecting()
    {
        super.clearConnecting();
        logger.warn("PDD connection stopped");      
    }

    public String getAddressDescription()
    {
        HostEndpoint address = getCurrentServer();
        if (address == null)
        {
            // Returns a dash when no current server is known, so callers always get a printable
            // string.
            return "-";
        }
        else
        {
            return address.toString();
        }
    }

    public ConnectivityStatusMgr getStatusManager()
    {
        // The returned handler is the one fed by STATUS_ID messages in dispatchMessage.
        return statusHandler;
    }

    public void setSession(ConnectionManager s)
    {
        // isFeatureEnabled, handleSessionStatus and getSubscriptionTarget also read this field,
        // and they fall back to defaults or do nothing while it is null.
        this.connectionManager = s;

        // Set the username/pwd used for this session
        setLoginCredentials(s.getUsername(), s.getPassword());
    }

    public void setLoginCredentials(String name, String password)
    {
        loginName = name;
        loginPassword = password;
    }

    public void setExtendedSubscriptions(boolean extendedSubscriptions)
    {
        // Rebuilds the type list only when the flag actually changes; the new list applies to
        // later applySubscriptions calls.
        if (this.extendedSubscriptions != extendedSubscriptions)
        {
            this.extendedSubscriptions = extendedSubscriptions;
            initSubscriptionTypes();
        }
    }

    public void applySubscriptions(SubscriptionManager sm)
    {
        if (sm != null)
        {
            // Removes every listed type from the manager; a null manager, which
            // getSubscriptionTarget returns when there is no session, is ignored.
            for (Integer type : subscriptionTypes)
            {
                sm.removeSubscription(type.intValue());
            }
        }
    }

    /**
     * Subscription key at one of three levels: exchange only, exchange and contract, or both plus
     * an expiry date. equals compares all three fields and treats two nulls as equal; hashCode
     * uses toString, so equal objects hash alike.
     */
    class SubscriptionObject
    {
        String exchange;
        String contract;
        String date;

        SubscriptionObject(String ex, String co, String da)
        {
            exchange = ex;
            contract = co;
            date = da;
        }

        public PriceMessage getSubscriptionMessage(boolean subscribe)
        {
            int messageId;
            PriceMessage pm;

            // The level is chosen by the first missing or empty field: no contract gives id 206 or
            // 207, no date gives 210 or 211, otherwise 202 or 203, with the first id of each pair
            // used to subscribe.
            if (contract == null || contract.length() == 0)
            {
                messageId = (subscribe) ? 206 : 207;
                ExchangeMessage message = (ExchangeMessage) MessageFactory.getInstance().newMessage(messageId);
                message.setExchange(exchange);
                pm = message;
            }
            else if (date == null || date.length() == 0)
            {
                messageId = (subscribe) ? 210 : 211;
                SubscriptionMessage s = (SubscriptionMessage) MessageFactory.getInstance().newMessage(messageId);
                s.subscribe(exchange, contract);
                pm = s;
            }
            else
            {
                messageId = (subscribe) ? 202 : 203;
                SubscriptionMessage s = (SubscriptionMessage) MessageFactory.getInstance().newMessage(messageId);
                s.setSubscription(exchange, contract, date);
                pm = s;
            }

            return pm;
        }

        @Override
        public String toString()
        {
            // Exchange-level entries print as exchange/null because contract isn't checked; the
            // date is appended only when present.
            String result = exchange + "/" + contract;
            if (date != null)
            {
                result += "/" + date;
            }
            return result;
        }


        @Override
        public int hashCode()
        {
            return toString().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof SubscriptionObject))
            {
                return false;
            }

            SubscriptionObject so = (SubscriptionObject) obj;
            return (exchange == null ? so.exchange == null : exchange.equals(so.exchange)) &&
                    (contract == null ? so.contract == null : contract.equals(so.contract)) &&
                    (date == null ? so.date == null : date.equals(so.date));
        }
    }


}
