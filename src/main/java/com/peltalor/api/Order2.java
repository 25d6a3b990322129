package com.peltalor.api;

import com.peltalor.util.DisplayNamed;

import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Represents an Order Type
 *
 */
public abstract class Order2 implements Expirable, Algo, DisplayNamed
{
    /**
     * The bundle is looked up once per instance, when the object is built. If the bundle cannot be
     * found, getBundle throws MissingResourceException and no Order2 subclass can be created.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");
    private String displayName;

    /**
     * Order type ids are compared in switch statements below. Two constants with the same value in
     * one switch would not compile, so every id must stay unique.
     */
    public static final int ORDER_TYPE_OCO = 0;
    public static final int ORDER_TYPE_MARKET = 1;
    public static final int ORDER_TYPE_LIMIT = 2;
    public static final int ORDER_TYPE_LIMIT_FAK = 3;
    public static final int ORDER_TYPE_LIMIT_FOK = 4;
    public static final int ORDER_TYPE_STOP = 5;
    public static final int ORDER_TYPE_SYNTHETIC_STOP = 6;
    public static final int ORDER_TYPE_SYNTHETIC_STOP_LIMIT = 7;
    public static final int ORDER_TYPE_MIT = 8;
    public static final int ORDER_TYPE_SYNTHETIC_MIT = 9;
    public static final int ORDER_TYPE_MARKET_FOK = 10;
    public static final int ORDER_TYPE_MOO = 11;
    public static final int ORDER_TYPE_IOC = 12;
    public static final int ORDER_TYPE_STOP_RISE = 13;
    public static final int ORDER_TYPE_STOP_FALL = 14;
    public static final int ORDER_TYPE_RFQ = 15;
    public static final int ORDER_TYPE_STOP_LIMIT = 16;
    public static final int ORDER_TYPE_LIMIT_AT_OPEN = 17;
    public static final int ORDER_TYPE_MLM = 18;
    public static final int ORDER_TYPE_SYNTHETIC_MLM = 19;
    public static final int ORDER_TYPE_GOOD_IN_SESSION = 20;
    public static final int ORDER_TYPE_GOOD_NUMBERED_SESSIONS = 21;
    public static final int ORDER_TYPE_STRATEGY_PATS = 22;
    public static final int ORDER_TYPE_STRATEGY_CREATEOR = 23;
    public static final int ORDER_TYPE_FX_RFQ = 24;
    public static final int ORDER_TYPE_CUSTOMER_REQUEST = 26;

    public static final int ORDER_TYPE_SYOMS_STOP = 27;
    public static final int ORDER_TYPE_SYOMS_STOP_LIMIT = 28;
    public static final int ORDER_TYPE_SYOMS_MIT = 29;


    public static final int ORDER_TYPE_FUNARI = 33;

    public static final int ORDER_TYPE_GOOD_IN_AM = 40;
    public static final int ORDER_TYPE_GOOD_IN_PM = 41;

    // wholesale order types
    public static final int ORDER_TYPE_CROSSING = 42;
    public static final int ORDER_TYPE_BASIS = 43;
    public static final int ORDER_TYPE_BLOCK = 44;
    public static final int ORDER_TYPE_AGAINST_ACTUAL = 45;
    public static final int ORDER_TYPE_EFS = 46;
    public static final int ORDER_TYPE_RFQI = 47;
    public static final int ORDER_TYPE_RFQT = 48;
    public static final int ORDER_TYPE_ASSET_ALLOCATION = 49;

    public static final int ORDER_TYPE_GTC_STOP_LIMIT = 50;
    public static final int ORDER_TYPE_GTC_LIMIT = 51;
    public static final int ORDER_TYPE_GTC_STOP = 52;

    public static final int ORDER_TYPE_GTD_STOP_LIMIT = 53;
    public static final int ORDER_TYPE_GTD_LIMIT = 54;
    public static final int ORDER_TYPE_GTD_STOP = 55;



