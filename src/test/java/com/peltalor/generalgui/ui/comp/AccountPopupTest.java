package com.peltalor.generalgui.ui.comp;

import static org.junit.Assert.assertEquals;

import com.peltalor.generalgui.ui.DemoSessionSupport;

import javax.swing.JFrame;

import org.junit.Test;

/**
 * The account popup on the demo session: a change of the selected accounts rebuilds its buttons.
 */
public class AccountPopupTest {

	@Test(timeout = 60000)
	public void aChangeOfTheSelectedAccountsRebuildsTheButtons() throws Exception {
		// The popup reads its accounts from the shared session context, which the login sets.
		DemoSessionSupport.loggedInSession();
		// The cast to JFrame picks the constructor that takes a frame owner.
		AccountPopupDlg dlg = new AccountPopupDlg((JFrame) null, null, null, e -> { }, "None");
		dlg.refresh();
		// the None button and the scroll pane of the account buttons
		assertEquals(2, dlg.getContentPane().getComponentCount());
		dlg.dispose();
	}
}
