/*
 * Supplies plain PDDFeed instances under the PriceFeedName resource, and returns null for all four
 * connection field names.
 */
package com.peltalor.api.pdd;

import com.peltalor.api.PriceFeed;
import com.peltalor.api.PriceFeedFactory;

import java.util.ResourceBundle;

public class PDDFactory extends PriceFeedFactory {
	private static ResourceBundle api_bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");

    /**
     * Reloads the bundle so that toString reflects the default locale at the time of this call
     * rather than at class loading.
     */
    public static void resetBundle() {
        api_bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");
    }

    @Override
    public PriceFeed getPriceFeed() {
		return new PDDFeed();
	}

	@Override
	public String toString() {
		return api_bundle.getString("PriceFeedName");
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
}