    public static final int ORDER_TYPE_SYOMS_GTC_STOP = 70;
    public static final int ORDER_TYPE_SYOMS_GTD_STOP = 71;
    public static final int ORDER_TYPE_SYOMS_GTC_STOP_LIMIT = 72;
    public static final int ORDER_TYPE_SYOMS_GTD_STOP_LIMIT = 73;
    public static final int ORDER_TYPE_SYOMS_TIMED = 74;
    public static final int ORDER_TYPE_SYOMS_TIMED_LIMIT = 75;
    /**
     * This id is out of sequence with the other SYOMS timed types (74 to 79). Use the constant and
     * do not infer a value from its neighbours.
     */
    public static final int ORDER_TYPE_SYOMS_TIMED_SLICE = 152;
    public static final int ORDER_TYPE_SYOMS_TIMED_STOP = 78;
    public static final int ORDER_TYPE_SYOMS_TIMED_STOP_LIMIT = 79;
    public static final int ORDER_TYPE_SYOMS_GTC_LIMIT = 80;

    // Conditional order types
    public static final int ORDER_TYPE_TRG_LE_STP = 88;
    public static final int ORDER_TYPE_TRG_GE_STP = 89;

    public static final int ORDER_TYPE_LIMIT_ON_OPEN = 106;  // LOO
    public static final int ORDER_TYPE_LIMIT_ON_CLOSE = 107;  // LOC

    public static final int ORDER_TYPE_MARKET_FAK = 101;
    public static final int ORDER_TYPE_STOP_LIMIT_FAK = 102;

    public static final int ORDER_TYPE_MOC = 104;  // Market on Close

    public static final int ORDER_TYPE_STOP_LIMIT_ALL_OR_NONE = 111;
    public static final int ORDER_TYPE_STOP_LIMIT_ON_OPEN = 112;
    public static final int ORDER_TYPE_STOP_LIMIT_ON_CLOSE = 113;

    public static final int ORDER_TYPE_MARKET_TO_LIMIT = 121;
    public static final int ORDER_TYPE_MARKET_TO_LIMIT_FOK = 123;
    public static final int ORDER_TYPE_MARKET_TO_LIMIT_FAK = 124;
    public static final int ORDER_TYPE_MARKET_TO_LIMIT_MOO = 125;

    public static final int ORDER_TYPE_STOP_FOK = 128;
    public static final int ORDER_TYPE_STOP_FAK = 129;

    public static final int ORDER_TYPE_ICEBERG = 130;
    public static final int ORDER_TYPE_GHOST = 131;
    public static final int ORDER_TYPE_SYOMS_TRAILING_STOP = 133;
    public static final int ORDER_TYPE_SYOMS_PROTECTION = 134;

    public static final int ORDER_TYPE_SYOMS_WITH_A_TICK = 151;
    public static final int ORDER_TYPE_LIMIT_FAS = 140;

    public static final int ORDER_TYPE_RESERVED_QTY = 149;

    public static final int ORDER_TYPE_SSO_OPEN = 160;
    public static final int ORDER_TYPE_SSO_CLOSE = 161;

    public static final int ORDER_TYPE_GTC_RESERVED_QTY = 171;
    public static final int ORDER_TYPE_GTD_RESERVED_QTY = 172;

    public static final int ORDER_TYPE_MARKET_AT_BEST_FOK = 180;
    public static final int ORDER_TYPE_MARKET_AT_BEST_FAK = 181;
    public static final int ORDER_TYPE_STOP_MARKET_TO_LIMIT = 183;

    public static final int ORDER_TYPE_STOP_MARKET_AT_BEST = 184;
    public static final int ORDER_TYPE_GTC_STOP_MARKET_AT_BEST = 185;
    public static final int ORDER_TYPE_GTD_STOP_MARKET_AT_BEST = 186;
    public static final int ORDER_TYPE_STOP_LIMIT_ICEBERG = 187;

    public static final int ORDER_TYPE_ON_CLOSE = 188;

    public static final int ORDER_TYPE_MARKET_IN_FIX = 189;
    public static final int ORDER_TYPE_LIMIT_IN_FIX = 190;

