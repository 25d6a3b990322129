package com.peltalor.stas;

/**
 * Kinds of user attribute STAS sends (the attribute name of a UserAttribute).
 */
public enum MessageKind {
	MKDATA;

	/**
	 * @return the kind named, ignoring case and surrounding blanks, or null for any other name
	 */
	public static MessageKind fromString(String name) {
		if (name == null) {
			return null;
		}
		for (MessageKind kind : values()) {
			// The name is trimmed again for each kind. A blank name matches no kind and gives
			// null.
			if (kind.name().equalsIgnoreCase(name.trim())) {
				return kind;
			}
		}
		return null;
	}
}
