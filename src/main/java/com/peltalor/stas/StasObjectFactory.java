/*
 * Builds one process-wide table that maps each message id to the MessageHandler for it. The single
 * instance is created eagerly when the class initializes, and its private constructor fills the
 * table once by reading the MESSAGE_HANDLER constants of the message classes. Reading each
 * constant initializes that class first, so creating the factory loads every class listed. Entries
 * are keyed by the id each handler reports from getMessageId. The insert, update and delete
 * handlers of one class therefore each take an entry of their own, as the three of StasOrderType
 * do with ids 3667, 3668 and 3669.
 */
package com.peltalor.stas;

import java.util.HashMap;
import java.util.Map;

public class StasObjectFactory {
    /**
     * Created eagerly during class initialization, so the table is complete whenever this instance
     * exists. The private constructor keeps this the only instance.
     */
    private static StasObjectFactory instance = new StasObjectFactory();
    
    /**
     * Keyed by message id. It is a HashMap with no locking, filled only inside the constructor and
     * not changed by this class afterwards.
     */
    private Map<String, MessageHandler> handlers = new HashMap<String, MessageHandler>();
    
    private StasObjectFactory() {
        registerHandlers();
    }

    
    /**
     * The order of the calls matters only when two handlers report the same id: the later put
     * replaces the earlier one. A handler registered twice, as EncryptedTimestampMessage's is,
     * still ends up with a single entry.
     */
    private void registerHandlers() {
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

        
        registerHandler(Message4001.MESSAGE_HANDLER);
        registerHandler(StasMessage4365.MESSAGE_HANDLER);

        registerHandler(StrategyDefinitionVariant.MESSAGE_HANDLER);
        registerHandler(StasMessage4367.MESSAGE_HANDLER);
        registerHandler(StrategyDefinition2.MESSAGE_HANDLER);
        registerHandler(StrategyDefinition2.MESSAGE_HANDLER_UPD);
        registerHandler(StrategyDefinition2.MESSAGE_HANDLER_DEL);

        
        registerHandler(StasMessage4628.MESSAGE_HANDLER);
        registerHandler(StasTextMessage4629.MESSAGE_HANDLER);
        
        // These message classes sit in a subpackage and are named in full; their handlers go into
        // the same table as the rest.
        registerHandler(com.peltalor.stas.message.StartMessage.MESSAGE_HANDLER);
        registerHandler(com.peltalor.stas.message.DataSyncStartMessage.MESSAGE_HANDLER);
        registerHandler(com.peltalor.stas.message.OrderMessage.MESSAGE_HANDLER);
        registerHandler(com.peltalor.stas.message.DataSyncEndMessage.MESSAGE_HANDLER);
        registerHandler(com.peltalor.stas.message.EndMessage.MESSAGE_HANDLER);
    }

    /**
     * Calls getMessageId on the handler, so a null handler would throw here; the returned id
     * becomes the key.
     */
    private void registerHandler(MessageHandler handler) {
        handlers.put(handler.getMessageId(), handler);
    }

    /**
     * Checked exception with no members of its own; it adds nothing beyond the Exception it
     * extends.
     */
    public static class UnknownStasObjectException extends Exception {
    
    }

}