    public static final int ORDER_TYPE_STOP_MARKET = 191;
    public static final int ORDER_TYPE_GTC_STOP_XTUR = 192;
    public static final int ORDER_TYPE_GTD_STOP_XTUR = 193;

    public static final int ORDER_TYPE_EUREX_BLOCK = 200;

    public static final int ORDER_TYPE_OCO_LIMIT_STOP = 201;
    public static final int ORDER_TYPE_BROKER_INT_LIMIT = 202;

    public static final int ORDER_TYPE_MARKET_FAS = 216;
	public static final int ORDER_TYPE_GTC_MARKET = 217;
	public static final int ORDER_TYPE_GTD_MARKET = 218;
	public static final int ORDER_TYPE_STOP_LIMIT_FOK = 219;
	public static final int ORDER_TYPE_SYOMS_GTC_STOP_GTCL = 220;

    // FIX algos
    public static final int ORDER_TYPE_VWAP_AGGRESIVE = 500;
    public static final int ORDER_TYPE_VWAP_NORMAL = 501;
    public static final int ORDER_TYPE_VWAP_SLIDING_PEG = 502;
    public static final int ORDER_TYPE_VWAP_PATIENT = 503;

    public static final int ORDER_TYPE_TWAP_AGGRESIVE = 504;
    public static final int ORDER_TYPE_TWAP_NORMAL = 505;
    public static final int ORDER_TYPE_TWAP_SLIDING_PEG = 506;
    public static final int ORDER_TYPE_TWAP_PATIENT = 507;

    // Base of the order type range starting at 10000
    public static final int ORDER_TYPE_MEL = 10000;

    /**
     * These ids are offsets from ORDER_TYPE_MEL, e.g. ORDER_TYPE_OCO_LIMIT_VS_LIMIT = 10000 + 1 =
     * 10001.
     */
    public static final int ORDER_TYPE_OCO_LIMIT_VS_LIMIT = ORDER_TYPE_MEL+1;
    public static final int ORDER_TYPE_OCO_LIMIT_VS_STOP = ORDER_TYPE_MEL+2;
    public static final int ORDER_TYPE_OCO_LIMIT_VS_STOP_LIMIT = ORDER_TYPE_MEL+3;
    public static final int ORDER_TYPE_OCO_LIMIT_VS_SYNTHETIC_STOP = ORDER_TYPE_MEL+4;
    public static final int ORDER_TYPE_OCO_LIMIT_VS_SYNTHETIC_STOP_LIMIT = ORDER_TYPE_MEL+5;

    public static final int ORDER_TYPE_TRAILING_STOP = ORDER_TYPE_MEL+6;
    public static final int ORDER_TYPE_TRAILING_STOP_LIMIT = ORDER_TYPE_MEL+7;

    /**
     * PRISM and PRISM_ICEBERG take plain ids 207 and 208, not MEL offsets. The MEL range therefore
     * skips +8.
     */
    public static final int ORDER_TYPE_PRISM = 207;
    public static final int ORDER_TYPE_PRISM_STOP = ORDER_TYPE_MEL+9;

    public static final int ORDER_TYPE_BRACKET = ORDER_TYPE_MEL+10;

    public static final int ORDER_TYPE_POSITION_PROTECTION = ORDER_TYPE_MEL+11;
    public static final int ORDER_TYPE_ORDER_PROTECTION = ORDER_TYPE_MEL+12;
    public static final int ORDER_TYPE_BEP_LIMIT = ORDER_TYPE_MEL+13;
    public static final int ORDER_TYPE_BEP_MARKET = ORDER_TYPE_MEL+14;

    public static final int ORDER_TYPE_PRISM_ICEBERG = 208; 

    public static final int TICKET_TYPE_NORMAL = 1;
    public static final int TICKET_TYPE_ICEBERG = 2;
    public static final int TICKET_TYPE_GHOST = 3;
    public static final int TICKET_TYPE_RESERVED_QTY = 4;
    public static final int TICKET_TYPE_LIMIT_FAS = 5;

