/*
 * Holds the client-side state of one prism order: quantities, prices, references, timestamps and
 * four per-leg integer tables keyed by tradable code. Each table lookup falls back to a default
 * the caller supplies. Orders are built from an order specification, optionally with the prism
 * tables and an inactive flag, and take their sequence from a counter shared by all instances.
 * Changes arrive either through the package-private setters or through amend, which never touches
 * this object but returns an adjusted copy made by getCopy and marked with state 10.
 */
package com.peltalor.api.prism;

import com.peltalor.api.IcebergAttributes;
import com.peltalor.api.InactiveType;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.PrismOrderAmendment;
import com.peltalor.api.PrismOrderInfo;
import com.peltalor.api.PrismOrderSpecification;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;

import java.util.Date;
import java.util.HashMap;

public class ClientPrismOrderInfo extends PrismOrderInfo {
    /**
     * Defaults to 0 unless set by the prism-parameter constructor, setHotZoneSize or an amendment.
     */
    private int hotZoneSize;
    /**
     * Per-leg tables map a tradable code to an Integer. Lookups cast values to Integer, so any
     * other value type put in through a setter fails with ClassCastException when read.
     */
    private HashMap offsetTicksValues = new HashMap();
    private HashMap volumeProtectionValues = new HashMap();
    private HashMap hotRecalcValues = new HashMap();
    private HashMap coldRecalcValues = new HashMap();
    private boolean inactive;
    private boolean hiddenInColdzone;
    private boolean suspendWhileHung;
    private Date time;
    /**
     * Shared by every instance and raised by both specification constructors, so each new order
     * gets a sequence one above the last. Copies keep their source's sequence instead.
     */
    static int maxIndex = 0;
    /**
     * A negative value means there is no local figure, so getWorkingLots defers to the superclass.
     * The plain specification constructor sets 0, while the prism-parameter constructor leaves -1.
     */
    private int workingLots=-1;
    private boolean hung;

    /**
     * Minimal constructor used by getCopy. It takes no sequence and leaves every other field at
     * its default for the caller to fill in.
     */
    ClientPrismOrderInfo(OrderType orderType, String user) {
        this.orderType = orderType;
        time = new Date();
        this.user = user;
    }

    /**
     * Builds a working order from a plain specification: nothing filled and state 3, the state the
     * strategy tracks as working. The send time and local time are set to the same instant.
     */
    ClientPrismOrderInfo(OrderSpecification spec, String id, String user) {
        filledLots = 0;
        lots = spec.getLots();
        traderAccount = spec.getTraderAccount();
        sequence = ++maxIndex;
        orderState = 3;
        price = spec.getPrice();
        patsId = id;
        gtd = spec.getGtd();
        Date now = new Date();
        timeExchangeAck = null;
        timeExchangeReceived = null;
        timeHostReceived = null;
        timeSent = now;
        // A null reference is stored as an empty string, so readers of reference and bigReference
        // need no null checks.
        if (spec.getReference() == null) {
            reference = "";
        } else {
            reference = spec.getReference();
        }

        if (spec.getBigReference() == null) {
            bigReference = "";
        } else {
            bigReference = spec.getBigReference();
        }

        reason = "";
        time = now;
        workingLots = 0;
        orderType = spec.getOrderType();
        // only this order type carries a fixed clip size
        if (orderType.getOrderTypeId() == OrderType.ORDER_TYPE_ICEBERG) {
            setClipsize(spec.getClipSize());
        }

        // Only a prism specification carries the hung and cold-zone flags; for any other
        // specification both stay false.
        if (spec instanceof PrismOrderSpecification) {
            PrismOrderSpecification pos = (PrismOrderSpecification) spec;
            suspendWhileHung = pos.isSuspendedWhileHung();
            hiddenInColdzone = pos.isHiddenInColdZone();
        }
        this.user = user;
    }

