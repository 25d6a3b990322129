/*
 * Declares no members; FileItemsCollector implements it for its element type.
 */
package com.peltalor.generalgui.csv;

public interface ItemsCollectorI<T> {
}
