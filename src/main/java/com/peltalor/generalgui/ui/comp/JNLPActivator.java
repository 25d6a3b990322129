/*
 * Wraps the Java Web Start BasicService to open documents in the browser and to report the
 * application's codebase. The service is looked up once in the constructor and stays null when the
 * application is not running under JNLP. Codebase strings are cut at the first "launch" so that
 * they point at the directory above it.
 */
package com.peltalor.generalgui.ui.comp;

import java.net.MalformedURLException;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

import org.apache.log4j.Logger;

/**
 * Provides some basic functionaliy to interact with the JNLP environment
 * 
 * 
 */
public class JNLPActivator {

	private static Logger logger = Logger.getLogger(JNLPActivator.class);

	private static final String	CODEBASE_URL_SPLIT_KEY	= "launch";
	
	private BasicService basicService;

	public JNLPActivator() {
		try {
			basicService = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
		} catch (UnavailableServiceException e) {
			logger.warn(e.getMessage());
			basicService = null;
		}
	}

	/**
	 * Opens the specified document url in the default browser
	 * 
	 */

	public boolean showDocument(URL url) {
		try {
			// Any failure, including a missing service, is logged and reported as false.
			return basicService.showDocument(url);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
			return false;
		}
	}

	public void openCodeBase() {
		if (basicService != null) {
			String codeBaseStr = basicService.getCodeBase().toString();
			// The key is only cut when it appears after position 0; for example, a codebase ending
			// in /app/launch/ becomes one ending in /app/.
			if (codeBaseStr.indexOf(CODEBASE_URL_SPLIT_KEY) > 0) {
				codeBaseStr = codeBaseStr.substring(0, codeBaseStr.indexOf(CODEBASE_URL_SPLIT_KEY));
			}
			try {
				showDocument(new URL(codeBaseStr));
			} catch (MalformedURLException e) {
				logger.error(e.getMessage(), e);
			}

		}

	}

	/**
	 * Returns the code base address
	 * @return code base address
	 */
	public String getCodeBaseUrl() {

		// Returns null when there is no service or no codebase.
		if (basicService == null) {
			return null;
		}

		String codeBaseStr = null;

		URL codeBaseURL = basicService.getCodeBase();

		if (codeBaseURL != null) {
			codeBaseStr = codeBaseURL.toString();

			if (codeBaseStr.indexOf(CODEBASE_URL_SPLIT_KEY) > 0) {
				codeBaseStr = codeBaseStr.substring(0, codeBaseStr.indexOf(CODEBASE_URL_SPLIT_KEY));
			}
		}

		return codeBaseStr;

	}

}