    // Allow multiple ticket types for an order type.
    public static final int[] ALL_TICKET_TYPES =
    {
        TICKET_TYPE_NORMAL, TICKET_TYPE_ICEBERG, TICKET_TYPE_GHOST,
        TICKET_TYPE_RESERVED_QTY, TICKET_TYPE_LIMIT_FAS
    };
    /**
     * Every order type starts as a normal ticket until setTicketTypeId is given a positive value.
     */
    protected int ticketTypeId = TICKET_TYPE_NORMAL;

    public void setTicketTypeId(int ticketTypeId)
    {
        // Zero or negative ids are ignored and the previous ticket type is kept.
        if (ticketTypeId > 0)
        {
            this.ticketTypeId = ticketTypeId;
        }
    }

    public int getTicketTypeId()
    {
        return this.ticketTypeId;
    }

    protected String orderType;
    protected String exchangeName;
    protected int orderTypeId;
    protected int numVolumesReqd;
    protected int numDatesReqd;
    protected int numTimesReqd;
    protected boolean timeTriggered;
    protected boolean realSynthetic;
    protected boolean patsOrderType = true;  // true = provided by PATS
    protected boolean autoCreated;
    protected String[] amendableOrderTypes;
    protected OrderPriceType[] priceTypes;
    protected Algo algoDelegate = null;
    protected boolean isMultiDayOrder = false;



    // CTOR where order type has no price component
    protected Order2(String orderType, String exchangeName)
    {
        this.orderType = orderType;
        this.exchangeName = exchangeName;
    }

    protected Order2(String orderType, String exchangeName, int id)
    {
        this.orderType = orderType;
        this.exchangeName = exchangeName;
        this.orderTypeId = id;
    }

    // CTOR with price types and number of volumes
    protected Order2(String orderType, String exchangeName, int id, OrderPriceType[] types, int numVolumes)
    {
        this(orderType, exchangeName);
        // Every constructor that takes price types resets the ticket type to normal.
        ticketTypeId = TICKET_TYPE_NORMAL;
        this.orderTypeId = id;
        this.priceTypes = types;
        this.numVolumesReqd = numVolumes;
    }

    protected Order2(String orderType, String exchangeName, int id, OrderPriceType[] types,
                     int numVolumes, int dates, int times, boolean myAPI, boolean imTriggered, boolean realSynthetic)
    {
        // This overload always passes false, so order types built through it report
        // isPatsOrderType() == false. This holds even though the field defaults to true.
        this(orderType, exchangeName, id, types, numVolumes,dates,times,myAPI,imTriggered,realSynthetic,false);
    }

    protected Order2(String orderType, String exchangeName, int id, OrderPriceType[] types,
                                   int numVolumes, int dates, int times, boolean myAPI, boolean imTriggered, boolean realSynthetic, boolean isPatsOrderType)
    {
        // Chaining here also sets orderTypeId, priceTypes, numVolumesReqd and the normal ticket
        // type before the remaining flags are assigned.
        this(orderType, exchangeName, id, types, numVolumes);
        this.numDatesReqd = dates;
        this.numTimesReqd = times;
        this.autoCreated = myAPI;
        this.timeTriggered = imTriggered;
        this.realSynthetic = realSynthetic;
        this.patsOrderType = isPatsOrderType;
    }

    /**
     * Returns the human-readable order type string used by market participants.
     *
     * @return the human-readable order type string
     */
    public String getOrderType()
    {
        return orderType;
    }

    /**
     * Returns the human-readable name of the Exchange associated with this order type.
     *
     * @return the human-readable name of the Exchange associated with this order type
     */
    public String getExchangeName()
    {
        return exchangeName;
    }

    /**
     * @return unique id for the order type
     */
    public int getOrderTypeId()
    {
        return orderTypeId;
    }

    /**
     * Returns an array of strings cotaining the order types that this
     * order type may be amended from.
     *
     * @return an array of strings cotaining the order types that this
     * order type may be amended from.
     */
    public String[] getAmendableOrderTypes()
    {
        return amendableOrderTypes;
    }

    public void setAmendableOrderTypes(String[] types)
    {
        amendableOrderTypes = types;
    }

