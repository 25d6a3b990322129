package com.peltalor.api;

/**
 * This interface can be implemented by further subinterfaces to reflect the
 * practise that an exchange allows for further weekly subdivision of deliveries
 * within a month. 
 *  
 */
public interface DeliveryWeek extends DeliveryMonth 
{
  /**
   * Week within the month, which sets apart two delivery months with the same month and year.
   */
  int getDeliveryWeek();
}
