package com.peltalor.util.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Gives the name of a constant of a class from its value, for logging.
 */
public final class ConstantNames {

	private ConstantNames() {
	}

	/**
	 * @return the name of the first public static final int field of the class holding the value
	 *         (in the order the class declares them), the value itself when none holds it
	 */
	public static String nameOf(Class<?> type, int value) {
		for (Field field : type.getFields()) {
			int modifiers = field.getModifiers();
			if (field.getType() == int.class && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)) {
				try {
					if (field.getInt(null) == value)
						return field.getName();
				} catch (IllegalAccessException e) {
					// public fields: not reached
				}
			}
		}
		return String.valueOf(value);
	}
}
