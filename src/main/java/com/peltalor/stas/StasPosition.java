/*
 * Represents a position record for a trade account and exchange, built from messages 3676, 3677
 * and 3678, which the nested enum names as insert, update and delete.
 */
package com.peltalor.stas;

import java.util.Date;

public class StasPosition extends AbstractStasObject {
	/**
	 * Inside this class the simple name MessageType means the nested enum, so these fields spell
	 * out the package's MessageType in full.
	 */
	public static final com.peltalor.stas.MessageType<StasPosition> MESSAGE_HANDLER_SOD
		= new ClassMessageHandler2<StasPosition>(StasPosition.class, null, MessageType.SOD_INSERT.id);
	public static final com.peltalor.stas.MessageType<StasPosition> MESSAGE_HANDLER_SOD_UPD
		= new ClassMessageHandler2<StasPosition>(StasPosition.class, null, MessageType.SOD_UPDATE.id);
	public static final com.peltalor.stas.MessageType<StasPosition> MESSAGE_HANDLER_SOD_DEL
		= new ClassMessageHandler2<StasPosition>(StasPosition.class, null, MessageType.SOD_DELETE.id);


    public static enum MessageType {
        SOD_INSERT("3676"), SOD_UPDATE("3677"), SOD_DELETE("3678");
        private String id;

        private MessageType(String id) {
            this.id = id;
        }
    }

	/**
	 * Defaults to the insert id, 3676.
	 */
	public StasPosition() {
	    this(MessageType.SOD_INSERT);
	}

    /**
     * The enum's private id is reachable here because both belong to the same top-level class.
     */
    public StasPosition(MessageType eventType) {
        super(eventType.id);
    }

    public String getTradeAccount() {
		return getField("TA");
	}

	public String getExchange() {
		return getField("Ex");
	}
	
	public int getPositionQuantity() {
	    return getInt("Pss", 0);
	}

	public int getPositionLimit() {
	    return getInt("Psl", 0);
	}
	
	public double getOpeningRate() {
	    return getDouble("Opr", 0.0);
	}
	
	public String getProduct() {
	    return getField("Pr");
	}

	public Date getTradeDate() {
	    return getDate2("TrD");
	}
	
	public Date getTradeDateTime() {
	    return getDateTime("TrDtT", true);
	}
	
	
}
