/*
 * Pairs an `AlgoTag` with a typed value and renders them as a "tag=value" wire pair. Subclasses
 * override the rendering for dates, enum options and prices.
 */
package com.peltalor.api;

public class AlgoValue<TYPE>
{
    protected TYPE value;
    private AlgoTag tag;

    public AlgoValue(AlgoTag tag, TYPE value)
    {
        this.value = value;
        this.tag = tag;
    }

    public String getTagValueString()
    {
        TYPE value = getValue();

        String tag = getTag().getTag();
        // Only the text before the first underscore is sent. For example, "ABC_2" becomes "ABC".
        // An underscore at index 0, or no underscore at all, keeps the whole tag.
        int index = tag.indexOf('_');
        if (index > 0)
        {
            tag = tag.substring(0, index);
        }

        return tag + "=" + value.toString(); //$NON-NLS-1$
    }

    public TYPE getValue()
    {
        return value;
    }

    public AlgoTag getTag()
    {
        return tag;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof AlgoValue)
        {
            AlgoValue other = (AlgoValue) o;
            if (this.value == null)
            {
                return (other.value == null) && tag.equals(other.tag);
            }
            else
            {
                return this.value.equals(other.value) && tag.equals(other.tag);
            }
        }
        // For an argument that is not an `AlgoValue`, the wrapped value is compared directly. So a
        // value holding "X" equals the string "X".
        return getValue().equals(o);
    }
}
