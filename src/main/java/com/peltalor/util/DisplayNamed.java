package com.peltalor.util;

/**
 * Interface for object with different short and full display names.
 */
public interface DisplayNamed
{
    /** Gets short (typically abbreviation) display name. */
    public String getShortDisplayName();

    /** Gets full display name. */
    public String getFullDisplayName();
}
