package com.peltalor.api.common;

import com.peltalor.util.GUID;

/**
 * GUID delegate interface
 */
public interface GUIDDelegate {
	
	/**
	 * The method to get GUID
	 * @return the GUID
	 */
	public GUID getGUID();

}