    /**
     * Like the plain specification constructor, but also stores the hot zone size and the four
     * per-leg tables. An inactive order starts in state 15 instead of 3, and workingLots keeps its
     * -1 default.
     */
    ClientPrismOrderInfo(OrderSpecification spec, String id, int hotZoneSize,
            HashMap hotZoneRecalc, HashMap coldZoneRecalc,
            HashMap offsetTicks, HashMap volumeProtections, boolean inactive, String user) {
        filledLots = 0;
        lots = spec.getLots();
        traderAccount = spec.getTraderAccount();
        sequence = ++maxIndex;
        orderState = inactive ? 15 : 3;
        price = spec.getPrice();
        patsId = id;
        this.hotZoneSize = hotZoneSize;
        // The caller's maps are copied entry by entry, so later changes to them do not reach this
        // order. A null map makes putAll throw NullPointerException.
        hotRecalcValues.putAll(hotZoneRecalc);
        coldRecalcValues.putAll(coldZoneRecalc);
        offsetTicksValues.putAll(offsetTicks);
        volumeProtectionValues.putAll(volumeProtections);
        this.inactive = inactive;

        gtd = spec.getGtd();
        Date now = new Date();
        timeExchangeAck = null;
        timeExchangeReceived = null;
        timeHostReceived = null;
        timeSent = now;

        if (spec.getReference() == null) {
            reference = "";
        } else {
            reference = spec.getReference();
        }

        if (spec.getBigReference() == null) {
            bigReference = "";
        } else {
            bigReference = spec.getBigReference();
        }

        reason = "";
        time = now;
        orderType = spec.getOrderType();
        this.user = user;
        // Here the clip size is taken only for prism iceberg orders, not for the plain iceberg
        // type checked by the other constructor.
        if (orderType.getOrderTypeId() == OrderType.ORDER_TYPE_PRISM_ICEBERG) {
            setClipsize(spec.getClipSize());
        }


        if (spec instanceof PrismOrderSpecification) {
            PrismOrderSpecification pos = (PrismOrderSpecification) spec;
            suspendWhileHung = pos.isSuspendedWhileHung();
            hiddenInColdzone = pos.isHiddenInColdZone();
        }
    }

    /**
     * Sequence only moves upward: with sequence 7, setSequence(5) is ignored and setSequence(9)
     * stores 9.
     */
    public void setSequence(long seq) {
        if (seq > sequence) {
            this.sequence = seq;
        }
    }

    void setAmendableFields(int amendableFields) {
        this.amendableFields = amendableFields;
    }

    public boolean canDeactivate(InactiveType type) {
        return false;
    }

    public boolean canTransfer() {
        return false;
    }

    /**
     * Accepts states 1 through 26 inclusive. Values such as 0 or 27 throw IllegalArgumentException
     * and leave the state unchanged.
     */
    void setState(int newState) {
        if ((newState < 1)
                || (newState > 26)) {
            throw new IllegalArgumentException();
        }

        orderState = newState;
    }

    void setReason(String reason) {
        this.reason = reason;
    }

    void setPrice(Price price) {
        this.price = price;
    }

    void setPrice2(Price price) {
        this.price2 = price;
    }

    void setLots(int lots) {
        this.lots = lots;
    }

    void setFilledLots(int lots) {
        this.filledLots = lots;
    }

    void setTraderAccount(TraderAccount traderAccount) {
        this.traderAccount = traderAccount;
    }

