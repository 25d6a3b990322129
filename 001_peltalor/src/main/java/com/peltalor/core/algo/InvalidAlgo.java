/*
 * Represents an algo whose definition could not be loaded. The constructor builds one
 * AlgoException from a localized error text, the detail message, the file name and the location.
 * Both getters throw that same exception on every call, so a caller only meets the failure when it
 * reads tags or constants.
 */
package com.peltalor.core.algo;

import com.peltalor.api.Algo;
import com.peltalor.api.AlgoException;
import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

public class InvalidAlgo implements Algo {
    static private ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.common.api_common_resources");

    public enum AlgoError {
        XML_FILE_MISSING,
        XML_FILE_INVALID;

        @Override
        public String toString( ) {
            // The constant's name is used as the resource key, so each constant needs an entry in
            // the bundle or getString throws MissingResourceException.
            return InvalidAlgo.bundle.getString(name());
        }
    }

    private AlgoException exception;

    InvalidAlgo( AlgoError error, String detailMessage, String fileName, URL location ) {
        this.exception = new AlgoException(error.toString(), detailMessage, fileName, location);
    }

    @Override
    public List<AlgoTag> getAlgoTags( ) throws AlgoException {
        throw exception;
    }

	@Override
	public List<AlgoValue> getAlgoConstants() throws AlgoException {
		throw exception;
	}

}
