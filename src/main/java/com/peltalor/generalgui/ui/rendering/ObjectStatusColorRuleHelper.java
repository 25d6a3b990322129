/*
 * Adjusts a colour array in place, using slots 0 and 1, from the status of a tradable, order or
 * fill. Each public method does nothing on null input and otherwise calls applyExpiryColors first.
 * Expired or purged items get light gray with black. Items flagged as not tradeable have slot 1
 * darkened and slot 0 brightened. Fills may then override these colours with their own.
 */
package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.FillType;
import com.peltalor.api.Tradable;
import com.peltalor.api.Order;
import com.peltalor.api.Fill2;
import com.peltalor.api.Market;

import java.awt.Color;

public class ObjectStatusColorRuleHelper
{
  public void applyTradableStatus(Tradable tradable,
                                  Color[] colors)
  {
    if (tradable != null)
    {
      Market comm = tradable.getCommodity2();
      if (comm != null)
      {
        applyExpiryColors(tradable.getExpiryStatus(), 
                          !comm.isActive(),
                          colors);
      }
      
    }
  }
  
  public void applyOrderStatus(Order order,
                               Color[] colors)
  {
    if (order != null)
    {
      // Any status other than VALID counts as not tradeable, unless it is expired or purged, which
      // takes the gray branch first.
      boolean noBuySell = (order.getExpiryStatus() != ExpiryStatus.VALID);
      
      applyExpiryColors(order.getExpiryStatus(), noBuySell, colors);
    }
  }
  
  public void applyExecutionStatus(Fill2 execution,
                                   Color[] colors)
  {
      
    if (execution != null)
    {
      boolean noBuySell = false;
    
      applyExpiryColors(execution.getExpiryStatus(), noBuySell, colors);
      if( execution instanceof Fill )
      {
    	  final Fill fill = (Fill)execution;
          // Negative lots give light orange (255,200,150) with black. The RETAINED check runs
          // afterwards, so a retained fill ends up light gray.
          if (fill.getLots() < 0)
          {
            colors[1] = new Color(255,200,150);
            colors[0] = Color.BLACK;
          }
          if (fill.getFillType() == FillType.RETAINED)
          {
            colors[1] = Color.LIGHT_GRAY;
            colors[0] = Color.BLACK;
          }
      }
    }
  }
  
  private void applyExpiryColors(ExpiryStatus expiryStatus, boolean noBuySell, Color[] colors)
  {
    if (expiryStatus != null)
    {
      if (expiryStatus == ExpiryStatus.EXPIRED ||
          expiryStatus == ExpiryStatus.PURGED )
      {
        colors[1] = Color.LIGHT_GRAY;
        colors[0] = Color.BLACK;
      }
      else if (noBuySell)
      {
        // Null slots start as white and black, so a null pair becomes darkened white and
        // brightened black.
        if (colors[1] == null) colors[1] = Color.WHITE;
        if (colors[0] == null) colors[0] = Color.BLACK;
        colors[1] = colors[1].darker();
        colors[0] = colors[0].brighter();
      }
    }
  }  
}
