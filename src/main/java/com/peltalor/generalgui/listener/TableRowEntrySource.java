/*
 * Registers row entry listeners and exposes the current row entries as a set.
 */
package com.peltalor.generalgui.listener;

import java.util.Set;

public interface TableRowEntrySource
{

   void addListener2(TableRowEntryListener listener);
   void removeListener2(TableRowEntryListener listener);
   Set<Object> getRowEntries();
}
