/*
 * Looks up a bundle for the default locale through the shared ResourceClassLoader instance, and if
 * that throws MissingResourceException, retries with the plain single-argument
 * ResourceBundle.getBundle.
 */
package com.peltalor.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BundleLoader {
	
	private static final ResourceClassLoader classLoader = ResourceClassLoader.getInstance();

    public static final ResourceBundle getBundle(String aBundleName) {
        ResourceBundle rb = null;
        try {
            rb = ResourceBundle.getBundle(aBundleName, Locale.getDefault(),classLoader);
        } catch (MissingResourceException e) {
            rb = null;
        }
        if (rb == null) {
            rb = ResourceBundle.getBundle(aBundleName);
        }
        return rb;
    }
    
}
