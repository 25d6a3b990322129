package com.peltalor.api;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a transaction which is to take place in an order.
 * 
 */
public class OrderAmendment extends MiFID2Data2 {

	public static final int OPEN = 0;
	public static final int CLOSE = 1;
	private String user;
	public static final int OPEN_CLOSE_UNCHANGED= -1;

	public static final int CLIP_SIZE_UNCHANGED = -1;
	public static final int PRIORITY_UNCHANGED = -1;
	public static final int LOTS_UNCHANGED = -1;

	private Apim apim = null;

	private String automatedPriceInjectionModelUser;

	private String senderLocationID;

	private TraderAccount traderAccount;

	private String reference;

	private String bigReference;

	private Price price;

	private Price price2;

	private Price price3;

	private int lots;

	private int openClose;

	private Price ticksOffMarket;

	private Date startTime;

	private int clipSize;

	private int mainVolume;

	private int hiddenVolume;

	private int syomsPriority = PRIORITY_UNCHANGED;

	private Date syomsTriggerTime;

	private OrderType orderType;

	protected Date gtd;
	private String exAccClass;
	private String bofID;
	private String badgeNumber;
	private List<ExchangeField> extraOrderFields;
	private Map<String, StringBuffer> extraOrderFieldsMap = new HashMap<String, StringBuffer>();
	private OrderAmendment ocoOrder2Amendment;

	private String clientOrderId;

	private String timeInForce;

	/**
	 * Creates a new OrderAmendment object
	 *
	 * @param traderAccount
	 *            the account which can perform this amendment
	 * @param price
	 *            the new price of the order. Note that this may be
	 *            <code>null</code>
	 * @param price2
	 *            the new price2 of the order. Note that this may be
	 *            <code>null</code>
	 * @param lots
	 *            the new lots for the order, or <code>LOTS_UNCHANGED</code>
	 * @param openClose
	 *            the new openClose for the order, or <code>OPEN_CLOSE_UNCHANGED</code> if 
	 *            this is to stay the same.
	 */
	public OrderAmendment(TraderAccount traderAccount, Price price,
			Price price2, int lots, int openClose) {
		this(traderAccount, price, price2, lots, openClose, null);
	}

	/**
	 * Creates a new OrderAmendment object
	 *
	 * @param traderAccount
	 *            the account which can perform this amendment
	 * @param price
	 *            the new price of the order. Note that this may be
	 *            <code>null</code>
	 * @param price2
	 *            the new price2 of the order. Note that this may be
	 *            <code>null</code>
	 * @param lots
	 *            the new lots for the order, or <code>LOTS_UNCHANGED</code>
	 * @param openClose
	 *            the new openClose for the order, or <code>OPEN_CLOSE_UNCHANGED</code> if 
	 *            this is to stay the same.
	 * @param ticksOffMarket
	 *            the ticks off market
	 */
	public OrderAmendment(TraderAccount traderAccount, Price price,
			Price price2, int lots, int openClose, Price ticksOffMarket) {
		this.traderAccount = traderAccount;
		// Prices are stored as clones so later changes to the caller's Price objects do not alter
		// this amendment.
		if (price != null) {
			this.price = price.getClone();
		} else {
			this.price = null;
		}
		if (price2 != null) {
			this.price2 = price2.getClone();
		} else {
			this.price2 = null;
		}
		this.lots = lots;
		this.openClose = openClose;
		// ticksOffMarket is stored as passed, without cloning.
		this.ticksOffMarket = ticksOffMarket;
		this.clipSize = CLIP_SIZE_UNCHANGED;
		// -1 marks main and hidden volume as not set; the same value as the other UNCHANGED
		// markers.
		this.mainVolume = -1;
		this.hiddenVolume = -1;
	}

