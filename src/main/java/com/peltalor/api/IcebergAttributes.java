package com.peltalor.api;

public interface IcebergAttributes {
    
    /**
     * When true the fixed clip size applies; when false the minimum and maximum random clip sizes
     * apply.
     */
    boolean getIsFixedClipSize();

    boolean isLimitFAS();
    
    /**
     * for fixed clip
     */
    int getFixedClipSize();
    
    /**
     * for random clip
     */
    int getMinimumRandomClipSize();
    
    /**
     * for random clip
     */
    int getMaximumRandomClipSize();

}
