package com.peltalor.util;

/**
 * Interface for object with a mutable display name.
 */
public interface MutableDisplayName extends DisplayNamed
{
    /** Copyright notice. */
    public static final String  COPYRIGHT = "Copyright (c) Example Trading Systems 2000-2006";
    /** Property. */
    public static final String  SHORT_DISPLAY_NAME_PROPERTY = "shortDisplayName";

    /** Sets short display name. */
    public void setShortDisplayName(String shortDisplayName);

    /** Sets full display name. */
    public void setFullDisplayName(String fullDisplayName);
}