    void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * Copies field by field; the four maps are filled afresh so amending the copy leaves this
     * order's maps as they are, while prices, account, dates and iceberg attributes are shared by
     * reference. Time, openClose, price2 and user-set values other than user are not copied, so
     * the copy reports its own creation time.
     */
    ClientPrismOrderInfo getCopy() {
        // The minimal constructor does not touch maxIndex, so the copy keeps the sequence assigned
        // below rather than consuming a new one.
        ClientPrismOrderInfo copy = new ClientPrismOrderInfo(orderType, user);
        copy.filledLots = filledLots;
        copy.lots = lots;
        copy.traderAccount = traderAccount;
        copy.sequence = sequence;
        copy.orderState = orderState;
        copy.amendableFields = amendableFields;
        copy.price = price;
        copy.hotZoneSize = hotZoneSize;
        copy.hotRecalcValues.putAll(hotRecalcValues);
        copy.coldRecalcValues.putAll(coldRecalcValues);
        copy.offsetTicksValues.putAll(offsetTicksValues);
        copy.volumeProtectionValues.putAll(volumeProtectionValues);
        copy.inactive = inactive;
        copy.hiddenInColdzone = hiddenInColdzone;
        copy.suspendWhileHung = suspendWhileHung;
        copy.patsId = patsId;
        copy.gtd = gtd;
        copy.timeExchangeAck = timeExchangeAck;
        copy.timeExchangeReceived = timeExchangeReceived;
        copy.timeHostReceived = timeHostReceived;
        copy.timeSent = timeSent;
        copy.reference = reference;
        copy.bigReference = bigReference;
        copy.reason = reason;
        copy.orderType = orderType;
        copy.hung = hung;
        copy.workingLots = workingLots;
        copy.icebergAttributes = icebergAttributes;
        return copy;
    }

    /**
     * Stopped covers state 21 as well as every state that isCompleted reports.
     */
    public boolean isStopped() {
        return orderState == 21
                || isCompleted();
    }

    public int getHotZoneSize() {
        return hotZoneSize;
    }

    void setHotZoneSize(int hotZoneSize) {
        this.hotZoneSize = hotZoneSize;
    }

    /**
     * Looks the leg up by its code and returns the default when there is no entry. With {"A" ->
     * 3}, leg A gives 3 and leg B gives defaultValue.
     */
    public int getOffsetTicksForLeg(Tradable tradable, int defaultValue) {
        Integer offsetTicks = (Integer) offsetTicksValues.get(tradable.getCode());
        if (offsetTicks != null) {
            return offsetTicks;
        } else {
            return defaultValue;
        }
    }

    /**
     * Replaces the whole table, so keys missing from the new map are dropped. The owned map object
     * is kept, so a copy made earlier by getCopy is not affected.
     */
    void setOffsetTicksValues(HashMap offsetTicksValues) {
        this.offsetTicksValues.clear();
        this.offsetTicksValues.putAll(offsetTicksValues);
    }

    /**
     * Same lookup and default rule as getOffsetTicksForLeg. This table is filled only at
     * construction and by getCopy; no setter or amendment changes it.
     */
    public int getVolumeProtectionForLeg(Tradable tradable, int defaultValue) {
        Integer volumeProtection = (Integer) volumeProtectionValues.get(tradable.getCode());

        if (volumeProtection != null) {
            return volumeProtection;
        } else {
            return defaultValue;
        }
    }

    public int getHotRecalcForLeg(Tradable tradable, int defaultValue) {
        Integer hotRecalc = (Integer) hotRecalcValues.get(tradable.getCode());
        if (hotRecalc != null) {
            return hotRecalc;
        } else {
            return defaultValue;
        }
    }

    /**
     * Same replace-not-merge rule as setOffsetTicksValues.
     */
    void setHotRecalcValues(HashMap hotRecalcValues) {
        this.hotRecalcValues.clear();
        this.hotRecalcValues.putAll(hotRecalcValues);
    }

    /**
     * A freshly built prism-parameter order holds -1 and reports the superclass figure; after
     * setWorkingLots(5) it reports 5.
     */
    public int getWorkingLots() {
        if( workingLots<0 ) {
            return super.getWorkingLots();
        }
        return workingLots;
    }

    public int getColdRecalcForLeg(Tradable tradable, int defaultValue) {
        Integer coldRecalc = (Integer) coldRecalcValues.get(tradable.getCode());
        if (coldRecalc != null) {
            return coldRecalc;
        } else {
            return defaultValue;
        }
    }

