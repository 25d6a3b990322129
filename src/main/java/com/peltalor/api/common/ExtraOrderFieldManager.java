/*
 * Loads extra order field descriptions once from a classpath resource and serves them by exchange
 * through a lazily created singleton.
 */
package com.peltalor.api.common;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ExtraOrderFieldManager {

	private static ExtraOrderFieldManager instance;
	private Map<String, ExtraOrderFieldsDescription> exchangeToDescriptionMap = new HashMap<String, ExtraOrderFieldsDescription>();
	
	private static final Logger logger = Logger.getLogger(ExtraOrderFieldManager.class);
	
	/**
	 * Any failure while loading is logged and swallowed, so the instance still exists, with only
	 * the entries stored before the failure.
	 */
	private ExtraOrderFieldManager() {
		try {
			initialize();
		}
		catch(Exception e) {
			logger.error("Failed to initialise Extra Order Field Manager ", e);
		}
	}
	
	public static ExtraOrderFieldManager getInstance() {
		if (instance == null) {
			instance = new ExtraOrderFieldManager();			
		}
		return instance;
	}
	
	public ExtraOrderFieldsDescription getExtraOrderFieldDescription(String exchangeName, String exchangeISOCode) {
		return getExtraOrderFieldDescription(exchangeName, exchangeISOCode, false);
	}
	
	/**
	 * Tries the ISO code first and falls back to the exchange name, both upper-cased to match the
	 * keys, so exchangeName must be non-null whenever the ISO code is empty or unmatched. On a
	 * miss, create gives a new empty description that is not stored; otherwise the result is null.
	 */
	public ExtraOrderFieldsDescription getExtraOrderFieldDescription(String exchangeName, String exchangeISOCode, boolean create) {
		ExtraOrderFieldsDescription e = null;
		if(exchangeISOCode != null && exchangeISOCode.length() > 0) 
			e = exchangeToDescriptionMap.get(exchangeISOCode.toUpperCase());
		if(e == null)
			e = exchangeToDescriptionMap.get(exchangeName.toUpperCase());
		return e == null ? (create ? new ExtraOrderFieldsDescription(exchangeName) : null) : e.copyDescription();
	}
	
	private void initialize() throws Exception {
		ExtraOrderFieldsXMLParser parser = new ExtraOrderFieldsXMLParser();
		InputStream in = getClass().getClassLoader().getResourceAsStream("ExchangeExtraOrderFields.xml");
		if(in == null) {
			Logger.getLogger(getClass().getName()).error("No ExchangeExtraOrderFields.xml file present");
			return;
		}
		List<ExtraOrderFieldsDescription> l = parser.readDescriptions(in);
		Iterator<ExtraOrderFieldsDescription> i = l.iterator();
		while(i.hasNext()) {
			ExtraOrderFieldsDescription d = i.next();
			d.sortFields();
			// A later description with the same upper-cased name replaces an earlier one.
			exchangeToDescriptionMap.put(d.getExchange().toUpperCase(), d);
		}
	}

}
