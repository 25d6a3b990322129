/*
 * Callbacks for row entries being added to or removed from a table.
 */
package com.peltalor.generalgui.listener;

public interface TableRowEntryListener
{

   void onRowEntryAdded(TableRowEntryEvent event);
   void onRowEntryRemoved(TableRowEntryEvent event);
}
