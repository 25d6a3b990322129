/*
 * Builds API order-info snapshots from STAS order records, or copies them from another OrderInfo.
 * The STAS constructor resolves the account and tradable through the session's reference data and
 * maps status codes, side, prices, open/close letters, extra exchange fields, iceberg clips, algo
 * values and asset allocation onto the inherited OrderInfo fields. It then passes itself to JOrder
 * or CompoundOrder through initOrder. OrderInfoUpdater listens for StasOrderInfo messages on the
 * session's current connection and delivers each built instance to session.onOrderInfo.
 * registerUpdater attaches that listener to a session.
 */
package com.peltalor.api.japi;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.ExchangeField;
import com.peltalor.api.AssetAllocationInfo;
import com.peltalor.api.OrderHistoryRecord;
import com.peltalor.api.InactiveType;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.IcebergAttributes;
import com.peltalor.api.OrderOrigin;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.ServiceException;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExtraOrderFieldsDescription;
import com.peltalor.api.common.ExtraOrderFieldsManager;
import com.peltalor.api.common.prices.AbstractPriceFormat;
import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.OrderSide;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasOrderInfo;
import com.peltalor.util.pair.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Adds STAS-only references and trigger/limit prices to the inherited order state. Instances come
 * from the STAS constructor, which also registers the order, or from the copy constructor, which
 * does not.
 */
public class JOrderInfo extends OrderInfo
{

    private static Logger    logger              = Logger.getLogger(JOrderInfo.class);

    /**
     * Filled from the record's pod value; the copy constructor does not carry it over.
     */
    private String           accountReference;

    private String           clearingReference;

    private String           bookingReference;

    private String           contraReference;

    private String           userReference;

    /**
     * Parsed from the record's inbound-log text with the tradable's price format; null when that
     * text is absent.
     */
    private Price            triggerPrice;

    /**
     * Parsed from the record's if-log text in the same way as triggerPrice.
     */
    private Price            limitPrice;

    /**
     * Raw bridge reference; the same string is also parsed into assetAllocationInfo by
     * setAssetAllocation.
     */
    private String           bigReference;

    /**
     * exchangeFields, backOfficeId and badgeNumber are filled as a side effect of getStasValue,
     * not assigned directly by the constructor.
     */
    private String           exchangeFields;

    private String           backOfficeId;

    private String           badgeNumber;

    /**
     * Stays null when the record's api mode is null or empty.
     */
    private OrderOrigin      tradingMode;
    
    private String           extraInfo;


