/*
 * Wraps a message with id 3601 as an order record whose properties live in named fields of the
 * underlying object. Each getter or setter reads or writes one short field code and falls back to
 * a fixed default when the field is absent. The nested OrderMessageHandler reports the same id and
 * builds a destination id from the order id and the handle sequence, so each sequence of an order
 * gets its own id. The nested enum maps numeric order type ids to the text ids the messages carry,
 * and the combo box class lets a log editor change the side through setSide.
 */
package com.peltalor.stas;

import java.util.Date;

import com.peltalor.util.dingo.DingoAnnotation;
import com.peltalor.util.dingo.LogComboBox;

public class StasOrderInfo extends AbstractStasOrderObject {
    public static final MessageType<StasOrderInfo> MESSAGE_HANDLER =
            new OrderMessageHandler();

    public static final String ORDER_POSITION_OPEN = "O";
    public static final String ORDER_POSITION_CLOSE = "C";
    public static final String ORDER_POSITION_CLOSE_YEST = "Y";
    public static final String ORDER_POSITION_OPEN_SPECULATIVE = "D";
    public static final String ORDER_POSITION_OPEN_HEDGE = "E";
    public static final String ORDER_POSITION_CLOSE_SPECULATIVE = "F";
    public static final String ORDER_POSITION_CLOSE_HEDGE = "G";

    public static final String ORDER_TYPE_STAS_OCO = "135";
    public static final String ORDER_TYPE_STAS_BRACKET = "203";
    public static final String ORDER_TYPE_STAS_BEP = "210";


    /**
     * Inside this class the simple name StasOrderType means this enum, not the top-level
     * StasOrderType class of the same package.
     */
    public static enum StasOrderType {
        BRACKET(10010, ORDER_TYPE_STAS_BRACKET),
        BEP_LIMIT(10013, ORDER_TYPE_STAS_BEP),
        BEP_MARKET(10014, ORDER_TYPE_STAS_BEP),
        OCO(0, ORDER_TYPE_STAS_OCO),
        PRISM(207, "207"),
        PRISM_ICEBERG(208, "208");

        int apiOrderTypeId;
        String stasOrderTypeId;

        private StasOrderType(int apiOrderTypeId, String stasOrderTypeId) {
            this.apiOrderTypeId = apiOrderTypeId;
            this.stasOrderTypeId = stasOrderTypeId;
        }

        /**
         * Scans the constants in declaration order and returns the text id of the first whose
         * numeric id matches, or null when none does. For example, 10013 and 10014 both give
         * "210", and 0 gives "135".
         */
        public static String getStasOrderType(int orderId) {
            for(StasOrderType sot : values()) {
                if (sot.apiOrderTypeId==orderId)
                    return sot.stasOrderTypeId;
            }
            return null;
        }

        /**
         * Prints the text id, so BEP_LIMIT and BEP_MARKET render identically.
         */
        @Override
        public String toString() {
            return stasOrderTypeId;
        }
    }


    public StasOrderInfo() {
        super("3601");
    }


    /**
     * Passes the value of the "Ex" field, not a literal, as the first argument to getDateFrom; the
     * expiry date below does the same.
     */
    public Date getEntryDate() {
        return getDateFrom(getField("Ex"), "EAk");
    }

    public void setEntryDate(Date entryDate) {
        setField("EAk", entryDate);
    }

    public Date getExpiryDate() {
        return getDateFrom(getField("Ex"), "ERx");
    }

    public void setExpiryDate(Date expiryDate) {
        setField("ERx", expiryDate);
    }

    
    /**
     * With the "UTC" flag set, the field is read as a date-time. Otherwise it goes through
     * getDateFrom with the fixed text "STAS" in place of an exchange field value.
     */
    public Date getHistoryDate() {
        if (isUtc())
            return getDateTime("HRx", true);
        
        return getDateFrom("STAS", "HRx");
    }


    public Date getCancelTime() {
        return getDateTime("CTX", false);
    }

    public void setHistoryDate(Date historyDate) {
        setField("HRx", historyDate);
    }


    public String getUser2() {
        return getField("Usr");
    }

	public void setUser2(String user) {
	    setField("Usr", user);
	}


	public int getOrderHandleSeq() {
	    return getInt("OHSq", -1);
	}

	public void setOrderHandleSeq(int orderHandleSeq) {
	    setInt("OHSq", orderHandleSeq);
	}


	@Override
	public String getOrderType() {
	    return getField("OTy");
	}

	@Override
	public void setOrderType(String orderType) {
        setField("OTy", orderType);
    }


	public String getRoutes() {
	    return getField("Rts");
	}


	@Override
	public int getTradeId() {
	    return getInt("TID", -1);
	}

    @Override
    public void setTradeId(int tradeId) {
        setInt("TID", tradeId);
    }


	/**
	 * A missing status reads as 0, while most integer getters here default to -1, so a caller
	 * cannot tell a missing status from a zero one.
	 */
	public int getStatus() {
	    return getInt("Sts", 0);
	}

    public void setStatus(int status) {
        setInt("Sts", status);
    }


	public int getSubmitStatus() {
	    return getInt("SbS", 0);
	}


    /**
     * Any side other than BUY, SELL or TWO_SIDED, including null, is written as "4".
     */
    public void setSide(OrderSide orderSide) {
        String side;
        if (orderSide == OrderSide.BUY) {
            side = "1";
        } else if (orderSide == OrderSide.SELL) {
            side = "2";
        } else if (orderSide == OrderSide.TWO_SIDED) {
            side = "3";
        } else {
            side = "4";
        }

        setField("BS", side);
    }


