/*
 * Builds the login form: user name, password, an optional one-time password, hidden new and
 * confirm password fields, a demo license field, and an environment combo when the handler is
 * pre-configured. The constructor reads password rules and the OTP flag, lays out the grid, then
 * restores the saved user name and environment. All six text fields report edits to this panel,
 * which refreshes the helper button, the license visibility and the handler's login action state.
 * The handler then calls isInputValid, setFieldsEditable and savePreferences to check, lock and
 * persist the form, while combo selections are pushed to it as they change.
 */
package com.peltalor.login;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.swingext.BindablePasswordField;
import com.peltalor.swingext.FormTextField;
import com.peltalor.swingext.HelperButtonPanel;
import com.peltalor.util.CapsLockControl;
import com.peltalor.util.JnlpAwareProperties;
import com.peltalor.util.Utils;
import com.peltalor.util.config.Config;
import com.peltalor.util.demo.DemoContext;
import com.peltalor.util.help.HelpAware;
import com.peltalor.util.interconnect.Bus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel that displays validation UI components of {@link com.peltalor.login.LoginHandler}.<br>
 * Contains a set of fields used for authentication.
 *
 */
class LoginDetailsPanel extends JPanel implements HelpAware, DocumentListener {

    // settings
    private static final String USER_NAME_SETTING = "userName";
    private static final String ENVIRONMENT_SETTING = "environment";
    private static final String MIN_PWD_LENGTH = "minPwdLength";
    private static final String PWD_REQUIRES_ALPHA = "pwdRequiresAlpha";
    private static final String PWD_REQUIRES_NUMERIC = "pwdRequiresNumeric";

    /**
     * Shared by all instances and read only while buildUi runs, so a reload affects only panels
     * built afterwards.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Reloads the resource bundle for the UI strings.
     *
     */
    public static void reloadBundle() {
        // Labels that already exist keep their old text.
        bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    }

    /**
     * Supplies the image panel, the environment list and the pre-configured flag, and receives
     * environment changes, resize requests and login-state refreshes.
     */
    protected LoginHandler loginHandler;

    // configuration
    protected Preferences userPrefs;
    /**
     * userPrefs is the per-user login node holding the last user name and reportsRequired;
     * loginPrefs is the system login node holding the default user name, the chosen environment
     * and the password rules.
     */
    protected Preferences loginPrefs;

    // ui fields
    protected FormTextField userNameField;
    protected BindablePasswordField passwordField;
    protected BindablePasswordField newPasswordField;
    protected FormTextField otpField;
    protected JLabel newPasswordLabel;
    protected BindablePasswordField confirmPasswordField;
    protected JLabel confirmPasswordLabel;
    protected JTextField licenseField;
    protected JLabel licenseLabel;
    protected HelperButtonPanel passwordHelper;

    /**
     * Stays null unless the handler is pre-configured; code that touches it either null-checks it
     * or is guarded by isPreConfigured.
     */
    protected JComboBox environmentCombo;

    // minimum standards for valid password
    protected int minPasswordLength;
    protected boolean passwordRequiresAlpha;
    protected boolean passwordRequiresNumeric;

    // state
    protected boolean helperEnabled = true;

    /**
     * Fixed at construction; it controls whether the OTP row is shown, validated and made
     * editable.
     */
    protected boolean otpRequired = false;

