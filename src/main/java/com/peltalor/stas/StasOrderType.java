/*
 * Represents an order type definition for one exchange, read and written as named fields of the
 * underlying object. Its three handlers, for ids 3667, 3668 and 3669, all produce this class and
 * key each object by exchange and trade id. Insert, update and delete for one type therefore share
 * one destination id. Boolean properties are stored as text flags and read back as true only for a
 * case-insensitive "Y". The nested StasOrderTypePk pairs exchange and name as a serializable value
 * key.
 */
package com.peltalor.stas;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.log4j.Logger;

import com.peltalor.util.Guid;

public class StasOrderType extends AbstractStasObject {
    private static Logger logger =Logger.getLogger(StasOrderType.class);
    public static final MessageType<StasOrderType> MESSAGE_HANDLER =
            new OrderTypeMessageHandler("3667");

    public static final MessageType<StasOrderType> MESSAGE_HANDLER_UPD =
            new OrderTypeMessageHandler("3668");

    public static final MessageType<StasOrderType> MESSAGE_HANDLER_DEL =
            new OrderTypeMessageHandler("3669");


    /**
     * New instances always carry the insert id 3667.
     */
    public StasOrderType() {
        super("3667");
    }


    public int getPriority() {
        return getInt("PrR", 0);
    }

    public void setPriority(int priority) {
        setInt("PrR", priority);
    }


    public int getDisplayQty() {
        return getInt("DRq", 0);
    }

    public void setDisplayQty(int displayQty) {
        setInt("DRq", displayQty);
    }


    public void setValueRatio(int valueRatio) {
        setInt("VlR", valueRatio);
    }


    public String getOrderTypeName() {
        return getField("OTy");
    }

    public void setOrderTypeName(String orderTypeName) {
        setField("OTy", orderTypeName);
    }


    public String getExchange() {
        return getField("Ex");
    }

    public void setExchange(String exchange) {
        setField("Ex", exchange);
    }


	public int getTradeId() {
	    return getInt("TID", 0);
	}

    public void setTradeId(int tradeId) {
        setInt("TID", tradeId);
    }


    /**
     * A missing field reads as false, as does any value other than y or Y.
     */
    public boolean isTradeable() {
        String tradable=getField("TT");
        return tradable!=null && tradable.equalsIgnoreCase("Y");
    }

    public void setTradeable(boolean tradable) {
        setBoolean("TT", tradable);
    }

    public boolean isSynthetic() {
        String synthetic = getField("Syn");
        return synthetic!=null && synthetic.equalsIgnoreCase("Y");
    }

    public void setSynthetic(boolean value) {
        setBoolean("Syn", value);
    }


    public boolean isPositionOrder() {
        String value = getField("POTy");
        return value!=null && value.equalsIgnoreCase("Y");
    }


    /**
     * Defaults to 1 when the field is absent, unlike the 0 used by the other integer getters of
     * this class.
     */
    public int getTickType() {
        return getInt("TicT", 1);
    }

    public void setTickType(int tickType) {
        setInt("TicT", tickType);
    }


    public String getXmlFormat() {
        return getField("XMLf");
    }

    public void setXmlFormat(String xmlFormat) {
        setField("XMLf", xmlFormat);
    }


    /**
     * Splits the "AOT" text on commas, skips empty pieces and trims the rest, so "LMT, MKT,,STP"
     * gives LMT, MKT and STP. A piece of only spaces is not empty before trimming, so "A, ,B"
     * keeps an empty string in the middle. A missing field gives null, not an empty array.
     */
    public String[] getAllowedOrderTypes() {
        String s = getAllowedOrderTypesText();
        if (s==null)
            return null;

        ArrayList<String> list = new ArrayList<String>(
                Arrays.asList(s.split("\\,")));

        ArrayList<String> trimmed = new ArrayList<String>(list.size());

        for(String aot: list) {
            if (aot==null || aot.isEmpty())
                continue;

            trimmed.add(aot.trim());
        }

        return trimmed.toArray(new String[trimmed.size()]);
    }

    public String getAllowedOrderTypesText() {
        return getField("AOT");
    }

    public boolean isGtc() {
        return isYes("GTC");
    }

    public void setGtc(boolean gtc) {
        setBoolean("GTC", gtc);
    }


    public Guid getGuid() {
        return getNamedValue("GUID");
    }

    /**
     * Reads the name field directly, so it expects "OTy" to be present.
     */
    public boolean isHashType() {
        return getOrderTypeName().endsWith("#");
    }

    private static class OrderTypeMessageHandler extends AbstractMessageHandler<StasOrderType> {
        private String messageID;
        public OrderTypeMessageHandler(String s) {
            this.messageID = s;
        }

        @Override
        protected Class<StasOrderType> getDestinationClass() {
            return StasOrderType.class;
        }

        @Override
        public String getMessageId() {
            return messageID;
        }

        /**
         * Exchange CME and trade id 12, for example, give "CME/12".
         */
        @Override
        public String getDestinationId(StasMessage message) {
            return message.getField("Ex")+"/"+message.getField("TID");
        }
    }


    /**
     * Shows only the exchange and the name.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this).
                append("exchange", getExchange()).
                append("name", getOrderTypeName()).
                toString();
    }


    /**
     * Value key of exchange and name. Both must be set before equals or hashCode is called, since
     * each method dereferences them, and the no-argument constructor leaves them null.
     */
    public static class StasOrderTypePk implements Serializable {
        private String exchange;
        private String name;

        public StasOrderTypePk(String exchange, String name) {
            this.exchange = exchange;
            this.name = name;
        }

        public StasOrderTypePk() {
        }


        public String getExchange() {
            return exchange;
        }

        public void setExchange(String exchange) {
            this.exchange = exchange;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            StasOrderTypePk that = (StasOrderTypePk) o;

            if (!exchange.equals(that.exchange)) return false;
            if (!name.equals(that.name)) return false;

            return true;
        }

        /**
         * Combines the two hashes as 31 * hash(exchange) + hash(name), so equal pairs hash alike,
         * as equals requires.
         */
        @Override
        public int hashCode() {
            int result;
            result = exchange.hashCode();
            result = 31 * result + name.hashCode();
            return result;
        }
    }
}
