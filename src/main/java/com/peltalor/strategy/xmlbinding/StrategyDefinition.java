package com.peltalor.strategy.xmlbinding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StrategyDefinition: one strategy an exchange supports, with its legs.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="StrategyDefinition">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice maxOccurs="unbounded">
 *         &lt;element name="leg" type="{}Leg"/>
 *         &lt;element name="group" type="{}LegGroup"/>
 *       &lt;/choice>
 *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="code" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StrategyDefinition", propOrder = {"legOrGroup"})
public class StrategyDefinition extends AbstractStrategyDefinition {

    // One list for both element names keeps leg and group children in document order; each entry
    // is a Leg or a LegGroup, chosen by element name when reading and by class when writing.
    @XmlElements({
        @XmlElement(name = "leg", type = Leg.class),
        @XmlElement(name = "group", type = LegGroup.class)
    })
    protected List<Object> legOrGroup;

    /**
     * The live list of the {@link Leg} and {@link LegGroup} children, in document order.
     */
    public List<Object> getLegOrGroup() {
        // Created on first access, so this getter never returns null and callers add to the
        // returned list directly.
        if (legOrGroup == null) {
            legOrGroup = new ArrayList<Object>();
        }
        return this.legOrGroup;
    }
}
