/*
 * Immutable event that carries a table row entry, the exchange it relates to, and whether the
 * entry implements Tradable.
 */
package com.peltalor.generalgui.listener;

import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;

public final class TableRowEntryEvent
{
   
   private final Object source;
   private final Object rowEntry;
   private final Exchange exchange;
   private final boolean tradable;
   
   public TableRowEntryEvent(Object source, Object rowEntry, Exchange exchange)
   {
      this.source = source;
      this.rowEntry = rowEntry;
      this.exchange = exchange;
      // This is computed once, at construction. A null row entry gives false.
      this.tradable = rowEntry instanceof Tradable;
   }

   public Object getRowEntry()
   {
      return rowEntry;
   }
   
   public Exchange getExchange()
   {
      return exchange;
   }
   
   public boolean isTradable()
   {
      return tradable;
   }
}
