package com.peltalor.strategy.xmlbinding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The required "id" and "code" attributes that the StrategyDefinition and the
 * CoveredStrategyDefinition schema types both have; not a schema type of its own.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class AbstractStrategyDefinition {

    /**
     * Required in the schema; JAXB fills both fields directly, and this class declares no setters.
     */
    @XmlAttribute(name = "id", required = true)
    protected String id;
    @XmlAttribute(name = "code", required = true)
    protected String code;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
