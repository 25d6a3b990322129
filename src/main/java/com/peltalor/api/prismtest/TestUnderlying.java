/*
 * Base for test underlyings that returns package-visible option and strategy list models through
 * its getters; neither field is assigned in this class, so package code must set them.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.Underlying;

import javax.swing.ListModel;

abstract class TestUnderlying extends TestContract implements Underlying
{
    TestFinancialObjectListModel options;
    TestFinancialObjectListModel strategies;
    
    public TestUnderlying(String id, TestSession session)
    {
        super(id, session);
    }
    
    public javax.swing.ListModel getOptions()
    {
        return options;
    }
    
    public javax.swing.ListModel getStrategies()
    {
        return strategies;
    }
}
