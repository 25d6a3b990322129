package com.peltalor.strategy.xmlbinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CoveringSide.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="CoveringSide">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="buy"/>
 *     &lt;enumeration value="sell"/>
 *     &lt;enumeration value="either"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "CoveringSide")
@XmlEnum
public enum CoveringSide {

    /**
     * Binds the XML value buy. The value set is the same as BuySellSide's, but the two are
     * separate schema types.
     */
    @XmlEnumValue("buy")
    BUY("buy"),
    @XmlEnumValue("sell")
    SELL("sell"),
    @XmlEnumValue("either")
    EITHER("either");
    private final String value;

    CoveringSide(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive lookup of the XML value; an unknown value, including null, throws
     * IllegalArgumentException.
     */
    public static CoveringSide fromValue(String v) {
        for (CoveringSide c : CoveringSide.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