	/**
	 * Creates a new OrderAmendment object
	 *
	 * @param traderAccount
	 *            the account which can perform this amendment
	 * @param price
	 *            the new price of the order. Note that this may be
	 *            <code>null</code>
	 * @param price2
	 *            the new price2 of the order. Note that this may be
	 *            <code>null</code>
	 * @param price3
	 *            the new price3 of the order. Note that this may be
	 *            <code>null</code>
	 * @param lots
	 *            the new lots for the order, or <code>LOTS_UNCHANGED</code>
	 * @param openClose
	 *            the new openClose for the order, or <code>OPEN_CLOSE_UNCHANGED</code> if 
	 *            this is to stay the same.
	 */
	public OrderAmendment(TraderAccount traderAccount, Price price,
			Price price2, Price price3, int lots, int openClose) {
		// This constructor does not delegate, so ticksOffMarket and reference stay null.
		this.traderAccount = traderAccount;
		if (price != null) {
			this.price = price.getClone();
		} else {
			this.price = null;
		}
		if (price2 != null) {
			this.price2 = price2.getClone();
		} else {
			this.price2 = null;
		}
		if (price3 != null) {
			this.price3 = price3.getClone();
		} else {
			this.price3 = null;
		}
		this.lots = lots;
		this.openClose = openClose;
		this.clipSize = CLIP_SIZE_UNCHANGED;
		this.mainVolume = -1;
		this.hiddenVolume = -1;
	}

	/**
	 * Creates a new OrderAmendment object
	 *
	 * @param traderAccount
	 *            the account which can perform this amendment
	 * @param price
	 *            the new price of the order. Note that this may be
	 *            <code>null</code>
	 * @param lots
	 *            the new lots for the order, or <code>LOTS_UNCHANGED</code>
	 * @param clipSize
	 *            the new clip size for the order, or <code>CLIP_SIZE_UNCHANGED</code> if
	 *            this is to stay the same
	 * @param ref
	 *            Reference of the order
	 */
	public OrderAmendment(TraderAccount traderAccount, Price price, int lots,
			int clipSize, String ref) {
		// Delegates with openClose -1, OPEN_CLOSE_UNCHANGED, then overrides the clip size the
		// delegate set to CLIP_SIZE_UNCHANGED.
		this(traderAccount, price, null, lots, -1, null, ref);
		this.clipSize = clipSize;
		this.mainVolume = -1;
		this.hiddenVolume = -1;
	}

	/**
	 * Creates a new OrderAmendment object. The lots of the amendment are the
	 * sum of the main and hidden volumes.
	 *
	 * @param traderAccount
	 *            the account which can perform this amendment
	 * @param price
	 *            the new price of the order. Note that this may be
	 *            <code>null</code>
	 * @param lots
	 *            not used
	 * @param mainVolume
	 *            the main volume
	 * @param hiddenVolume
	 *            the hidden volume
	 * @param openClose
	 *            the new open/close for the order
	 * @param ref
	 *            Reference of the order
	 */
	public OrderAmendment(TraderAccount traderAccount, Price price, int lots,
			int mainVolume, int hiddenVolume, int openClose, String ref) {
		// The lots argument is ignored; lots is the sum of main and hidden volume, e.g. 10 main
		// plus 5 hidden gives 15.
		this(traderAccount, price, null, mainVolume + hiddenVolume, openClose,
				null, ref);
		this.mainVolume = mainVolume;
		this.hiddenVolume = hiddenVolume;
	}

	/**
	 * Creates a new OrderAmendment object
	 *
	 * @param lots
	 *            the new lots for the order, or <code>LOTS_UNCHANGED</code>
	 * @param mainVolume
	 *            the main volume
	 */
	public OrderAmendment(int lots, int mainVolume) {
		this(lots);
		this.mainVolume = mainVolume;
		this.hiddenVolume = -1;
	}

	/**
	 * Creates a new OrderAmendment object
	 *
	 * @param traderAccount
	 *            the account which can perform this amendment
	 * @param price
	 *            the new price of the order. Note that this may be
	 *            <code>null</code>
	 * @param price2
	 *            the new price2 of the order. Note that this may be
	 *            <code>null</code>
	 * @param lots
	 *            the new lots for the order, or <code>LOTS_UNCHANGED</code>
	 * @param openClose
	 *            the new openClose for the order, or <code>OPEN_CLOSE_UNCHANGED</code> if 
	 *            this is to stay the same.
	 * @param ticksOffMarket
	 *            the ticks off market
	 * @param ref
	 *            Reference of the order
	 */
	public OrderAmendment(TraderAccount traderAccount, Price price,
			Price price2, int lots, int openClose, Price ticksOffMarket,
			String ref) {
		this(traderAccount, price, price2, lots, openClose, ticksOffMarket);
		setReference(ref);
	}

