package com.peltalor.strategy.xmlbinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for BuySellSide.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="BuySellSide">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="buy"/>
 *     &lt;enumeration value="sell"/>
 *     &lt;enumeration value="either"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "BuySellSide")
@XmlEnum
public enum BuySellSide {

    /**
     * Binds the XML value buy.
     */
    @XmlEnumValue("buy")
    BUY("buy"),
    @XmlEnumValue("sell")
    SELL("sell"),
    @XmlEnumValue("either")
    EITHER("either");
    private final String value;

    BuySellSide(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive lookup of the XML value; an unknown value, including null, throws
     * IllegalArgumentException.
     */
    public static BuySellSide fromValue(String v) {
        for (BuySellSide c : BuySellSide.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
