/*
 * Describes a user's login name and ID, role, sender location, Apim handle, login state and
 * per-feature support flags.
 */
package com.peltalor.api;

public interface User {

	public String getLoginName();
	public String getUserId();
	public String getUserRole();
	public String getSenderLocationId();
	public Apim getApiM();
	public boolean isFeatureSupported(int feature);
	public boolean disableFeature(int feature);
	public boolean isLoggedIn();
}