    /**
     * Throws IllegalArgumentException when the instrument key names no known tradable;
     * OrderInfoUpdater catches exactly that and logs it. Field order matters: orderType and reason
     * must be set before mapOrderState, and all fields before initOrder hands this object on.
     */
    protected JOrderInfo(JSession session, StasOrderInfo data)
    {
        super();
        JRefDataManager manager = session.getDataSource();
        super.patsId = data.getOrderId();

        // -1 marks "no total" in the record, so the inherited default is kept.
        if (data.getTotalLots() != -1)
        {
            super.lots = data.getTotalLots();
        }

        super.traderAccount = manager.getAccount(data.getTraderAccount());
        super.timeExchangeAck = data.getEntryDate();
        super.timeExchangeReceived = data.getExpiryDate();
        super.timeHostReceived = data.getHistoryDate();
        super.timeSent = data.getCancelTime();
        super.user = data.getUser2();
        super.orderHistoryPos = data.getOrderHandleSeq();
        super.orderRoute = data.getRoutes();

        String tradableName = data.getInstrumentKey();
        Tradable tradable = manager.getTradable(tradableName);

        if (tradable == null)
            throw new IllegalArgumentException("Could not find tradable " + tradableName);

        int tradeId = data.getTradeId();

        // An order type already known to the exchange for this trade id is reused. Otherwise a new
        // one is built and added to the exchange, so later orders with the same trade id find it
        // there.
        super.orderType = tradable.getExchange().getOrderType(tradeId);
        if (super.orderType == null)
        {
            String orderTypeType = data.getOrderType();

            // Trade id 202 gets a PriceOrderType and every other unknown trade id gets a
            // JOrderType.
            if (data.getTradeId() == 202)
            {
                super.orderType = new PriceOrderType(orderTypeType, data.getExchange(), data.getTradeId());
            }
            else
            {
                super.orderType = new JOrderType(orderTypeType, data.getExchange(), tradeId);
            }
            ((JExchange) tradable.getExchange()).addOrderType(super.orderType);
        }
        super.gtd = data.getGoodTillDate();
        super.syomsTriggerTime = data.getTriggerDate();
        super.syomsPriority = data.getPriority();
        super.reason = data.getText();
        // Current state comes from getStatus and previous state from getOrderStatus, both through
        // the same mapping with the same inactive flag.
        super.orderState = mapOrderState(data.getStatus(), super.orderType, super.reason, data.isInactive());

        this.previousOrderState = mapOrderState(data.getOrderStatus(), super.orderType, super.reason, data.isInactive());
        super.substate = data.getSubmitStatus();
        super.sequence = data.getStartTime();

        // Any side value other than BUY, SELL or TWO_SIDED, including null, is treated as CROSS.
        Side side;
        if (data.getSide() == OrderSide.BUY)
        {
            side = Side.BUY;
        }
        else if (data.getSide() == OrderSide.SELL)
        {
            side = Side.SELL;
        }
        else if (data.getSide() == OrderSide.TWO_SIDED)
        {
            side = Side.TWO_SIDED;
        }
        else
        {
            side = Side.CROSS;
        }

        super.filledLots = data.getFilledQuantity();
        super.averagePrice = data.getAveragePrice();

        // For strategies, only type id 8 keeps the average price flagged valid.
        if (tradable instanceof JStrategy)
        {
            if (((JStrategy) tradable).getTypeId() != 8)
            {
                super.averagePriceValid = false;
            }
        }

        super.exchangeOrderId = data.getExchangeId();

        if (tradable != null)
        {
            // The tradable's getStatus() result is cast and used as the price parser for all four
            // price strings. A null string leaves its price unset.
            AbstractPriceFormat priceFormat = (AbstractPriceFormat) tradable.getStatus();
            String priceStr = data.getPrice();

            if (priceStr != null)
            {
                super.price = priceFormat.parse(priceStr);
            }

            String price2Str = data.getPrice2();

            if (price2Str != null)
            {
                super.price2 = priceFormat.parse(price2Str);
            }
            if(data.getInboundLog()!=null)
            triggerPrice = priceFormat.parse(data.getInboundLog());
            
            if(data.getIfLog()!=null)
            limitPrice =  priceFormat.parse(data.getIfLog());
            
        }

        super.reference = data.getReference();

        // As with total lots, -1 in the record means absent and leaves the inherited value
        // untouched.
        if (data.getAltOrderId() != -1)
        {
            super.actualLots = data.getAltOrderId();
        }
        if (data.getAckRequestId() != -1)
        {
            super.amountRequested = data.getAckRequestId();
        }

        this.accountReference = data.getPod();

        super.accountRefOne = data.getFreeFormText1();
        super.accountRefTwo = data.getFreeFormText2();
        super.updateAction = data.getUpdateAction();
        super.esaReference = data.getErrorRef();
        this.clearingReference = data.getCustomerId();
        this.bookingReference = data.getSourceLocation();
        contraReference = data.getReplaceRef();
        this.userReference = data.getReplaceRef2();

        super.executionID = data.getExchangeRef();
        bigReference = data.getBridgeRef();
        super.setClientOrderId(data.getClientOrderId());
        super.setTimeInForce(data.getTimeInForce());

        // Letters are matched case-insensitively: O→0, C→1, D→3, E→4, F→5, G→6, Y→7. Anything
        // else, including null or an empty string, gives 2. For example "c" gives 1.
        String oc = data.getOrderCode();

        // order code letter to open/close indicator
        if ("O".equalsIgnoreCase(oc))
        {
            super.openClose = 0;
        }
        else if ("C".equalsIgnoreCase(oc))
        {
            super.openClose = 1;
        }
        else if ("Y".equalsIgnoreCase(oc))
        {
            super.openClose = 7;
        }
        else if ("D".equalsIgnoreCase(oc))
        {
            super.openClose = 3;
        }
        else if ("E".equalsIgnoreCase(oc))
        {
            super.openClose = 4;
        }
        else if ("F".equalsIgnoreCase(oc))
        {
            super.openClose = 5;
        }
        else if ("G".equalsIgnoreCase(oc))
        {
            super.openClose = 6;
        }
        else
        {
            super.openClose = 2;
        }

        // Also fills exchangeFields, backOfficeId and badgeNumber through getStasValue.
        loadExtraOrderFields(data, tradable);

        int breakType = data.getBreakType();
        String breakId = data.getBreakId();
        String profileLevel = data.getProfileLevel();
        
        // A single non-blank character becomes the sub-order identifier, a blank string gives '0',
        // and a longer value leaves the identifier as it was.
        if ( profileLevel != null )
        {
            if( profileLevel.trim().length() == 1 )
                super.setSubOrderIdentifier( profileLevel.charAt( 0 ) );
            
            else if( profileLevel.trim().length() == 0 )
                super.setSubOrderIdentifier( '0' );
        }
        
        int ticketTypeId = this.getOrderType().getTicketTypeId();

        // For ticket types 2 and 4 the clip is fixed unless the ran flag is set, with the max
        // cancel size as the fixed size. Type 5 is always random with a fixed size of 0. Other
        // types get no iceberg attributes.
        if (ticketTypeId == 2 || ticketTypeId == 4)
        {
            super.icebergAttributes = new ClipSizes(!data.isRanFlag(), data.getMaxCancelSize(), data.getMinCancelSize(), data.getMaxCancelSize());
        }
        else if (ticketTypeId == 5)
        {
            super.icebergAttributes = new ClipSizes(false, 0, data.getMinCancelSize(), data.getMaxCancelSize());
        }

        // A bad algo definition is logged and construction continues. Values added before the
        // failing tag stay in algoValues.
        try
        {
            parseAlgoValues(data, tradable);
        }
        catch (ServiceException ex)
        {
            logger.error("Incorrect algo xml for order " + super.patsId + " fileName " + ex.getErrorDetail() + " URL " + ex.getHelpUrl(), ex);
        }
        
        // Any parse failure here is logged as a warning and does not stop construction.
        try{
        	setAssetAllocation(data.getBridgeRef());
        }catch(Exception ex){
        	logger.warn(ex.getMessage(),ex);
        }
        
        // The first character of the api mode is the auction code. When the mode is missing,
        // initOrder gets 'M' and tradingMode stays null.
        String auct = data.getApiMode();

        // This hands the object on before tradingMode, extraInfo and the copyStasInfo fields are
        // set below.
        initOrder(session, tradable, side, breakType, breakId, data.getExchangeRef(), auct != null && auct.length() > 0 ? auct.charAt(0) : 'M');
        
        if(auct!=null && auct.length()>0 )
            tradingMode= OrderOrigin.fromCode(auct.charAt(0));
        extraInfo = data.getApiUser();
        copyStasInfo( data );
    }

