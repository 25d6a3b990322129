/*
 * Represents an order the API created from an OrderSpecification, and keeps that specification so
 * the order can be sent to the exchange. The constructors fill the OrderInfo fields from the
 * specification and choose the starting state from its inactive and held flags. amend and cancel
 * work on clones, leaving this snapshot unchanged, and amend rebuilds the kept specification from
 * the amended values. reject records a prefixed reason and sets state 4.
 */
package com.peltalor.api.japi;

import com.peltalor.api.InactiveType;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;

public class JApiOrder extends OrderInfo {

    /**
     * OrderIdPool reads this through getOrderSpecification to build the exchange message; amend
     * gives the clone a new one built from the amended values.
     */
    private OrderSpecification spec;

    JApiOrder(OrderSpecification spec, String id, int index) {
        super(index);
        this.spec = spec;

        gtd = spec.getGtd();
        filledLots = 0;
        lots = spec.getLots();
        openClose = spec.getOpenClose();
        patsId = id;
        price = spec.getPrice();
        price2 = spec.getPrice2();
        reference = spec.getReference();
        reason = "";
        traderAccount = spec.getTraderAccount();
        user = spec.getUser();
        // Local-inactive takes precedence over held, so a spec that is both gets 15, not 13; other
        // inactive types fall through to the held check.
        if (spec.isInactive() && (spec.getInactiveType() == InactiveType.LOCAL_INACTIVE)) {
            orderState = 15;
        } else if (spec.isHeld()) {
            orderState = 13;
        } else {
            orderState = 1;
        }
        orderType = spec.getOrderType();
        extraOrderFields = spec.getExtraOrderFields();
        populateMiFID2Data(spec);
    }

    /**
     * Uses -1 as the index, and is the one constructor that copies the big reference from the
     * specification.
     */
    JApiOrder(OrderSpecification spec, String id) {
        this(spec, id, -1);
        bigReference = spec.getBigReference();
    }

    /**
     * Rebuilds a specification whose lots are the unfilled remainder: 10 lots with 4 filled gives
     * a spec for 6. It then restores filledLots, bigReference and sequence from info. OrderIdPool
     * calls this with active false to build the order it rejects.
     */
    public JApiOrder(OrderInfo info, JOrder jOrder, boolean active, String id) {
        this(new OrderSpecification(jOrder.getSide(), jOrder.getTradable(), info.getTraderAccount(),
                info.getOrderType(), info.getPrice(), info.getPrice2(), info.getLots() -  info.getFilledLots(), active,
                info.getOpenClose(), info.getGTD(), info.getReference()), id, info.getAmendableFields());
        populateMiFID2Data(info);
        bigReference = info.getBigReference();
        filledLots = info.getFilledLots();
        sequence = info.getSequence();
    }

    OrderSpecification getOrderSpecification() {
        return spec;
    }

    public void setOrderStateToCancelled() {
        orderState = 16;
    }

    public void setOrderStateToCancelPending() {
        orderState = 9;
    }

     /**
      * Any lots value other than -1 is stored; zero or a negative value also sets the clone to
      * state 16, so amending to 0 lots acts as a cancel. The rebuilt specification is always
      * marked active through the true argument.
      */
     JApiOrder amend(OrderAmendment amendment) {
        JApiOrder clone = (JApiOrder) clone();

        if (amendment.getLots() != -1) {
            if (amendment.getLots() <= 0) {
                clone.setOrderStateToCancelled();
            }
            clone.lots = amendment.getLots();
        }
        if (amendment.getPrice() != null){
            clone.price = amendment.getPrice();
        }
        if (amendment.getPrice2() != null){
            clone.price2 = amendment.getPrice2();
        }
        if (amendment.getTraderAccount() != null){
            clone.traderAccount = amendment.getTraderAccount();
        }
        if (amendment.getReference() != null){
            clone.reference = amendment.getReference();
        }
        if (amendment.getBigReference() != null){
            clone.bigReference = amendment.getBigReference();
        }
        if (amendment.getOpenClose() != -1){
            clone.openClose = amendment.getOpenClose();
        }
        if (amendment.getExtraOrderFields() != null){
            clone.extraOrderFields = amendment.getExtraOrderFields();
        }
         if (spec!=null) {
             clone.spec = new OrderSpecification(spec.getSide(), spec.getTradable(), clone.getTraderAccount(),
                     clone.getOrderType(), clone.getPrice(), clone.getPrice2(), clone.getLots(), true, clone.getOpenClose(),
                     clone.getGTD(), clone.getReference());
         }
         clone.spec.setBigReference(clone.getBigReference());
         return clone;
    }

    /**
     * Only a local-inactive order can be cancelled here; any other throws RuntimeException. The
     * clone is returned with state 16, and this object keeps its state.
     */
    public OrderInfo cancel() {
        if (!isLocalInactive()) {
            throw new RuntimeException("Cannot cancel active orders this way");
        }
        JApiOrder order = (JApiOrder) clone();
        order.setOrderStateToCancelled();
        return order;
    }

    /**
     * Reports the API index as the STAS index, which JAmendedOrder.copyFields stores as
     * orderHistoryPos.
     */
    @Override
    public int stasIndex() {
        return apiIndex();
    }

    /**
     * reject("bad price") stores the reason "JAPI: bad price".
     */
    public void reject(String s) {
        reason = "JAPI: " + s; // NON-NLS
        orderState = 4;
    }
}
