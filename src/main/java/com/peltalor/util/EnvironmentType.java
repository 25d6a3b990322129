package com.peltalor.util;

/**
 * Enumeration to represent Environment Type 
 */
public enum EnvironmentType {
    /**LIVE Environment Type*/
    LIVE("LIVE"),
    /**TEST Environment Type*/
    TEST("TEST");
    
    
    private final String label;
    
    /**
     * Constructor
     * 
     * @param label label
     */
    EnvironmentType(String label) {
        this.label = label;
    }
    
    /** {@inheritDoc}*/
    public String toString() {
        // Returns the label, which equals the constant name.
        return label;
    }
}
