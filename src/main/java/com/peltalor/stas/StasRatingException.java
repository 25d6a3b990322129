/*
 * Exposes the fields of a rating override and builds slash-joined keys from them.
 * getExchangeAndCode and getFullKey return null as soon as a part they need is missing. toString,
 * by contrast, keeps whichever optional parts are present.
 */
package com.peltalor.stas;

/**
 * Rating override. Insert, update and delete are "3673", "3674" and "3675", all keyed by rating,
 * trade account, exchange, code and code detail.
 */
public class StasRatingException extends AbstractStasObject {

    public static final MessageType<StasRatingException> MESSAGE_HANDLER = 
    		new RatingHandler("3673");
    public static final MessageType<StasRatingException> MESSAGE_HANDLER_UPD = 
    		new RatingHandler("3674");
    public static final MessageType<StasRatingException> MESSAGE_HANDLER_DEL = 
    		new RatingHandler("3675");

    /**
     * New instances always carry the insert id.
     */
    public StasRatingException() {
	    super("3673");
    }
    
    public String getRating() {
        return getField("Rat");
    }

    public String getExchange() {
        return getField("Ex");
    }

    /**
     * Exchange LME and code AL, for example, give "LME/AL".
     */
    public String getExchangeAndCode() {
    	String exchange = getExchange();
    	String code = getCode();
    	if(exchange != null && code != null) {
    		return exchange+"/"+code;
    	} else {
    		return null;
    	}
    }

    private String getCode() {
	    return getField("C");
    }

    /**
     * Extends the exchange and code key with the code detail, for example "LME/AL/3M". Rating and
     * trade account are not part of it, unlike in the handler's destination id.
     */
    public String getFullKey() {
    	String exchangeAndCode = getExchangeAndCode();
    	String codeDetail = getCodeDetail();
    	if(codeDetail != null && exchangeAndCode != null) {
    		return exchangeAndCode+"/"+codeDetail;
    	} else {
    		return null;
    	}
    }
    
    private String getCodeDetail() {
	    return getField("CD");
    }

    /**
     * The margin defaults to 1 and the adjustment to 0 when their fields are absent.
     */
    public int getMargin() {
	    return getInt("Mar", 1);
    }

    public double getAdjustment() {
	    return getDouble("Adj", 0.);
    }
    
    
    public String getTradeAccount() {
	    return getField("TA");
    }

    
    /**
     * The rating is always appended first, as the text null when missing. Each other part is added
     * with a leading slash only when present, so rating A with only exchange LME gives "A/LME".
     */
    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append(getRating());
        if(getTradeAccount()!=null) {
            result.append("/").append(getTradeAccount());
        }
        if(getExchange()!=null) {
            result.append("/").append(getExchange());
        }
        if(getCode()!=null) {
            result.append("/").append(getCode());
        }
        if(getCodeDetail()!=null) {
            result.append("/").append(getCodeDetail());
        }
        return result.toString();
    }

    
    private static class RatingHandler extends AbstractMessageHandler<StasRatingException> {        
        private String messageID;
        
        public RatingHandler(String s) {
            this.messageID = s;
        }
        
        @Override
        protected Class<StasRatingException> getDestinationClass() {
            return StasRatingException.class;
        }

        @Override
        public String getMessageId() {
            return messageID;
        }

        @Override
        public String getDestinationId(StasMessage message) {
            // Keyed by every part of the override, so overrides for different accounts or contracts
            // under the same rating keep objects of their own.
            return message.getField("Rat")+"/"+message.getField("TA")+"/"+message.getField("Ex")
                    +"/"+message.getField("C")+"/"+message.getField("CD");
        }
    }

}
