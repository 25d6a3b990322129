/*
 * Lets the user edit the web server tool's login name, port, order limit and password from a
 * settings screen that holds a single panel. The panel's load copies the tool's values into the
 * fields, and commit writes them back. Blank number fields become 0, and a password is hashed only
 * if one was confirmed in the modal password dialog. The dialog keeps the last confirmed
 * characters in a field that commit reads. resetToDefaults fills the fields from bundle strings
 * and also runs once at construction.
 */
package com.peltalor.tools.ws;

import com.peltalor.generalgui.jwt.docs.DigitDocument;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.FormTextField;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.LabelEditLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Handles the login for the ProMarkServer
 */
public class WebServerLoginScreen extends SettingsScreen {
	
	public WebServerLoginScreen(WebserverTool tool) {
		setLayout(new FlowLayout(FlowLayout.LEFT));
		LoginPanel loginPanel = new LoginPanel(tool);
		add(loginPanel);
		addPanel(loginPanel);
		setName("General");
	}

	@Override
	public void init() {
	}
	private class LoginPanel extends SettingsPanel {
		
		private static final int NUM_COLUMNS = 10;
		private WebserverTool tool;
		private FormTextField userNameFld;
		private JTextField portNumberFld;
		private JTextField maxOrderFld;
		private JButton passwordButton;
		private PasswordDialog passwordDialog;

		/**
		 * @param tool the web server tool whose settings are edited
		 */
		public LoginPanel(WebserverTool tool) {
			this.tool = tool;
			setLayout(new LabelEditLayout());
			userNameFld = new FormTextField(NUM_COLUMNS);
			userNameFld.setUpperCaseOnly(true);
			portNumberFld = new JTextField(NUM_COLUMNS);
			portNumberFld.setDocument(new DigitDocument());
			maxOrderFld = new JTextField(NUM_COLUMNS);
			maxOrderFld.setDocument(new DigitDocument());
			passwordDialog = new PasswordDialog();
			passwordButton = new JButton(bundle.getString("ChangePasswordButtonLabel"));
			passwordButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					/*
					 * Position the password dialog beneath the button
					 */
					Point p = passwordButton.getLocationOnScreen();
					// getBounds is relative to the parent, so only its height is used; the screen
					// position comes from getLocationOnScreen. Example: a button at screen (200,
					// 400) with height 25 puts the dialog at (200, 430).
					Rectangle rect = passwordButton.getBounds();
					/*
					 * 5 pixel gap between button and dialog
					 */
					int y = p.y + rect.height + 5;
					passwordDialog.setLocation(p.x, y);
					// The dialog is modal, so this call does not return until OK, Cancel or the
					// close box hides it again.
					passwordDialog.setVisible(true);
				}
			});
			add(userNameFld, bundle.getString("UserNameField"));
			add(portNumberFld, bundle.getString("PortNumberField"));
			add(maxOrderFld, bundle.getString("MaximumOrderField"));
			add(passwordButton, "");
			setBorder(BorderFactory.createTitledBorder(BorderFactory
					.createEtchedBorder(), bundle.getString("WebServerLoginScreenTitle")));
			// Until load is called the fields show the bundle defaults; the globalReset argument
			// is not read by resetToDefaults.
			resetToDefaults(false);
		}

		@Override
		public void load() {
			userNameFld.setText(tool.getUserName());
			portNumberFld.setText(String.valueOf(tool.getPortNumber()));
			maxOrderFld.setText(String.valueOf(tool.getMaxOrderLimit()));
		}

		@Override
		public void commit() {
			tool.setUserName(userNameFld.getText());
			// This is null until OK has been pressed once. Cancel does not clear it, so a later
			// commit hashes and stores the last confirmed characters again. If OK is pressed on an
			// empty field, the array is empty and the stored password stays unchanged.
			char[] ahPassword = passwordDialog.getPassword();
			if (ahPassword != null && ahPassword.length > 0) {
				String hashedPassword = WebserverTool.hashPassword(new String(ahPassword));
				tool.setPassword(hashedPassword);
			}
			int portNumber =0;
			String txt =portNumberFld.getText(); 
			// An empty or all-blank field leaves 0 in place of parsing. Text outside the int range
			// makes parseInt throw NumberFormatException out of commit.
			if( txt.trim().length()>0){
				portNumber = Integer.parseInt(txt);
			}
			tool.setPortNumber(portNumber);
			
			int maxOrderLimit = 0;
			txt = maxOrderFld.getText();
			if (txt.trim().length()>0) {
				maxOrderLimit = Integer.parseInt(txt);
			}
			tool.setMaxOrderLimit(maxOrderLimit);
		}

		@Override
		public void abort() {
		}

		/**
		 * Resets the fields shown to the user to their default values.
		 */
		@Override
		public void resetToDefaults(final boolean globalReset) {
			// Only the three text fields are reset; the dialog's confirmed password is left as it
			// is.
			userNameFld.setText(bundle.getString("UserNameDefault"));
			portNumberFld.setText(bundle.getString("PortNumberDefault"));
			maxOrderFld.setText(bundle.getString("MaximumOrderDefault"));
		}

	}

	private class PasswordDialog extends JDialog {

		private JPasswordField passwordField;
		/**
		 * Holds the characters from the last OK press and is returned to commit through
		 * getPassword.
		 */
		private char[] password;

		public PasswordDialog() {
			setLayout(new BorderLayout());
			setTitle(bundle.getString("ChangePasswordDialogTitle"));
			JPanel pwdPanel = new JPanel();
			passwordField = new JPasswordField(15);
			pwdPanel.setBorder(BorderFactory
					.createTitledBorder(bundle.getString("changePasswordFieldBorderTitle")));
			pwdPanel.add(passwordField);
			add(pwdPanel, BorderLayout.NORTH);
			JPanel buttonPanel = new JPanel();
			JButton okButton = new JButton("OK", ImageLoader.getOkIcon());
			okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					password = passwordField.getPassword();
					// getPassword already returned its own array, so clearing the field here does
					// not affect the saved characters and lets the dialog reopen empty.
					passwordField.setText(null);
					setVisible(false);
				}
			});
			buttonPanel.add(okButton);
			JButton cancelButton = new JButton("Cancel", ImageLoader.getCancelIcon());
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					passwordField.setText(null);
					setVisible(false);
				}
			});
			buttonPanel.add(cancelButton);
			add(buttonPanel, BorderLayout.SOUTH);
			setModal(true);
			pack();
			setResizable(false);
			// Hiding instead of disposing lets the same dialog instance be shown on every button
			// press; the window listener below clears the field on the close box as well.
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					/*
					 * Clear the password out of the text field on close
					 */
					passwordField.setText(null);
				}
			});
		}

		/**
		 * @return password
		 */
		public char[] getPassword() {
			return password;
		}

	}

}
