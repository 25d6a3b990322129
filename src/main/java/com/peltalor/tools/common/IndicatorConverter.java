package com.peltalor.tools.common;

/**
 * Converts the ticket's MiFID II flags to and from the indicator characters the order carries
 * ('Y' for set, 'N' for not set).
 */
public final class IndicatorConverter
{
    public static final char YES = 'Y';
    public static final char NO = 'N';

    private IndicatorConverter()
    {
    }

    public static Character toIndicator(boolean flag)
    {
        // Always 'Y' or 'N', so fromIndicator(toIndicator(b)) returns b for both values of b.
        return Character.valueOf(flag ? YES : NO);
    }

    /**
     * @return true only for 'Y' (either case); null and every other character give false
     */
    public static boolean fromIndicator(Character indicator)
    {
        return indicator != null && Character.toUpperCase(indicator.charValue()) == YES;
    }
}
