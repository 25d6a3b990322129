package com.peltalor.generalgui.ui.context;

/**  Holds the logged-in user's name and logout order action.
  */
public class UserContext {
	private String userName;
	/**
	 * Stored but never read in this class.
	 */
	private int logoutOrderAction;

	public UserContext(String userName, int logoutOrderAction) {
		this.userName = userName;
		this.logoutOrderAction = logoutOrderAction;
	}

	/**
	 * @return user name
	 */
	public String getUserName() {
		return userName;
	}
}
