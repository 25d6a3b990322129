/*
 * Kinds of object an ObjectKey can name, from logon results to fills.
 */
package com.peltalor.api;

public enum ObjectType {

	LOGON_SUCCESS,
	LOGON_FAIL,
	ORDER_INFO,
	USER_ORDER_INFO,
	POSITION_UPDATE,
	POSITION_DELETE,
	FILL,
	USER_FILL,
	DOWNLOAD_COMPLETE
}
