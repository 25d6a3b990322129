package com.peltalor.api;

import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * A type safe enum that contains the different types of price possible for an order.
 */
public class OrderPriceType
{
  /**
   * The logger is used only when toString is called on a price type with no tag.
   */
  private static Logger logger = Logger.getLogger(OrderPriceType.class);
  private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");
  private String tag;
  private String name = null;

  /**
   * These instances are compared by identity, so no other instance can exist besides these three
   * and the constructor is private.
   */
  public static OrderPriceType STOP_PRICE = new OrderPriceType("OrderStopPrice");
  public static OrderPriceType LIMIT_PRICE = new OrderPriceType("OrderLimitPrice");
  /**
   * Has no tag, so toString logs an error and returns an empty string instead of looking up a
   * resource.
   */
  public static OrderPriceType DEFAULT_PRICE = new OrderPriceType(null);

  /**
   * Constructor.
   * @param tag the price type name tag to be used for resource lookup. See API resources file.
   */
  private OrderPriceType(String tag)
  {
    this.tag = tag;
  }

  public String toString()
  {
    // The name is looked up lazily on first use and cached, so later calls skip the bundle lookup.
    if (tag != null)
    {
      if (name == null)
        name = resourceBundle.getString(tag);
      return name;
    }
    logger.error("an invalid order price type was encountered");
    return "";
  }
}