    /**
     * Same replace-not-merge rule as setOffsetTicksValues.
     */
    void setColdRecalcValues(HashMap coldRecalcValues) {
        this.coldRecalcValues.clear();
        this.coldRecalcValues.putAll(coldRecalcValues);
    }

    public boolean isInactive() {
        return inactive;
    }

    public boolean isHiddenInColdzone() {
        return hiddenInColdzone;
    }

    public Date getTime() {
        return time;
    }

    public void setWorkingLots(int workingLots) {
        this.workingLots=workingLots;
    }


    /**
     * Installs attributes for a fixed clip, with the minimum and maximum random clip both equal to
     * the fixed size. A clip of 10 reports 10 for all three, and FAS limiting is off. Each call
     * replaces the previous attributes object.
     */
    public void setClipsize(final int clipSize) {
        icebergAttributes = new IcebergAttributes() {
            @Override public  boolean getIsFixedClipSize() {
                return true;
            }

            @Override public  int getFixedClipSize() {
                return clipSize;
            }

            @Override public  int getMinimumRandomClipSize() {
                return clipSize;
            }

            @Override public  int getMaximumRandomClipSize() {
                return clipSize;
            }

            @Override public  boolean isLimitFAS() {
                return false;
            }
            };
    }

    public void setHung(boolean hung) {
        this.hung=hung;
    }

    public boolean isHung() {
        return hung;
    }


    public boolean isSuspendWhileHung() {
        return suspendWhileHung;
    }

    public void setSuspendWhileHung(boolean suspendWhileHung) {
        this.suspendWhileHung = suspendWhileHung;
    }

    /**
     * Works on a copy, so this order stays as it was even when the amendment is rejected. A value
     * of -1 for numbers or null for objects means the field is left unchanged.
     */
    public ClientPrismOrderInfo amend(OrderAmendment amendment)
    throws OrderException {
        ClientPrismOrderInfo result = getCopy();

        if (amendment.getLots() != -1) {
            result.lots = amendment.getLots();
            // Lots may not drop below what is already filled: with 4 filled, amending to 4 is
            // accepted and amending to 3 throws.
            if (result.lots < filledLots) {
                throw new OrderException("Cannot work negative volume");
            }
        }
        if (amendment.getOpenClose() != -1) {
            result.openClose = amendment.getOpenClose();
        }


        if (amendment.getPrice() != null) {
            result.price = amendment.getPrice();
        }

        if (amendment.getReference() != null) {
            result.reference = amendment.getReference();

        }
        if (amendment.getBigReference() != null) {
            result.bigReference = amendment.getBigReference();
        }

        if (amendment.getTraderAccount() != null) {
            result.traderAccount = amendment.getTraderAccount();
        }

        if (amendment.getUser() != null) {
            result.user = amendment.getUser();
        }

        if (amendment.getClipSize() != -1) {
            result.setClipsize(amendment.getClipSize());
        }
        // Only a prism amendment can change the hot zone size and the hot, cold and offset tables.
        // The inactive, hung-suspend and cold-zone flags are never changed by amend.
        if (amendment instanceof PrismOrderAmendment) {
            final PrismOrderAmendment poa = (PrismOrderAmendment) amendment;
            if (poa.getHotZoneSize() != -1) {
                result.setHotZoneSize(poa.getHotZoneSize());
            }
            if (poa.getHotRecalcValues() != null) {
                result.setHotRecalcValues(poa.getHotRecalcValues());
            }
            if (poa.getColdRecalcValues() != null) {
                result.setColdRecalcValues(poa.getColdRecalcValues());
            }
            if (poa.getOffsetTicksValues() != null) {
                result.setOffsetTicksValues(poa.getOffsetTicksValues());
            }

        }
        // The amended copy is always returned in state 10, whatever state this order had.
        result.setState(10);
        return result;
    }

    public void setBigReference(String bigReference) {
        this.bigReference = bigReference;
    }

}
