package com.peltalor.api.common;

/**
 * An object that can contain another object whose lifetime should be expired when we expire.
 */
public interface ExpiryDelegate extends ExpiryStatusOwner {

	/**
	 * Expires the contained objects whose lifetime ends with this one.
	 */
	public void removeExpired();
	/**
	 * Just a marker interface so we don't allow clients to use the method
	 */
	public static interface Zombie {
	}

	/**
	 * Callers outside can only pass a Zombie, which controls who can call this.
	 */
	public void setZombie(Zombie z);
}
