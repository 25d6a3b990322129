package com.peltalor.api;

import org.apache.log4j.Logger;

/**
 * Abstract factory for creating sessions.
 */
public abstract class SessionFactory {

	private static final Logger logger = Logger.getLogger(SessionFactory.class);

	public static final String SESSION_FACTORY = "com.peltalor.api.SessionFactory";

	/**
	 * Static method to get the sessionfactory.
	 * The sessionfactory depends on the system property "com.peltalor.api.SessionFactory".
	 * @return The sessionfactory (can be null).
	 */

    public static SessionFactory getSessionFactory() {
    	// The implementation class is named by a system property and made through its public
    	// no-argument constructor.
    	String className = System.getProperty(SESSION_FACTORY);
    	if (className != null ) {
	    	try {
    			Class clazz = Class.forName(className);
	    		SessionFactory factory = (SessionFactory)clazz.newInstance();
	    		return factory;
	    	} catch (Throwable t) {
				String message = "Failed to get session factory";
				logger.error(message, t);
	    		return null;
	    	}
    	}
		
		String message = "No session factory class name set in properties";
		logger.error(message);
		return null;
    }

    /**
     * Gets the specific session.
     * @return The session (can be null).
     */
    public abstract Session getSession();

}
