package com.peltalor.api;

/**
 * Defines the types of Inactive Orders.
 */
public enum InactiveType {
    /**
     * Each constant overrides toString to give a display label instead of the constant name.
     */
    LOCAL_INACTIVE {
        public String toString() {
            return "Local Inactive";
        }
    },
    REMOTE_INACTIVE {
        public String toString() {
            return "Remote Inactive";
        }
    };
}
