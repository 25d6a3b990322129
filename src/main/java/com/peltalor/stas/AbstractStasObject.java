package com.peltalor.stas;

import java.util.Date;

/**
 * Base of the STAS objects that carry one message id: the tag/value access of BaseMessage, plus the
 * date forms the message classes read and write.
 */
public abstract class AbstractStasObject extends BaseMessage {

	public AbstractStasObject(String messageId) {
		super(messageId);
	}

	/**
	 * Writes a date and time (yyyyMMddHHmmss, local zone); a null date leaves the field as it is.
	 */
	protected void setField(String fieldName, Date value) {
		setDate(fieldName, value);
	}

	/**
	 * Same as setField(String, Date): both store date and time.
	 */
	protected void setDate2(String fieldName, Date value) {
		setDate(fieldName, value);
	}

	/**
	 * Reads the date part of the field (yyyyMMdd); a longer value loses its time of day.
	 */
	protected Date getDate2(String fieldName) {
		return getDateOnly(fieldName);
	}

	public String getName3() {
		return getName();
	}
}
