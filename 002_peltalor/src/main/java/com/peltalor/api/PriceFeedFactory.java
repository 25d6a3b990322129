package com.peltalor.api;

/**
 * Factories implementing this abstract class provide a generic interface to Price Feed interfaces.
 * These implementations must be specified via the system property com.peltalor.api.PriceFeedFactory.
 */
public abstract class PriceFeedFactory {
  public static final String PRICEFEED_FACTORY = "com.peltalor.api.PriceFeedFactory";
  
  public static final String PRICE_FEED_SETTING_NAME = "Peltalor Market Data Server";

  /**
   * Get an instance of the factory - a new instance every time. Return null on failure.
   */                                                           
  public static PriceFeedFactory getPriceFeedFactory() {
    // With the property unset, the method returns null without attempting to load anything.
    String factoryClassName = System.getProperty(PRICEFEED_FACTORY);    
    if (factoryClassName != null) {
      try {
        // Requires a public no-arg constructor; every call makes a new instance.
        return (PriceFeedFactory) Class.forName(factoryClassName).newInstance();
      } catch (Throwable ex) {
        String msg = "Failed to get pricefeed factory";        
      }
    }
    return null;
  }
  /**
   * @return The PriceFeed instance provided by this factory.
   */
  public abstract PriceFeed getPriceFeed();
  
  /**
   * These return the names of the setting keys, not their values.
   */
  public abstract String getServerAddressName();
  public abstract String getUserNameName();
  public abstract String getPasswordName();
  public abstract String getPortNumberName();
  
  public String getSettingNodeName() {
    return PRICE_FEED_SETTING_NAME;
  }
}
