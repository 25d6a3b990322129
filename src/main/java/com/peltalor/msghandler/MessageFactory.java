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

	private static int handshakeInterval = 5000;
	private static int handshakeTimeout = 15000;
	private static int reconnectionInterval = 1000;

    private static final Map<Integer, PriceMessage> MESSAGE_MAP = new HashMap<>();
    private static final Logger LOGGER = Logger.getLogger(MessageFactory.class);

    private static final MessageFactory INSTANCE = new MessageFactory();

    private MessageFactory() {
    }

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
        MESSAGE_MAP.put(56, createMessage(56, MarketDepth.class));
        MESSAGE_MAP.put(57, createMessage(57, AtBestPriceMessage.class));
        MESSAGE_MAP.put(65, createMessage(65, VariableDepthMessage.class));
        MESSAGE_MAP.put(66, createMessage(66, ClientHandshakeMessage.class));
        MESSAGE_MAP.put(67, createMessage(67, ClientHandshakeMessage.class));
        MESSAGE_MAP.put(84, createMessage(84, ContractPrices.class));
        MESSAGE_MAP.put(85, createMessage(85, PriceMessage2.class));
        MESSAGE_MAP.put(86, createMessage(86, ExtendedPriceMessage.class));
        MESSAGE_MAP.put(201, createMessage(201, LogonMessage.class));
        MESSAGE_MAP.put(202, createMessage(202, SubscriptionMessage.class));
        MESSAGE_MAP.put(203, createMessage(203, SubscriptionMessage.class));
        MESSAGE_MAP.put(206, createMessage(206, ExchangeMessage.class));
        MESSAGE_MAP.put(207, createMessage(207, ExchangeMessage.class));
        MESSAGE_MAP.put(210, createMessage(210, SubscriptionMessage.class));
        MESSAGE_MAP.put(211, createMessage(211, SubscriptionMessage.class));
        MESSAGE_MAP.put(340, createMessage(340, StatusMessage.class));
        MESSAGE_MAP.put(345, createMessage(345, TextMessage.class));
        MESSAGE_MAP.put(556, createMessage(556, TimeSyncMessage.class));
        MESSAGE_MAP.put(557, createMessage(557, TimeSyncMessage.class));
        MESSAGE_MAP.put(806, createMessage(806,PriceBlankingMessage.class));
        MESSAGE_MAP.put(810, createMessage(810,QuoteMessage.class));
        MESSAGE_MAP.put(812, createMessage(812, OrderDepthSnapshotMessage.class));
        MESSAGE_MAP.put(813, createMessage(813,OrderDepthSnapshotMessage.class));
    }

    public PriceMessage newMessage(int msgId) {
        return createMessage(msgId, MESSAGE_MAP.get(msgId).getClass());
    }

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
