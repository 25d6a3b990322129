/*
 * Routes each incoming message to the handler registered under the value of its Msg field, using a
 * map from message id to handler. registerOrderHandlers and registerTradeHandlers fill that map
 * from static handler constants, and a later registration under the same id replaces an earlier
 * one. dispatch counts every message and drops it while paused. Otherwise it either turns the
 * message into a StasObject through a MessageType and records that object's start and end times,
 * or passes the raw message to the handler. The counters and map are plain fields; only paused is
 * volatile, so pause and resume called from another thread are seen by dispatch.
 */
package com.peltalor.stas;

import com.peltalor.stas.message.DataSyncEndMessage;
import com.peltalor.stas.message.DataSyncStartMessage;
import com.peltalor.stas.message.EndMessage;
import com.peltalor.stas.message.StartMessage;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class is used by the connection to deliver the messages received from
 * the server. It maintains a list of handlers based on the message code and
 * takes care of using them to process an incoming message.
 *
 * It also maintains some accounting information; please note that this class is
 * NOT designed to be thread-safe.
 *
 */
public class MessageDispatcher {

    /**
     * Counts every call to dispatch, including messages that are dropped or unhandled; as an int
     * it wraps to negative after Integer.MAX_VALUE.
     */
    private int messageCount = 0;
    private Map<String, MessageHandler> handlers = new HashMap<String, MessageHandler>();
    /**
     * -1 marks that nothing has been seen yet, but the reset methods set these to 0, so after a
     * reset an object with start or end time 0 or less does not change them.
     */
    private long latestTimestamp = -1;
    private long latestSequence = -1;
    private String lastSessionId = null;
    private String lastUserId = null;
    private Logger logger = Logger.getLogger(MessageDispatcher.class);
    /**
     * Set while the connection is down: messages are then counted but not handed on.
     */
    private volatile boolean paused = false;

    public MessageDispatcher() {
    }

    public void registerOrderHandlers() {
        registerHandler(StasOrderInfo.MESSAGE_HANDLER);
        registerHandler(StasExchange.MESSAGE_HANDLER);
        registerHandler(StasExchange.MESSAGE_HANDLER_UPD);
        registerHandler(StasExchange.MESSAGE_HANDLER_DEL);
        registerHandler(StasTraderAccount.MESSAGE_HANDLER);
        registerHandler(StasTraderAccount.MESSAGE_HANDLER_UPD);
        registerHandler(StasTraderAccount.MESSAGE_HANDLER_DEL);
        registerHandler(StasContract.MESSAGE_HANDLER);
        registerHandler(StasContract.MESSAGE_HANDLER_UPD);
        registerHandler(StasContract.MESSAGE_HANDLER_DEL);
        registerHandler(STASContractDate.MESSAGE_HANDLER);
        registerHandler(STASContractDate.MESSAGE_HANDLER_UPD);
        registerHandler(STASContractDate.MESSAGE_HANDLER_DEL);
        registerHandler(StasContractDateMessage.MESSAGE_HANDLER);
        registerHandler(StasOrderType.MESSAGE_HANDLER);
        registerHandler(StasOrderType.MESSAGE_HANDLER_UPD);
        registerHandler(StasOrderType.MESSAGE_HANDLER_DEL);
        registerHandler(StasCurrency.MESSAGE_HANDLER);
        registerHandler(StasCurrency.MESSAGE_HANDLER_UPD);
        registerHandler(StasCurrency.MESSAGE_HANDLER_DEL);
        registerHandler(StasRating.MESSAGE_HANDLER);
        registerHandler(StasRatingException.MESSAGE_HANDLER);
        registerHandler(StasRatingException.MESSAGE_HANDLER_UPD);
        registerHandler(StasRatingException.MESSAGE_HANDLER_DEL);
        registerHandler(StasFill.MESSAGE_HANDLER);
        registerHandler(StasPreAllocatedOrderIDs.MESSAGE_HANDLER);
        registerHandler(EncryptedTimestampMessage.MESSAGE_HANDLER);
        registerHandler(BareMessage.MESSAGE_HANDLER);
        registerHandler(TextUserReply.MESSAGE_HANDLER);
        registerHandler(TextMessage2.MESSAGE_HANDLER);
        registerHandler(UserPermissionsMessage.MESSAGE_HANDLER);
        registerHandler(EncryptedTimestampMessage.MESSAGE_HANDLER);
        registerHandler(PriceUpdate.MESSAGE_HANDLER);
        registerHandler(TextReplyMessage.MESSAGE_HANDLER);
        registerHandler(ReplyMessage.MESSAGE_HANDLER);
        registerHandler(StasPosition.MESSAGE_HANDLER_SOD);
        registerHandler(StasPosition.MESSAGE_HANDLER_SOD_UPD);
        registerHandler(StasPosition.MESSAGE_HANDLER_SOD_DEL);
        registerHandler(StasMessage3621.MESSAGE_HANDLER);
        registerHandler(TextMessage.MESSAGE_HANDLER);
        registerHandler(StasGTStatusUpdate.MESSAGE_HANDLER);
        registerHandler(StrategyDefinition2.MESSAGE_HANDLER);
        registerHandler(StrategyDefinition2.MESSAGE_HANDLER_UPD);
        registerHandler(StrategyDefinition2.MESSAGE_HANDLER_DEL);
        registerHandler(StasMessage4628.MESSAGE_HANDLER);
        registerHandler(StasTextMessage4629.MESSAGE_HANDLER);
        registerHandler(StartMessage.MESSAGE_HANDLER);
        registerHandler(DataSyncStartMessage.MESSAGE_HANDLER);
        registerHandler(com.peltalor.stas.message.OrderMessage.MESSAGE_HANDLER);
        registerHandler(DataSyncEndMessage.MESSAGE_HANDLER);
        registerHandler(EndMessage.MESSAGE_HANDLER);

        registerHandler(TraderAccountGroupTraderAccountMapping.MESSAGE_HANDLER);
        registerHandler(TraderAccountGroupUserMapping.MESSAGE_HANDLER);
        registerHandler(TraderAccountGroupTraderAccountPair.MESSAGE_HANDLER_INS);
        registerHandler(TraderAccountGroupTraderAccountPair.MESSAGE_HANDLER_DEL);
        registerHandler(TraderAccountGroupUserPair.MESSAGE_HANDLER_INS);
        registerHandler(TraderAccountGroupUserPair.MESSAGE_HANDLER_DEL);
        registerHandler(PatsUser.MESSAGE_HANDLER);
        registerHandler(ContractCategoryContractMapping.MESSAGE_HANDLER);
        registerHandler(ContractCategoryTraderAccountMapping.MESSAGE_HANDLER);

        registerHandler(UserAttribute.MESSAGE_HANDLER_INS);
        registerHandler(UserAttribute.MESSAGE_HANDLER_DEL);

        registerHandler(StasOrderTypeConfig.MESSAGE_HANDLER_INS);
        registerHandler(StasOrderTypeConfig.MESSAGE_HANDLER_UPD);
        registerHandler(StasOrderTypeConfig.MESSAGE_HANDLER_DEL);
    }

