package com.peltalor.strategy.xmlbinding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Leg.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="Leg">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="type" use="required" type="{}LegType" />
 *       &lt;attribute name="side" use="required" type="{}BuySellSide" />
 *       &lt;attribute name="priceRatio" type="{http://www.w3.org/2001/XMLSchema}double" default="1" />
 *       &lt;attribute name="volumeRatio" type="{http://www.w3.org/2001/XMLSchema}int" default="1" />
 *       &lt;attribute name="volumeModifiable" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Leg")
public class Leg {

    /**
     * Objects, so they stay null when the attribute is absent from input that was not validated.
     */
    @XmlAttribute(name = "type", required = true)
    protected LegType type;
    @XmlAttribute(name = "side", required = true)
    protected BuySellSide side;
    /**
     * Boxed so that an absent attribute stays null and the getters can supply the schema defaults.
     */
    @XmlAttribute(name = "priceRatio")
    protected Double priceRatio;
    @XmlAttribute(name = "volumeRatio")
    protected Integer volumeRatio;
    @XmlAttribute(name = "volumeModifiable")
    protected Boolean volumeModifiable;

    public LegType getType() {
        return type;
    }

    public void setType(LegType value) {
        this.type = value;
    }

    public BuySellSide getSide() {
        return side;
    }

    public void setSide(BuySellSide value) {
        this.side = value;
    }

    /**
     * The schema default 1 when the attribute is absent.
     */
    public double getPriceRatio() {
        return priceRatio == null ? 1.0 : priceRatio.doubleValue();
    }

    /**
     * Passing null restores the default 1 returned by getPriceRatio.
     */
    public void setPriceRatio(Double value) {
        this.priceRatio = value;
    }

    /**
     * The schema default 1 when the attribute is absent.
     */
    public int getVolumeRatio() {
        return volumeRatio == null ? 1 : volumeRatio.intValue();
    }

    /**
     * Passing null restores the default 1 returned by getVolumeRatio.
     */
    public void setVolumeRatio(Integer value) {
        this.volumeRatio = value;
    }

    /**
     * The schema default false when the attribute is absent.
     */
    public boolean isVolumeModifiable() {
        return volumeModifiable != null && volumeModifiable.booleanValue();
    }

    /**
     * Passing null restores the default false.
     */
    public void setVolumeModifiable(Boolean value) {
        this.volumeModifiable = value;
    }
}
