package com.peltalor.swingext;

import java.text.ParseException;

/**
 * Interface to validate user input.
 */
public interface InputValidator {

	/**
	 * Validate the string s as a user input.
	 * Throws a ParseException if s is an invalid input.
	 * Valid input can be returned with optional parsing operations applied.
	 * s should not be null.
	 * @param s String to be validated
	 * @return Parsed value
	 */
	public Object validate(String s) throws ParseException;

	/**
	 * Returns a default value of the parsed class.
	 * @return Default value
	 */
	public Object getDefaultValue();

}
