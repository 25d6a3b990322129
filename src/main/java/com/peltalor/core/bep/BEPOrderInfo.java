/*
 * An order snapshot for BEP orders. Each public constructor passes through a private one that
 * copies fields either from a new OrderSpecification or from a previous BEPOrderInfo, so an
 * amendment or a state change is made by building a new object from the old one. The amend
 * constructor then applies the fields the amendment sets. Each instance takes the next value of a
 * class-wide sequence counter and a new timestamp. After makeImmutable, most setters throw, but
 * addFilledLots and setReason can still change the object.
 */
package com.peltalor.core.bep;

import com.peltalor.api.IcebergAttributes;
import com.peltalor.api.InactiveType;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.TraderAccount;

import java.util.Date;

class BEPOrderInfo extends OrderInfo {
    /**
     * Creation time of this snapshot, also stored as timeSent.
     */
    private Date time;
    /**
     * Shared by all instances; each construction increments it first, so the first order built
     * gets sequence 1.
     */
    private static int sequenceNumber = 0;
    /**
     * Decides whether getAmendableFields keeps bit 0.
     */
    private boolean canAmendAccount;
    private boolean immuatable;

    /**
     * Exactly one of spec and old is expected to be non-null. When old is null, every field comes
     * from spec, so a null spec would throw NullPointerException. When old is given, spec is used
     * only for the inactive check and the order type fallback.
     */
    private BEPOrderInfo( OrderSpecification spec, BEPOrderInfo old, String id, String user, boolean canAmendAccount ) {
        this.canAmendAccount = canAmendAccount;

        // The fill count is only ever copied from old, so a new order starts with zero filled
        // lots.
        filledLots = (old == null) ? 0 : old.filledLots;
        lots = (old == null) ? spec.getLots() : old.getLots();
        openClose = (old == null) ? spec.getOpenClose() : old.openClose;
        traderAccount = (old == null) ? spec.getTraderAccount() : old.getTraderAccount();
        sequence = ++sequenceNumber;
        orderState = (old == null) ? ORDER_STATE_WORKING : old.orderState;
        // A spec marked inactive overrides the state set above.
        if( spec != null && spec.isInactive() ) {
            orderState = ORDER_STATE_INACTIVE;
        }
        orderType = (old != null) ? old.getOrderType() : null;
        // Uses the spec's order type only when old supplied none.
        if( spec != null && orderType == null ) {
            orderType = spec.getOrderType();
        }
        price = (old == null) ? spec.getPrice() : old.getPrice();
        patsId = (old == null) ? id : old.getPATSId();
        gtd = (old == null) ? spec.getGtd() : old.getGTD();
        // A null reference from either source becomes an empty string, so a new snapshot never
        // holds a null reference or big reference.
        reference = (old == null) ? (spec.getReference() == null) ? "" : spec.getReference() : (old.getReference() == null) ? "" : old.getReference();
        bigReference = (old == null) ? (spec.getBigReference() == null) ? "" : spec.getBigReference() : (old.getBigReference() == null) ? "" : old.getBigReference();
        // The reason is copied only when the old order was waiting for an amendment.
        if( old != null && old.getOrderState() == ORDER_STATE_AMEND_PENDING ) {
            reason = old.getReason();
        }

        time = new Date();
        timeSent = time;
        // The exchange and host timestamps are cleared for each new snapshot, even when it is
        // copied from old.
        timeExchangeAck = null;
        timeExchangeReceived = null;
        timeHostReceived = null;
        this.user = user;
    }

    public BEPOrderInfo( OrderSpecification spec, String id, String user, boolean canAmendAccount ) {
        this(spec, null, id, user, canAmendAccount);
    }

    /**
     * Copies old as it is, apart from a new sequence number, new timestamps and the given account
     * flag.
     */
    public BEPOrderInfo( BEPOrderInfo old, boolean canAmendAccount ) {
        this(null, old, null, old.getUser(), canAmendAccount);
    }

