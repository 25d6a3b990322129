/*
 * Declares no members; CsvFileWriter implements it.
 */
package com.peltalor.generalgui.csv;

public interface WriterI {
}
