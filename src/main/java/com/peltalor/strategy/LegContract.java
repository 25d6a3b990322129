/*
 * Holds one contract's identifying fields and derives expiry and price when they are set.
 * setDateCode turns the date code into an expiry through DateCodeParser with the yyyyMM format,
 * and setPriceText parses the price. The expiry drives the quarterly and adjacency checks.
 * Equality compares symbol, contract code, expiry, price and leg type only, ignoring venue, ISO
 * code, expiry code and the raw texts.
 */
package com.peltalor.strategy;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

/**
 * Provides information describing a Leg's underlying contract.
 */
public class LegContract {
    private static final Logger logger = Logger.getLogger(LegContract.class);

    private static final String DATE_FORMAT_STRING = "yyyyMM";
    /**
     * Its pattern length, 6, is how many leading characters DateCodeParser keeps from a longer
     * code.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_STRING);

    private String symbol;
    private String isoCode;
    private String contractCode;
    private String venue;
    private String expiryCode;
    private String dateCode;
    private Date expiry;
    private LegType2 legType;
    private String priceText;
    private double price;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getContractCode() {
        return contractCode;
    }

    public void setContractCode(String contractCode) {
        this.contractCode = contractCode;
    }

    public String getExpiryCode() {
        return expiryCode;
    }

    public void setExpiryCode(String expiryCode) {
        this.expiryCode = expiryCode;
    }

    public String getDateCode() {
        return dateCode;
    }

    /**
     * @return the month part of the associated date code. Day of month is ignored.
     */
    public String getExpiryMonth() {
        return DATE_FORMAT.format(expiry);
    }

    public void setDateCode(String dateCode) {
        this.dateCode = dateCode;
        // TOM, CASH and 3M, in any case, are not parsed, so expiry keeps its prior value, null on
        // a new contract. A code that fails to parse sets expiry to null.
        if (!isSpecialDateCode(dateCode)) {
            expiry = DateCodeParser.parseContractDate(dateCode,
                    DATE_FORMAT, DATE_FORMAT_STRING.length());
        }
    }

    public LegType2 getLegType() {
        return legType;
    }

    public void setLegType(LegType2 legType) {
        // ANY is rejected; any other value, including null, is stored.
        if (legType == LegType2.ANY)
            throw new UnsupportedOperationException("LegType.ANY not valid for LegContract");
        this.legType = legType;
    }

    public String getPriceText() {
        return priceText;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
        // The text is stored before parsing, so non-numeric text throws NumberFormatException
        // after priceText has changed, and price keeps its old value.
        this.price = Double.parseDouble(priceText);
    }

    public double getPrice() {
        return price;
    }

    public boolean isQuarterly() {
        if (getLegType() != LegType2.FUTURE) {
            return false;
        }
        if (expiry != null) {
            Calendar cal = new GregorianCalendar();
            cal.setTime(expiry);
            int month = cal.get(Calendar.MONTH) + 1; // convert 0 base to 1 base
            // Months 3, 6, 9 and 12 are quarterly; a June expiry gives 6 % 3 == 0, a May expiry 5
            // % 3 == 2.
            return month % 3 == 0;
        }
        return false;
    }

    public boolean isAdjacentTo(LegContract other) {
        Calendar thisCal = new GregorianCalendar();
        thisCal.setTime(expiry);
        Calendar otherCal = new GregorianCalendar();
        otherCal.setTime(other.expiry);
        // Counting months from year zero handles a year boundary: December of one year and January
        // of the next differ by 1.
        int diff = Math.abs((thisCal.get(Calendar.YEAR) * 12 + thisCal.get(Calendar.MONTH))
                - (otherCal.get(Calendar.YEAR) * 12 + otherCal.get(Calendar.MONTH)));
        // Two quarterly futures are adjacent when 3 months apart, such as March and June; any
        // other pair must be exactly 1 month apart.
        if (this.isQuarterly() && other.isQuarterly()) {
            return diff == 3;
        } else {
            return diff == 1;
        }
    }

    public boolean isOption() {
        return legType == LegType2.CALL || legType == LegType2.PUT || isWeekly();
    }

    public boolean isWeekly() {
        return legType == LegType2.CALL_WEEKLY || legType == LegType2.PUT_WEEKLY;
    }

    private boolean isSpecialDateCode(String code) {
        if (code.equalsIgnoreCase("TOM")
                || code.equalsIgnoreCase("CASH")
                || code.equalsIgnoreCase("3M")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LegContract)) {
            return false;
        }
        LegContract other = (LegContract) obj;
        if (symbol == null ? other.symbol != null
                : !symbol.equals(other.symbol)) {
            return false;
        }
        if (contractCode == null ? other.contractCode != null
                : !contractCode.equals(other.contractCode)) {
            return false;
        }
        if (expiry != null) {
            // Expiries match only when both are null or both are equal dates.
            if (other.expiry != null && expiry.equals(other.expiry)) {
                // good
            } else {
                return false;
            }
        } else {
            if (other.expiry == null) {
                // good
            } else {
                return false;
            }
        }
        // Prices are compared with exact double equality.
        if (price != other.price) {
            return false;
        }
        if (legType == null ? other.legType != null
                : !legType.equals(other.legType)) {
            return false;
        }
        return true;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public void setIsoCode(String code) {
        this.isoCode = code;
    }
} // LegContract
