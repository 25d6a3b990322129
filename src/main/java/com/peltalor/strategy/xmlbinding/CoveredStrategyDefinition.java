package com.peltalor.strategy.xmlbinding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CoveredStrategyDefinition: a strategy whose legs are covered by a number of
 * futures legs on one side.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="CoveredStrategyDefinition">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="strategyDefinition" type="{}StrategyDefinition"/>
 *       &lt;/sequence>
 *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="code" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="numOfFutureLegs" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="coveringSide" use="required" type="{}CoveringSide" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CoveredStrategyDefinition", propOrder = {"strategyDefinition"})
public class CoveredStrategyDefinition extends AbstractStrategyDefinition {

    // The only child element, as listed in propOrder; it holds the legs being covered.
    @XmlElement(required = true)
    protected StrategyDefinition strategyDefinition;
    // A primitive int, so an absent attribute leaves 0 and cannot be told apart from an explicit
    // 0.
    @XmlAttribute(name = "numOfFutureLegs", required = true)
    protected int numOfFutureLegs;
    // Null when the attribute is absent and the input was not validated against the schema.
    @XmlAttribute(name = "coveringSide", required = true)
    protected CoveringSide coveringSide;

    /**
     * The legs being covered.
     */
    public StrategyDefinition getStrategyDefinition() {
        return strategyDefinition;
    }

    public void setStrategyDefinition(StrategyDefinition value) {
        this.strategyDefinition = value;
    }


    public int getNumOfFutureLegs() {
        return numOfFutureLegs;
    }

    public void setNumOfFutureLegs(int value) {
        this.numOfFutureLegs = value;
    }

    public CoveringSide getCoveringSide() {
        return coveringSide;
    }

    public void setCoveringSide(CoveringSide value) {
        this.coveringSide = value;
    }
}
