package com.peltalor.strategy.xmlbinding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for LegGroup: legs and nested groups whose contracts are related by month,
 * strike and commodity, optionally repeated between minOccurrences and maxOccurrences times.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="LegGroup">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice maxOccurs="unbounded">
 *         &lt;element name="leg" type="{}Leg"/>
 *         &lt;element name="group" type="{}LegGroup"/>
 *       &lt;/choice>
 *       &lt;attribute name="month" type="{}MonthOrdering" />
 *       &lt;attribute name="strikes" type="{}StrikeOrdering" />
 *       &lt;attribute name="commodity" type="{}CommodityRelationship" />
 *       &lt;attribute name="minOccurrences" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="maxOccurrences" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LegGroup", propOrder = {"legOrGroup"})
public class LegGroup {

    // Each child element is bound by its name, leg to Leg and group to LegGroup, into one mixed
    // list, so readers must test the type of every entry.
    @XmlElements({
        @XmlElement(name = "leg", type = Leg.class),
        @XmlElement(name = "group", type = LegGroup.class)
    })
    protected List<Object> legOrGroup;
    // Optional attributes; null when absent from the XML.
    @XmlAttribute(name = "month")
    protected MonthOrdering month;
    @XmlAttribute(name = "strikes")
    protected StrikeOrdering strikes;
    @XmlAttribute(name = "commodity")
    protected CommodityRelationship commodity;
    // The schema gives no default, so a missing bound is null, never 0.
    @XmlAttribute(name = "minOccurrences")
    protected Integer minOccurrences;
    @XmlAttribute(name = "maxOccurrences")
    protected Integer maxOccurrences;

    /**
     * The live list of the {@link Leg} and {@link LegGroup} children, in document order.
     */
    public List<Object> getLegOrGroup() {
        // Created on first access, so callers never get null, even when the group had no children
        // to unmarshal.
        if (legOrGroup == null) {
            legOrGroup = new ArrayList<Object>();
        }
        return this.legOrGroup;
    }

    public MonthOrdering getMonth() {
        return month;
    }

    public void setMonth(MonthOrdering value) {
        this.month = value;
    }

    public StrikeOrdering getStrikes() {
        return strikes;
    }

    public void setStrikes(StrikeOrdering value) {
        this.strikes = value;
    }

    public CommodityRelationship getCommodity() {
        return commodity;
    }

    public void setCommodity(CommodityRelationship value) {
        this.commodity = value;
    }

    public Integer getMinOccurrences() {
        return minOccurrences;
    }

    public void setMinOccurrences(Integer value) {
        this.minOccurrences = value;
    }

    public Integer getMaxOccurrences() {
        return maxOccurrences;
    }

    public void setMaxOccurrences(Integer value) {
        this.maxOccurrences = value;
    }
}
