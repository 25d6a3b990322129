package com.peltalor.strategy.xmlbinding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StrikeOrdering.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="StrikeOrdering">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="same"/>
 *     &lt;enumeration value="ascending"/>
 *     &lt;enumeration value="ascendingOrSame"/>
 *     &lt;enumeration value="descending"/>
 *     &lt;enumeration value="descendingOrSame"/>
 *     &lt;enumeration value="different"/>
 *     &lt;enumeration value="any"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "StrikeOrdering")
@XmlEnum
public enum StrikeOrdering {


    /**
     * Each leg must be identical in type and strike price
     */
    @XmlEnumValue("same")
    SAME("same"),
    /**
     * Each leg is sorted in ascending strike price order
     */
    @XmlEnumValue("ascending")
    ASCENDING("ascending"),
    /**
     * Each leg is sorted in ascending strike price order, but consecutive
     * legs may have the same strike price
     */
    @XmlEnumValue("ascendingOrSame")
    ASCENDING_OR_SAME("ascendingOrSame"),
    /**
     * Each leg is sorted in descending strike price order
     */
    @XmlEnumValue("descending")
    DESCENDING("descending"),
    /**
     * Each leg is sorted in descending strike price order, but consecutive
     * legs may have the same strike price.
     */
    @XmlEnumValue("descendingOrSame")
    DESCENDING_OR_SAME("descendingOrSame"),
    /**
     * Each leg has a different strike price
     */
    @XmlEnumValue("different")
    DIFFERENT("different"),
    /**
     * Binds the XML value any.
     */
    @XmlEnumValue("any")
    ANY("any");
    private final String value;

    StrikeOrdering(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive lookup of the XML value; an unknown value, including null, throws
     * IllegalArgumentException. Adding a constant needs a matching enumeration in the schema.
     */
    public static StrikeOrdering fromValue(String v) {
        for (StrikeOrdering c : StrikeOrdering.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
