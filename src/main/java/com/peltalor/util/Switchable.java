package com.peltalor.util;

/**
 * A component that can be switched on and off as it is shown and hidden (e.g. the content of a
 * tab): switched on it is reset, switched off its pending work is flushed.
 */
public interface Switchable {

	public void reset();

	public void flush();

	public boolean isActive();

	public void setActive(boolean active);

	/**
	 * Utils.setStateRecursive skips disabled components.
	 */
	public boolean isEnabled();
}
