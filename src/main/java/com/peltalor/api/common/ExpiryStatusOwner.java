/*
 * Extends Expirable with a setter that assigns the object's expiry status.
 */
package com.peltalor.api.common;

import com.peltalor.api.Expirable;
import com.peltalor.api.ExpiryStatus;

public interface ExpiryStatusOwner extends Expirable
{
	void setExpiryStatus(ExpiryStatus std);
}
