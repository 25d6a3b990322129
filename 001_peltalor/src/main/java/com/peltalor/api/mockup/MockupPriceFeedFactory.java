/*
 * Supplies a MockupPriceFeed through the PriceFeedFactory interface; the server address, port and
 * password names are null, the user name name is fixed and the display label is "Random Prices".
 */
package com.peltalor.api.mockup;

import com.peltalor.api.PriceFeed;
import com.peltalor.api.PriceFeedFactory;

public class MockupPriceFeedFactory extends PriceFeedFactory {
	public String getPasswordName() {
		return null;
	}
	public String getPortNumberName() {
		return null;
	}
	public PriceFeed getPriceFeed() {
		return new MockupPriceFeed();
	}
	public String getServerAddressName() {
		return null;
	}
	public String getUserNameName() {
		return "Speed";
	}
	public String toString() {
		return "Random Prices";
	}
}