    /**
     * Splits the reference on '|' and keeps key=value pairs split at the first '='. Pieces without
     * '=' or starting with '=' are skipped, and for a repeated key the last value wins. For
     * example "1003=7|880=X" gives ITM sequence "7" and matching code "X", with the other two
     * values null. Nothing is created when no pair is found.
     */
    private void setAssetAllocation(String ref) throws Exception{
    	if(ref==null || ref.isEmpty())return;
    	Map<String,String> tagPairs = new HashMap<String,String>();
		String[] params = ref.split("\\|");
		for (String param : params) {
			int eqPos = param.indexOf("=");
			if (eqPos > 0)
				tagPairs.put(param.substring(0, eqPos),param.substring(eqPos + 1, param.length()));
		}
		if(tagPairs.size()>0){
	    	assetAllocationInfo = new AssetAllocationInfo();
			assetAllocationInfo.setITMSequence(tagPairs.get("1003"));
			assetAllocationInfo.setMatchingITMSequence(tagPairs.get("1042"));
			assetAllocationInfo.setMatchingCode(tagPairs.get("880"));
			assetAllocationInfo.setComponentLegKey(tagPairs.get("654"));
		}
    }
    
    
    /**
     * Copies inherited fields only and registers nothing, because initOrder is not called. The
     * history position is reset to 0 unless the source is an OrderHistoryRecord. STAS references
     * and prices are copied only from a JOrderInfo source.
     */
    protected JOrderInfo(OrderInfo data)
    {
        super();
        super.patsId = data.getPATSId();
        super.lots = data.getLots();
        super.traderAccount = data.getTraderAccount();
        super.timeExchangeAck = data.getTimeExchangeAck();
        super.timeExchangeReceived = data.getTimeExchangeReceived();
        super.timeHostReceived = data.getTimeHostReceived();
        super.timeSent = data.getTimeSent();
        super.user = data.getUser();
        super.orderHistoryPos = 0;
        super.orderType = data.getOrderType();
        super.gtd = data.getGTD();
        super.syomsTriggerTime = data.getSyomsTriggerTime();
        super.syomsPriority = data.getSyomsPriority();
        super.orderState = data.getOrderState();
        super.substate = data.getSyomsOrderSubState();
        super.sequence = data.getSequence();
        super.filledLots = data.getFilledLots();
        super.averagePrice = data.getAveragePrice(false);
        super.exchangeOrderId = data.getExchangeOrderId();
        super.reason = data.getReason();
        super.reference = data.getReference();
        super.actualLots = data.getActualLots();
        super.amountRequested = data.getAmountRequested();
        super.accountRefOne = data.getAccountRefOne();
        super.accountRefTwo = data.getAccountRefTwo();
        super.updateAction = data.getUpdateAction();
        super.extraOrderFields = data.getExtraOrderFields();
        super.subOrderIdentifier = data.getSubOrderIdentifier();
        super.icebergAttributes = data.getIcebergAttributes();
        super.algoValues = data.getAlgoValues();

        super.price = data.getPrice();
        super.price2 = data.getPrice2();
        super.esaReference = data.getESAReference();
        super.executionID = data.getExecutionID();

        if (data instanceof JOrderInfo)
        {
            JOrderInfo info = (JOrderInfo) data;
            super.esaReference = info.getESAReference();
            this.clearingReference = info.getClearingReference();
            this.bookingReference = info.getBookingReference();
            this.contraReference = info.getContraReference();
            this.userReference = info.getUserReference();
            this.bigReference = info.getBigReference();
            this.triggerPrice = info.getTriggerPrice();
            this.limitPrice = info.getLimitPrice();
        }

        // A history record supplies its own STAS index, and the API index is placed one past the
        // source's.
        if (data instanceof OrderHistoryRecord)
        {
            orderHistoryPos = data.stasIndex();
            apiIndex = data.apiIndex() + 1;
        }
        
        assetAllocationInfo = data.getAssetAllocationInfo(); 
    }

    
    /**
     * A positive break type other than 50 with a break id groups the order into a CompoundOrder.
     * Everything else, such as break type 50 or a null break id, goes to JOrder. For example
     * breakType 7 with breakId "B1" is grouped, and breakType 0 is not.
     */
    protected void initOrder(JSession session, Tradable tradable, Side side, int breakType, String breakId, String exchangeRef, char auct)
    {
        if (breakType != 50 && breakType > 0 && breakId != null)
        {
            CompoundOrder.createOrGroup(session, this, tradable, side, breakType, breakId,exchangeRef, auct);
        }
        else
        {
            JOrder.createOrUpdateOrder(session, this, tradable, side, exchangeRef, auct);
        }
    }

