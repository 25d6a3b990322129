package com.peltalor.api;

import org.apache.log4j.Logger;

public abstract class SessionFactory
{
    private static final Logger logger = Logger.getLogger(SessionFactory.class);
	public static final String SESSION_FACTORY = "com.peltalor.api.SessionFactory";
	
	public abstract Session createSession();
	
	/**
	 * The implementation class is named by the system property com.peltalor.api.SessionFactory
	 * and needs a public no-argument constructor. The method returns null, after logging, when the
	 * property is unset or the class cannot be loaded or created.
	 */
	public static SessionFactory createFactory()
	{
	    String className = System.getProperty(SESSION_FACTORY);
	    if (className == null) 
	    {
	        logger.error("No session factory class name set in properties");
	        return null;
	    }
        try 
        {
            // Catching Throwable also turns a ClassCastException or any error thrown by the
            // constructor into a null return.
            return (SessionFactory) Class.forName(className).newInstance();
        }
        catch (Throwable t)
        {
            logger.error("Failed to get session factory", t);
            return null;
        }
	}
}
