/*
 * Validates an order-entry query, turns it into an OrderSpecification and places it on the Swing
 * event thread, replying before placement runs. execute throttles requests through
 * ProMarkServer.allowOrder and reserves the client's temp order id so duplicates are rejected. It
 * then calls getOrderSpecification, which checks side, tradable, account, order type, prices, lots
 * and the active flag in turn. validateAlgoParameters checks and rewrites fields on the query
 * itself, and populateAlgoOrderValues reads those rewritten fields, so it must run after
 * validation. Any validation failure becomes an ErrorReply carrying the exception's message.
 */
package com.peltalor.tools.ws.services.orderentry;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.FixAlgoUtil;
import com.peltalor.api.ExchangeField;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.InactiveType;
import com.peltalor.api.Order;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.ServiceException;
import com.peltalor.api.Side;
import com.peltalor.tools.ws.WsUtil;
import com.peltalor.tools.ws.services.client.ProMarkClient;
import com.peltalor.tools.ws.services.dataobjects.BrokerDeskField;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;
import com.peltalor.tools.ws.webserver.ErrorReply;
import com.peltalor.tools.ws.webserver.ProMarkServer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class OrderEntrySolver extends XSolver {

    private static final Logger logger = Logger.getLogger(OrderEntrySolver.class);
    /**
     * Accepted values of query.active, matched case-sensitively. "A" builds an active order, and
     * "I" and "IR" build inactive orders with local or remote InactiveType.
     */
    private static final String ACTIVE = "A";
    private static final String LOCAL_INACTIVE = "I";
    private static final String REMOTE_INACTIVE = "IR";

    /**
     * Static and shared by all instances. Each constructor call re-puts the same eight entries, so
     * building several solvers leaves the same content. It maps the bundle's display text for an
     * algo order type to the exchange order type name that getOrderSpecification looks up.
     */
    private static HashMap<String, String> algoOrderTypesMap = new HashMap<String, String>();
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");
    /**
     * One or two digits, a colon, then two digits, such as "5:30" or "12:00". The pattern checks
     * only the form, not whether the minutes are below 60.
     */
    private static final String REGEXP_SLICE_TIME_TO_MARKET = "\\d{1,2}:\\d{2}";
    /**
     * SimpleDateFormat is not thread-safe, so each call to populateAlgoOrderValues works on its
     * own copy of this shared instance.
     */
    private static final java.text.SimpleDateFormat formatToSend = new java.text.SimpleDateFormat("yyyyMMdd-HH:mm:ss");

    private Session session;
    
    public OrderEntrySolver(Session session) {
    	this.session = session;


        // The keys are the bundle's localized strings, so query.orderType must equal that text
        // exactly. If two bundle entries resolved to the same text, the later put would win.
        algoOrderTypesMap.put(bundle.getString("OrderType_505"),"TWAP Norma");
        algoOrderTypesMap.put(bundle.getString("OrderType_501"),"VWAP Norma");
        algoOrderTypesMap.put(bundle.getString("OrderType_504"),"TWAP Aggre");
        algoOrderTypesMap.put(bundle.getString("OrderType_500"),"VWAP Aggre");
        algoOrderTypesMap.put(bundle.getString("OrderType_507"),"TWAP Patie");
        algoOrderTypesMap.put(bundle.getString("OrderType_503"),"VWAP Patie");
        // 506 and 502 map to the TWAP and VWAP sliding exchange order type names.
        algoOrderTypesMap.put(bundle.getString("OrderType_506"),"TWAP Slidi");
        algoOrderTypesMap.put(bundle.getString("OrderType_502"),"VWAP Slidi");
    }


    @Override
    public XReply execute(XQuery q) throws Exception {
        
        ProMarkServer server = ProMarkServer.getInstance();
        // The rate check runs before the query is even cast. A rejected request reserves nothing
        // and builds nothing.
        if(server.allowOrder()){
            OrderEntryQuery query = (OrderEntryQuery) q;
            final ProMarkClient pmc = server.getClient(query.sessionId);
            final String tempOrderId = query.tempOrderId;
            // A temp id already present in the client's order map, or still awaiting placement on
            // the event thread, is treated as a duplicate.
            if (pmc.reserveOrder(tempOrderId)) {
                OrderSpecification spec;
                try {
                    // If validation fails, the reservation is released so the client can retry
                    // with the same temp id. A blank exception message is replaced with a generic
                    // one so the reply always carries text.
                    spec = getOrderSpecification(query);
                } catch (Exception e) {
                    String message = e.getMessage();
                    if (message == null || message.trim().isEmpty()) {
                        message = "Order add request failed.";
                    }
                    logger.warn(message);
                    pmc.releaseOrder(tempOrderId);
                    return new ErrorReply(message);
                }		

                spec.setDirty(true);
                
                final OrderManager om = session.getOrderManager();
                final OrderSpecification fSpec = spec;
                // Placement is queued to the event thread and this reply returns first. The
                // finally block releases the reservation only after addOrder has recorded the
                // order, so the id is never unreserved and unrecorded in between.
                // OrderCancelSolver passes this same temp id to client.getOrder. If placement
                // fails, the failure is only logged.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            Order order = om.placeOrder(fSpec);
                            pmc.addOrder(tempOrderId, order);
                        } catch (OrderException e) {
                            String message = e.getMessage();
                            if (message == null || message.trim().isEmpty()) {
                                message = "Order add request failed.";
                            }
                            logger.warn(message);
                        } finally {
                            pmc.releaseOrder(tempOrderId);
                        }
                    }
                });
                
                OrderEntryReply reply = new OrderEntryReply();
                reply.orderPlaced = true;
                logger.warn("Order add request. Excel Order Id - " + tempOrderId);
                return reply;
            } else {
                String msg = "Duplicate order id received - " + tempOrderId;
                logger.warn(msg);
                return new ErrorReply(msg);
            }
        }else{
            String msg = "Maximum limit for orders per second reached. Please wait for a second and try again.";
            logger.warn(msg);
            return new ErrorReply(msg);
        }

    }

    @Override
    public Class getHandledQueryClass() {
        return OrderEntryQuery.class;
    }

    @Override
    public Class[] getHandledReplyClasses() {
        return new Class[] { OrderEntryReply.class };
    }

    /**
     * Checks fields in a fixed order and throws an OrderException at the first bad one. execute
     * catches it and returns its message as the error reply. A ParseException from the date
     * parsers also propagates and is reported the same way.
     */
    private OrderSpecification getOrderSpecification(OrderEntryQuery query)
            throws OrderException, ParseException {
        //side
        Side side = null;
        // Side is matched case-insensitively against the Locale.ROOT display names of BUY and
        // SELL. A null or other value leaves side null and is rejected just below.
        if (Side.BUY.getDisplayName(Locale.ROOT).equalsIgnoreCase(query.side)) {
            side = Side.BUY;
        } else if (Side.SELL.getDisplayName(Locale.ROOT).equalsIgnoreCase(
                query.side)) {
            side = Side.SELL;
        }

        if (side == null) { throw new OrderException("Side must be Buy or Sell"); }

        
        //tradable
        Tradable tradable = session.getDataSource().getTradable(query.tradableId);
        
        if (tradable == null) {
        	throw new OrderException("No contract found for " + (query.tradableId != null ? (" '" + query.tradableId + "'") : "") + ". Drag and drop contract to ensure contract name is correct.");
        }
        
        //trader account
        TraderAccount account = WsUtil.findInstrument(query.traderAccount);
        if (account == null) {
        	throw new OrderException("No trader account found for " + (query.traderAccount != null ? (" '" + query.traderAccount + "'"):""));
        }
       
        // order type
        // check, if it is an algo order, need to translate it to real order type
        String orderType = query.orderType;
        // Algo display names are translated through the map. Any other name, including null, is
        // passed unchanged to the exchange's order type lookup.
        if (algoOrderTypesMap.containsKey(query.orderType)){
            orderType = algoOrderTypesMap.get(query.orderType);
        }
    		
        OrderType orderTypeObj = tradable.getExchange().getOrderType(orderType);
        
        if (orderTypeObj == null) {
        	throw new OrderException("No order type found for " + (orderType != null ? (" '" + orderType + "'") : ""));
        }
        
        //price
        Price price = null;
        Price price2 = null;
        
        // A missing or empty price is allowed and stays null. Only a non-empty value that fails
        // WsUtil.isPrice or parsePrice is rejected. price2 follows the same rule.
        if (query.price != null && !query.price.isEmpty()) {
        	if (WsUtil.isPrice(query.price)) {
        		price = tradable.getStatus().parsePrice(query.price);
        	}
        	
        	if (price == null) {
        		throw new OrderException("Invalid price '" + query.price + "'");
        	}
        }
        
        if (query.price2 != null && !query.price2.isEmpty()) {
        	if (WsUtil.isPrice(query.price2)) {
        		price2 = tradable.getStatus().parsePrice(query.price2);
        	}
        	
        	if (price2 == null) {
        		throw new OrderException("Invalid price '" + query.price2 + "'");
        	}
        }
        
        //lots
        int i = 0;
        // lots is parsed only when non-empty and accepted by WsUtil.isLots; otherwise i stays 0.
        // So a missing value, a non-numeric value or "0" all end in the i <= 0 rejection.
        if (query.lots != null && !query.lots.isEmpty() && WsUtil.isLots(query.lots)) {
        	i = Integer.parseInt(query.lots);
        }
        
        if (i <= 0) {
        	throw new OrderException("Invalid lots '" + query.lots + "'");
        }
        
        //Ensure Start Date Time and End Date Time are available for Algo Orders 
        if (orderTypeObj.isFixAlgo()) {
	        if (query.startDateTime == null || query.startDateTime.length() == 0) {
	        	throw new OrderException("Invalid Start Date Time '" + query.startDateTime + "'");
	        }
	        
	        if (query.endDateTime == null || query.endDateTime.length() == 0) {
	        	throw new OrderException("Invalid End Date Time '" + query.endDateTime + "'");
	        }
        }
        
        // lots and price are fine, let's see other
        validateAlgoParameters(query, orderTypeObj);
              
        //active
        String active = query.active; //"A or I or IR"
        // Any other value, including null or a lower-case code, falls through to the "Invalid
        // active value" exception at the end.
        if (active != null && (active.equals(ACTIVE) || active.equals(LOCAL_INACTIVE) || active.equals(REMOTE_INACTIVE))) {
        	String goodTillDate = query.goodTillDate; 
        	Date date = null;
	        if (goodTillDate != null && !goodTillDate.isEmpty()) {
	        	date = WsUtil.parseDate(goodTillDate, true);
	        }
	        
	        
			String triggerDateTime = query.triggerDateTime; 
			Date date1 = null;
			if (triggerDateTime != null && !triggerDateTime.isEmpty()){
				date1 = WsUtil.parseDateTime(triggerDateTime);
			}
	        
	        String reference = query.reference;
	        if (reference != null && !reference.isEmpty()) {
	        	// The reference is optional, but a non-empty one longer than 25 characters is
	        	// rejected. For example, a 26-character reference fails.
	        	if (reference.length() > 25) {
	        		throw new OrderException("Reference cannot be more than 25 chars '" + reference + "'");
	        	}
	        }
	        
	        // ok, we have most of the fields, let's see whether the remaining fields are fine or not.
	       
	        OrderSpecification orderSpec = new OrderSpecification(side, tradable, account, orderTypeObj, price, price2, i
	        , !ACTIVE.equals(active), query.open ? 0 : 1, date, query.reference);

	        // Each broker-desk name is trimmed and compared with the exchange's extra order field
	        // names. A matching entry is replaced at the same index with getFieldFor(value), and
	        // unmatched names are ignored. The list returned by getExtraOrderFields is edited in
	        // place and then set on the spec.
	        if (query.brokerDesk != null || query.brokerDesk != null) {
	        	List extraOrderFields = tradable.getExchange().getExtraOrderFields();
	        	for (BrokerDeskField brokerDeskField : query.brokerDesk) {
	        		for (int iter = 0; iter < extraOrderFields.size(); iter++) {
	        			ExchangeField exchangeField = (ExchangeField)extraOrderFields.get(iter);
	        			if (exchangeField.getName().equals(brokerDeskField.name.trim())) {
	        				extraOrderFields.remove(iter);
	        				extraOrderFields.add(iter, exchangeField.getFieldFor(brokerDeskField.value));
	        			}
	        		}
	        	}
	        	
	        	orderSpec.setExtraOrderFields(extraOrderFields);
	        }
	        
	        // "A" leaves the spec's default inactive type. Only "IR" and "I" set one explicitly.
	        if(REMOTE_INACTIVE.equals(active)){
	            orderSpec.setInactiveType(InactiveType.REMOTE_INACTIVE);
	        }
	        else if(LOCAL_INACTIVE.equals(active)){
	            orderSpec.setInactiveType(InactiveType.LOCAL_INACTIVE);
	        }
			if (orderSpec != null){
				orderSpec.setSyomsTriggerTime(date1);
			}
	        // Algo tag values are added last, after every other field is set and the query has
	        // been rewritten by validateAlgoParameters.
	        populateAlgoOrderValues(query,tradable,orderTypeObj,orderSpec);
	        return orderSpec;
	        
        } else {        
        	throw new OrderException("Invalid active value, must be one of: A, I, IR");
        }
 
    }
    
    /**
     * The slice time is parsed with FixAlgoUtil.parseSliceTime, or 0 when blank, and stored back
     * on the query as a number string. The local variable keeps the original text for the checks.
     * The remaining checks depend on the order type id: 501/505, 502/506 or 503/507.
     */
    private void validateAlgoParameters(OrderEntryQuery query, OrderType orderType) throws OrderException {
        int orderTypeId = orderType.getOrderTypeId();
        
        //Slice Time to Market
        
        //default
        int i =  0;
        String sliceTimeToMarket = query.sliceTimeToMarket;
                
        if (!isNull(sliceTimeToMarket)) {
            i = FixAlgoUtil.parseSliceTime(sliceTimeToMarket);  
        }
        
        // store the parsed value back on the query as a string
        query.sliceTimeToMarket =  String.valueOf(i);
                
        // For ids 501 and 505, a non-blank pegOffsetOverride must be an integer from 1 to 20. A
        // non-numeric value becomes -1 and is rejected, so "20" passes while "0", "21" and "abc"
        // fail.
        if (501 == orderTypeId || 505 == orderTypeId) {
            //peg offset override         
            //fetch pegOffsetOverride per the algo orderTypeId     	        
            if (!isNull(query.pegOffsetOverride)) {
            	int defaultValue = -1;
            	try {
            		defaultValue = Integer.parseInt(query.pegOffsetOverride);
            	} catch (NumberFormatException e) {
            		defaultValue = -1;
            	}
            	
                if (defaultValue <= 0 || defaultValue > 20) {
                	throw new OrderException("Invalid Peg Offset Override '" + query.pegOffsetOverride + "'");
                }
            }
        } else if (502 == orderTypeId || 506 == orderTypeId) {
            //threshold type
            try {
                // For ids 502 and 506, a threshold type must match one of the tag's display
                // values, ignoring case. A type without a threshold value is also rejected.
                AlgoTag algoTag = getAlgoTag(orderType.getAlgoTags(), FixAlgoUtil.FixTagID.THRESHOLD_TYPE.tagID());
                    if (!isNull(query.wqThresholdType)) {
                        if (!checkValidThresholdType(algoTag, query.wqThresholdType)) {
                                throw new OrderException("Invalid Threshold Type  '" + query.wqThresholdType  + "'");
                        }
                    }

                    if (!isNull(query.wqThresholdType) && isNull(query.wqThresholdValue)) {
                        throw new OrderException("Threshold Value is required if you specify Threshold Type  '" + query.wqThresholdType + "'");
                    } 

                //convert Slice To Market Option        
                AlgoTag algoTag1 = getAlgoTag(orderType.getAlgoTags(), FixAlgoUtil.FixTagID.CONVERT_SLICE_TIME_TO_MARKET_OPTION.tagID());
                if (!isNull(query.convertSliceToMarketOption)) {
                     if (!checkValidConvertSliceToMarket(algoTag1, query.convertSliceToMarketOption)) {
                         throw new OrderException("Invalid Convert Slice To Market Option  '" + query.convertSliceToMarketOption + "'");
                     }
                }

                // After validation the display value is swapped for its wire value. getWireValue
                // therefore always finds a match here, because checkValidConvertSliceToMarket has
                // already succeeded.
                if (!isNull(query.convertSliceToMarketOption)) {
                    //replace the display value with its wire value
                     query.convertSliceToMarketOption = getWireValue(algoTag1,query.convertSliceToMarketOption);
                 }

                 // This compares the wire value case-sensitively. When it is "USER", the original
                 // slice-time text must be non-blank and pass checkSliceTimeToMarket.
                 if ("USER".equals(query.convertSliceToMarketOption)) {
                         if (isNull(sliceTimeToMarket) || !checkSliceTimeToMarket(i,sliceTimeToMarket)) {
                                 throw new OrderException("Invalid Slice Time to Market  '" + sliceTimeToMarket + "'");
                         }
                 }
            } catch (ServiceException e) {
                throw new OrderException("Invalid Order Type");
            }
        } else if (503 == orderTypeId || 507 == orderTypeId) {
            // For ids 503 and 507, the slice time is optional, but a value that is given must pass
            // the same check.
            if (!isNull(sliceTimeToMarket) && !checkSliceTimeToMarket(i,sliceTimeToMarket)) {
                throw new OrderException("Invalid Slice Time to Market  '" + sliceTimeToMarket + "'");
            }
        }
    }
    
     /**
      * The text passes on its form alone if it matches the h:mm pattern. Otherwise the parsed
      * value must lie in 1 to 300, so a parsed 0 or 301 fails.
      */
     private boolean checkSliceTimeToMarket(int sliceTimeToMarket, String strSliceTimeToMarket) {
            if (strSliceTimeToMarket.matches(REGEXP_SLICE_TIME_TO_MARKET) ||   (sliceTimeToMarket >= 1 && sliceTimeToMarket <= 300)) {
                return true;
            } else { 
                return false;
            }
         }

         /**
          * Scans the tag's possible values and returns true at the first display value equal to
          * the input, ignoring case.
          */
         private boolean checkValidThresholdType(AlgoTag algoTag,String wqThresholdType) {
             boolean result = false;
             for (AlgoTag.AlgoOption algoOption : algoTag.getPossibleValues()) {
                 if(wqThresholdType.equalsIgnoreCase(algoOption.getDisplayValue())) {
                     result = true;
                     break; //break out from for loop
                 }
             }
             return result;
         }

         /**
          * Same case-insensitive display-value scan as checkValidThresholdType, applied to the
          * convert-slice option.
          */
         private boolean checkValidConvertSliceToMarket(AlgoTag algoTag,String convertSliceToMarket) {
             boolean result = false;
             for (AlgoTag.AlgoOption algoOption : algoTag.getPossibleValues()) {
                 if(convertSliceToMarket.equalsIgnoreCase(algoOption.getDisplayValue())) {
                     result = true;
                     break; //break out from for loop
                 }
             }
             return result;
         }

         /**
          * Returns the wire value of the first option whose display value matches, ignoring case.
          * It returns the empty string when none matches.
          */
         private String getWireValue(AlgoTag algoTag, String displayValue)  {
             String result = "";
             for (AlgoTag.AlgoOption algoOption : algoTag.getPossibleValues()) {
                 if(displayValue.equalsIgnoreCase(algoOption.getDisplayValue())) {
                     result = algoOption.getWireValue();
                     break; //break out from for loop
                 }
             }
             return result;
         }

         /**
          * Treats null, empty and whitespace-only strings alike as absent.
          */
         private boolean isNull(String fieldValue) {
             if ((fieldValue == null) || fieldValue.trim().length() == 0) { return true; } else { return false; }
         }
     

    /**
     * Acts only for FIX algo order types. It adds volume from the raw lots text, then start and
     * end times reformatted to yyyyMMdd-HH:mm:ss, then the tags for the order type id. A
     * ParseException or ServiceException is turned into an OrderException with a fixed message.
     */
    private void populateAlgoOrderValues(OrderEntryQuery query, Tradable t,
			OrderType orderType, OrderSpecification os) throws OrderException{
    	try {
	    	if (orderType.isFixAlgo()) {
				int orderTypeId = orderType.getOrderTypeId();
				//standard tags for all algos
	            os.addAlgoValue(getAlgoTag(orderType.getAlgoTags(), FixAlgoUtil.FixTagID.VOLUME.tagID()).createValue(query.lots, t));

	            AlgoTag algoTag = getAlgoTag(orderType.getAlgoTags(), FixAlgoUtil.FixTagID.START_TIME.tagID());

	            java.text.SimpleDateFormat toSend = (java.text.SimpleDateFormat) formatToSend.clone();

	            java.util.Date startDate = WsUtil.parseDateTime(query.startDateTime);
	            String strStartDateTime = toSend.format(startDate);
	            
	            java.util.Date endDate = WsUtil.parseDateTime(query.endDateTime);
	            String strEndDateTime = toSend.format(endDate);
	            
	            os.addAlgoValue(algoTag.createValue(strStartDateTime, t));
	            os.addAlgoValue(getAlgoTag(orderType.getAlgoTags(), FixAlgoUtil.FixTagID.END_TIME.tagID()).createValue(strEndDateTime, t));

	            
	            if (501 == orderTypeId || 505 == orderTypeId) {
	                //fetch pegOffsetOverride per the algo orderTypeId
	                if (!isNull(query.pegOffsetOverride)) {
	                   os.addAlgoValue(getAlgoTag(orderType.getAlgoTags(), FixAlgoUtil.FixTagID.PEG_OFFSET_OVERRIDE.tagID()).createValue(query.pegOffsetOverride, t));
	                }
	            } else if (502 == orderTypeId || 506 == orderTypeId) {
	                if (!isNull(query.wqThresholdType)) {
	                    os.addAlgoValue(getAlgoTag(orderType.getAlgoTags(), FixAlgoUtil.FixTagID.THRESHOLD_TYPE.tagID()).createValue(query.wqThresholdType, t));
	                }                                                                                                    
	                                                                                                                                                            
	                 if (!isNull(query.wqThresholdValue)) {
	                     os.addAlgoValue(getAlgoTag(orderType.getAlgoTags(), FixAlgoUtil.FixTagID.THRESHOLD_VALUE.tagID()).createValue(query.wqThresholdValue, t));
	                 }
	                 
	                 if(!isNull(query.convertSliceToMarketOption)){
	                     os.addAlgoValue(getAlgoTag(orderType.getAlgoTags(), FixAlgoUtil.FixTagID.CONVERT_SLICE_TIME_TO_MARKET_OPTION.tagID()).createValue(query.convertSliceToMarketOption, t));
	                 }
	                 
	                 // validateAlgoParameters has already set sliceTimeToMarket to String.valueOf
	                 // of the parsed value, which is never blank. So this tag is always added,
	                 // with "0" when no slice time was supplied. The same holds for ids 503 and
	                 // 507 below.
	                 if(!isNull(query.sliceTimeToMarket)){ 
	                	 os.addAlgoValue(getAlgoTag(orderType.getAlgoTags(),FixAlgoUtil.FixTagID.SLICE_TIME_TO_MARKET.tagID()).createValue(query.sliceTimeToMarket,t));
	                 }
	                 
	            }else if (503 == orderTypeId || 507 == orderTypeId) {
	                  //Passive orders
	                  if (!isNull(query.sliceTimeToMarket)) { 
	                	  os.addAlgoValue(getAlgoTag(orderType.getAlgoTags(), FixAlgoUtil.FixTagID.SLICE_TIME_TO_MARKET.tagID()).createValue(query.sliceTimeToMarket,t));
	                  }
	            } 
	    	}	                 
    	} catch (ParseException e) {
    		throw new OrderException("Invalid Start date time / End date time format");
    	} catch (ServiceException e) {
    		throw new OrderException("Algo order tags exception'");
    	}

    }

	/**
	 * Returns the first tag whose tag string equals the given id, ignoring case. It returns null
	 * when the list is null or nothing matches.
	 */
	private AlgoTag getAlgoTag(List<AlgoTag> lstAlgoTag, String tag) {
		AlgoTag retAlgoTag = null;
		
		if(lstAlgoTag != null) {
			Iterator<AlgoTag> iter = lstAlgoTag.iterator();
			while (iter.hasNext()) {
				AlgoTag algoTag = iter.next();
				if(algoTag.getTag().equalsIgnoreCase(tag)) {
					retAlgoTag = algoTag;
					break;
				}
			}
		}
		
		return retAlgoTag;
	}

}
