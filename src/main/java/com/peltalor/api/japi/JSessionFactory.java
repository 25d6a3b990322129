/*
 * Builds the application's session: createSession reads the live property through
 * JnlpAwareProperties and returns a JSession that is live only when the value is TRUE in any
 * letter case.
 */
package com.peltalor.api.japi;

import com.peltalor.api.Session;
import com.peltalor.api.SessionFactory;
import com.peltalor.util.JnlpAwareProperties;

import org.apache.log4j.Logger;

public class JSessionFactory extends SessionFactory {

	private static Logger logger = Logger.getLogger(JSessionFactory.class);

	public JSessionFactory() {
		super();
	}
	
	@Override
	public Session createSession() {
		boolean isLive = false;
		String live = JnlpAwareProperties.getProperty("live");
		if(live != null && live.equalsIgnoreCase("TRUE")) isLive = true;
		return new JSession(isLive); 
	}

}
