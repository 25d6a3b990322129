/*
 * Speculative or hedge marking whose toString gives display text, with NONE shown as an empty
 * string.
 */
package com.peltalor.api;

public enum SpeculativeHedgeType {
    NONE {
        public String toString() {
            return "";
        }
    },
    SPECULATIVE {
        public String toString() {
            return "Speculative";
        }
    },
    HEDGE {
        public String toString() {
            return "Hedge";
        }
    }
}
