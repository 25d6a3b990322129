/*
 * Supplies the session with StasDemoPriceFeed instances and names itself "DEMO". Every connection
 * setting name it reports (server address, user name, password and port) is null.
 */
package com.peltalor.stas.sessionServer;

import com.peltalor.api.PriceFeed;
import com.peltalor.api.PriceFeedFactory;

import org.apache.log4j.Logger;

public class SDemoPriceFeedFactory extends PriceFeedFactory
{
	private static Logger logger = Logger.getLogger(SDemoPriceFeedFactory.class);

	@Override
	public PriceFeed getPriceFeed()
	{
		// Returns a new feed on each call, and that feed has no connection until connect is called
		// on it.
		return new StasDemoPriceFeed();
	}

	/**
	 * {@inheritDoc}
	 * @see com.peltalor.api.PriceFeedFactory#getServerAddressName()
	 */
	@Override
	public String getServerAddressName() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 * @see com.peltalor.api.PriceFeedFactory#getUserNameName()
	 */
	@Override
	public String getUserNameName() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 * @see com.peltalor.api.PriceFeedFactory#getPasswordName()
	 */
	@Override
	public String getPasswordName() {
		return null;
	}

	@Override
	public String getPortNumberName() {
		return null;
	}

	@Override
	public String toString() {
		return "DEMO";
	}

}
