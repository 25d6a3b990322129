/*
 * Renders the option's wire value after the full tag, without the underscore trimming of the base
 * class. It displays the option's display value.
 */
package com.peltalor.api;

public class AlgoEnumValue extends AlgoValue<AlgoTag.AlgoOption>
{

    public AlgoEnumValue(AlgoTag tag, AlgoTag.AlgoOption value)
    {
        super(tag, value);
    }


    @Override
    public String getTagValueString()
    {
        return getTag() + "=" + getValue().getWireValue(); //$NON-NLS-1$
    }

    @Override
    public String toString()
    {
        return getValue().getDisplayValue();
    }
}
