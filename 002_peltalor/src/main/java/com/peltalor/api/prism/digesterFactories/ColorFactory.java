/*
 * Builds a java.awt.Color for the Digester from integer red, green and blue attributes; all three
 * must be present or it throws.
 */
package com.peltalor.api.prism.digesterFactories;

import java.awt.Color;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.xml.sax.Attributes;

public class ColorFactory extends AbstractObjectCreationFactory {
	/**
	 * Create an Object with the specified attributes.
	 */
	@Override
	public Object createObject(Attributes attributes) throws Exception {
		if (attributes.getValue("red") != null && attributes.getValue("green") != null && attributes.getValue("blue") != null) {
			// Non-numeric text throws NumberFormatException, and values outside 0 to 255 make the
			// Color constructor throw IllegalArgumentException.
			int red = new Integer(attributes.getValue("red"));
			int green = new Integer(attributes.getValue("green"));
			int blue = new Integer(attributes.getValue("blue"));
			return new Color(red, green, blue);
		} else {
			throw new Exception("Mandatory attributes are not present for colour tag.");
		}
	}
}
