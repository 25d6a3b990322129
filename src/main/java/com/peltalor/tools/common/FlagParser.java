package com.peltalor.tools.common;

/**
 * Reads a flag as an order reports it, an indicator character such as 'Y' or 'N', into the state
 * of a check box.
 */
public final class FlagParser
{
    /**
     * Only the static method is used, so the class is never instantiated.
     */
    private FlagParser()
    {
    }

    /**
     * @return true for 'Y', 'T' or '1' (either case); null and anything else give false
     */
    public static boolean parseFlag(Character flag)
    {
        if (flag == null) {
            return false;
        }
        char c = Character.toUpperCase(flag.charValue());
        return c == 'Y' || c == 'T' || c == '1';
    }
}
