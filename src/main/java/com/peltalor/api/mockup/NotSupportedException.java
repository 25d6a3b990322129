/*
 * Checked exception that adds nothing to Exception beyond its default constructor.
 */
package com.peltalor.api.mockup;

public class NotSupportedException extends Exception {
}
