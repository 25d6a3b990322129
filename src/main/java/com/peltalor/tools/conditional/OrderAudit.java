/*
 * Builds plain-text audit lines for conditional orders and their sub-orders and passes each one to
 * AuditLog. A line starts with stdHeader and the order's PATS id, then lists labelled fields, each
 * prefixed by five spaces and grouped by "---" separators. auditAction routes the PLACE, AMEND and
 * CANCEL codes to auditOrder, auditAmend and auditCancel. The describe methods only return strings
 * and log nothing, so callers can embed them in other messages or in a single audit entry.
 */
package com.peltalor.tools.conditional;

import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.tools.conditional.orderManager.ConditionalOrder;
import com.peltalor.util.audit.AuditLog;

import java.util.List;

public final class OrderAudit {
    public static final String tabs = "     ";

    public static final String stdHeader = "[ConditionalOrderManager] ";
    public static final String trailingHeader = "[TrailingStop] ";

    public static final String protectionProfitHeader = "[Protection (Profit)] ";
    public static final String protectionLossHeader = "[Protection (Loss)] ";
    public static final String protectionHeader = "[Protection] ";
    
    public static final int PLACE=1;   
    public static final int AMEND=2;   
    public static final int CANCEL=3;
    
    public static void auditOrder(Order order) {
        StringBuffer sb;

        // A ConditionalOrder contributes the header, its PATS id and a trailing separator; any
        // other order gets the header and its id with no separator.
        if (order instanceof ConditionalOrder)  
	        sb = new StringBuffer(describeConditionalOrder((ConditionalOrder) order));
        else {
	        sb = new StringBuffer(stdHeader);
	        sb.append(" Order order id ").append(order.getOrderInfo().getPATSId());
        }
	    
	    List v = order.getSubObjects();
        // The count shown comes from getSubObjectCount, while the index below advances only for
        // Order elements, so a list of [Order, other, Order] is written as subOrder[0] and
        // subOrder[1].
        int size = order.getSubObjectCount();

        if (size > 0) {
	        sb.append(" has ").append(size).append( " sub orders");
	        int i = 0;
	        for(Object o : v) {
	            if(o instanceof Order) {
		            Order subOrder = (Order) o;
		            sb.append("--- subOrder[").append(i).append("] ID ").append(subOrder.getOrderInfo().getPATSId());
		            // Each sub-order block ends with "---" and a tab so the next block starts on a
		            // fresh field boundary within the same line.
		            sb.append(describeOrder(subOrder)).append(getSeparator()).append(getTabs());
                    i++;
                }
            }
        } else 
	        sb.append(" currently no sub orders to audit");
	    
        // The whole order tree goes out as one audit entry, not one entry per sub-order.
        writeAudit(sb.toString());
    }

    public static void auditCancel(ConditionalOrder order) {
        // The order's own description is used as the message text.
        auditCancel(order, order.getDescription());
    }

    public static void auditCancel(ConditionalOrder order, String msg) {
        StringBuffer sb = new StringBuffer(describeConditionalOrder(order));
        sb.append(" this order is being cancelled ");
        sb.append(getTabs()).append(msg);
        writeAudit(sb.toString());
    }

    public static void auditAmend(ConditionalOrder order) {
        auditAmend(order, order.getDescription());
    }

    public static void auditAmend(ConditionalOrder order, String msg) {
        StringBuffer sb = new StringBuffer(describeConditionalOrder(order));
        sb.append(" this order is being amended ").append(getSeparator());
        sb.append(getTabs()).append(msg);
        writeAudit(sb.toString());
    }
    
    /**
     * Every audit method funnels through here, so this is the one place that reaches AuditLog.
     */
    private static void writeAudit(String msg) {
        AuditLog.log(msg);                      
    }
    