    /**
     * Number of prices this order type requires; wholesale order types always require one.
     *
     * @return the number of prices required, 0 if there are no price types
     */
    public int getNumPricesReqd()
    {
        // The null check comes first, so a wholesale type with no price types still reports 0, not
        // 1.
        if (priceTypes == null)
        {
            return 0;
        }

        // A wholesale type reports 1 even when priceTypes holds more entries, so this count can be
        // smaller than priceTypes.length.
        if(isWholeSale())
        {
            return 1;
        }

        return priceTypes.length;
    }

    /**
     * Number of volumes this order type requires.
     *
     * @return the number of volumes required
     */
    public int getNumVolumesReqd()
    {
        return numVolumesReqd;
    }

    public int getNumDatesReqd()
    {
        return numDatesReqd;
    }

    public int getNumTimesReqd()
    {
        return numTimesReqd;
    }

    public int getNumbOfTradablesReqd()
    {
        // Only ORDER_TYPE_OCO_LIMIT_VS_LIMIT (10001) needs two tradables. Every other id,
        // including the other OCO variants, needs one.
        if(orderTypeId == ORDER_TYPE_OCO_LIMIT_VS_LIMIT)
        {
            return 2;
        }
        else
        {
            return 1;
        }
    }

    public boolean isSynthetic()
    {
        // The literals 6, 7 and 9 equal ORDER_TYPE_SYNTHETIC_STOP, ORDER_TYPE_SYNTHETIC_STOP_LIMIT
        // and ORDER_TYPE_SYNTHETIC_MIT. They must be kept in step if those constants change.
        switch (orderTypeId)
        {
            case 6:
            case 7:
            case 9:
            case ORDER_TYPE_PRISM:
            {
                return true;
            }
        }
        return false;
    }

    public boolean isMultiDayOrder()
    {
        return this.isMultiDayOrder;
    }

    protected void setMutliDayOrder(boolean isMultiDayOrder)
    {
        this.isMultiDayOrder = isMultiDayOrder;
    }
    
    public boolean isStop()
    {
        return isStop(orderTypeId);
    }

	public boolean isGTCOrder()
	{
		// Only GTC ids are listed here. GTD variants such as ORDER_TYPE_GTD_STOP return false.
		switch (orderTypeId)
		{
			// GTC order types
			case ORDER_TYPE_GTC_STOP_LIMIT:
			case ORDER_TYPE_GTC_LIMIT:
			case ORDER_TYPE_GTC_STOP:
			case ORDER_TYPE_SYOMS_GTC_STOP:
			case ORDER_TYPE_SYOMS_GTC_STOP_LIMIT:
			case ORDER_TYPE_SYOMS_GTC_LIMIT:
			case ORDER_TYPE_SYOMS_GTC_STOP_GTCL:
			case ORDER_TYPE_GTC_RESERVED_QTY:
			case ORDER_TYPE_GTC_STOP_MARKET_AT_BEST:
			case ORDER_TYPE_GTC_STOP_XTUR:
			{
				return (true);
			}
		}
		return (false);
	}
	

