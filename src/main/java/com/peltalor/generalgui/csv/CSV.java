package com.peltalor.generalgui.csv;

/**
 * Constants of the CSV files the program reads and writes.
 */
public class CSV {
    /**
     * Ends each written row; the reader drops carriage returns, so files from any platform read back.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
}
