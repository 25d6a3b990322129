package com.peltalor.core.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.Algo;
import com.peltalor.api.ServiceException;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

public class InvalidAlgo implements Algo {

	// Algo error messages external bundle
	private static ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.api.common.api_common_resources");

	public enum AlgoError {
		XML_FILE_MISSING, XML_FILE_INVALID;

		/**
		 * Overloads toString method and uses external resource bundle
		 * 
		 * @see Enum#toString()
		 */
		public String toString() {
			// Throws MissingResourceException if the bundle lacks a key equal to the constant
			// name, e.g. "XML_FILE_MISSING".
			return bundle.getString(name());
		}

	}

	/**
	 * Built once in the constructor and rethrown on every call, so all callers share the same
	 * exception instance.
	 */
	private ServiceException exception;

	/**
	 * Constructs an InvalidAlgo object
	 * 
	 * @param error -
	 *            the kind of error that made the algo invalid
	 * @param explanation -
	 *            detail message of the error
	 * @param xmlFile -
	 *            containing the name of the XML definition file containing the
	 *            algo
	 * @param baseUrl -
	 *            the location the algo was loaded from
	 */
	InvalidAlgo(AlgoError error, String explanation, String xmlFile,
			URL baseUrl) {
		super();
		// The localised error text comes first, then the detail message, file name and base URL.
		exception = new ServiceException(error.toString(), explanation,
				xmlFile, baseUrl);
	}

	/**
	 * Get the tags associated with this algorithm. Throws the exception which
	 * caused this algorithm to be invalid
	 * 
	 * @throws ServiceException - always
	 */
	public List<AlgoTag> getAlgoTags() throws ServiceException {
		throw exception;
	}

	/**
	 * Get the run-time configurable information associated with this algorithm.
	 * Throws the exception which caused this algorithm to be invalid
	 * 
	 * @throws ServiceException - always
	 */
	public List<AlgoValue> getAlgoConstants() throws ServiceException {
		throw exception;
	}
}