    /**
     * Returns the middle word of a reason of the form "Order <id> Deactivated", compared
     * case-insensitively. "Order 123 Deactivated" gives "123". The reason is split on single
     * spaces, so extra spaces change the word count and give null.
     */
    String getOrderFromReason()
    {
        // 25 is the inactive state produced by mapOrderState
        if (this.orderState == 25 && this.reason != null)
        {
            String[] parts = reason.split(" ");
            if (parts.length == 3 && parts[0].equalsIgnoreCase("Order") && parts[2].equalsIgnoreCase("Deactivated"))
            {
                return parts[1].trim();
            }
        }
        return null;

    }

    void setOrderState(int state)
    {
        this.orderState = state;
    }

    public void setFilledLots(int lots)
    {
        this.filledLots = lots;
    }

    public String getAccountReference()
    {
        return this.accountReference;
    }

    void setLots(int lots)
    {
        this.lots = lots;
    }
    
    @Override
    public void setWorkingLots(int lots)
    {
        // Overrides the base setter and writes the inherited field directly.
        workingLots = lots;
    }
    
    public void setSequence(long seq)
    {
        this.sequence = seq;
    }

    

    /**
     * The clip sizes of an iceberg order as STAS sends them: a fixed clip size, or a clip chosen
     * between a minimum and a maximum.
     */
    private static class ClipSizes implements IcebergAttributes
    {
        /**
         * When true, getFixedClipSize applies; otherwise the min/max pair gives the random range.
         */
        private final boolean fixed;
        private final int fixedClipSize;
        private final int minimum;
        private final int maximum;

