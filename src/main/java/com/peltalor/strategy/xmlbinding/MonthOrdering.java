package com.peltalor.strategy.xmlbinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MonthOrdering.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="MonthOrdering">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="same"/>
 *     &lt;enumeration value="different"/>
 *     &lt;enumeration value="nearFar"/>
 *     &lt;enumeration value="nearFarOrSame"/>
 *     &lt;enumeration value="consecutiveQuarters"/>
 *     &lt;enumeration value="farNear"/>
 *     &lt;enumeration value="farNearOrSame"/>
 *     &lt;enumeration value="any"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "MonthOrdering")
@XmlEnum
public enum MonthOrdering {

    /**
     * Binds the XML value same.
     */
    @XmlEnumValue("same")
    SAME("same"),
    /**
     * Each leg, barring option pairs, must have a different expiration month
     */
    @XmlEnumValue("different")
    DIFFERENT("different"),
    /**
     * Each leg must have a different expiration month, and be sorted in ascending
     * order
     */
    @XmlEnumValue("nearFar")
    NEAR_FAR("nearFar"),
    /**
     * Each leg must be sorted in ascending month order.  Consecutive legs are allowed
     * to have the same expiration month
     */
    @XmlEnumValue("nearFarOrSame")
    NEAR_FAR_OR_SAME("nearFarOrSame"),
    /**
     * Each leg contract must be different, and in consecutive quarterly order.  This
     * ordering type is a special case of nearFar and is only valid for quarterly
     * strategies.
     */
    @XmlEnumValue("consecutiveQuarters")
    CONSECUTIVE_QUARTERS("consecutiveQuarters"),
    /**
     * Each leg must be sorted in descending month order
     */
    @XmlEnumValue("farNear")
    FAR_NEAR("farNear"),
    /**
     * Each leg must be sorted in descending month order.  Consecutive legs are allowed
     * to have the same expiration month
     */
    @XmlEnumValue("farNearOrSame")
    FAR_NEAR_OR_SAME("farNearOrSame"),
    /**
     * Binds the XML value any.
     */
    @XmlEnumValue("any")
    ANY("any");
    private final String value;

    MonthOrdering(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive lookup of the XML value; an unknown value, including null, throws
     * IllegalArgumentException. Adding a constant needs a matching enumeration in the schema.
     */
    public static MonthOrdering fromValue(String v) {
        for (MonthOrdering c : MonthOrdering.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
