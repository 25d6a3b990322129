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
			// User names compare ignoring case, but hashCode uses the case-sensitive hash, so keys
			// differing only in case are equal yet may hash differently.
			return userName.equalsIgnoreCase(key.userName) && objectType.equals(key.objectType);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		final int constantVal = 31;
		return constantVal * userName.hashCode() * (constantVal * objectType.hashCode());
	}
	
}
