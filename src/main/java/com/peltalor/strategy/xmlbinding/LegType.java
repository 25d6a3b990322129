package com.peltalor.strategy.xmlbinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for LegType.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="LegType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="futureQuarterly"/>
 *     &lt;enumeration value="future"/>
 *     &lt;enumeration value="call"/>
 *     &lt;enumeration value="put"/>
 *     &lt;enumeration value="dailyPrompt"/>
 *     &lt;enumeration value="rollingPrompt"/>
 *     &lt;enumeration value="option"/>
 *     &lt;enumeration value="any"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "LegType")
@XmlEnum
public enum LegType {

    /**
     * Matches a future contract with a monthly/quarterly expiry
     */
    @XmlEnumValue("futureQuarterly")
    FUTURE_QUARTERLY("futureQuarterly"),
    /**
     * Matches a future contract with any expiry
     */
    @XmlEnumValue("future")
    FUTURE("future"),
    /**
     * Matches for a call option with a quarterly/monthly expiry
     */
    @XmlEnumValue("call")
    CALL("call"),
    /**
     * Matches for a put option with a quarterly/monthly expiry
     */
    @XmlEnumValue("put")
    PUT("put"),
    /**
     * Binds the XML value dailyPrompt.
     */
    @XmlEnumValue("dailyPrompt")
    DAILY_PROMPT("dailyPrompt"),
    /**
     * Binds the XML value rollingPrompt.
     */
    @XmlEnumValue("rollingPrompt")
    ROLLING_PROMPT("rollingPrompt"),
    /**
     * Matches a call or put option with an expiry of any type.
     */
    @XmlEnumValue("option")
    OPTION("option"),
    /**
     * An unknown leg type
     */
    @XmlEnumValue("any")
    ANY("any");
    private final String value;

    LegType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive lookup of the XML value; an unknown value, including null, throws
     * IllegalArgumentException. An XML value with a different case does not match any constant.
     */
    public static LegType fromValue(String v) {
        for (LegType c : LegType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
