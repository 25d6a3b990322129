/*
 * Holds the details of one prism order, extending OrderInfo with per-exchange-code override maps,
 * a shadow index and several Prism flags. The two specification-based constructors fill it from an
 * OrderSpecification and take the next sequence from a static counter, and only the second also
 * loads the override maps. copy() and amend() return new instances and leave this one unchanged,
 * while the package-private setters let the owning leg rebuild its state in place. The quantity
 * and step lookups read the override maps by the tradable's exchange code and fall back to a
 * caller-supplied default.
 */
package com.peltalor.api.prism;

import com.peltalor.api.IcebergAttributes;
import com.peltalor.api.InactiveType;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.PrismOrderSpecification;
import com.peltalor.api.PrismOrderAmendment;
import com.peltalor.api.Price;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;

import java.util.Date;
import java.util.HashMap;

public class PrismOrder2 extends OrderInfo {

    /**
     * Set by the override constructor or by an amendment's hot zone size, and returned by
     * getMaxLegs.
     */
    private int shadowIndex;

    /**
     * Integer values keyed by exchange code, read by getMaxQuantity and replaced as a whole when
     * an amendment carries offset-ticks values.
     */
    private HashMap fillOverrides = new HashMap();

    /**
     * Filled from the override constructor's water map and carried over by copy.
     */
    private HashMap workingOverrides = new HashMap();

    /**
     * Integer values keyed by exchange code that back getMinQuantity, replaced by an amendment's
     * hot recalc values.
     */
    private HashMap lotOverrides = new HashMap();

    /**
     * Integer values keyed by exchange code that back getStepSize, replaced by an amendment's cold
     * recalc values.
     */
    private HashMap clipOverrides = new HashMap();

    private boolean inactive;

    /**
     * Taken from isHiddenInColdZone on a PrismOrderSpecification and exposed through isAllowed.
     */
    private boolean shadowFilled;

    /**
     * Taken from isSuspendedWhileHung on a PrismOrderSpecification and exposed through isEnabled.
     */
    private boolean fastFill;

    private Date timestamp;

    /**
     * Shared by all instances and pre-incremented by each specification-based constructor, so the
     * first such order gets sequence 1 and the next gets 2.
     */
    static int maxIndex = 0;

    /**
     * A negative value makes getWorkingLots defer to the superclass; the first specification
     * constructor sets 0, while the override constructor leaves it at -1.
     */
    private int workingLots = -1;


	/**
	 * Exposed through isStrict and carried over by copy.
	 */
	private boolean allowAmend;


    /**
     * Sets only type, user and a fresh timestamp; copy fills in the remaining fields but never
     * timestamp, so a copy's getTime is the moment the copy was made.
     */
    PrismOrder2(OrderType orderType, String user) {
        this.orderType = orderType;
        this.timestamp = new Date();
        this.user = user;
    }

    /**
     * Creates the order without per-shadow (leg) override data.
     */
    PrismOrder2(OrderSpecification limits, String patsId, String user) {
        filledLots = 0;
        lots = limits.getLots();
        traderAccount = limits.getTraderAccount();
        // Each specification-built order takes the next value of the shared counter.
        sequence = ++maxIndex;
        orderState = 3;
        price = limits.getPrice();
        this.patsId = patsId;
        this.gtd = limits.getGtd();
        // One Date instance serves as both timeSent and timestamp, so the two always agree at
        // creation.
        Date now = new Date();
        timeExchangeAck = null;
        timeExchangeReceived = null;
        timeHostReceived = null;
        timeSent = now;
        // Null references become empty strings here, so the stored reference and bigReference are
        // never null after construction.
        if (limits.getReference() == null)
            this.reference = "";
        else
            this.reference = limits.getReference();
        if (limits.getBigReference() == null)
            this.bigReference = "";
        else
            this.bigReference = limits.getBigReference();
        this.reason = "";
        this.timestamp = now;
        this.workingLots = 0;
        this.orderType = limits.getOrderType();
        // Fixed clip size is applied only for ORDER_TYPE_ICEBERG in this constructor; the override
        // constructor checks ORDER_TYPE_PRISM_ICEBERG instead.
        if (this.orderType.getOrderTypeId() == OrderType.ORDER_TYPE_ICEBERG) {
            setIcebergClipSize(limits.getClipSize());
        }
        // For any other specification type, fastFill and shadowFilled stay false.
        if (limits instanceof PrismOrderSpecification) {
           PrismOrderSpecification pLimits = (PrismOrderSpecification)limits;
           this.fastFill = pLimits.isSuspendedWhileHung();
           this.shadowFilled = pLimits.isHiddenInColdZone();
        }
        this.user = user;
        populateMiFID2Data(limits);


    }

