/*
 * Gates login on two disclaimers whose flags are stored in a Preferences node. When Config.isPTA()
 * holds, this is a per-user node keyed by the lower-cased user name; otherwise it is the shared
 * user node. checkLicenseDisclaimer shows the product disclaimer only on a first login and, once
 * that passes, migrates the user's settings and clears the first-login flag. checkClientDisclaimer
 * shows the client disclaimer until it has been agreed. Each refusal or read failure calls
 * handler.loginFailed and returns false, and neither flag is written on that path.
 */
package com.peltalor.login;

import com.peltalor.eetrader.ui.toolbar.Main;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.swingext.DialogPane;
import com.peltalor.util.Utils;
import com.peltalor.util.config.Config;
import com.peltalor.util.ResourceClassLoader;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

public class LoginDisclaimer {
    public static final String FIRST_TIME_LOGIN = "firstLogin";
    public static final String CLIENT_DISCLAIMER_AGREED = "clientDisclaimerAgreed";
    private static final Logger logger = Logger.getLogger(LoginDisclaimer.class);

    private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources"); //$NON-NLS-1$

    private LoginHandler handler;
    private String userName;
    private Preferences preferences;

    public LoginDisclaimer(LoginHandler handler, String userName) {
        this.handler = handler;
        this.userName = userName;
        // userName must be non-null here when isPTA holds.
        this.preferences = Config.isPTA() ? Config.getDisclaimerNodeByUserName(this.userName.toLowerCase()) : Config.getUserNode();
    }

    private boolean isFirstLogin() {
        // A missing key counts as a first login, so a new node goes through the license disclaimer
        // path.
        return this.preferences.getBoolean(FIRST_TIME_LOGIN, true);
    }

    private boolean isClientDisclaimerAgreed() {
        return this.preferences.getBoolean(CLIENT_DISCLAIMER_AGREED, false);
    }

    private void markClientDisclaimerAgreed() {
        this.preferences.putBoolean(CLIENT_DISCLAIMER_AGREED, true);
    }

    private void markFirstLoginDone() {
        preferences.putBoolean(FIRST_TIME_LOGIN, false);
    }

    public boolean checkLicenseDisclaimer() {
        if (isFirstLogin()) {
            InputStream is = null;

            try {
                is = Utils.getLocalizedResource(Main.class, "/com/peltalor/generalgui/disclaimer.properties"); //$NON-NLS-1$

                if (is != null) {
                    // The text is read as ISO-8859-1. readLine drops the line breaks, so the lines
                    // are joined with nothing between them before showDisclaimerDialog applies
                    // unescapeJava.
                    InputStreamReader isr = new InputStreamReader(is, "8859_1"); //$NON-NLS-1$

                    BufferedReader reader = new BufferedReader(isr);
                    StringBuffer disclaimer = new StringBuffer();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        disclaimer.append(line);
                    }

                    reader.close();
                    if (showDisclaimerDialog(disclaimer.toString(), Branding.getProductName()) != JOptionPane.YES_OPTION) {
                        handler.loginFailed("Disclaimer declined", -1);
                        return false;
                    }
                }
            } catch (IOException e) {
                // On a read error the stream is closed and is set to null, so control falls into
                // the no-license branch below.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e1) {
                }
                is = null;
            }

            // is is null here when the resource was not found or reading failed. A disclaimer that
            // was shown and accepted leaves is non-null and skips this branch.
            if (is == null) {
                DialogPane.showMessageDialog(null, bundle.getString("NoLicense"), null, JOptionPane.ERROR_MESSAGE);

                handler.loginFailed("No disclaimer agreement found", -1);

                return false;
            }
        }

        // Runs on every successful call, not only on the first login, and runs before the
        // first-login flag is cleared.
        LoginSettingsMigrator.getInstance().migrateUserFile(userName);

        markFirstLoginDone();

        return true;
    }

    public boolean checkClientDisclaimer() {
        // show the client disclaimer until it has been agreed
        if (!isClientDisclaimerAgreed()) {
            try {
                String clientDisclaimer = ResourceClassLoader.getInstance().readClientDisclaimer();
                // An empty client disclaimer passes without setting the agreed flag, so it is read
                // again on the next login.
                if (clientDisclaimer.isEmpty()) return true;
                if (showDisclaimerDialog(clientDisclaimer, bundle.getString("ClientTitle")) != JOptionPane.YES_OPTION) { //$NON-NLS-1$
                    handler.loginFailed("Client Disclaimer declined", -1);
                    return false;
                }
            } catch (IOException e) {
                logger.error("exception when read the client disclaimer:" + e);

                DialogPane.showMessageDialog(null, bundle.getString("NoLicense"), null, JOptionPane.ERROR_MESSAGE);

                handler.loginFailed("No client disclaimer agreement found", -1);

                return false;
            }
            markClientDisclaimerAgreed();
            return true;
        }
        return true;
    }

    private int showDisclaimerDialog(String text, String title) {
        JTextArea textArea = new JTextArea(20, 40);
        textArea.setEditable(false);
        if (Utils.getAllowsBoldFonts()) {
            textArea.setFont(textArea.getFont().deriveFont(Font.BOLD));
        }
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        textArea.setText(Utils.unescapeJava(text));
        textArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "DUMMY"); //$NON-NLS-1$



        JScrollPane scrollPane = new JScrollPane(textArea);

        // Both callers compare the result with JOptionPane.YES_OPTION. The dialog title is the
        // given title, a space, and the localized LicenseTitle text.
        return DialogPane.showConfirmDialog(null, scrollPane, title + " " + bundle.getString("LicenseTitle"), 64, JOptionPane.PLAIN_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