    public void registerTradeHandlers() {
        //Register all the trade handlers here
        registerHandler(StasMessage3342.MESSAGE_HANDLER);
        registerHandler(ExternalsMessage.MESSAGE_HANDLER);
        registerHandler(TimestampedMessage.MESSAGE_HANDLER);
        registerHandler(NewOrderMessage.MESSAGE_HANDLER);
        registerHandler(OrderCancelMessage.MESSAGE_HANDLER);
        registerHandler(OrderEntryMessage.MESSAGE_HANDLER);
        registerHandler(OrderInactivateMessage.MESSAGE_HANDLER);
        registerHandler(RemoteActivate.MESSAGE_HANDLER);
        registerHandler(CancelCopy.MESSAGE_HANDLER);
        registerHandler(StrategyMessage.MESSAGE_HANDLER);
        registerHandler(LogonMessage.MESSAGE_HANDLER);
        registerHandler(SubscriptionMessage.MESSAGE_HANDLER);
        registerHandler(PriceChangeMessage.MESSAGE_HANDLER);
        registerHandler(PriceUpdateMessage.MESSAGE_HANDLER);
        registerHandler(StasMessage4365.MESSAGE_HANDLER);
        registerHandler(StrategyDefinitionVariant.MESSAGE_HANDLER);
        registerHandler(StasMessage4367.MESSAGE_HANDLER);
    }

    public MessageHandler findHandler(StasMessage message) {
        // A message without a Msg field gets null here, which dispatch then treats as unhandled.
        String msgType = message.getField("Msg");
        if (msgType == null) {
            return null;
        } else {
            return handlers.get(msgType);
        }
    }

    /**
     * Dispatches the STAS message received on the socket to the handler
     * registered for its message code.
     *
     */
    public void dispatch(StasMessage message, StasConnection connection) {
        // Record this message
        messageCount++;
        MessageHandler handler = findHandler(message);
        // The pause check comes before the handler check, so while paused even registered handlers
        // get nothing; dropped messages are not queued for later.
        if (paused) {
            logger.debug("Dropped while disconnected: Msg=" + message.getField("Msg"));
        } else if (handler == null) {
            logger.warn("Unhandled message: Msg=" + message.getField("Msg"));
        } else {
            if (handler instanceof MessageType) {
                MessageType messageType = (MessageType) handler;
                StasObject stasObject =
                        messageType.getStasObject(message);
                // When getStasObject gives null, the message is skipped without a log entry and
                // the stamps stay as they were.
                if (stasObject != null) {
                    // Stamps are updated before newObject, so code reached from newObject that
                    // reads getLatestTimestamp or getLatestSequence already sees this object's
                    // values.
                    updateLatestStamps(stasObject);
                    messageType.newObject(stasObject, connection);
                }
            } else {
                handler.newMessage(message, connection);
            }
        }
    }

    /**
     * Keeps the highest timestamp and sequence values seen so far.
     *
     */
    private void updateLatestStamps(StasObject stasObject) {
        // Keeps the maximum start time seen. Example: start times 100, 90 and 120 leave 120.
        // latestSequence does the same with getEndTime.
        if (stasObject.getStartTime() > latestTimestamp) {
            latestTimestamp = stasObject.getStartTime();
        }
        if (stasObject.getEndTime() > latestSequence) {
            latestSequence = stasObject.getEndTime();
        }
    }

    /**
     * Registers a message handler for a given message ID.
     *
     */
    public void registerHandler(MessageHandler handler) {
        // HashMap.put replaces any handler already under that id. A handler whose id is null is
        // stored under the null key, which findHandler never looks up because it returns early
        // when Msg is missing.
        handlers.put(handler.getMessageId(), handler);
    }

    public long getLatestTimestamp() {
        return latestTimestamp;
    }

    public long getLatestSequence() {
        return latestSequence;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public String getLastSessionId() {
        return lastSessionId;
    }

    public String getLastUserId() {
        return lastUserId;
    }

    public void resetLatestTimestamp() {
        latestTimestamp = 0;
    }

    public void resetLatestSequence() {
        latestSequence = 0;
    }

    public void resetMessageCount() {
        messageCount = 0;
    }

    /**
     * Because paused is volatile, a pause from another thread takes effect on the next dispatch
     * call; messages that arrive while paused are still counted.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