    PrismOrder2(OrderSpecification limits, String patsId,
            int shadowIndex, HashMap lots, HashMap clips, HashMap fills, HashMap water, boolean inactive, String user) {

        filledLots = 0;
        this.lots = limits.getLots();
        this.traderAccount = limits.getTraderAccount();
        this.sequence = ++maxIndex;
        // An inactive order starts in state 15, any other in state 3, the same starting state the
        // first constructor always uses.
        this.orderState = inactive ? 15 : 3;
        this.price = limits.getPrice();
        this.patsId = patsId;
        this.shadowIndex = shadowIndex;
        // putAll copies the caller's entries into this order's own maps, so later changes to the
        // caller's maps do not reach this order; a null map throws NullPointerException.
        this.lotOverrides.putAll(lots);
        this.clipOverrides.putAll(clips);
        this.fillOverrides.putAll(fills);
        this.workingOverrides.putAll(water);
        this.inactive = inactive;
        this.gtd = limits.getGtd();
        Date now = new Date();
        this.timeExchangeAck = null;
        this.timeExchangeReceived = null;
        this.timeHostReceived = null;
        this.timeSent = now;
        if (limits.getReference() == null)
            this.reference = "";
        else
            this.reference = limits.getReference();
        if (limits.getBigReference() == null)
            this.bigReference = "";
        else
            this.bigReference = limits.getBigReference();
        this.reason = "";
        this.timestamp = now;
        this.orderType = limits.getOrderType();
        this.user = user;
        if (this.orderType.getOrderTypeId() == OrderType.ORDER_TYPE_PRISM_ICEBERG) {
            setIcebergClipSize(limits.getClipSize());
        }
        if (limits instanceof PrismOrderSpecification) {
            PrismOrderSpecification pLimits = (PrismOrderSpecification)limits;
            this.fastFill = pLimits.isSuspendedWhileHung();
            this.shadowFilled = pLimits.isHiddenInColdZone();
         }

        populateMiFID2Data(limits);


    }

    /*
     * Only moves the sequence forward; values not above the current sequence are ignored.
     */
    public void setTimeout(long timeout) {
        // With sequence 5, a timeout of 3 leaves it at 5, while a timeout of 9 makes it 9.
        if (timeout > sequence) {
            sequence = timeout;
        }
    }

    void setAmendableFields(int fields) {
        amendableFields = fields;
    }

    /**
     * Always refuses deactivation, whatever the requested type.
     */
    @Override
    public boolean canDeactivate(InactiveType status) {
        return false;
    }

    void setOrderState(int newValue) {
        // Accepts 1 through 26 inclusive; anything else throws before the state is touched.
        if (newValue < 1 || newValue > 26)
            throw new IllegalArgumentException();
        orderState = newValue;
    }

    void setReason(String reason) {
        this.reason = reason;
    }

    void setPrice(Price price) {
        this.price = price;
    }

    void setLots(int lots) {
        this.lots = lots;
    }

    void setFilledLots(int lots) {
        filledLots = lots;
    }

    void setTraderAccount(TraderAccount tradableAccount) {
        this.traderAccount = tradableAccount;
    }

    void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * Scalar fields and references such as price, account and iceberg attributes are shared with
     * the copy, but the four override maps get their own HashMaps, so changing the copy's maps
     * leaves this order's maps alone.
     */
    PrismOrder2 copy() {
        PrismOrder2 limits = new PrismOrder2(this.orderType, this.user);
        limits.filledLots = this.filledLots;
        limits.lots = this.lots;
        limits.traderAccount = this.traderAccount;
        limits.sequence = this.sequence;
        limits.orderState = this.orderState;
        limits.amendableFields = this.amendableFields;
        limits.price = this.price;
        limits.shadowIndex = this.shadowIndex;
        limits.lotOverrides.putAll(this.lotOverrides);
        limits.clipOverrides.putAll(this.clipOverrides);
        limits.fillOverrides.putAll(fillOverrides);
        limits.workingOverrides.putAll(workingOverrides);
        limits.inactive = this.inactive;
        limits.shadowFilled = this.shadowFilled;
        limits.fastFill = this.fastFill;
        limits.patsId = this.patsId;
        limits.gtd = this.gtd;
        limits.timeExchangeAck = this.timeExchangeAck;
        limits.timeExchangeReceived = this.timeExchangeReceived;
        limits.timeHostReceived = this.timeHostReceived;
        limits.timeSent = this.timeSent;
        limits.reference = this.reference;
        limits.bigReference = this.bigReference;
        limits.reason = this.reason;
        limits.orderType = this.orderType;
        limits.allowAmend = this.allowAmend;
        limits.workingLots = this.workingLots;
        limits.icebergAttributes = this.icebergAttributes;
        return limits;
    }

    public boolean isFinished() {
        // State 21 counts as finished even when the superclass does not report completion.
        return this.orderState == 21 || this.isCompleted();
    }

    public int getMaxLegs() {
        return this.shadowIndex;
    }

    void setShadowIndex(int index) {
        this.shadowIndex = index;
    }

