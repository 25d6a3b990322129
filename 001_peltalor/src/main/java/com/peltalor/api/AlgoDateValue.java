package com.peltalor.api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AlgoDateValue extends AlgoValue<Date>
{
    //order on the wire.
    final static SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HH:mm:ss"); //$NON-NLS-1$
    /**
     * The shared formatter always renders and parses in UTC. SimpleDateFormat is not thread-safe,
     * so concurrent callers share its state.
     */
    static
    {
        TimeZone.getAvailableIDs();
        format.setTimeZone(TimeZone.getTimeZone("Etc/UTC")); //$NON-NLS-1$
    }

    public AlgoDateValue(AlgoTag tag, Date value)
    {
        super(tag, value);
    }

    public String getTagValueString()
    {
        // Unlike the base class, the full tag is written with no cut at the first underscore.
        return getTag().getTag() + "=" + format.format(value); //$NON-NLS-1$
    }
}