    /**
     * C'tor.
     *
     * @param loginHandler {@link com.peltalor.login.LoginHandler} which handles this panel.
     */
    LoginDetailsPanel(final LoginHandler loginHandler) {
        this.loginHandler = loginHandler;
        userPrefs = Config.getLoginNode();
        loginPrefs = Config.getSystemNode().node("login");
        // Defaults of 6 characters, a letter and a digit apply when the keys are absent.
        minPasswordLength = loginPrefs.getInt(MIN_PWD_LENGTH, 6);
        passwordRequiresAlpha = loginPrefs.getBoolean(PWD_REQUIRES_ALPHA, true);
        passwordRequiresNumeric = loginPrefs.getBoolean(PWD_REQUIRES_NUMERIC, true);
        otpRequired = Branding.isOneTimePasswordEnabled();

        // buildUi runs after the settings are read because it uses otpRequired and restores values
        // from both preference nodes.
        buildUi();
		// One-shot listener: on the first INITIALIZATION_DONE it unregisters itself and re-applies
		// the current environment.
		Bus.getInstance().addListener("INITIALIZATION_DONE", new Bus.Listener() {
			@Override
			public void grab(Object key, Object value) {
				Bus.getInstance().removeListener(this);
				refreshEnvironment();
			}
		});

    }
    
    /**
     * JComboBox.setSelectedItem fires an action event on each call, so the handler first receives
     * setEnvironment(null) and then the restored item, and the combo redraws its caption.
     */
    private void refreshEnvironment() {
    	if (environmentCombo!=null) {
    		Object object = environmentCombo.getSelectedItem();
    		//To force to refresh the caption
    		environmentCombo.setSelectedItem(null);
    		environmentCombo.setSelectedItem(object);    		
    	}
    }

    /**
     * Retrieves user name.
     *
     * @return user name entered by user, as trimmed String
     */
    public String getUserName() {
        return userNameField.getText().trim();
    }

    /**
     * Retrieves password.
     *
     * @return password entered by user, as trimmed String
     */
    public String getPassword() {
        // Copies the char array into a String; leading and trailing spaces are dropped from the
        // returned value.
        return new String(passwordField.getPassword()).trim();
    }

    /**
     * Retrieves new password.
     *
     * @return new password entered by user, as trimmed String
     */
    public String getNewPassword() {
        return new String(newPasswordField.getPassword()).trim();
    }

    /**
     * Retrieves one-time password.
     *
     * @return OTP entered by user, as trimmed String
     */
    public String getOtp() {
        return new String(otpField.getText().trim());
    }

    /**
     * savePreferences stores this result under "reportsRequired".
     */
    public boolean isReportsRequired() {
        return false;
    }

