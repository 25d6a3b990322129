package com.peltalor.api.mockup;

import com.peltalor.api.PriceServerDetails;

/**
 * Mock price feed variant that prints a banner on connect and reports no server addresses.
 */
public class FuturesAndOptionsDemoPriceFeed extends MockupPriceFeed
{
  public static final String COPYRIGHT = "Copyright (c) Sample Vendor Co 2000-2006";

  public FuturesAndOptionsDemoPriceFeed()
  {
  }

  @Override
  public void setupConnection(PriceServerDetails[] servers)
  {
    // The banner makes it plain in the console which feed is in use.
    System.out.println("\n\n***************\n USING THE FuturesAndOptionsDemoPriceFeed PRICE FEED \n***************\n\n");
    super.setupConnection(servers);
  }

  /**
   * Returns an array containing the currently configured addresses that the price server can use..
   * @return String[] An array of html address (may be empty)
   */
  @Override
  public String[] getAddresses()
  {
    return new String[0];
  }
}