    public int getMaxQuantity(Tradable t, int defaultValue) {
        // When the map holds 40 for the tradable's exchange code, 40 is returned; with no entry,
        // defaultValue is returned unchanged.
        Integer volume = (Integer)fillOverrides.get(t.getExchangeCode());
        if (null != volume)
            return volume.intValue();
        return defaultValue;
    }

    void setFillOverrides(HashMap map) {
        // Clearing first makes this a full replacement: keys missing from the new map are dropped.
        fillOverrides.clear();
        fillOverrides.putAll(map);
    }

    public int getMinQuantity(Tradable t, int defaultValue) {
        Integer volume = (Integer)lotOverrides.get(t.getExchangeCode());
        if (null != volume)
            return volume.intValue();
        return defaultValue;
    }

    void setLotOverrides(HashMap map) {
        lotOverrides.clear();
        lotOverrides.putAll(map);
    }

    @Override
    public int getWorkingLots() {
        // While the sentinel -1 is still in place, the superclass value is used; once
        // setWorkingLots has run, the stored count wins, including zero.
        if (workingLots < 0)
            return super.getWorkingLots();
        return workingLots;
    }

    public int getStepSize(Tradable t, int defaultValue) {
        Integer volume = (Integer)clipOverrides.get(t.getExchangeCode());
        if (null != volume)
            return volume.intValue();
        return defaultValue;
    }

    void setClipOverrides(HashMap map) {
        clipOverrides.clear();
        clipOverrides.putAll(map);
    }

    @Override
    public boolean isInactive() {
        return this.inactive;
    }

    public boolean isAllowed() {
        return this.shadowFilled;
    }

    @Override
    public Date getTime() {
        return this.timestamp;
    }

    @Override
    public void setWorkingLots(int lots) {
        workingLots = lots;
    }

    public void setIcebergClipSize(final int clipSize) {
        // Fixed, minimum and maximum clip sizes all equal clipSize, so no random clip range
        // exists; each call replaces any earlier attributes.
        icebergAttributes = new IcebergAttributes() {
            @Override
            public boolean getIsFixedClipSize() {
                return true;
            }
            @Override
            public int getFixedClipSize() {
                return clipSize;
            }
            @Override
            public int getMinimumRandomClipSize() {
                return clipSize;
            }
            @Override
            public int getMaximumRandomClipSize() {
                return clipSize;
            }
            @Override
            public boolean isLimitFAS() {
                return false;
            }
        };
    }

    public void setAllowAmend(boolean allowAmend) {
        this.allowAmend = allowAmend;
    }

    public boolean isStrict() {
        return this.allowAmend;
    }

    public boolean isEnabled() {
        return this.fastFill;
    }

    /**
     * Returns an amended copy of this order with the amendment's values applied.
     *
     * @param order  OrderAmendment to apply.
     * @throws OrderException if the amended lots are below the filled lots
     */
    public PrismOrder2 amend(OrderAmendment order) throws OrderException {
        // Edits go to a copy, so when the lots check throws, this order is left exactly as it was.
        PrismOrder2 amended = copy();
        // A value of -1 or null in the amendment means the field keeps the copied value.
        if (order.getLots() != -1) {
            amended.lots = order.getLots();
            // The check uses this order's filled lots: with 10 filled, amending to 8 throws, while
            // 10 or more is accepted.
            if (amended.lots < filledLots) {
                throw new OrderException("Cannot work negative volume");
            }
        }
        if (order.getOpenClose() != -1)
            amended.openClose = order.getOpenClose();
        if (order.getPrice() != null)
            amended.price = order.getPrice();
        if (order.getReference() != null)
            amended.reference = order.getReference();
        if (order.getBigReference() != null)
            amended.bigReference = order.getBigReference();
        if (order.getTraderAccount() != null)
            amended.traderAccount = order.getTraderAccount();
        if (order.getUser() != null)
            amended.user = order.getUser();
        if (order.getClipSize() != -1)
            amended.setIcebergClipSize(order.getClipSize());
        // Only a PrismOrderAmendment can change the shadow index and the lot, clip and fill
        // override maps.
        if (order instanceof PrismOrderAmendment) {
            PrismOrderAmendment prismOrder = (PrismOrderAmendment)order;
            if (prismOrder.getHotZoneSize() != -1) {
                amended.setShadowIndex(prismOrder.getHotZoneSize());
            }
            if (prismOrder.getHotRecalcValues() != null) {
                amended.setLotOverrides(prismOrder.getHotRecalcValues());
            }
            if (prismOrder.getColdRecalcValues() != null) {
                amended.setClipOverrides(prismOrder.getColdRecalcValues());
            }
            if (prismOrder.getOffsetTicksValues() != null) {
                amended.setFillOverrides(prismOrder.getOffsetTicksValues());
            }
        }
        // Every successful amendment leaves the returned copy in state 10, whatever state this
        // order was in.
        amended.setOrderState(10);
        return amended;
    }

    public void setBigReference(String bigReference) {
        this.bigReference = bigReference;
    }


}
