/*
 * Produces the price feed for random prices: each getPriceFeed call returns a new MockupPriceFeed
 * with no session set. The field-name getters report "Speed" for the user name and null for port,
 * server and password.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.PriceFeed;
import com.peltalor.api.PriceFeedFactory;

public class MockupPriceFeedFactory extends PriceFeedFactory {
	/**
	 * @see com.peltalor.api.PriceFeedFactory#getPortNumberName()
	 */
	@Override
	public String getPortNumberName() {
		return null;
	}

	/**
	 * @see com.peltalor.api.PriceFeedFactory#getPriceFeed()
	 */
	@Override
	public PriceFeed getPriceFeed(){
		return new MockupPriceFeed();
	}
		
	/**
	 * @see com.peltalor.api.PriceFeedFactory#getUserNameName()
	 */
	@Override
	public String getUserNameName() {
		return "Speed";
	}

	/**
	 * @see com.peltalor.api.PriceFeedFactory#getServerAddressName()
	 */
	@Override
	public String getServerAddressName() {
		return null;
	}

	/**
	 * @see com.peltalor.api.PriceFeedFactory#getPasswordName()
	 */
	@Override
	public String getPasswordName() {
		return null;
	}
	
	
	@Override
	public String toString() {
			return "Random Prices";
		}
}