        ClipSizes(boolean fixed, int fixedClipSize, int minimum, int maximum)
        {
            this.fixed = fixed;
            this.fixedClipSize = fixedClipSize;
            this.minimum = minimum;
            this.maximum = maximum;
        }

        @Override
        public boolean getIsFixedClipSize()
        {
            return fixed;
        }

        @Override
        public boolean isLimitFAS()
        {
            // Clip sizes built from STAS records never report limit FAS.
            return false;
        }

        @Override
        public int getFixedClipSize()
        {
            return fixedClipSize;
        }

        @Override
        public int getMinimumRandomClipSize()
        {
            return minimum;
        }

        @Override
        public int getMaximumRandomClipSize()
        {
            return maximum;
        }
    }

    /**
     * A per-session listener that is added to and removed from the shared StasOrderInfo message
     * handler by start and stop. It turns each accepted record into an order-info object for the
     * session.
     */
    private static class OrderInfoUpdater implements Lifecycle, ObjectListener<StasOrderInfo>
    {
        private JSession session;

        public OrderInfoUpdater(JSession session)
        {
            this.session = session;
        }

        @Override
        public void newObject(StasOrderInfo object, StasConnection connection)
        {
            try
            {
                // Records are compared by reference against the session's current connection on
                // every call, so messages from any other connection are ignored.
                if (connection != this.getConnection())
                    return;

                if (object.isFlagSet())
                    return;

                JOrderInfo orderInfo;

                // Break type 43 records are built as OrderInfoDetails; all others are built as
                // plain JOrderInfo.
                if (object.getBreakType() == 43)
                {
                    orderInfo = new OrderInfoDetails(session, object);
                }
                else
                {
                    orderInfo = new JOrderInfo(session, object);
                }

                // Only records that are still unflagged after construction reach the session.
                if (!object.isFlagSet())
                {
                    session.onOrderInfo(orderInfo);
                }
            }
            catch (IllegalArgumentException ex)
            {
                logger.error("Could not create Order Info ", ex);
            }
        }

        @Override
        public void start()
        {
            StasOrderInfo.MESSAGE_HANDLER.addListener(this);
        }

        @Override
        public void stop()
        {
            StasOrderInfo.MESSAGE_HANDLER.removeListener(this);
        }

        public StasConnection getConnection()
        {
            return session.getConnection2();
        }
    }

    /**
     * Each call adds a new updater, so a session registered twice receives every record twice.
     */
    static void registerUpdater(JSession session)
    {
        session.addEventHandler(new OrderInfoUpdater(session));
    }

    // maps a STAS order status to the API order state
    static int mapOrderState(int orderState, OrderType type, String reason, boolean inactive)
    {
        int ret = -1;
        switch (orderState)
        {
        case 1:
            ret = 1;
            break;
        case 2:
            ret = 2;
            break;
        case 3:
            if (inactive)
            {
                ret = 25;
            }
            else
            {
                ret = 3;
            }
            break;
        case 4:
            if (type.getOrderTypeId() == OrderType.ORDER_TYPE_RFQ && reason != null && reason.indexOf("submitted") >= 0)
                ret = 26;
            else
                ret = 4;
            break;
        case 5:
            ret = 5; 
            break;
        case 6:
            ret = 6;
            break;
        case 7:
            ret = 7;
            break;
        case 8:
            ret = 4;
            break;
        case 9:
            ret = 6;
            break;
        case 10:
            ret = 8;
            break;
        case 11:
            ret = 9;
            break;
        case 12:
            ret = 10;
            break;
        case 13:
            ret = 11;
            break;
        case 14:
            ret = 12;
            break;
        case 15:
            ret = 13;
            break;
        case 16:
            ret = 13;
            break;
        case 17:
            ret = 17;
            break;
        case 18:
            ret = 18;
            break;
        case 19:
            ret = 19;
            break;
        default:
            ret = 2;
            break;
        }

        return ret;
    }

