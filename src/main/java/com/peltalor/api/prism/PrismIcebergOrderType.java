/*
 * Iceberg order type, passing code 208 and a limit price type; display name is inherited
 * unchanged.
 */
package com.peltalor.api.prism;

import com.peltalor.api.OrderPriceType;

public class PrismIcebergOrderType extends PrismOrderType
{
   public PrismIcebergOrderType()
   {
      super(208, OrderPriceType.LIMIT_PRICE);
   }

   public String getShortDisplayName()
   {
      return super.getShortDisplayName();
   }
}