    /**
     * Constructs UI components of this panel.
     *
     */
    protected void buildUi() {
        // Grid layout: row 0 holds the image across both columns, and row 1 holds weighted
        // fillers. Rows 2 to 7 pair a column-0 label with a column-1 field (user, password, OTP,
        // new, confirm, license), and row 8 holds the environment.
        JPanel imagePanel = loginHandler.createImagePanel();

        setBorder(BorderFactory.createEmptyBorder(8, 4, 4, 4));

        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;

        // add image
        JPanel imagePanelHost = new JPanel();
        imagePanelHost.add(imagePanel);
        gbc.gridwidth = 2;
        gbc.weightx = 0.0d;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(imagePanelHost, gbc);
        // Reset so every later cell spans a single column.
        gbc.gridwidth = 1;

        gbc.gridy++;
        gbc.weighty = 1.0d;
        gbc.weightx = 0.0d;
        gbc.insets = new Insets(0, 0, 0, 0);
        // Empty anonymous components serve as invisible fillers; weighty 1 hands spare vertical
        // space to them rather than to the fields.
        add(new JComponent() {}, gbc);

        gbc.weightx = 0.0d;
        gbc.gridx = 1;
        add(new JComponent() {}, gbc);

        // add labels
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 0.0d;
        gbc.weighty = 0.0d;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(3, 3, 3, 3);
        add(new JLabel(bundle.getString("UserName"), SwingConstants.RIGHT), gbc);
        gbc.gridy++;
        JLabel passwordLabel = new JLabel(bundle.getString("Password"), SwingConstants.RIGHT);
        JPanel passwordLabelPanel = new JPanel(new BorderLayout());
        // The caps-lock indicator sits to the left of the password label.
        passwordLabelPanel.add(new CapsLockControl(), BorderLayout.WEST);
        passwordLabelPanel.add(passwordLabel, BorderLayout.EAST);
        add(passwordLabelPanel, gbc);

        // OTP field
        gbc.gridy++;
        JLabel otpLabel = new JLabel(bundle.getString("OTP"), SwingConstants.RIGHT);
        // GridBagLayout skips invisible components, so the OTP row takes no space when OTP is off.
        otpLabel.setVisible(otpRequired);
        add(otpLabel, gbc);

        gbc.gridy++;
        newPasswordLabel = new JLabel(bundle.getString("NewPassword"), SwingConstants.RIGHT);
        newPasswordLabel.setVisible(false);
        add(newPasswordLabel, gbc);

        gbc.gridy++;
        confirmPasswordLabel = new JLabel(bundle.getString("ConfirmPassword"), SwingConstants.RIGHT);
        confirmPasswordLabel.setVisible(false);
        add(confirmPasswordLabel, gbc);

        gbc.gridy++;
        licenseLabel = new JLabel(bundle.getString("License"), SwingConstants.RIGHT);
        // Shown only when Config reports demo mode and the demo context is licensed;
        // updateLicenseVisibility can change this later.
        licenseLabel.setVisible(Config.isDemo() && DemoContext.INSTANCE.isLicensed());
        add(licenseLabel, gbc);

        gbc.gridy++;

        gbc.gridx = 1;
        // Back to row 2, now in column 1, so each field shares its row with the label added above.
        gbc.gridy = 2;
        gbc.weightx = 0.0d;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;

        // add user name field
        userNameField = new FormTextField();
        if (Utils.getAllowsBoldFonts()) {
            userNameField.setFont(userNameField.getFont().deriveFont(Font.BOLD));
        }
        add(userNameField, gbc);

        gbc.gridy++;

        // add password field
        passwordField = new BindablePasswordField();
        // Later fields copy the user name font, so they pick up the bold form when bold fonts are
        // allowed.
        passwordField.setFont(userNameField.getFont());

        // helper buttons to show the new password fields
        passwordHelper = new HelperButtonPanel(passwordField) {
            @Override
            protected void showHelper(final Object input) {
                setNewPasswordVisible(!newPasswordField.isVisible());
                helperComplete(null);
            }
        };

        // The helper panel wraps passwordField, so the panel rather than the bare field occupies
        // the grid cell.
        add(passwordHelper, gbc);

        // OTP field
        gbc.gridy++;
        otpField = new FormTextField();
        if (Utils.getAllowsBoldFonts()) {
            otpField.setFont(userNameField.getFont().deriveFont(Font.BOLD));
        }
        otpField.setVisible(otpRequired);
        add(otpField, gbc);

        gbc.gridy++;
        newPasswordField = new BindablePasswordField();
        newPasswordField.setVisible(false);
        newPasswordField.setFont(userNameField.getFont());
        add(newPasswordField, gbc);

        gbc.gridy++;
        confirmPasswordField = new BindablePasswordField();
        confirmPasswordField.setVisible(false);
        confirmPasswordField.setFont(userNameField.getFont());
        add(confirmPasswordField, gbc);

        gbc.gridy++;
        licenseField = new JTextField();
        // Right-clicking the license field opens a popup with a single paste entry.
        licenseField.addMouseListener(new LicenceFieldMouseHandler(createPastePopup()));

        licenseField.setVisible(Config.isDemo() && DemoContext.INSTANCE.isLicensed());
        licenseField.setFont(userNameField.getFont());
        add(licenseField, gbc);

        gbc.gridy++;
        // add environment combo box
        if (loginHandler.isPreConfigured()) {
            environmentCombo = new JComboBox();
            final DefaultComboBoxModel model = new DefaultComboBoxModel(loginHandler.getLoginConfigurations());
            // The user-defined entry is added unless the property is "false" in any case; an
            // absent property still adds it.
            if (!"false".equalsIgnoreCase(JnlpAwareProperties.getProperty("userDefinedEnvironment"))) {
                model.addElement(bundle.getString("UserDefined"));
            }
            environmentCombo.setModel(model);
            environmentCombo.setFont(userNameField.getFont());
            // Only StartupParamsContainer items reach the handler; the user-defined string or an
            // empty selection sends null.
            environmentCombo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    final Object selectedItem = model.getSelectedItem();
                    if (selectedItem instanceof LoginHandler.StartupParamsContainer) {
                        loginHandler.setEnvironment((LoginHandler.StartupParamsContainer) selectedItem);
                    } else {
                        loginHandler.setEnvironment(null);
                    }
                }
            });

            add(environmentCombo, gbc);
            // The environment label goes in column 0 of the same row as the combo.
            gbc.gridx--;
            add(new JLabel(bundle.getString("Environment"), SwingConstants.RIGHT), gbc);
        }

        // The demo text is set before any document listener exists, so it fires no callbacks;
        // restoreSavedValues then leaves it alone.
        if (DemoContext.INSTANCE.isDemo()) {
            userNameField.setText("DEMO");
            passwordField.setText("DEMO");
        }

        // add "rubber" components
        gbc.gridx = 0;
        gbc.weighty = 1.0d;
        gbc.weightx = 0.0d;
        gbc.insets = new Insets(0, 0, 0, 0);
        add(new JComponent() {}, gbc);

        gbc.gridx = 1;
        gbc.weightx = 0.0d;
        add(new JComponent() {}, gbc);

        // Registered only after every field exists, because each callback reads several of them;
        // the setText calls in restoreSavedValues below will fire these callbacks.
        userNameField.getDocument().addDocumentListener(this);
        passwordField.getDocument().addDocumentListener(this);
        newPasswordField.getDocument().addDocumentListener(this);
        confirmPasswordField.getDocument().addDocumentListener(this);
        otpField.getDocument().addDocumentListener(this);
        licenseField.getDocument().addDocumentListener(this);

        restoreSavedValues();
    }

    private JPopupMenu createPastePopup() {
        JMenuItem menuItem = new JMenuItem("paste");
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A JMenuItem's action command defaults to its text, so this matches the "paste"
                // item.
                if (e.getActionCommand().equals("paste")) {
                    licenseField.paste();
                }
            }
        });
        return popupMenu;
    }

    private class LicenceFieldMouseHandler extends MouseAdapter {
        private JPopupMenu popupMenu;

        public LicenceFieldMouseHandler(JPopupMenu popup) {
            this.popupMenu = popup;
        }

        /**
         * Popup-trigger checks are made on both press and release because platforms differ on
         * which event is the trigger.
         */
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }

    }

    /**
     * The per-user name wins over the system default, and demo mode keeps its prefilled text. A
     * stored environment is matched by name; otherwise the first entry is chosen.
     */
    void restoreSavedValues() {

        // restore user name
        String userName = userPrefs.get(USER_NAME_SETTING, null);
        if (userName == null) { // use default user name as suggested
            userName = loginPrefs.get(USER_NAME_SETTING, null);
        }
        if (userName != null && !DemoContext.INSTANCE.isDemo()) {
            userNameField.setText(userName);
        }

        if (loginHandler.isPreConfigured()) {
            // restore environment
            String environment = loginPrefs.get(ENVIRONMENT_SETTING, null);
            if (environment != null && environment.length() > 0) {
                selectEnvironment(environmentCombo, environment);
            } else {
                // This selection happens immediately and fires the combo listener, whereas
                // selectEnvironment is deferred.
                environmentCombo.setSelectedIndex(0); // select the first item
            }

        }
    }

    /**
     * Deferred to the event queue. The scan runs from the last entry to the first and compares
     * toString values case-insensitively, the same form that savePreferences stores. For example,
     * with entries [A, B, UserDefined] and a stored "b", index 1 is selected. With no match, index
     * -1 clears the selection, and the handler receives null.
     */
    private void selectEnvironment(final JComboBox comboBox, final String environment) {
        invokeOnEventQueue(new Runnable() {
            public void run() {
                int index = comboBox.getModel().getSize();
                while (--index >= 0) {
                    final Object item = comboBox.getModel().getElementAt(index);
                    if (environment.equalsIgnoreCase(item.toString())) {
                        comboBox.setSelectedIndex(index);
                        return;
                    }
                }
                comboBox.setSelectedIndex(-1);
            }
        });
    }

    private void invokeOnEventQueue(final Runnable runnable) {
        EventQueue.invokeLater(runnable);
    }

    public boolean isInputValid() {
        final String userName = userNameField.getText();
        final String otp = otpField.getText();

        // Run first so the new and confirm fields are coloured even when the user name check
        // fails.
        boolean passwordValid = validatePasswords();

        // A blank user name is marked red; a blank OTP (when required) fails without colouring.
        // The current password is not checked here.
        if (userName != null && userName.trim().equals("")) {
            userNameField.setBackground(LoginHandler.UNACCEPTABLE_COLOR);
            return false;
        } else if (otpRequired && otp != null && otp.trim().equals("")) {
            return false;
        } else {
            // The password field's background serves as the normal colour to restore.
            userNameField.setBackground(passwordField.getBackground());
            if (otpRequired) {
                otpField.setBackground(passwordField.getBackground());
            }
            return passwordValid;
        }

    }

    /**
     * The new, confirm and license fields are not changed here.
     */
    public void setFieldsEditable(final boolean editable) {
        userNameField.setEditable(editable);
        passwordField.setEditable(editable);
        passwordHelper.setEnabled(editable);
        if (environmentCombo != null) {
            environmentCombo.setEnabled(editable);
        }
        if (otpRequired) {
            otpField.setEditable(editable);
        }
    }

    /**
     * Determines the initial component to receive focus.
     *
     * @return {@link javax.swing.JTextField} to receive focus upon appearance
     */
    public Component getInitialFocus() {
        final String userName = userNameField.getText();
        // Focus goes to the password when a non-blank user name is already present, for example
        // after a restore.
        return userName != null && !userName.trim().equals("") ? passwordField : userNameField;
    }

    /**
     * Saves configurable parameters as preferences for the current user.
     *
     */
    public void savePreferences() {
        // The trimmed name is written per user only when it differs from the system default, or
        // when there is no default; otherwise nothing is written.
        String defaultUserName = loginPrefs.get(USER_NAME_SETTING, null);
        String currentUserName = getUserName();
        // store unless it equals the default user name
        if (defaultUserName == null
                || !currentUserName.equals(defaultUserName)) {

            userPrefs.put(USER_NAME_SETTING, currentUserName);
        }

        // Reports GUI
        userPrefs.putBoolean("reportsRequired", isReportsRequired());

        if (loginHandler.isPreConfigured()) {
            // environment
            if (environmentCombo.getSelectedItem() != null) {
                String environment = environmentCombo.getSelectedItem().toString();
                loginPrefs.put(ENVIRONMENT_SETTING, environment);
            }
        }
    }

    /**
     * Insertions also refresh the handler's info message; removals skip that step and update the
     * helper last.
     */
    public void insertUpdate(final DocumentEvent evt) {
        updateHelperState();
        updateLicenseVisibility();
        loginHandler.setInfoMessage();
        loginHandler.updateLoginActionState();
    }

    /**
     * Only in demo mode with non-blank text: the license field and label are shown or hidden
     * according to the validation result. Blank text leaves them as they are.
     */
    private void updateLicenseVisibility() {
        if (DemoContext.INSTANCE.isDemo()) {
            final String text = licenseField.getText();
            if (text != null && text.trim().length() > 0) {
                boolean visible = DemoContext.INSTANCE.validateLicense(text.trim());
                licenseField.setVisible(visible);
                licenseLabel.setVisible(visible);
            }
        }
    }

    public void removeUpdate(final DocumentEvent evt) {
        updateLicenseVisibility();
        loginHandler.updateLoginActionState();
        updateHelperState();
    }

    public void changedUpdate(final DocumentEvent evt) {
        // plain text components do not fire this event
    }

    ///////////////////////////////////////////// helper support ///////////////////////////////////////////////
    protected void updateHelperState() {
        // enabled if just the password component is visible OR if the new password fields are empty
        if (!newPasswordField.isVisible()) {
            helperEnabled = true;
        } else {
            helperEnabled = newPasswordField.getPassword().length == 0 && confirmPasswordField.getPassword().length == 0;
        }
        // Recomputed on every edit, so the helper stays disabled while either new password field
        // holds text.
        passwordHelper.setHelperEnabled(helperEnabled);
    }

    protected boolean isDemoPassword() {
        boolean result = false;
        final String password = getPassword();
        // The comparison uses the trimmed password and is case-sensitive.
        if (DemoContext.INSTANCE.getDemoPassword().equals(password)) {
            result = true;
        }
        return result;
    }

    ///////////////////////////////////////////// password support ///////////////////////////////////////////////

    // responsible for all those components belonging to the set of passwords
    protected void setNewPasswordVisible(final boolean visible) {
        // Acts only on a real change, so resizeDialog runs once per toggle.
        if (visible != newPasswordField.isVisible()) {
            newPasswordField.setVisible(visible);
            newPasswordLabel.setVisible(visible);
            confirmPasswordField.setVisible(visible);
            confirmPasswordLabel.setVisible(visible);
            loginHandler.resizeDialog();
        }
    }

    /**
     * Runs only while the new password fields are shown, and both checks always run so both fields
     * get coloured. Rules apply to the trimmed text but equality uses raw text: new "abc123" and
     * confirm "abc123 " pass the rules yet are flagged as a mismatch.
     */
    protected boolean validatePasswords() {
        boolean result = true;
        if (newPasswordField.isVisible()) {

            final String newPassword = new String(newPasswordField.getPassword());
            final String confirmPassword = new String(confirmPasswordField.getPassword());

            // minimum criteria
            if (!isPasswordValid(newPassword)) {
                newPasswordField.setBackground(LoginHandler.UNACCEPTABLE_COLOR);
                newPasswordField.setToolTipText("password must be at least 6 characters and contain at least one digit");
                result = false;
            } else {
                newPasswordField.setBackground(passwordField.getBackground());
                newPasswordField.setToolTipText(null);
            }

            // has been re-entered correctly
            if (!newPassword.equals(confirmPassword)) {
                confirmPasswordField.setBackground(LoginHandler.UNACCEPTABLE_COLOR);
                confirmPasswordField.setToolTipText("password must be correctly re-entered");
                result = false;
            } else {
                confirmPasswordField.setBackground(passwordField.getBackground());
                confirmPasswordField.setToolTipText(null);
            }

        }
        return result;
    }

    /**
     * Checks stop at the first failure. With the defaults of 6, a letter and a digit: "abc12"
     * fails on length (5), "abcdef" fails for lack of a digit, and "abc123" passes.
     */
    protected boolean isPasswordValid(final String password) {
        final String newPassword = password.trim();

        if (newPassword.length() < minPasswordLength) {
            return false;
        } else if (passwordRequiresAlpha && !Utils.containsLetter(newPassword)) {
            return false;
        } else if (passwordRequiresNumeric && !Utils.containsDigit(newPassword)) {
            return false;
        }
        return true;
    }

    ///////////////////////////////////////////// help support ///////////////////////////////////////////////

    public String getHelpId() {
        // A constant help topic identifier returned for HelpAware.
        return "Login.MainPanel";
    }
}