    public void setCancelledLots(int lots)
    {
        this.cancelledLots = lots;
    }

    @Override
    public String getBigReference()
    {
        return bigReference;
    }

    public String getClearingReference()
    {
        return this.clearingReference;
    }

    @Override
    public String getExecutionID()
    {
        return this.executionID;
    }

    public Price getLimitPrice()
    {
        return limitPrice;
    }

    public Price getTriggerPrice()
    {
        return triggerPrice;
    }
    
    public String getUserReference()
    {
        return this.userReference;
    }

    public String getContraReference()
    {
        return contraReference;
    }

    public String getBookingReference()
    {
        return bookingReference;
    }

    void setAmendableFields(int fields)
    {
        this.amendableFields = fields;
    }

    /**
     * Returns early when there is no dynamic type or the order type is broker-intervention. Values
     * are appended to any existing algoValues list.
     */
    private void parseAlgoValues(StasOrderInfo data, Tradable tradable) throws ServiceException
    {
        HashMap<String, String> foundHashTags = new HashMap<String, String>();

        String dynType = data.getDynamicType();

        if (dynType == null || this.getOrderType().isBrokerIntervention())
        {
            return;
        }

        // The string is split on '|' and each piece on '='. A piece with no '=' maps its key to
        // "", and "a=b=c" keeps only "b".
        String[] algoAttributes = dynType.split("\\x7C"); 

        OrderType type = getOrderType();

        if (super.algoValues == null)
        {
            super.algoValues = new ArrayList<>();
        }

        String[] pieces;
        String value = "";

        for (String attrVal : algoAttributes)
        {
            pieces = attrVal.split("=");
            value = "";

            if (pieces.length > 1)
            {
                value = pieces[1];
            }

            foundHashTags.put(pieces[0], value);
        }

        if (type != null && type.getAlgoTags() != null)
        {
            String tagValue;

            // Values are created in the order the type declares its tags. Tags in the string that
            // the type does not declare are ignored, and declared tags that are absent are only
            // logged.
            for (AlgoTag tag : type.getAlgoTags())
            {
                tagValue = foundHashTags.get(tag.getTag());

                if (tagValue != null)
                {
                    super.algoValues.add(tag.createValue(tagValue, tradable));
                }
                else
                {
                    logger.warn("tag missing " + tag + "on order " + super.patsId);
                }
            }
        }
    }

    public void setExtraOrderFields(List<ExchangeField> extraOrderFields)
    {
        this.extraOrderFields = extraOrderFields;
    }

    /**
     * The description is looked up by exchange name and ISO code. Each field's value is then
     * recomputed from the STAS record, and the resulting list is stored as this order's extra
     * fields.
     */
    private void loadExtraOrderFields(StasOrderInfo data, Tradable tradable)
    {
        if (tradable == null)
        {
            return;
        }

        ExtraOrderFieldsManager manager = ExtraOrderFieldsManager.getInstance();
        ExtraOrderFieldsDescription desc = manager.lookupDescription(tradable.getExchange().getName(),
                tradable.getExchange().getISOCode(), true);
        List<ExchangeField> fields = desc.getFields();

        // register the standard fields on the description
        setDescriptionField(desc, "exchangeFields", getStasValue(data, "exchangeFields"));
        setDescriptionField(desc, "backOfficeID", getStasValue(data, "backOfficeID"));
        setDescriptionField(desc, "badgeNumber", getStasValue(data, "badgeNumber"));

        ExchangeField temp;

        String fieldValue, fieldCode;

        for (int i = 0; i < fields.size(); i++)
        {
            temp = fields.get(i);
            fieldValue = null;
            // Only the three standard names give a STAS value, so every other field gets a null
            // value here.
            fieldCode = getStasValue(data, temp.getStasField());

            if (fieldCode != null)
            {
                try
                {
                    // Example: index 2 and length 3 on "XY12345" gives "12345" here, which is cut
                    // to "123" below. An index past the end is logged and turns into "".
                    fieldCode = fieldCode.substring(temp.getIndex()); // these are
                                                                      // starting
                                                                      // indexes
                }
                catch (Exception ex)
                {
                    logger.error("Couldn't read extra order field. \t" + "Value=" + fieldCode + "\t" + "Index=" + temp.getIndex() + " for Order " + getPATSId());

                    fieldCode = "";
                }
                
                if( fieldCode.length()>temp.getLength())
                    fieldCode = fieldCode.substring(0,temp.getLength()); 
                
                // Free-text fields keep the cut string. Choice fields keep it only when it equals
                // the second element of one of the possible-value pairs, and otherwise get null.
                if (temp.isFreeTextField())
                {
                    fieldValue = fieldCode;
                }
                else
                {
                    for (Pair pair : temp.getPossibleValues())
                    {
                        if (pair.getSecond().equals(fieldCode))
                        {
                            fieldValue = (String) pair.getSecond();
                        }
                    }
                }
            }

            // A field whose stored value differs from the computed one, with null counted as a
            // value, is replaced at the same position, so the loop index stays valid.
            if (temp.getValue() != null && !temp.getValue().equals(fieldValue) || (temp.getValue() == null && fieldValue != null))
            {
                fields.remove(i);
                fields.add(i, temp.getFieldFor(fieldValue));
            }
        }

        setExtraOrderFields(fields);
    }