	/**
	 * Creates a new OrderAmendment object
	 *
	 * @param ref
	 *            the reference of the order to be amended
	 * @param isRef
	 *            if false then ref is stored as the big reference;
	 *            otherwise ref is stored as the reference.
	 */
	public OrderAmendment(String ref, boolean isRef) {
		// With isRef true the argument is stored as the reference, otherwise as the big reference.
		this(null, null, null, LOTS_UNCHANGED, -1);
		if (!isRef) {
		    setBigReference(ref);
		} else {
		    setReference(ref);
		}
	}

	/**
	 * Creates a new OrderAmendment object for the given order reference
	 *
	 * @param ref
	 *            the reference of the order to be amended
	 */
	public OrderAmendment(String ref) {
		this(null, null, null, LOTS_UNCHANGED, -1);
		setReference(ref);
	}

	/**
	 * Creates a new OrderAmendment object
	 *
	 */
	public OrderAmendment() {
		this(null, null, null, LOTS_UNCHANGED, -1);
	}

	/**
	 * Creates a new OrderAmendment object, used as a lot change
	 *
	 * @param lots
	 *            the new lots for the order, or <code>LOTS_UNCHANGED</code>
	 */
	public OrderAmendment(int lots) {
		this(null, null, null, lots, -1);
	}

	/**
	 * Creates a new OrderAmendment object, used as a price change
	 *
	 * @param price
	 *            the new price of the order. Note that this may be
	 *            <code>null</code>
	 */
	public OrderAmendment(Price price) {
		this(null, price, null, LOTS_UNCHANGED, -1);
	}

	/**
	 * Get the traderAccount for this amendment
	 *
	 * @return the trader account
	 */
	public TraderAccount getTraderAccount() {
		return traderAccount;
	}

	/**
	 * Get the price for this amendment
	 *
	 * @return the newPrice
	 */
	public Price getPrice() {
		return price;
	}

	/**
	 * Get the price2 for this amendment
	 *
	 * @return the newPrice2
	 */
	public Price getPrice2() {
		return price2;
	}

	/**
	 * Get the price3 for this amendment
	 *
	 * @return the newPrice3
	 */
	public Price getPrice3() {
		return price3;
	}

	/**
	 * Get the new lots for this amendment
	 *
	 * @return the newLots
	 */
	public int getLots() {
		return lots;
	}

	/**
	 * Set the new lots for this amendment
	 *
	 * @param lots the newLots
	 */
	public void setLots(int lots) {
		this.lots = lots;
	}

	/**
	 * Get the openClose for this amendment.
	 *
	 * @return the openClose value as stored
	 */
	public int getOpenClose() {
		return getOpenClose(true);
	}
	
	/**
	 * Get the openClose for this amendment. Setting 
	 * specHedgeRequired to false maps the extended open/close
	 * values onto OPEN or CLOSE.
	 * 
	 * @param specHedgeRequired
	 * 		determines if the user is spec hedging
	 * @return the openClose value, mapped to OrderAmendment.OPEN or
	 * OrderAmendment.CLOSE when specHedgeRequired is false
	 */
	public int getOpenClose(boolean specHedgeRequired) {
		// With spec hedging off, 0, 3 and 4 collapse to OPEN and 1, 5 and 6 to CLOSE. Any other
		// value, including OPEN_CLOSE_UNCHANGED, is returned as stored.
		if (! specHedgeRequired){
			if (openClose == 0 
					|| openClose == 3 
					|| openClose == 4) {
				return OrderAmendment.OPEN;
			}
			else if (openClose == 1 
					|| openClose == 5 
					|| openClose == 6){
				return OrderAmendment.CLOSE;
			}
		}
		return openClose;
	}

	public Price getTicksOffMarket() {
		return ticksOffMarket;
	}

	/**
	 * Returns the start time for this amendment
	 */
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * Sets the start time for this amendment
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * Get the order reference for this amendent
	 *
	 * @return the reference
	 */
	public String getReference() {
		return reference;
	}

	/**
	 * Set the order reference for this amendent
	 *
	 * @param ref
	 *            the reference
	 */
	protected void setReference(String ref) {
		this.reference = ref;
	}