    /**
     * This is static so that a raw id can be classified without an Order2 instance.
     */
    public static boolean isStop(int orderType)
    {
        switch (orderType)
        {
            case ORDER_TYPE_STOP_RISE:         //13
            case ORDER_TYPE_STOP_FALL:         //14
            case ORDER_TYPE_STOP:              // 5
            case ORDER_TYPE_STOP_LIMIT:        //16
            case ORDER_TYPE_SYNTHETIC_STOP:
            case ORDER_TYPE_SYNTHETIC_STOP_LIMIT:
            case ORDER_TYPE_SYOMS_STOP_LIMIT:
            case ORDER_TYPE_SYOMS_STOP:
            case ORDER_TYPE_GTC_STOP_LIMIT:
            case ORDER_TYPE_GTD_STOP_LIMIT:
            case ORDER_TYPE_GTC_STOP:
            case ORDER_TYPE_GTD_STOP:
            case ORDER_TYPE_SYOMS_GTC_STOP:
            case ORDER_TYPE_SYOMS_GTC_STOP_LIMIT:
            case ORDER_TYPE_SYOMS_GTD_STOP_LIMIT:
            case ORDER_TYPE_SYOMS_GTD_STOP:
            case ORDER_TYPE_SYOMS_TIMED_STOP:
            case ORDER_TYPE_SYOMS_TIMED_STOP_LIMIT:
            case ORDER_TYPE_SYOMS_TRAILING_STOP:
            case ORDER_TYPE_STOP_LIMIT_FAK:
            case ORDER_TYPE_STOP_FOK:
            case ORDER_TYPE_STOP_FAK:
            case ORDER_TYPE_TRAILING_STOP:
            case ORDER_TYPE_TRAILING_STOP_LIMIT:
            case ORDER_TYPE_PRISM_STOP:
            case ORDER_TYPE_STOP_LIMIT_ON_OPEN:
            case ORDER_TYPE_STOP_LIMIT_ON_CLOSE:
            case ORDER_TYPE_GTC_STOP_MARKET_AT_BEST:
            case ORDER_TYPE_GTD_STOP_MARKET_AT_BEST:
            case ORDER_TYPE_STOP_MARKET_AT_BEST:
            case ORDER_TYPE_STOP_LIMIT_ICEBERG:
            case ORDER_TYPE_STOP_MARKET:
            case ORDER_TYPE_GTC_STOP_XTUR:
            case ORDER_TYPE_GTD_STOP_XTUR:
            case ORDER_TYPE_STOP_LIMIT_FOK:
            case ORDER_TYPE_SYOMS_GTC_STOP_GTCL:
                return (true);
        }

        return (false);
    }

    public boolean isStopMarket()
    {
        return isStopMarket(orderTypeId);
    }

	public boolean isMarket()
	{
		switch (orderTypeId)
		{
			case ORDER_TYPE_MARKET_FOK:
			case ORDER_TYPE_MARKET_FAK:
			case ORDER_TYPE_MOC:
			case ORDER_TYPE_MARKET:
			case ORDER_TYPE_MOO:
			case ORDER_TYPE_SYOMS_TIMED:
			case ORDER_TYPE_MARKET_TO_LIMIT:
			case ORDER_TYPE_MARKET_TO_LIMIT_FOK:
			case ORDER_TYPE_MARKET_TO_LIMIT_FAK:
			case ORDER_TYPE_GTC_MARKET:
			case ORDER_TYPE_GTD_MARKET:
			{
				return (true);
			}
		}
		return (false);
	}

    /**
     * This set does not match isStop. ORDER_TYPE_MIT and ORDER_TYPE_BRACKET count as stop market
     * here but are not stops in isStop(int).
     */
    public static boolean isStopMarket(int orderType)
    {
        switch(orderType)
        {
            case ORDER_TYPE_MIT:
            case ORDER_TYPE_GTC_STOP:
            case ORDER_TYPE_GTD_STOP:
            case ORDER_TYPE_STOP_MARKET:
            case ORDER_TYPE_GTC_STOP_MARKET_AT_BEST:
            case ORDER_TYPE_GTD_STOP_MARKET_AT_BEST:
            case ORDER_TYPE_STOP_MARKET_AT_BEST:
            case ORDER_TYPE_GTC_STOP_XTUR:
            case ORDER_TYPE_GTD_STOP_XTUR:
            case ORDER_TYPE_BRACKET:
            {
                return true;
            }

        }

        return false;
    }

    /**
     * Return true if the order is time triggered
     *
     * @return true if the order is time triggered
     */
    public boolean isTimeTriggered()
    {
        return timeTriggered;
    }

    /**
     * Returns true if this is a real synthetic order type.
     *
     * @return true if this is a real synthetic order type
     */
    public boolean isRealSynthetic()
    {
        return realSynthetic;
    }

    /**
     * Returns true if this order type was provided by pats.
     *
     * @return true if this order type was provided by pats
     */
    public boolean isPatsOrderType()
    {
        return patsOrderType;
    }

    /**
     * Returns true if this is an api order
     * @return true if this is an api order
     */
    public boolean isAutoCreated()
    {
        return autoCreated;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return (true);
        }

