/*
 * Reads a system property, preferring the key prefixed with "jnlp." and falling back to the plain
 * key.
 */
package com.peltalor.util;

public final class JnlpAwareProperties {
	public static String getProperty(String value){
		String jnlpProperty = System.getProperty("jnlp." + value);
		if(jnlpProperty == null){
			jnlpProperty = System.getProperty(value);
		}
		return jnlpProperty;
	}
	
	public static String getPropertyWithDefault(String value, String defaultValue){
		String jnlpProperty = System.getProperty("jnlp." + value);
		if(jnlpProperty == null){
			// The default is used only when neither the prefixed key nor the plain key is set.
			jnlpProperty = System.getProperty(value, defaultValue);
		}
		return jnlpProperty;
	}
}