	/**
	 * Get the clip size for this amendment.
	 *
	 * @return clipSize
	 */
	public int getClipSize() {
		return clipSize;
	}

	/**
	 * Set the clip size for this amendment
	 *
	 * @param cSize
	 *            the new clip size
	 */
	public void setClipSize(int cSize) {
		this.clipSize = cSize;
	}

	/**
	 * Get the main volume for this amendment.
	 *
	 * @return mainVolume
	 */
	public int getMainVolume() {
		return mainVolume;
	}

	/**
	 * Set the main volume for this amendment
	 *
	 * @param  mainVol the new main volume
	 */
	public void setMainVolume(int mainVol) {
		this.mainVolume = mainVol;
	}

	/**
	 * Get the hidden volume for this amendment.
	 *
	 * @return hiddenVolume
	 */
	public int getHiddenVolume() {
		return hiddenVolume;
	}

	/**
	 * Set the hidden volume for this amendment
	 *
	 * @param  hiddenVol the new hidden volume
	 */
	public void setHiddenVolume(int hiddenVol) {
		this.hiddenVolume = hiddenVol;
	}

	public OrderAmendment getOcoOrder2Amendment() {
		return ocoOrder2Amendment;
	}

	public void setOcoOrder2Amendment(OrderAmendment ocoOrder2Amendment) {
		this.ocoOrder2Amendment = ocoOrder2Amendment;
	}

	@Override
	public String toString() {
		// Only fields holding a value other than their unset marker are listed, each followed by
		// ", ", so the output ends with a trailing separator when any field is shown.
		StringBuilder returnString = new StringBuilder("OrderAmendment: ");
		if (getLots() != LOTS_UNCHANGED) {
			returnString.append("lots=");
			returnString.append(getLots());
			returnString.append(", ");
		}
		if (getPrice() != null) {
			returnString.append("price=");
			returnString.append(getPrice());
			returnString.append(", ");
		}
		if (getPrice2() != null) {
			returnString.append("price2=");
			returnString.append(getPrice2());
			returnString.append(", ");
		}
		if (getTraderAccount() != null) {
			returnString.append("traderAccount=");
			returnString.append(getTraderAccount());
			returnString.append(", ");
		}
		// Uses the stored openClose, not the OPEN/CLOSE mapping.
		if (getOpenClose() != -1) {
			returnString.append("openClose=");
			returnString.append(getOpenClose());
			returnString.append(", ");
		}
		if (getReference() != null) {
			returnString.append("reference=");
			returnString.append(getReference());
			returnString.append(", ");
		}
		if (getTicksOffMarket() != null) {
			returnString.append("ticksOffMarket=");
			returnString.append(getTicksOffMarket());
			returnString.append(", ");
		}
		if (getClipSize() != -1) {
			returnString.append("clipSize=");
			returnString.append(getClipSize());
			returnString.append(", ");
		}
		return returnString.toString();
	}

	/**
	 * Get the user of the orderamendment
	 *
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Set the user of the orderamendment
	 *
	 * @param user the user
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Get the syoms trigger Time
	 *
	 * @return the syoms trigger time
	 */
	public Date getSyomsTriggerTime() {
		return syomsTriggerTime;
	}

	/**
	 * Set the syoms trigger Time
	 *
	 * @param syomsTriggerTime the syoms trigger time
	 */
	public void setSyomsTriggerTime(Date syomsTriggerTime) {
		this.syomsTriggerTime = syomsTriggerTime;
	}

	/**
	 * Get the syoms priority
	 *
	 * @return the syoms priority
	 */
	public int getSyomsPriority() {
		return syomsPriority;
	}

	/**
	 * Set the syoms priority
	 *
	 * @param syomsPriority the syoms priority
	 */
	public void setSyomsPriority(int syomsPriority) {
		this.syomsPriority = syomsPriority;
	}

	/**
	 * Get the order type
	 *
	 * @return the order type
	 */
	public OrderType getOrderType() {
		return orderType;
	}

