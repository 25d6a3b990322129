/*
 * Renders a price through the tradable's price format with the English locale after the full tag,
 * without the base class's underscore trimming.
 */
package com.peltalor.api;

import java.util.Locale;

import org.apache.log4j.Logger;

public class AlgoPrice extends AlgoValue<Price>
{
    private final static Logger logger = Logger.getLogger(AlgoPrice.class);
    private static Locale ENGLISH = Locale.ENGLISH;
    private PriceFormat format;

    public AlgoPrice(AlgoTag tag, Price value, PriceFormat pf)
    {
        super(tag, value);
        format = pf;
    }

    public String getTagValueString()
    {
        return getTag() + "=" + format.format(value, ENGLISH); //$NON-NLS-1$
    }
}
