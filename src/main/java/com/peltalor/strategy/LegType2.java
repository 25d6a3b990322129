package com.peltalor.strategy;

/**
 * Type of a leg or of its underlying contract.
 */
public enum LegType2 {

    // order matters here
    FUTURE("future", "F"), FUTURE_QUARTERLY("futureQuarterly", "F"), CALL("call", "C"), CALL_WEEKLY("call", "Cw"), PUT("put", "P"), PUT_WEEKLY("put", "Pw"), DAILY_PROMPT(
            "dailyPrompt", "Fd"), SETTLEMENT_MARKET("settlementMarket", "Ft"), MINUTE_MARKET("minuteMarket", "Fm"), STRATEGY("strategy", null), ROLLING_PROMPT(
            "rollingPrompt", "Fr"), OPTION("option", null), ANY("any", null); // can
                                                                              // only
                                                                              // be
                                                                              // used
                                                                              // internally

    private final String typeName;

    /**
     *  Abbreviation of the type, or null where there is none.
     */
    private final String shortCode;

    private LegType2(String typeName, String shortCode) {
        this.typeName = typeName;
        this.shortCode = shortCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getShortCode() {
        return shortCode;
    }
}
