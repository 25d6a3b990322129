package com.peltalor.util.constants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Finds the name of an int constant of a class from its value, for log messages.
 */
public final class ConstantLookup {

	private ConstantLookup() {
	}

	/**
	 * @return the name of the first public static final int field of the class that holds the
	 *         value, or the value itself when no field does
	 */
	public static String getConstantName(Class<?> owner, int value) {
		// getFields returns public fields only, inherited ones included, in no set order. If two
		// constants share a value, either name may come back.
		for (Field field : owner.getFields()) {
			int modifiers = field.getModifiers();
			if (field.getType() == int.class && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)) {
				try {
					// getInt(null) reads a static field without an instance.
					if (field.getInt(null) == value) {
						return field.getName();
					}
				} catch (IllegalAccessException e) {
					// a public field can always be read
				}
			}
		}
		return String.valueOf(value);
	}
}