    /**
     * A null or empty value adds no field.
     */
    private void setDescriptionField(ExtraOrderFieldsDescription desc, String name, String value)
    {
        if (value != null && !value.isEmpty())
        {
            ExtraOrderFieldsDescription.Field field = desc.addField(name);
            field.setIndex(0);
            field.setLength(value.length());
            field.setStasField(name);
            field.setValue(value);
            field.setFreeTextField(true);
        }
    }

    /**
     * Names are matched exactly and case-sensitively. Each match also caches the value in its
     * field, so a repeated call for the same name returns the same record value again.
     */
    private String getStasValue(StasOrderInfo data, String fieldName)
    {
        if (fieldName.equals("exchangeFields"))
        {
            exchangeFields = data.getEarlyAccount();
            return exchangeFields;
        }
        if (fieldName.equals("backOfficeID"))
        {
            backOfficeId = data.getBookOrderFlag();
            return backOfficeId;
        }
        if (fieldName.equals("badgeNumber"))
        {
            badgeNumber = data.getBadge();
            return badgeNumber;
        }
        return null;
    }

    /**
     * Wholesale JOrderType orders and SYOMS protection orders can never be deactivated. The
     * protection check applies only when the type is a JOrderType, and all other cases defer to
     * the base rule.
     */
    @Override
    public boolean canDeactivate( InactiveType status )
    {
        OrderType type = this.getOrderType();
        
        if( type instanceof JOrderType )
        {
            if(( (JOrderType)type ).isWholeSale() || type.getOrderTypeId() == OrderType.ORDER_TYPE_SYOMS_PROTECTION)
            {
                return false;
            }
        }
        return super.canDeactivate( status );
    }
	/**
	 * Copies the regulatory identifiers and the four request/response timestamps one-to-one. Null
	 * data leaves them all untouched.
	 */
	protected void copyStasInfo(StasOrderInfo data){
		
		if(data!=null){
			setClientIdShortCode(data.getClientId());
			setClientIdType(data.getClientIdType());
			setCommodityDerInd(data.getCommodityDerInd());
			setDEA(data.getDea());
			setExecutionDecision(data.getExecutionDecision());
			setExecutionDecisionType(data.getExecutionDecisionType());
			setInvestmentDecision(data.getInvestmentDecision());
			setInvestmentDecisionType(data.getInvestmentDecisionType());
			setLiquidityProvider(data.getLiquidityProvider());
			setShortSelling(data.getShortSelling());
			setTradingCapacity(data.getTradingCapacity());
			setWaiverFlag(data.getWaiverFlag());
			setAncillaryTrading(data.getAncillaryTrading());
			setRequestInTimeStamp(data.getRequestInTimestamp());
			setRequestOutTimeStamp(data.getRequestOutTimestamp());
			setResponseInTimeStamp(data.getResponseInTimestamp());
			setResponseOutTimeStamp(data.getResponseOutTimestamp());	
			setExtendedTxt(data.getExchangeText());
		}
		
	}
}
