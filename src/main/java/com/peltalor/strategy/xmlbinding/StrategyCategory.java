package com.peltalor.strategy.xmlbinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StrategyCategory.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="StrategyCategory">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="future"/>
 *     &lt;enumeration value="option"/>
 *     &lt;enumeration value="volatility"/>
 *     &lt;enumeration value="other"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "StrategyCategory")
@XmlEnum
public enum StrategyCategory {


    /**
     * A strategy consisting solely of futures contracts
     */
    @XmlEnumValue("future")
    FUTURE("future"),
    /**
     * A strategy consisting solely of option contracts
     */
    @XmlEnumValue("option")
    OPTION("option"),
    /**
     * A strategy that consists of both options and futures
     */
    @XmlEnumValue("volatility")
    VOLATILITY("volatility"),
    /**
     * A strategy that is categorized under other
     */
    @XmlEnumValue("other")
    OTHER("other");
    private final String value;

    StrategyCategory(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive lookup of the XML value; an unknown value, including null, throws
     * IllegalArgumentException. Names match the XML values, not the Java constant names.
     */
    public static StrategyCategory fromValue(String v) {
        for (StrategyCategory c : StrategyCategory.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
