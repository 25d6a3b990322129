package com.peltalor.api.common;

/** Stages signalled around the end of a session.
 */
public enum EndOfSession {

	/**
	 * Stages of end-of-session handling.
	 */
	START,
	
	SODNLV,
	
	DATA_SYNC_START,
	
	DATA_SYNC_END,
	 
	END;
}