    /**
     * Copies old, then applies only the fields the amendment sets. A value of -1 for lots or
     * open/close, and null for price or the references, means keep the old value. For example, old
     * lots of 10 stay 10 when the amendment gives -1 and become 5 when it gives 5. The user falls
     * back to old's user when the amendment has none.
     */
    public BEPOrderInfo( BEPOrderInfo old, OrderAmendment amend, boolean canAmendAccount ) {
        this(null, old, null, amend.getUser() == null? old.getUser() : amend.getUser(), canAmendAccount);
        if( amend.getLots() != -1 ) {
            lots = amend.getLots();
        }
        if( amend.getOpenClose() != -1 ) {
            openClose = amend.getOpenClose();
        }
        if( amend.getPrice() != null ) {
            price = amend.getPrice();
        }
        if( amend.getReference() != null ) {
            reference = amend.getReference();
        }
        if( amend.getBigReference() != null ) {
            bigReference = amend.getBigReference();
        }
        // A locally inactive order keeps its old state; any other order becomes amend pending.
        if( old.isLocalInactive() ) {
            orderState = old.getOrderState();
        } else {
            orderState = ORDER_STATE_AMEND_PENDING;
        }
    }

    public boolean canTransfer( String userId ) {
        return false;
    }

    public IcebergAttributes getIcebergAttributes( ) {
        return null;
    }

    public boolean canDeactivate( InactiveType type ) {
        return false;
    }

    public Date getTime( ) {
        return time;
    }

    /**
     * Returns this so calls can be chained.
     */
    public BEPOrderInfo setFilledLots( int filled ) {
        if( this.immuatable ) {
            throw new RuntimeException("Tried to change current order info");
        }
        this.filledLots = filled;
        return this;
    }

    /**
     * Adds to the current count, e.g. 3 filled plus 2 gives 5. There is no immutability check
     * here.
     */
    public BEPOrderInfo addFilledLots( int filled ) {
        this.filledLots += filled;
        return this;
    }

    public void setOrderState( int orderState ) {
        if( this.immuatable ) {
            throw new RuntimeException("Tried to change current order info");
        }
        this.orderState = orderState;
    }

    public void setTraderAccount( TraderAccount trader ) {
        if( this.immuatable ) {
            throw new RuntimeException("Tried to change current order info");
        }
        this.traderAccount = trader;
    }

    public void setReference( String reference ) {
        if( this.immuatable ) {
            throw new RuntimeException("Tried to change current order info");
        }
        this.reference = reference;
    }

    public void setBigReference( String bigReference ) {
        if( this.immuatable ) {
            throw new RuntimeException("Tried to change current order info");
        }
        this.bigReference = bigReference;
    }

    public void setPrice( Price price ) {
        if( this.immuatable ) {
            throw new RuntimeException("Tried to change current order info");
        }
        this.price = price;
    }

    public void setLots( int lots ) {
        if( this.immuatable ) {
            throw new RuntimeException("Tried to change current order info");
        }
        this.lots = lots;
    }

    public void setReason( String s ) {
        reason = s;
    }

    /**
     * Two orders are equal when lots, filled lots and state match, the trader account is the same
     * object, and price, reference and big reference are either both null or equal. Sequence,
     * time, id and order type are not compared. The argument can be any OrderInfo, not only a
     * BEPOrderInfo.
     */
    @Override
    public boolean equals( Object obj ) {
        boolean result = false;
        if( obj instanceof OrderInfo ) {
            OrderInfo other = (OrderInfo) obj;
            result = other.getLots() == getLots() && other.getFilledLots() == filledLots && other.getOrderState() == getOrderState()
                    && other.getTraderAccount() == getTraderAccount();
            if( result ) {
                result = (other.getPrice() == null && getPrice() == null)
                        || (other.getPrice() != null && getPrice() != null && other.getPrice().equals(getPrice()));
                if( result ) {
                    result = (other.getReference() == null && getReference() == null)
                            || (other.getReference() != null && getReference() != null && other.getReference().equals(getReference()));
                }
                if( result ) {
                    result = (other.getBigReference() == null && getBigReference() == null)
                            || (other.getBigReference() != null && getBigReference() != null && other.getBigReference().equals(getBigReference()));
                }
            }
        }

        return result;
    }

    /**
     * Package-private and one-way: once called, the guarded setters throw RuntimeException for the
     * rest of the object's life.
     */
    void makeImmutable( ) {
        this.immuatable = true;
    }

    /**
     * For example, a parent value of 7 gives 7 when the account may be amended and 6 when it may
     * not.
     */
    @Override
    public int getAmendableFields( ) {
        // Bit 0 is cleared, whatever the parent reported for it.
        int amendableFields = super.getAmendableFields();
        // clear the lowest field bit when the account may not be amended
        return canAmendAccount ? amendableFields : amendableFields & ~1;
    }

}
