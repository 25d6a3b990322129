/*
 * Getters for clip-size settings: a fixed-size flag and size, plus random-size bounds.
 */
package com.peltalor.api;

public interface ClipSizeSettings {

    public boolean getIsFixedClipSize();
    public boolean isLimitFAS();
    public int getFixedClipSize();
    public int getMinimumRandomClipSize();
    public int getMaximumRandomClipSize();

}
