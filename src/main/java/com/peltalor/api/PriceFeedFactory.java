package com.peltalor.api;

/**
 * Factory class for generating PriceFeed instances.
 *
 * The utility class, is used to provide the real implementation class
 *
 */
public abstract class PriceFeedFactory
{
	/**
	 * System property that holds the fully qualified name of the concrete factory class. The same
	 * string is also the name of this class.
	 */
	public static final String PRICEFEED_FACTORY = "com.peltalor.api.PriceFeedFactory";
	/**
	 * Settings node name returned by getSettingNodeName unless a subclass overrides it.
	 */
	public static final String PRICE_FEED_SETTING_NAME = "Peltalor Market Data Server";
        /**
         * Get the PriceFeedFactory.
         *
         * uses System.getProperty(PRICEFEED_FACTORY)
         *
         * @return the PriceFeedFactory, or null if none is configured or it cannot be created
         */
        public static PriceFeedFactory getPriceFeedFactory()
	    {
		    PriceFeedFactory retvalPriceFeedFactory = null;
	        // The factory is only chosen through this system property. Without it, null is
	        // returned.
	        String factoryName = System.getProperty(PRICEFEED_FACTORY);
	        
	        if (factoryName != null)
	        {
	            try
	            {
	                // The class needs a public no-argument constructor and must extend
	                // PriceFeedFactory. Otherwise newInstance or the cast fails.
	                Class clazz = Class.forName(factoryName);
	                retvalPriceFeedFactory = (PriceFeedFactory) clazz.newInstance();
	            }
	            catch (Throwable t)
	            {
	            	// Any failure is caught and swallowed, including errors during class loading,
	            	// so callers must check the result for null.
	            	retvalPriceFeedFactory = null;
	            }
	        }
	        // A new instance is created on every call. Nothing is cached.
	        return retvalPriceFeedFactory;
	    }

        /**
         * Get an actual PriceFeed implementation.
         *
         * @return PriceFeed the PriceFeed
         */
        public abstract PriceFeed getPriceFeed();

	/**
	 * Key used to get the server address from the Settings class.
	 * @return String
	 */
	public abstract String getServerAddressName();
	
	/**
	 * Key used to get the user name from the Settings class.
	 *
	 * @return String for the key
	 */
	public abstract String getUserNameName();
	
	/**
	 * Key used to get the password from the Settings class.
	 * @return String
	 */
	public abstract String getPasswordName();

    	/**
         * Key used to get the port number from the Settings class.
         * @return String
         */
    	public abstract String getPortNumberName();

	/**
	 * Settings node under which the keys returned by the getters above are looked up.
	 */
	public String getSettingNodeName() {
		return PRICE_FEED_SETTING_NAME;
	}
	
}
