/*
 * Carries order type permissions per exchange, trade id and user, and applies them to the
 * Permissions singleton. Messages 3652 and 3653 set a permission and 3654 removes it. The updater
 * from createUpdater listens on all three shared handlers after start and detaches on stop. It
 * applies only objects that arrive on its own session's connection.
 */
package com.peltalor.stas;

import com.peltalor.api.japi.JSession;
import com.peltalor.api.japi.Lifecycle;
import com.peltalor.api.japi.server.Permissions;

public class StasOrderTypeConfig extends AbstractStasObject {
    private static final long serialVersionUID = -6127235129089212291L;
    public static final MessageType<StasOrderTypeConfig> MESSAGE_HANDLER_INS = new StasOrderTypeConfigHandler("3652");
    public static final MessageType<StasOrderTypeConfig> MESSAGE_HANDLER_UPD = new StasOrderTypeConfigHandler("3653");
    public static final MessageType<StasOrderTypeConfig> MESSAGE_HANDLER_DEL = new StasOrderTypeConfigHandler("3654");
   
   public StasOrderTypeConfig() {
       super("3700");
   }
   

   public static Lifecycle createUpdater(JSession session) {
       return new StasOrderTypeConfigUpdater(session);       
   }

   public String getExchange() {
        return getField("Ex");
    }

    public String getTradeId() {
        return getField("TID");
    }

    public String getUser() {
        return getField("Usr");
    }
    
    /**
     * A case-insensitive "Y" means enabled. The field is dereferenced directly, so it expects
     * "Enb" to be present.
     */
    public boolean isEnabled() {
        return getField("Enb").equalsIgnoreCase("Y");
    }
    

    
    private static class StasOrderTypeConfigHandler extends AbstractMessageHandler<StasOrderTypeConfig> {
        private String messageID;
        StasOrderTypeConfigHandler(String s) {
            this.messageID = s;
        }

        @Override
        protected Class<StasOrderTypeConfig> getDestinationClass() {
            return StasOrderTypeConfig.class;
        }

        @Override
        public String getMessageId() {
            return messageID;
        }

        /**
         * Every message of these ids yields a null destination id.
         */
        @Override
        public String getDestinationId(StasMessage message) {
            return null;
        }
    }
    
    /**
     * The handlers are static and shared, so once started an updater receives objects from every
     * connection; the check in newObject narrows that to its own session.
     */
    private static class StasOrderTypeConfigUpdater implements Lifecycle, ObjectListener<StasOrderTypeConfig> {
        private JSession session;
        
        public StasOrderTypeConfigUpdater(JSession session) {
            this.session = session;
        }
        
        @Override
        public void start() {
            MESSAGE_HANDLER_INS.addListener(this);
            MESSAGE_HANDLER_UPD.addListener(this);
            MESSAGE_HANDLER_DEL.addListener(this);
        }

        @Override
        public void stop() {
            MESSAGE_HANDLER_INS.removeListener(this);
            MESSAGE_HANDLER_UPD.removeListener(this);
            MESSAGE_HANDLER_DEL.removeListener(this);
        }
       
        public StasConnection getConnection() {
            return session.getConnection2();
        }

        
        @Override
        public void newObject(StasOrderTypeConfig object, StasConnection connection) {
            // Compares by reference against the session's connection; objects from any other
            // connection are ignored.
            if (connection!=getConnection())
                return;
                
            
            // Insert and update both set the permission with the current enabled flag. Delete
            // removes it, and any other message text does nothing.
            if (object.getMessageText().equals("3652") || object.getMessageText().equals("3653")) {
                Permissions.getInstance().setOrderTypePermission(object.getExchange(), object.getTradeId(), object.getUser(), object.isEnabled()); 
            } else if (object.getMessageText().equals("3654")) {
                Permissions.getInstance().removeOrderTypePermission(object.getExchange(), object.getTradeId(), object.getUser());
            }
        }
    
    }
}
