/*
 * Mutable holder of a user name and password, one per simulated login in the load test.
 */
package com.peltalor.api.japi.loadtest;

public class Credentials {

	private String username;
	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
