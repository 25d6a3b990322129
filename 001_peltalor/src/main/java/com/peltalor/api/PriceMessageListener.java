package com.peltalor.api;

import java.util.EventListener;

/**
 * This class describes the role functionality method for a PriceListener to listen to other connectors.
 * PriceConnectors often implement this interfaces for other reasons then handling Pricing specific information
 * and can act also as {@link RegistrationListener}.
 * The essence of this class is to generalize the priceListener.
 */
public interface PriceMessageListener extends EventListener {

	/**
	 * This method is only implemented once and then all price handling should go through this one method.
	 * This goes both for price publishing, logging and remapping.
	 * Also note that a new Object for this priceMessageReceived should not have too much overhead because
	 * this will be highly recursive through many points in the system (esp. logging)
	 * @param messageEvent the {@link PriceMessageEvent} containing the changes and available values
	 * 
	 */
	public void priceMessageReceived(PriceMessageEvent messageEvent);
	
	}
