/*
 * Maps each known message id to one pre-built message object and hands those objects to the
 * connections. The static block fills the map once at class load, building each instance
 * reflectively and stamping it with its id. getInitializedMessage returns that same instance after
 * init(), so every receive of a given id reuses and overwrites one object, while newMessage builds
 * a fresh object of the registered class. The class also holds the handshake and reconnection
 * timings the socket code reads.
 */
package com.peltalor.msghandler;

import com.peltalor.msghandler.pricemsgs.AtBestPriceMessage;
import com.peltalor.msghandler.pricemsgs.ClientHandshakeMessage;
import com.peltalor.msghandler.pricemsgs.ContractPrices;
import com.peltalor.msghandler.pricemsgs.ExchangeMessage;
import com.peltalor.msghandler.pricemsgs.ExtendedPriceMessage;
import com.peltalor.msghandler.pricemsgs.LogonMessage;
import com.peltalor.msghandler.pricemsgs.MarketDepth;
import com.peltalor.msghandler.pricemsgs.OrderDepthSnapshotMessage;
import com.peltalor.msghandler.pricemsgs.PriceBlankingMessage;
import com.peltalor.msghandler.pricemsgs.PriceMessage;
import com.peltalor.msghandler.pricemsgs.PriceMessage2;
import com.peltalor.msghandler.pricemsgs.QuoteMessage;
import com.peltalor.msghandler.pricemsgs.StatusMessage;
import com.peltalor.msghandler.pricemsgs.SubscriptionMessage;
import com.peltalor.msghandler.pricemsgs.TextMessage;
import com.peltalor.msghandler.pricemsgs.TimeSyncMessage;
import com.peltalor.msghandler.pricemsgs.VariableDepthMessage;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class MessageFactory {

	/**
	 * Milliseconds: SocketConnection compares idle time against this before the initiator sends a
	 * handshake.
	 */
	private static int handshakeInterval = 5000;
	/**
	 * Milliseconds, used as the socket read timeout, so a blocked read wakes at least this often
	 * to recheck the handshake.
	 */
	private static int handshakeTimeout = 15000;
	/**
	 * Milliseconds ReconnectingConnector sleeps between connection attempts; there is no setter,
	 * so it stays fixed.
	 */
	private static int reconnectionInterval = 1000;

    /**
     * Holds one shared instance per id, so callers must finish with a returned message before the
     * same id is looked up again, because that lookup re-inits it.
     */
    private static final Map<Integer, PriceMessage> MESSAGE_MAP = new HashMap<>();
    private static final Logger LOGGER = Logger.getLogger(MessageFactory.class);

    /**
     * Created before the static block runs, which is harmless because the constructor reads no
     * state.
     */
    private static final MessageFactory INSTANCE = new MessageFactory();

    private MessageFactory() {
    }

    /**
     * Returns null if clazz is null or if reflection fails (for instance, with no accessible
     * no-argument constructor), and logs only the latter.
     */
    private static PriceMessage createMessage(int msgId, Class<? extends PriceMessage> clazz) {
        PriceMessage message = null;

        if (clazz != null) {
            try {
                message = clazz.newInstance();
                message.setMessageId(msgId);
            } catch (ReflectiveOperationException e) {
                LOGGER.error("Unable to create message", e);
            }
        }

        return message;
    }

    static {
        // Several ids share a class; both handshake ids, for example, map to
        // ClientHandshakeMessage, but each gets its own instance carrying its own id. A failed
        // creation stores null for that id.
        MESSAGE_MAP.put(PriceMessage.CLIENT_DEPTH_ID, createMessage(PriceMessage.CLIENT_DEPTH_ID, MarketDepth.class));
        MESSAGE_MAP.put(PriceMessage.AT_BEST_PRICE_ID, createMessage(PriceMessage.AT_BEST_PRICE_ID, AtBestPriceMessage.class));
        MESSAGE_MAP.put(PriceMessage.VARIABLE_DEPTH_ID, createMessage(PriceMessage.VARIABLE_DEPTH_ID, VariableDepthMessage.class));
        MESSAGE_MAP.put(PriceMessage.CLIENT_HANDSHAKE_ID, createMessage(PriceMessage.CLIENT_HANDSHAKE_ID, ClientHandshakeMessage.class));
        MESSAGE_MAP.put(PriceMessage.CLIENT_HANDSHAKE_RPY_ID, createMessage(PriceMessage.CLIENT_HANDSHAKE_RPY_ID, ClientHandshakeMessage.class));
        MESSAGE_MAP.put(PriceMessage.CLIENT_COMPOSITE_ID, createMessage(PriceMessage.CLIENT_COMPOSITE_ID, ContractPrices.class));
        MESSAGE_MAP.put(PriceMessage.CLIENT_SETTLEMENT_ID, createMessage(PriceMessage.CLIENT_SETTLEMENT_ID, PriceMessage2.class));
        MESSAGE_MAP.put(PriceMessage.CLIENT_PRICE_TYPE, createMessage(PriceMessage.CLIENT_PRICE_TYPE, ExtendedPriceMessage.class));
        MESSAGE_MAP.put(PriceMessage.CLIENT_SYNCH_ID, createMessage(PriceMessage.CLIENT_SYNCH_ID, LogonMessage.class));
        MESSAGE_MAP.put(PriceMessage.CLIENT_SUBSCRIBE_ID, createMessage(PriceMessage.CLIENT_SUBSCRIBE_ID, SubscriptionMessage.class));
        MESSAGE_MAP.put(PriceMessage.CLIENT_UNSUBSCRIBE_ID, createMessage(PriceMessage.CLIENT_UNSUBSCRIBE_ID, SubscriptionMessage.class));
        MESSAGE_MAP.put(PriceMessage.CLIENT_BROADCAST_SUBSCRIBE_ID, createMessage(PriceMessage.CLIENT_BROADCAST_SUBSCRIBE_ID, ExchangeMessage.class));
        MESSAGE_MAP.put(PriceMessage.CLIENT_BROADCAST_UNSUBSCRIBE_ID, createMessage(PriceMessage.CLIENT_BROADCAST_UNSUBSCRIBE_ID, ExchangeMessage.class));
        MESSAGE_MAP.put(PriceMessage.CLIENT_GLOBAL_SUBSCRIBE_ID, createMessage(PriceMessage.CLIENT_GLOBAL_SUBSCRIBE_ID, SubscriptionMessage.class));
        MESSAGE_MAP.put(PriceMessage.CLIENT_GLOBAL_UNSUBSCRIBE_ID, createMessage(PriceMessage.CLIENT_GLOBAL_UNSUBSCRIBE_ID, SubscriptionMessage.class));
        MESSAGE_MAP.put(PriceMessage.STATUS_ID, createMessage(PriceMessage.STATUS_ID, StatusMessage.class));
        MESSAGE_MAP.put(PriceMessage.EXCHANGE_MESSAGE, createMessage(PriceMessage.EXCHANGE_MESSAGE, TextMessage.class));
        MESSAGE_MAP.put(PriceMessage.SERVER_HANDSHAKE_ID, createMessage(PriceMessage.SERVER_HANDSHAKE_ID, TimeSyncMessage.class));
        MESSAGE_MAP.put(PriceMessage.SERVER_HANDSHAKE_RPY_ID, createMessage(PriceMessage.SERVER_HANDSHAKE_RPY_ID, TimeSyncMessage.class));
        MESSAGE_MAP.put(PriceMessage.PRICE_BLANKING_ID, createMessage(PriceMessage.PRICE_BLANKING_ID,PriceBlankingMessage.class));
        MESSAGE_MAP.put(PriceMessage.INDICATIVE_PRICE_ID, createMessage(PriceMessage.INDICATIVE_PRICE_ID,QuoteMessage.class));
        MESSAGE_MAP.put(PriceMessage.ORDER_DEPTH_SNAPSHOT_ID, createMessage(PriceMessage.ORDER_DEPTH_SNAPSHOT_ID, OrderDepthSnapshotMessage.class));
        MESSAGE_MAP.put(PriceMessage.ORDER_DEPTH_DELTA_ID, createMessage(PriceMessage.ORDER_DEPTH_DELTA_ID,OrderDepthSnapshotMessage.class));
    }

    /**
     * Copies the class of the registered prototype; an id absent from the map, or mapped to null,
     * makes the lookup throw NullPointerException.
     */
    public PriceMessage newMessage(int msgId) {
        return createMessage(msgId, MESSAGE_MAP.get(msgId).getClass());
    }

    /**
     * Returns null for unknown ids, which both receive methods log and skip.
     */
    public PriceMessage getInitializedMessage(int msgId) {
        PriceMessage priceMessage = MESSAGE_MAP.get(msgId);
        if(priceMessage != null) {
            priceMessage.init();
        }
        return priceMessage;
	}
	public static int getHandshakeInterval() {
		return handshakeInterval;
	}
	public static void setHandshakeInterval(int handshakeInterval) {
		MessageFactory.handshakeInterval = handshakeInterval;
	}
	public static int getHandshakeTimeout() {
		return handshakeTimeout;
	}
	public static void setHandshakeTimeout(int handshakeTimeout) {
		MessageFactory.handshakeTimeout = handshakeTimeout;
	}

	public static int getReconnectionInterval() {
		return reconnectionInterval;
	}

    public static MessageFactory getInstance() {
        return INSTANCE;
    }
}
