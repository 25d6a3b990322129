/*
 * Maps exchange status bit flags to localized text from a resource bundle. It can decode a
 * combined status value into joined descriptions or look up a single exact flag, and it tests a
 * tradable for auction-type phases on one exchange behaviour.
 */
package com.peltalor.api.common;

import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;

import java.util.ResourceBundle;

/**
 * Represents the status of an exchange
 * 
 */
public enum ExchangeStatus {

    /**
     * Each code except OPEN is a separate single bit, so one status value can carry several flags;
     * OPEN is zero and stands for no bits set.
     */
    OPEN(0x00, "Status.0x00"), EXDIV(0x01, "Status.0x01"), AUCTION(0x02, "Status.0x02"), SUSPENDED(0x04,
        "Status.0x04"), CLOSED(0x08, "Status.0x08"), PRE_OPEN(0x10, "Status.0x10"), PRE_CLOSE(0x20,
        "Status.0x20"), FAST(0x40, "Status.0x40"),

    RESTRICTED_CALL(0x80, "Status.0x80"), STEP_TRADE(0x100, "Status.0x100"), WARNING_POINT(0x200,
        "Status.0x200"), PRE_CROSSING(0x400, "Status.0x400"), CROSSING(0x800, "Status.0x800"),
        PRIVATE_WORK_UP(0x1000, "Status.0x1000"), PUBLIC_WORK_UP(0x2000, "Status.0x2000");

    private int code;
    private String text;

    ExchangeStatus(int code, String key) {
        this.code = code;
        this.text = ResourceBundle.getBundle("com.peltalor.api.api_resources").getString(key);

    }

    public static String describe(int status) {
        StringBuilder retVal = new StringBuilder();
        // Zero is handled first because OPEN's code of zero can never match in the bitwise loop
        // below.
        if (status == 0) {
            return OPEN.text;
        }
        for (ExchangeStatus s : values()) {
            // Texts are appended without separators in declaration order; for example 0x0A yields
            // AUCTION's text followed by CLOSED's.
            if ((s.code & status) != 0) {
                retVal.append(s.text);
            }
        }
        return retVal.toString();
    }

    public static ExchangeStatus fromCode(int status) {
        ExchangeStatus retVal = null;
        for (ExchangeStatus s : values()) {
            // Only an exact match counts, so a combined value such as 0x0A returns null.
            if (s.code == status) {
                retVal = s;
                break;
            }
        }
        return retVal;
    }

    /**
     * Returns whether the given tradable is on a TDEXPLUS exchange and its
     * status is auction, pre-open or pre-close.
     */
    public static boolean isAuctionState(Tradable tradable) {
        if (tradable != null) {
            // The status code is read from the tradable's subscription count; a combined or
            // unknown value gives null here and therefore a false result.
            ExchangeStatus status = fromCode(tradable.getSubscriptionCount());
            if (tradable.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.TDEXPLUS
                && (status == AUCTION || status == PRE_OPEN || status == PRE_CLOSE)) {
                return true;
            }
        }
        return false;
    }
}