    public static String describeOrder(Order order) {
        // A null order yields an empty string, which lets describeOrderStatus start from it and
        // then return early.
        if (order == null) 
	        return "";

        StringBuffer sb = new StringBuffer();

        sb.append(getTabs()).append("Contract: ")
			.append(order.getTradable().getExchange().getName()); 
		// The contract is written as exchange, commodity and symbol joined by single backslashes,
		// for example "EX\COM\SYM".
		sb.append("\\").append(order.getTradable()
		        .getCommodity2().getName()); 
		sb.append("\\").append(order.getTradable()
		        .getSymbol2());

        sb.append(getTabs()).append("Exchange ID: ").append(order.getOrderInfo().getExchangeOrderId());
        sb.append(getTabs()).append("PATS ID: ").append(order.getOrderInfo().getPATSId());

        sb.append(getTabs()).append("Type: ").append(order.getOrderInfo().getOrderType());
        sb.append(getTabs()).append("Price: ").append(order.getOrderInfo().getPrice());
        sb.append(getTabs()).append("Lots: ").append(order.getOrderInfo().getLots());

        sb.append(getTabs()).append("isCancelled: ").append(order.getOrderInfo().isCancelled());
        // isFilled is derived, not read: it prints true whenever working lots are zero, whether or
        // not the order was cancelled.
        sb.append(getTabs()).append("isFilled: ").append(order.getOrderInfo().getWorkingLots() == 0);    

        return sb.toString();
    }  

    public static String describeOrderStatus(Order order) {
        StringBuffer sb = new StringBuffer(describeOrder(order));
        // With a null order the status fields are skipped and the empty description is returned.
        if (order == null) return sb.toString();

        sb.append(getTabs()).append("Filled Lots: ").append(order.getOrderInfo().getFilledLots());
        sb.append(getTabs()).append("Working Lots: ").append(order.getOrderInfo().getWorkingLots());

        // IsActive is printed as the negation of isLocalInactive.
        sb.append(getTabs()).append("IsActive: ")
                .append(!order.getOrderInfo().isLocalInactive());       

        return sb.toString();
    }

    public static String describeConditionalOrder(ConditionalOrder order) {
        StringBuffer sb = new StringBuffer(stdHeader);
        sb.append(" ConditionalOrder order id ").append(order.getOrderInfo().getPATSId());        
        sb.append(getSeparator());
        return sb.toString();
    }
    
    public static String getTabs() {
	    return tabs;
    }
    
    public static String getSeparator() {
        return "---";     
    }
 
    public static String describeParameters(OrderAmendment parameters) {
        // The parameter fields are wrapped between "---" separators; any object field that is null
        // is appended as the text "null".
        StringBuffer sb = new StringBuffer(getSeparator());

       sb.append(getTabs()).append("Lots: ").append(parameters.getLots());
       sb.append(getTabs()).append("Open/Close: ").append(parameters.getOpenClose());
       sb.append(getTabs()).append("Price: ").append(parameters.getPrice());
       sb.append(getTabs()).append("Price 2: ").append(parameters.getPrice2());
       sb.append(getTabs()).append("Price 3: ").append(parameters.getPrice3());
       sb.append(getTabs()).append("Reference: ").append(parameters.getReference());
       sb.append(getTabs()).append("Start Time: ").append(parameters.getStartTime());
       sb.append(getTabs()).append("Ticks off market: ").append(parameters.getTicksOffMarket());
       sb.append(getTabs()).append("Trader Account: ").append(parameters.getTraderAccount());

       sb.append(getSeparator());

        return sb.toString();
    }
    
    public static void audit(String message) {
         // Free-form messages receive only the standard header, with no order id.
         writeAudit(stdHeader + message);
    }  
    
    // Unknown actions write the additional text as is, without header.
    public static void auditAction(ConditionalOrder order, String additional, int action){
	    // PLACE ignores the additional text, because auditOrder builds its message from the order
	    // alone.
	    switch(action){
	        case PLACE: auditOrder(order);
	            break;
	        case AMEND: auditAmend(order, additional);
	            break;
	        case CANCEL: auditCancel(order, additional);
	            break;
	        default: writeAudit(additional);
	    }
    }
}
