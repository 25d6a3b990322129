/*
 * Builds a java.awt.Color from the red, green and blue attributes of an XML element for Commons
 * Digester. All three attributes must be present.
 */
package com.peltalor.api.prism.digesterFactories;

import java.awt.Color;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.xml.sax.Attributes;

public class ColorFactory extends AbstractObjectCreationFactory {

    @Override
    public Object createObject( Attributes attributes ) throws Exception {

        if ( attributes.getValue("red") != null && attributes.getValue("green") != null &&
                attributes.getValue("blue") != null ) {
            // Each value is parsed as a decimal integer, so non-numeric text throws
            // NumberFormatException. A value outside 0 to 255 makes the Color constructor throw
            // IllegalArgumentException.
            final int red = new Integer(attributes.getValue("red"));
            final int green = new Integer(attributes.getValue("green"));
            final int blue = new Integer(attributes.getValue("blue"));

            return new Color(red, green, blue);
        }

        throw new Exception("Mandatory attributes are not present for colour tag.");
    }
    
}
