/*
 * Creates the types bound to the strategy schema and wraps three of them as top-level elements.
 * Each type method returns a new, empty instance. Each element method wraps the value it is given
 * in a JAXBElement named by one of the QNames below, so that value can be marshalled as a root
 * element.
 */
package com.peltalor.strategy.xmlbinding;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Creates the classes bound to the strategy definition schema (strategies.xsd), and the
 * elements of its global element declarations.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _ExchangeSupportedStrategies_QNAME = new QName("", "exchangeSupportedStrategies");
    private final static QName _Strategy_QNAME = new QName("", "strategy");
    private final static QName _CoveredStrategy_QNAME = new QName("", "coveredStrategy");

    /**
     * JAXB creates the registry itself, so it needs this public no-argument constructor.
     */
    public ObjectFactory() {
    }

    public StrategyDefinitionList createStrategyDefinitionList() {
        return new StrategyDefinitionList();
    }

    public StrategyDefinition createStrategyDefinition() {
        return new StrategyDefinition();
    }

    public CoveredStrategyDefinition createCoveredStrategyDefinition() {
        return new CoveredStrategyDefinition();
    }

    public Leg createLeg() {
        return new Leg();
    }

    public LegGroup createLegGroup() {
        return new LegGroup();
    }

    @XmlElementDecl(namespace = "", name = "exchangeSupportedStrategies")
    public JAXBElement<StrategyDefinitionList> createExchangeSupportedStrategies(StrategyDefinitionList value) {
        // A null scope marks this as a global element declaration rather than one local to a
        // class.
        return new JAXBElement<StrategyDefinitionList>(_ExchangeSupportedStrategies_QNAME, StrategyDefinitionList.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "strategy")
    public JAXBElement<StrategyDefinition> createStrategy(StrategyDefinition value) {
        return new JAXBElement<StrategyDefinition>(_Strategy_QNAME, StrategyDefinition.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "coveredStrategy")
    public JAXBElement<CoveredStrategyDefinition> createCoveredStrategy(CoveredStrategyDefinition value) {
        return new JAXBElement<CoveredStrategyDefinition>(_CoveredStrategy_QNAME, CoveredStrategyDefinition.class, null, value);
    }
}
