/*
 * Supplies NGPDDFeed instances under the name held by the NGPriceFeedName resource, and returns
 * null for the server address, user name, password and port number names.
 */
package com.peltalor.api.pdd;

import com.peltalor.api.PriceFeed;
import com.peltalor.api.PriceFeedFactory;

import java.util.ResourceBundle;

public class NGPDDFactory extends PriceFeedFactory {
	private static ResourceBundle api_bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");

	@Override
	public PriceFeed getPriceFeed() {
		return new NGPDDFeed();
	}

	@Override
	public String getServerAddressName() {
		return null;
	}

	@Override
	public String getUserNameName() {
		return null;
	}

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
		return api_bundle.getString("NGPriceFeedName");
	}
}
