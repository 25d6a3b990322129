/*
 * Factory that builds a new FuturesAndOptionsDemoPriceFeed on each getPriceFeed call, so no two
 * callers share a feed.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.PriceFeed;

public class FuturesAndOptionsDemoPriceFeedFactory extends MockupPriceFeedFactory
{
  public static final String COPYRIGHT = "Copyright (c) Sample Vendor Co 2000-2006";

  public FuturesAndOptionsDemoPriceFeedFactory()
  {

  }

  @Override
  public PriceFeed getPriceFeed()
  {
    return new FuturesAndOptionsDemoPriceFeed();
  }
}
