package com.peltalor.api.prism;

import com.peltalor.api.Session;

import org.apache.log4j.Logger;

/**
 * This class is the standard execution algorithm; its price selection is StandardPrismExecution's.
 */
public class StandardAlgorithm extends StandardPrismExecution {

	private static final Logger logger = Logger.getLogger(StandardAlgorithm.class);
	public StandardAlgorithm(Session session, PrismOrder order) {
		super(session, order);
	}
	
	@Override
	public String getName() {
		return "Standard";
	}

}
