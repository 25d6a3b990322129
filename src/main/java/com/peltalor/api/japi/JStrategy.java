package com.peltalor.api.japi;

import com.peltalor.api.Strategy;

/**
 * A strategy its commodity lists among its strategies; one of another commodity is also listed
 * under the delivery month of its contract months.
 */
public interface JStrategy extends Strategy {

	/**
	 * Records the delivery month under which this strategy is also listed.
	 */
	void setDeliveryMonth(JDeliveryMonth month);

	/**
	 * Called when the session (re)connects.
	 */
	void onActivated();
}
