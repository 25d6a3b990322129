package com.peltalor.strategy.xmlbinding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StrategyDefinitionList.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="StrategyDefinitionList">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="strategy" maxOccurs="unbounded"/>
 *         &lt;element ref="coveredStrategy" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="exchange" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="strategyCreation" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="aliases" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="isoAliases" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="namingOnlyAliases" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StrategyDefinitionList", propOrder = {"strategy", "coveredStrategy"})
@XmlRootElement(name = "exchangeSupportedStrategies")
public class StrategyDefinitionList {

    // Schema requires at least one strategy element, but the field stays null until getStrategy is
    // first called when none were read.
    @XmlElement(required = true)
    protected List<StrategyDefinition> strategy;
    // Optional; may stay null until getCoveredStrategy is called.
    protected List<CoveredStrategyDefinition> coveredStrategy;
    // Maps the required root attribute exchange. JAXB does not enforce required when unmarshalling
    // without schema validation, so this can still be null.
    @XmlAttribute(name = "exchange", required = true)
    protected String exchange;
    // Optional attribute; null when absent from the XML.
    @XmlAttribute(name = "strategyCreation")
    protected String strategyCreation;
    // Optional attribute; null when absent from the XML.
    @XmlAttribute(name = "aliases")
    protected String aliases;
    // Optional attribute; null when absent from the XML.
    @XmlAttribute(name = "isoAliases")
    protected String isoAliases;
    // Optional attribute; null when absent from the XML.
    @XmlAttribute(name = "namingOnlyAliases")
    protected String namingOnlyAliases;

    /**
     * Gets the value of the strategy property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the strategy property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getStrategy().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link com.peltalor.strategy.xmlbinding.StrategyDefinition }
     */
    public List<StrategyDefinition> getStrategy() {
        // Created lazily, so callers always get a list, empty when the XML had no strategy
        // elements.
        if (strategy == null) {
            strategy = new ArrayList<StrategyDefinition>();
        }
        return this.strategy;
    }

    /**
     * Gets the value of the coveredStrategy property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the coveredStrategy property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCoveredStrategy().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link com.peltalor.strategy.xmlbinding.CoveredStrategyDefinition }
     */
    public List<CoveredStrategyDefinition> getCoveredStrategy() {
        // Created lazily, so callers always get a list, empty when the XML had no coveredStrategy
        // elements.
        if (coveredStrategy == null) {
            coveredStrategy = new ArrayList<CoveredStrategyDefinition>();
        }
        return this.coveredStrategy;
    }

    /**
     * Gets the value of the exchange property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getExchange() {
        // Null when the attribute was absent and no schema validation was used.
        return exchange;
    }

    /**
     * Sets the value of the exchange property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setExchange(String value) {
        this.exchange = value;
    }

    /**
     * Gets the value of the strategyCreation property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getStrategyCreation() {
        // Null when the attribute was absent from the XML.
        return strategyCreation;
    }

    /**
     * Sets the value of the strategyCreation property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setStrategyCreation(String value) {
        this.strategyCreation = value;
    }

    /**
     * Gets the value of the aliases property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAliases() {
        // Null when the attribute was absent from the XML.
        return aliases;
    }

    /**
     * Sets the value of the aliases property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAliases(String value) {
        this.aliases = value;
    }

    /**
     * Gets the value of the isoAliases property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getIsoAliases() {
        // Null when the attribute was absent from the XML.
        return isoAliases;
    }

    /**
     * Sets the value of the isoAliases property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setIsoAliases(String value) {
        this.isoAliases = value;
    }

    /**
     * Gets the value of the namingOnlyAliases property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getNamingOnlyAliases() {
        // Null when the attribute was absent from the XML.
        return namingOnlyAliases;
    }

    /**
     * Sets the value of the namingOnlyAliases property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setNamingOnlyAliases(String value) {
        this.namingOnlyAliases = value;
    }

}