    /**
     * Offers every OrderSide value. selectionSetTo casts the logged object to StasOrderInfo, so
     * this editor only works for log items that hold one.
     */
    public static class DingoOrderSideDisplay extends LogComboBox {

        public DingoOrderSideDisplay()
        {
            super(OrderSide.values()	);

        }

        @Override
        protected void selectionSetTo(Object newValue)
        {
            ((StasOrderInfo) logItem.getObject()).setSide((OrderSide) newValue);
        }
    }

    @DingoAnnotation(editorClass = DingoOrderSideDisplay.class)
    public OrderSide getSide() {
        // Any value other than "1", "2" or "3", including a missing field, reads as CROSS. So
        // setSide(CROSS) and setSide(null) both read back as CROSS.
        String side = getField("BS");
        if ("1".equals(side)) {
            return OrderSide.BUY;
        } else if ("2".equals(side)) {
            return OrderSide.SELL;
        } else if ("3".equals(side)) {
            return OrderSide.TWO_SIDED;
        } else {
            return OrderSide.CROSS;
        }   
    }


    public int getFilledQuantity() {
        return getInt("Fil", 0);
    }

    public void setFilledQuantity(int filledQuantity) {
        setInt("Fil", filledQuantity);
    }


    public double getAveragePrice() {
        return getDouble("AvP", 0);
    }
    
    /**
     * Needed because getAveragePrice returns 0 for a missing field, which would otherwise look
     * like a real price of zero.
     */
    public boolean hasAveragePrice() {
        return getField("AvP")!=null;
    }


    public String getExchangeId() {
        return getField("EID");
    }

    public void setExchangeId(String exchangeId) {
        setField("EID", exchangeId);
    }


    /**
     * The exchange text wins whenever it has any non-whitespace character; only a null or blank
     * one falls back to "Txt". A value passed to setText may therefore not be what this returns.
     */
    public String getText() {
        String exchangeText = getExchangeText();
        if (exchangeText==null || exchangeText.trim().isEmpty())
            return getField("Txt");
        else
            return exchangeText;
    }

    public void setText(String text) {
        setField("Txt", text);
    }


    public int getAltOrderId() {
        return getInt("ALt", -1);
    }
    
    public int getAckRequestId() {
        return getInt("ARq", -1);
    }

    public void setAltOrderId(int altOrderId) {
        setInt("ALt", altOrderId);
    }


    public void setPod(String pod) {
        setField("POD", pod);
    }
    
    public String getPod() {
        return getField("POD");
    }


    public int getBreakType() {
        return getInt("BtTy", -1);
    }

    public String getBreakId() {
        return getField("BtID");
    }

    public boolean isInactive() {
        return isYes("InAc");
    }


    private static class OrderMessageHandler extends AbstractMessageHandler<StasOrderInfo> {
        @Override
        protected Class<StasOrderInfo> getDestinationClass() {
            return StasOrderInfo.class;
        }

        @Override
        public String getMessageId() {
            return "3601";
        }

        /**
         * Joins the order id and the handle sequence with a comma, so OID 5012 and OHSq 3 give
         * "5012,3". A null field value is concatenated as the text null.
         */
        @Override
        public String getDestinationId(StasMessage message) {
            return message.getField("OID")+","+message.getField("OHSq");
        }
    }

    public String getFreeFormText1() {
        return getField("FFT1");
    }

    public String getFreeFormText2() {
        return getField("FFT2");
    }
    
    public boolean isUtc()
    {
        return isYes("UTC");
    }


    public int getOrderStatus()
    {
        return getInt("OSt", -1);
    }


    @Override
    public long getStartTime()
    {
        // The start time is the "Seq" field, -1 when absent; the end time below is always -1.
        return getLong("Seq", -1);
    }


    @Override
    public long getEndTime()
    {
        return -1;
    }


    public Date getDueDate()
    {
        return getDateTime("DF", false);
    }


    public int getFlags() {
        return getInt("Flg", -1);
    }


    public int getUpdateAction() {
        return getInt("UpA", -1);
    }


    /**
     * True only when the whole flags value equals 4. A missing field (-1) or a value such as 5
     * gives false, since no bit test is made.
     */
    public boolean isFlagSet() {
        return getFlags()==4;
    }


    @Override
    public String getCounterParty() {
        return getField("CP");
    }


    @Override
    public String getRequestName() {
        return getField("ReN");
    }


    @Override
    public String getIsin() {
        return getField("ISI");
    }


    @Override
    public String getMessage2() {
        return getField("Me");
    }


    @Override
    public String getBridgeRef() {
        return getField("BgRf");
    }
    
    public String getXcnId() {
        return getField("XcnId");
    }
    
    public String getCustomerId() {
        return getField("CID");
    }
    
    @Override
    public String getSourceLocation() {
        return getField("sLoc");
    }
    
    public String getReplaceRef() {
        return getField("rPr");
    }
    
    public String getReplaceRef2() {
        return getField("rPr2");
    }
    
    public String getInboundLog() {
        return getField("INLg");
    }
    
    public String getIfLog() {
        return getField("IFLg");
    }


    @Override
    public void setClientOrderId(String clientOrderId) {
        setField("ClOID", clientOrderId);
    }
    
    public String getClientOrderId() {
        return getField("ClOID");
    }
    
    public void setFillCount(int fillCount) {
        setInt("FCnt", fillCount);
    }

    public void setParentOrderId(String parentOrderId) {
        setField("POID", parentOrderId);
    }

    @Override
    public void setTimeInForce(String timeInForce) {
        setField("TIF", timeInForce);
    }
    
    public String getTimeInForce() {
        return getField("TIF");
    }


    public final int codeOne =1;
    public final int codeTwo =2;
    public final int codeThree =3;
    public final int codeFour =4;


}