        // instanceof is false for null, so equals(null) returns false without dereferencing.
        if (!(o instanceof Order2))
        {
            return (false);
        }

        Order2 otherOt = (Order2) o;

        // Equality needs the id, the order type string and the exchange name all to match.
        // orderType and exchangeName on this instance must be non-null, or a NullPointerException
        // is thrown.
        return ((otherOt.orderTypeId == orderTypeId) &&
        		(orderType.equals(otherOt.orderType))
                && (exchangeName.equals(otherOt.exchangeName))
                );
    }

    @Override
    public int hashCode()
    {
        // The hash is built from the same three fields as equals, so equal order types hash alike.
        // Both strings must be non-null.
        return exchangeName.hashCode() << 8 + orderType.hashCode() << 8 + orderTypeId;
    }
    
    @Override
    public String toString()
    {
			return getShortDisplayName();
    }

    /**
     * Returns a short name to be used for displaying the Order type.
     * @return the short display name
     */
    @Override
    public String getShortDisplayName() 
    {
        return getFullDisplayName();
    }

    /**
     * Returns a more verbose name to be used for displaying the Order type,
     * looked up from the resource bundle, falling back to the order type string.
     * @return the full display name
     */
    @Override
    public String getFullDisplayName()
    {
    	// The name is resolved once and cached, including the fallback. A later change to
    	// orderType does not update an already cached name.
    	if (displayName == null)
    	{
    		try
    		{
        		// The key is the numeric id with a prefix, e.g. id 2 looks up "OrderType_2".
        		displayName = bundle.getString("OrderType_" + getOrderTypeId());
    		}
    		catch (MissingResourceException mre)
    		{
    			// With no bundle entry, the raw order type string is shown instead.
    			displayName = orderType;
    		}
    	}
    	
        return displayName;
    }

    /**
     *
     * @param index in range 0 .. getNumPricesReqd()
     * @return the price type at the given index
     */
    public OrderPriceType getPriceType(int index)
    {
        // The index must be below priceTypes.length. A null priceTypes or an out-of-range index
        // throws.
        return priceTypes[index];
    }

    /**
     * Returns the number of tradables required for this Order Type.
     *
     * @return the number of tradables required for this order type, always 1
     */
    int getNumbOfTradablesReq()
    {
        return 1;
    }

    /**
     * Indicates whether the specified order type can be protected.
     *
     * @param ordertype the order type id
     * @return true for limit, GTC limit and GTD limit order types
     */
    public static boolean isThisOrderTypeProtectable(int ordertype)
    {
        // Only the plain, GTC and GTD limit ids (2, 51, 54) are protectable.
        return ordertype == Order2.ORDER_TYPE_GTC_LIMIT ||
                ordertype == Order2.ORDER_TYPE_GTD_LIMIT ||
                ordertype == Order2.ORDER_TYPE_LIMIT;
    }

    public boolean isGTD()
    {
		return (orderTypeId == ORDER_TYPE_GTD_LIMIT);
    }


		public boolean isAlgo()
		{
			return false;
		}
		
		public void setAutoCreated(boolean autoCreated)
		{
			this.autoCreated = autoCreated;
		}
		
		public void setNumDatesReqd(int numDatesReqd)
		{
			this.numDatesReqd = numDatesReqd;
		}
		
		public void setNumTimesReqd(int numTimesReqd)
		{
			this.numTimesReqd = numTimesReqd;
		}
		
		public void setNumVolumesReqd(int numVolumesReqd)
		{
			this.numVolumesReqd = numVolumesReqd;
		}
		
		public void setOrderTypeId(int orderTypeId)
		{
			this.orderTypeId = orderTypeId;
		}
		
		public void setPriceTypes(OrderPriceType[] priceTypes)
		{
			this.priceTypes = priceTypes;
		}
		
		public void setRealSynthetic(boolean realSynthetic)
		{
			this.realSynthetic = realSynthetic;
		}
		
		public void setPatsOrderType(boolean patsOrderType)
		{
			this.patsOrderType = patsOrderType;
		}
		
		public void setTimeTriggered(boolean timeTriggered)
		{
			this.timeTriggered = timeTriggered;
		}
		
    @Override
    public List<AlgoTag> getAlgoTags() throws ServiceException 
    {
        // With no delegate this returns null, not an empty list, so callers must check for null.
        if (algoDelegate != null)
        {
            return algoDelegate.getAlgoTags();
        }
        
        return null;
    }

    @Override
    public List<AlgoValue> getAlgoConstants() throws ServiceException 
    {
        // With no delegate this returns null, not an empty list.
        if (algoDelegate != null)
        {
            return algoDelegate.getAlgoConstants();
        }
        
        return null;
    }

    /**
     * Whether this is supported in a inavtive state. 
     * 
     * @return true
     */
    public boolean isInactiveSupported()
    {
        return true;
    }
    
    /**
     * Returns the order type id this order gets wrapped into by the broker.
     * By default there is no wrapper and -1 is returned.
     */
    public int getRecommendedSubOrderType()
    {
         // -1 means no wrapping order type.
         return -1;
    }
    
    /**
     * Returns only true if order is a ORDER_TYPE_BROKER_INT_LIMIT.
     * 
     * @return true for a broker intervention limit order type
     */
    public boolean isBrokerIntervention()
    {
        return isBrokerIntervention(orderTypeId);
    }
    
    /**
     * Returns only true if this is one of the FIX algo order types (VWAP/TWAP).
     *
     * @return true for a FIX algo order type
     */
    public boolean isFixAlgo()
    {
        return isFixAlgo(orderTypeId);
    }

    /**
     * returns true if this is a wholesale order type
     * @return true if this is a wholesale order type
     */
    public boolean isWholeSale()
    {
        switch (orderTypeId)
        {
            // Wholesale order types here:
            case Order2.ORDER_TYPE_CROSSING:
            case Order2.ORDER_TYPE_BASIS:
            case Order2.ORDER_TYPE_BLOCK:
            case Order2.ORDER_TYPE_AGAINST_ACTUAL:
            case Order2.ORDER_TYPE_EFS:
            case Order2.ORDER_TYPE_ASSET_ALLOCATION:
                return true;
        }

        return false;
    }

    public static boolean isBrokerIntervention(int orderTypeId)
    {
        // This is a single-id check against ORDER_TYPE_BROKER_INT_LIMIT (202).
        return (orderTypeId == ORDER_TYPE_BROKER_INT_LIMIT);
    }

    public boolean isOCO()
    {
        return isOCO(orderTypeId);
    }

    public static boolean isOCO(int orderTypeId)
    {
        // Only ORDER_TYPE_OCO (0) matches. The MEL-range OCO_LIMIT_VS_* ids return false.
        return (orderTypeId == ORDER_TYPE_OCO);
    }

    public static boolean isFixAlgo(int orderTypeId)
    {
        switch (orderTypeId)
        {
            case ORDER_TYPE_VWAP_AGGRESIVE:
            case ORDER_TYPE_VWAP_NORMAL:
            case ORDER_TYPE_VWAP_SLIDING_PEG:
            case ORDER_TYPE_VWAP_PATIENT:
            case ORDER_TYPE_TWAP_AGGRESIVE:
            case ORDER_TYPE_TWAP_NORMAL:
            case ORDER_TYPE_TWAP_SLIDING_PEG:
            case ORDER_TYPE_TWAP_PATIENT:
                return true;
        }

        return false;
    }

	// True when the order's type is one of the API algo order types
    public static boolean isAPIAlgoOrder(Order o)
    {
		// A null order is not an algo order.
		if (o != null)
		{
		    // The order's getOrderType() must be non-null.
		    switch (o.getOrderType().getOrderTypeId())
		    {
		        case ORDER_TYPE_OCO:
		        case ORDER_TYPE_PRISM:
		        case ORDER_TYPE_PRISM_ICEBERG:
		        case ORDER_TYPE_BRACKET:
		        case ORDER_TYPE_BEP_LIMIT:
		        case ORDER_TYPE_BEP_MARKET:
		        {
		            return (true);
		        }
		    }
		}
		return (false);
    }

}
