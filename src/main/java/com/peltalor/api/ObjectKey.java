package com.peltalor.api;

public final class ObjectKey {

	private static final String EMPTY = "";
	private String userName;
	private ObjectType objectType;

	public ObjectKey(String userName, ObjectType objectType) {
		// A null user name is stored as empty, so equals and hashCode never see null for it.
		this.userName = userName == null ? EMPTY : userName;
		this.objectType = objectType;
	}
	
	public ObjectType getObjectType() {
		return objectType;
	}
	
	public String getUserName() { 
		return userName;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ObjectKey) {
			ObjectKey key = (ObjectKey) obj;
			// User names compare ignoring case, and hashCode folds case the same way, so keys
			// differing only in case are equal and hash alike.
			return userName.equalsIgnoreCase(key.userName) && objectType.equals(key.objectType);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		final int constantVal = 31;
		return constantVal * foldedHash(userName) * (constantVal * objectType.hashCode());
	}
	
	static int foldedHash(String s) {
		int h = 0;
		for (int i = 0; i < s.length(); ) {
			int cp = s.codePointAt(i);
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
			i += Character.charCount(cp);
		}
		return h;
	}
	
}
