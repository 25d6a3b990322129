package com.peltalor.generalgui.csv;

/**
 * Turns the text of one CSV cell into a value.
 */
public interface ParserI<T> {
    /**
     * The implementations in ValueParser return null for null or empty text.
     */
    T parse(String value);
}
