/*
 * Serializable holder of a description plus arrays of enable flags, koala class names,
 * instructions and untyped data objects.
 */
package com.peltalor.api.prismtest.koalacomponents.dataobjects;

import java.io.Serializable;

public class DOPrismScenarioMaker implements Serializable
{
    private static final long serialVersionUID = 1L;
    public String description;
    public boolean isEnabled[];
    public String[] koalaClassName;
    public String[] instructions;
    public Object[] data;
    
}
