package com.peltalor.api;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AlgoDateValue extends AlgoValue<Date>
{
    //order on the wire.
    final static SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HH:mm:ss") //$NON-NLS-1$
    {
        private static final long serialVersionUID = 1L;

        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos)
        {
            return super.format(date, toAppendTo, pos);
        }

        @Override
        public synchronized Date parse(String source, ParsePosition pos)
        {
            return super.parse(source, pos);
        }
    };
    /**
     * The shared formatter always renders and parses in UTC. Formatting and parsing are synchronized,
     * so concurrent callers may share it.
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