	/**
	 * Set the order type
	 *
	 * @param orderType the order type
	 */
	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}

	public Date getGoodTillDate() {
		return gtd;
	}

	/**
	 * Set the good till date of the order
	 * @param gtd
	 */
	public void setGoodTillDate(Date gtd) {
		this.gtd = gtd;
	}

	Map<AlgoTag, AlgoValue> algoValues = new HashMap<AlgoTag, AlgoValue>();

	/**
	 * Add an algo value to the Order
	 *
	 * @param value the algo value
	 */
	public void addAlgoValue(AlgoValue value) {
		algoValues.put(value.getTag(), value);
	}

	/**
	 * Return a collection of AlgoValues. This collection may be empty but will
	 * contain no null values
	 * 
	 * @return A collection of 0 or more AlgoValues
	 */
	public Collection<AlgoValue> getAlgoValues() {
		// Returns the map's live values view; later additions show through it.
		return algoValues.values();
	}

	/**
	 * @return the extraOrderFields
	 */
	public List<ExchangeField> getExtraOrderFields() {
		return extraOrderFields;
	}

	/**
	 * @param extraOrderFields the extraOrderFields to set
	 */
	public void setExtraOrderFields(List<ExchangeField> extraOrderFields) {
		this.extraOrderFields = extraOrderFields;
		captureExtraOrderFieldData();
	}

	/*
	 * Turn the constituent OrderExtrafields into the expected stas string per stas field
	 */
	private void captureExtraOrderFieldData() {
		if (this.extraOrderFields == null) {
			return;
		}

		for (ExchangeField field : extraOrderFields) {
			// The map is never cleared, so calling setExtraOrderFields again layers the new values
			// over buffers left by the previous list.
			StringBuffer existing = extraOrderFieldsMap.get(field.getStasField());
			StringBuffer stasString = getStasString(existing, field);

			if (field.getValue() != null) {
				char[] charactersForThisField = field.getValue().toCharArray();
				for (int j = 0; j < charactersForThisField.length; j++) {
					// The value is written in full even when it is longer than the field's
					// declared length; the buffer was only padded to index + length, so such a
					// value runs past the padding and setCharAt throws.
					stasString.setCharAt(field.getIndex() + j, charactersForThisField[j]);
				}
				extraOrderFieldsMap.put(field.getStasField(), stasString);
			}
		}

	}

	/*
	 * get the existing stas String if we already started writing to this field
	 * or return a new empty string
	 */
	private StringBuffer getStasString(StringBuffer existing, ExchangeField field) {
		// Pads with spaces up to index + length so setCharAt can address every position of this
		// field; e.g. index 4, length 3 pads a new buffer to 7 spaces. An existing longer buffer
		// is returned unchanged.
		StringBuffer stasString = existing == null ? new StringBuffer() : existing;

		int endCharOfThisField = field.getIndex() + field.getLength();
		while (stasString.length() < endCharOfThisField) {
			stasString.append(' ');
		}
		return stasString;
	}

	public String getStasValue(String stasField) {
	    StringBuffer field = extraOrderFieldsMap.get(stasField);
	    // An unknown stas field yields an empty string rather than null.
	    return field != null ? field.toString() : "";
	}

	/**
	 * Get the apim which needs to be modified
	 * @return the apim
	 */
	public Apim getApim() {
		return apim;
	}

	/**
	 * Sets the apim for this amendment
	 * @param apim
	 */
	public void setApim(Apim apim) {
		this.apim = apim;
	}

	/**
	 * Gets the senderLocationID for this amendment
	 * 
	 * @return senderLocationID
	 */
	public String getSenderLocationID() {
		return senderLocationID;
	}

	/**
	 * Sets the senderLocationID for this amendment
	 * 
	 * @param senderLocationID
	 */
	public void setSenderLocationID(String senderLocationID) {
		this.senderLocationID = senderLocationID;
	}
	
	/**
	 * Gets the Exchange Account Class for this amendment
	 * 
	 * @return exAccClass
	 */
	public String getExchangeAccountClass(){
		// A non-blank explicitly set value takes precedence over one assembled from the extra
		// order fields; a blank result from both gives null.
		if(this.exAccClass != null && !this.exAccClass.trim().isEmpty()){
			return this.exAccClass;
		}
		String accClass = getExtraOrderField("exchangeFields");
		if(accClass != null && !accClass.trim().isEmpty()){
			return accClass;
		}
		return null;
		
	}
	
	/**
	 * Sets the Exchange Account Class for this order
	 * @param accountClass
	 */
	public void setExchangeAccountClass(String accountClass) {
		this.exAccClass = accountClass;
	}
	
	/**
	 * Gets the BackOfficeID for this amendment
	 * @return the back office id
	 */
	public String getBackOfficeID(){
		if(this.bofID != null && !this.bofID.trim().isEmpty()){
			return this.bofID;
		}
		String bid = getExtraOrderField("backOfficeID");
		if(bid != null && !bid.trim().isEmpty()){
			return bid;
		}
		return null;
	}
	
	/**
	 * Sets the Back Office Id for the order that you are amending
	 * 
	 * @param backOfficeID
	 */
	public void setBackOfficeID(String backOfficeID){
		this.bofID = backOfficeID;
	}
	
	/**
	 * Gets the BadgeNumber for this amendment
	 * @return the badge number
	 */
	public String getBadgeNumber(){
		String bn = null;
		
		if(this.badgeNumber != null && !this.badgeNumber.trim().isEmpty()){
			return this.badgeNumber;
		} else {
			bn = getExtraOrderField("badgeNumber");
			if( bn != null && !bn.trim().isEmpty()){
				return bn;
			}
		}
		return null;
	}
	
	/**
	 * Sets the Badge Number for the order that you are amending
	 * 
	 * @param badgeNum
	 */
	public void setBadgeNumber(String badgeNum){
		this.badgeNumber = badgeNum;
	}

    /**
     * Get the big reference.
     *
     * @return the bigReference
     */
    public String getBigReference() {
        return bigReference;
    }

    /**
     * Set the big reference.
     *
     * @param  bigReference the bigReference to set
     */
    public void setBigReference(String bigReference) {
        this.bigReference = bigReference;
    }

	/*
	 * Builds the value of the given stas field from the extra order fields whose
	 * name differs from it; if that is blank, falls back to the first field whose
	 * name equals it.
	 */
	private String getExtraOrderField(String extraOrderField){
		String field = null;
		if(extraOrderFields == null){
			return field;
		}
		StringBuilder exchangeFields = new StringBuilder();
		for (ExchangeField next : extraOrderFields) {
			// First pass collects every field routed to this stas field whose own name differs
			// from it, each placed at its index. The second pass, taking only the first same-named
			// field, runs only when that result is blank.
			if(extraOrderField.equalsIgnoreCase(next.getStasField()) && !extraOrderField.equalsIgnoreCase(next.getName())){
				populateValue(exchangeFields, next);
			}
		}
		if(exchangeFields.toString().trim().length() == 0){
			for (ExchangeField next : extraOrderFields) {
				if(extraOrderField.equalsIgnoreCase(next.getStasField()) && extraOrderField.equalsIgnoreCase(next.getName())){
					populateValue(exchangeFields, next);
					break;
				}
			}
		}
		field = exchangeFields.toString();
		return field;
	}
	
	
	/**
	 * Pads the builder to index + length, then overwrites at most length characters with the
	 * value. A shorter value only replaces its own length, leaving the remaining padding as
	 * spaces; e.g. index 2, length 5, value "AB" gives "  AB   ". A longer value is inserted
	 * whole, since replace writes the full string over the narrowed range.
	 */
	private void populateValue(StringBuilder exchangeFields, ExchangeField next){
		int index = next.getIndex();
		int length = next.getLength();
		String val = next.getValue();
		while(exchangeFields.length() < index+length){
			exchangeFields.append(' ');
		}
		if(val == null){
			val = "";
		}
		if(val.length() < length){
			length = val.length();
		}
		exchangeFields.replace(index, index+length, val);
	}

    public String getClientOrderId() {
        return clientOrderId;
    }

    public void setClientOrderId(String clientOrderId) {
        this.clientOrderId = clientOrderId;
    }

    public String getTimeInForce() {
        return timeInForce;
    }

    public void setTimeInForce(String timeInForce) {
        this.timeInForce = timeInForce;
    }

	public String getAutomatedPriceInjectionModelUser() {
		return automatedPriceInjectionModelUser;
	}

	public void setAutomatedPriceInjectionModelUser(String user) {
		this.automatedPriceInjectionModelUser = user;
	}
}
