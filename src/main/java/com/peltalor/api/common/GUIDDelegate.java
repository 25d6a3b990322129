package com.peltalor.api.common;

import com.peltalor.util.Guid;

/**
 * GUID delegate interface
 */
public interface GUIDDelegate {
	
	/**
	 * The method to get GUID
	 * @return the GUID
	 */
	public Guid getGUID();

}
