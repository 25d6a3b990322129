/*
 * Builds the advanced section of the login window, with logout, report-download, language and
 * profile-import controls above a trade-settings form, and reads and writes their values in the
 * login preferences node. The constructor reads the preference nodes and the standalone flag, then
 * builds both panels, and each builder fills its controls from stored preferences. Getters such as
 * getTradeMode, getTradeLocationCode and isTradeSettingsValid read the live controls, and
 * saveSettings writes them back. Listeners on the trade controls call
 * loginHandler.updateLoginActionState so the handler can recheck the login action after each
 * change.
 */
package com.peltalor.login;

import com.peltalor.api.OrderOrigin;
import com.peltalor.generalgui.profile.ImportFailedException;
import com.peltalor.generalgui.profile.ProfileManager;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.util.LocationProvider;
import com.peltalor.util.LocationProvider.ViewType;
import com.peltalor.util.Utils;
import com.peltalor.util.config.Config;
import com.peltalor.util.demo.DemoContext;
import com.peltalor.util.help.HelpAware;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Logger;

class AdvancedPanel extends JPanel implements HelpAware, ItemListener {

    private static final long serialVersionUID = -8947579399576073811L;

    /**
     * Loaded once at class initialization; a missing bundle or key throws MissingResourceException
     * while the class loads, before any panel is built.
     */
    private static ResourceBundle systemBundle = ResourceBundle.getBundle("com.peltalor.generalgui.system");

    public static final String VERSION_STRING = systemBundle.getString("com.peltalor.generalgui.system.version");

    public static final String BUILD_STRING = systemBundle.getString("com.peltalor.generalgui.system.buildnumber");

    public static final String BUILD_JVM_STRING = systemBundle.getString("com.peltalor.generalgui.system.buildJVM");

    public static final String RUNTIME_JVM_STRING = System.getProperty("java.version");
    public static final String COPYRIGHT = "Copyright (c) Acme Trading Co 2000-2006";

    private static org.apache.log4j.Logger logger =
            org.apache.log4j.Logger.getLogger(AdvancedPanel.class);

    /**
     * Text for labels and combo entries; it is not final because reloadBundle can replace it.
     */
    private static ResourceBundle bundle =
            ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Replaces only the shared bundle. Labels already built keep their text, but later lookups
     * such as getTradeMode and isDownloadReportsSelected compare against strings from the new
     * bundle.
     */
    public static void reloadBundle() {
        bundle =
                ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    }

    private static final String ON_LOGOUT_SETTING = "onLogout";

    private static final String KEEP_ALIVE_SETTING = "keepAlive";

    /**
     * Index into logoutOptions, so 1 selects the leave-orders entry when nothing is stored.
     */
    private static final int DEFAULT_ON_LOGOUT_SETTING = 1;

    protected String[] logoutOptions;

    protected Preferences userPreferences;

    protected Preferences systemPreferences;

    protected Preferences loginPreferences;

    protected LoginHandler loginHandler;

    protected FormComboBox logoutComboBox;

    /**
     * Stored as 0 to download and 1 not to download, in both the standalone checkbox and the
     * combo-box form.
     */
    private static final String DOWNLOAD_REPORTS = "DOWNLOAD_REPORTS";

    private static final String LANGUAGE_PREFERENCE = "LANGUAGE_PREFERENCE";

    private FormComboBox downloadReportsComboBox;

    private JCheckBox reportsCheckBox;

    private JComboBox<String> languageComboBox;

    private JButton loadPreferencesButton;

    private JPanel formPanel;

    private JPanel tradeSettingsPanel;

    private JLabel defaultTradeSettingsLabel;

    private JLabel traderLocationLabel;

    private JLabel countryStateLabel;

    private JLabel tradeTypeLabel;

    private JCheckBox defaultTradeCheckBox;

    private JComboBox traderLocationComboBox;

    private JComboBox<String> tradeTypeComboBox;

    private JComboBox countryStateComboBox;

    private String defaultTradeSettingsKey = "defaultTradeSettings";

    private String traderLocationKey = "traderLocation";

    private String countryStateKey = "countryState";

    private String tradeTypeKey = "tradeType";

    /**
     * Chooses which report and language controls exist. The other set is never created and stays
     * null, so every method that touches them branches on this flag.
     */
    private boolean standaloneVersion;

    @Override
    public String getHelpId() {
        return "Login.AdvancedPanel";
    }

    /**
     * The preference nodes and the standalone flag must be set before buildLayout, because the
     * builders read them to choose controls and initial selections.
     */
    AdvancedPanel(LoginHandler loginHandler) {

        this.loginHandler = loginHandler;

        userPreferences = Config.getUserNode();

        systemPreferences = Config.getSystemNode();

        loginPreferences = Config.getLoginNode();

        standaloneVersion = loginHandler.isStandaloneVersion();

        buildLayout();

    }

    protected void buildLayout() {

        setLayout(new BorderLayout());

        createFormPanel();

        add(formPanel, BorderLayout.NORTH);

        createTradeSettingsPanel();

        add(tradeSettingsPanel, BorderLayout.CENTER);

    }

    private void createLoadPreferencesButton() {
        loadPreferencesButton =
                new JButton(bundle.getString("AD_load_name"));

        loadPreferencesButton.addActionListener(new LoadPreferencesActionListener());
    }


    /**
     * Opens a native load dialog for a profile file; on success it asks the handler to reload
     * preferences and reports progress, and on ImportFailedException it logs the error and shows
     * an error dialog.
     */
    private class LoadPreferencesActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The cast assumes the panel sits inside a Frame, as FileDialog needs a Frame owner
            // here.
            Frame window = (Frame) SwingUtilities.getWindowAncestor(AdvancedPanel.this);

            FileDialog fileDialog =
                new FileDialog(window, bundle.getString("AD_load_prefs_dia"),
                               FileDialog.LOAD);

            // The load dialog is modal, so this blocks until the user picks a file or cancels.
            fileDialog.setVisible(true);

            // getFile returns null when the dialog is cancelled, so nothing is imported then.
            if (fileDialog.getFile() != null) {
                String file = fileDialog.getDirectory() + fileDialog.getFile();
                try {
                    ProfileManager.importProfile(new File(file));
                    loginHandler.reloadPreferences();
                    loginHandler.progress(bundle.getString("ImportProfileSuccess"));
                } catch (ImportFailedException ex) {
                    logger.error("Unable to load profile", ex);
                    DialogPane.showMessageDialog(window,
                        bundle.getString("ImportProfileFailure"),
                        bundle.getString("ErrorTitle"),
                        JOptionPane.ERROR_MESSAGE);
                }
            }
        }

    }

    private void createLogoutComboBox() {
        logoutOptions =
                new String[] { bundle.getString("PullOrdersOnExit"),
                               bundle.getString("LeaveOrdersOnExit") };
        logoutComboBox = new FormComboBox(logoutOptions);
        logoutComboBox.setEditable(false);
        // The stored index follows the order of logoutOptions: 0 pulls orders on exit and 1 leaves
        // them.
        logoutComboBox.setSelectedIndex(loginPreferences.getInt(ON_LOGOUT_SETTING,
                                                                DEFAULT_ON_LOGOUT_SETTING));
    }

    private void createLanguageComboBox() {
        // Entry positions must match the indexes Language maps to locale codes, because both the
        // initial selection and the listener convert between index and locale through Language.
        languageComboBox = new JComboBox<String>(new String[] { bundle.getString("Language_English"), bundle.getString("Language_Simp_CH"), bundle.getString("Language_Trad_CH"), bundle.getString("language_Japanese") });

        logger.warn("current default locale:" + Locale.getDefault().toString());

        int languageIndex = Language.indexOfLocale(Locale.getDefault().toString());
        languageComboBox.setSelectedIndex(languageIndex);

        // Each selection change sends the matching Locale to the handler so it can redraw the
        // login window. The choice is stored only later, by saveSettings.
        languageComboBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e1) {
                Locale locale = Utils.parseLocale(Language.localeCodeFor(languageComboBox.getSelectedIndex()));
                loginHandler.repaintAndValidateLoginWindow(locale);
            }

        });
    }

    private void createDownloadReportsComboBox() {
        downloadReportsComboBox =
                new FormComboBox(new Object[] { bundle.getString("AD_download_reports_yes"),
                                                        bundle.getString("AD_download_reports_no") });

        downloadReportsComboBox.setEditable(false);

        // Index 0 is the yes entry and 1 the no entry, which matches the DOWNLOAD_REPORTS
        // encoding. A negative stored value falls back to 1, which means no download.
        int downloadIndex =
            loginPreferences.getInt(DOWNLOAD_REPORTS, 1);
        if (downloadIndex < 0) {
            //default
            downloadIndex = 1;
        }

        downloadReportsComboBox.setSelectedIndex(downloadIndex);

    }


    /**
     * Standalone builds put the logout combo and the reports checkbox in one row and add the
     * language combo. Other builds add a yes/no download combo instead. Both variants end with the
     * load-preferences button.
     */
    private void createFormPanel() {
        formPanel = new JPanel(new LabelEditLayout(5));

        createLogoutComboBox();
        if (standaloneVersion) {

            //put reports and Logout together
            JPanel panel = new JPanel(new GridLayout(1, 2));
            panel.add(logoutComboBox);
            createReportsCheckBox();
            JPanel panel1 = new JPanel();
            panel1.add(reportsCheckBox);
            panel.add(panel1);

            formPanel.add(panel,
                          bundle.getString("OnLogout"));

            createLanguageComboBox();
            formPanel.add(languageComboBox,
                          bundle.getString("Languages"));
        } else {

            formPanel.add(logoutComboBox,
                          bundle.getString("OnLogout"));

            createDownloadReportsComboBox();
            formPanel.add(downloadReportsComboBox,
                          bundle.getString("AD_download_reports"));

        }
        createLoadPreferencesButton();
        formPanel.add(loadPreferencesButton,
                      bundle.getString("AD_load_prefs"));

        formPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    }

    // 0 - download, others dont do so
    private void createReportsCheckBox() {
        reportsCheckBox = new JCheckBox(bundle.getString("AD_reports"));
        reportsCheckBox.setHorizontalTextPosition(JCheckBox.LEFT);
        // Checked only when the stored value is 0; a missing key gives 1, so the box starts
        // unchecked.
        reportsCheckBox.setSelected(loginPreferences.getInt(DOWNLOAD_REPORTS, 1) == 0);
    }

    /**
     * Lays out a two-column grid, labels in column 0 and inputs in column 1 with a 4-pixel left
     * inset. The rows are default settings, trade type, trader location and the state row, which
     * stays hidden until a country with states is picked. Preferences are loaded last because
     * loadTradeSettings needs every control and listener in place.
     */
    private void createTradeSettingsPanel() {

        tradeSettingsPanel = new JPanel(new GridBagLayout());

        tradeSettingsPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("TradeSettings")));

        defaultTradeCheckBox = new JCheckBox();

        // Ticking the box forces trade type Manual and the current country, then locks both
        // combos. Unticking only unlocks them and leaves the forced values selected.
        defaultTradeCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                if (defaultTradeCheckBox.isSelected()) {

                    tradeTypeComboBox.setSelectedItem(bundle.getString("TradeType.Manual"));

                    tradeTypeComboBox.setEnabled(false);

                    traderLocationComboBox.setSelectedItem(LocationProvider.getCurrentCountry());

                    traderLocationComboBox.setEnabled(false);

                } else {

                    tradeTypeComboBox.setEnabled(true);

                    traderLocationComboBox.setEnabled(true);

                }

                loginHandler.updateLoginActionState();
            }

        });

        defaultTradeSettingsLabel = new JLabel(bundle.getString("DefaultTradeSettings") + ":");

        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.LINE_START;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.insets = new Insets(0, 0, 0, 0);
        gc.weightx = 1.0;
        gc.weighty = 1.0;

        gc.gridx = 0;
        tradeSettingsPanel.add(defaultTradeSettingsLabel, gc);

        gc.gridx += 1;
        tradeSettingsPanel.add(defaultTradeCheckBox, gc);

        // Index 0 is the Default entry, which isTradeSettingsValid and saveTradeSettings treat as
        // no choice.
        tradeTypeComboBox =
                new JComboBox<String>(new String[] { bundle.getString("TradeType.Default"),
                                                     bundle.getString("TradeType.Manual"),
                                                     bundle.getString("TradeType.Automated") });

        tradeTypeComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent ie) {

                loginHandler.updateLoginActionState();
            }
        });

        tradeTypeLabel = new JLabel(bundle.getString("TradeType") + ":");

        gc.gridx = 0;
        gc.gridy += 1;
        tradeSettingsPanel.add(tradeTypeLabel, gc);

        gc.gridx += 1;
        gc.insets = new Insets(0, 4, 0, 0);
        tradeSettingsPanel.add(tradeTypeComboBox, gc);

        traderLocationComboBox = new JComboBox();

        List list = LocationProvider.getCountryCodes(ViewType.NAME);

        // DefaultComboBoxModel selects the first entry of a non-empty array. Because the listener
        // below is added after setModel, that first selection fires no event and the state row
        // stays hidden.
        DefaultComboBoxModel model = new DefaultComboBoxModel(list.toArray());
        traderLocationComboBox.setModel(model);


        // Reacts only to SELECTED events, so the DESELECTED event from the same change is ignored.
        // It reloads the state list for the new country, shows the state row only when that list
        // is non-empty, and revalidates so the grid makes room for the row or closes it up.
        traderLocationComboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent event) {

                if (event.getStateChange() == ItemEvent.SELECTED) {

                    List list =
                        LocationProvider.getStateCodes(((LocationProvider.CodeItem) traderLocationComboBox.getSelectedItem()).getPropValue(),
                                                       ViewType.NAME);

                    if ((list != null) && (list.size() > 0)) {
                        countryStateComboBox.setVisible(true);
                        countryStateLabel.setVisible(true);

                        DefaultComboBoxModel model = new DefaultComboBoxModel(list.toArray());

                        countryStateComboBox.setModel(model);
                    } else {
                        countryStateComboBox.setVisible(false);
                        countryStateLabel.setVisible(false);
                    }

                    tradeSettingsPanel.revalidate();
                    revalidate();

                    loginHandler.updateLoginActionState();
                }
            }
        });


        gc.insets = new Insets(0, 0, 0, 0);
        traderLocationLabel = new JLabel(bundle.getString("TraderLocation") + ":");

        gc.gridx = 0;
        gc.gridy += 1;
        tradeSettingsPanel.add(traderLocationLabel, gc);

        gc.gridx += 1;
        gc.insets = new Insets(0, 4, 0, 0);
        tradeSettingsPanel.add(traderLocationComboBox, gc);

        countryStateComboBox = new JComboBox();

        countryStateComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent ie) {

                loginHandler.updateLoginActionState();
            }
        });

        // Hidden at first; only the country listener shows it, and visibility decides whether a
        // state is needed or reported.
        countryStateComboBox.setVisible(false);

        countryStateLabel = new JLabel(bundle.getString("CountryState") + ":");

        countryStateLabel.setVisible(false);

        gc.gridx = 0;
        gc.gridy += 1;
        gc.insets = new Insets(0, 0, 0, 0);
        tradeSettingsPanel.add(countryStateLabel, gc);

        gc.gridx += 1;
        gc.insets = new Insets(0, 4, 0, 0);
        tradeSettingsPanel.add(countryStateComboBox, gc);

        loadTradeSettings();
    }

    /**
     * The demo context forces default trade settings even when the stored flag is false. Otherwise
     * the saved country is selected first, which fires the country listener and fills the state
     * list, so the saved state can then be found in that list and selected.
     */
    private void loadTradeSettings() {

        boolean defaultTradeSettingsEnabled =
            loginPreferences.getBoolean(defaultTradeSettingsKey, false) || DemoContext.INSTANCE.isDemo();

        defaultTradeCheckBox.setSelected(defaultTradeSettingsEnabled);

        if (defaultTradeSettingsEnabled) {

            tradeTypeComboBox.setEnabled(false);
            tradeTypeComboBox.setSelectedItem(bundle.getString("TradeType.Manual"));

            traderLocationComboBox.setEnabled(false);
            traderLocationComboBox.setSelectedItem(LocationProvider.getCurrentCountry());
        } else {

            String countryCode = loginPreferences.get(traderLocationKey, "");

            // An empty stored code means no country was saved, so the first entry is used. If the
            // combo already shows that entry, no event fires and the state row stays hidden.
            if ((countryCode != null) && !"".equals(countryCode)) {
                LocationProvider.CodeItem country =
                    LocationProvider.findCountryByValue(countryCode);
                traderLocationComboBox.setSelectedItem(country);
            } else {
                traderLocationComboBox.setSelectedIndex(0);
            }

            // The trade type is stored as the displayed text, so it is selected by matching
            // strings. An empty string matches no entry and leaves the current selection.
            tradeTypeComboBox.setSelectedItem(loginPreferences.get(tradeTypeKey, ""));
        }

        String stateCode = loginPreferences.get(countryStateKey, "");

        // The state is looked up under the country now selected, which the default-settings branch
        // may have forced to the current country instead of the saved one.
        if ((stateCode != null) && !"".equals(stateCode)) {

            LocationProvider.CodeItem state =
                LocationProvider.findStateByValue(stateCode,
                                                  ((LocationProvider.CodeItem) traderLocationComboBox.getSelectedItem()).getPropValue());

            countryStateComboBox.setSelectedItem(state);
        }
    }

    /**
     * Index 0 in the country and trade-type combos counts as no choice. A visible state combo also
     * needs an index above 0. For example, country 3, type 2 and a hidden state row give true,
     * while the same choices with a visible state row at 0 give false.
     */
    public boolean isTradeSettingsValid() {
        if ((traderLocationComboBox.getSelectedIndex() > 0) && (tradeTypeComboBox.getSelectedIndex() > 0)) {
            if (countryStateComboBox.isVisible() && (countryStateComboBox.getSelectedIndex() > 0)) {
                return true;
            } else if (!countryStateComboBox.isVisible()) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    public OrderOrigin getTradeMode() {

        // Default trade settings always mean manual orders, whatever the type combo shows.
        if (defaultTradeCheckBox.isSelected()) {
            return OrderOrigin.MANUAL;
        }

        // Compared by displayed text, so anything other than the automated entry, including
        // Default, gives MANUAL.
        String selectedTradeMode = String.valueOf(tradeTypeComboBox.getSelectedItem()).trim();

        if (bundle.getString("TradeType.Automated").equals(selectedTradeMode)) {
            return OrderOrigin.AUTOMATIC;
        } else {
            return OrderOrigin.MANUAL;
        }
    }

    /**
     * Includes the state code only when the state row is visible; otherwise joinCodeAndName
     * receives null for the state.
     */
    public String getTradeLocationCode() {

        String countryCode = ((LocationProvider.CodeItem) traderLocationComboBox.getSelectedItem()).getCode();

        String stateCode = null;

        if (countryStateComboBox.isVisible()) {
            stateCode = ((LocationProvider.CodeItem) countryStateComboBox.getSelectedItem()).getCode();
        }

        return LocationProvider.joinCodeAndName(countryCode, stateCode);
    }


    public int getLogoutIndex() {
        return logoutComboBox.getSelectedIndex();
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
    }

    public boolean isReady() {
        return true;
    }

    /**
     * Reads whichever control exists in this build, the checkbox for standalone and the combo box
     * otherwise.
     */
    public boolean isDownloadReports() {
        if (standaloneVersion) {
            return isReportsChecked();
        } else {
            return isDownloadReportsSelected();
        }
    }

    private boolean isReportsChecked() {
        return reportsCheckBox.isSelected();
    }

    private boolean isDownloadReportsSelected() {
        boolean boo = false;
        String string = (String) downloadReportsComboBox.getSelectedItem();
        // Compared case-insensitively with the current bundle's yes text.
        if (bundle.getString("AD_download_reports_yes").equalsIgnoreCase(string)) {
            boo = true;
        }
        return boo;
    }

    /**
     * Sets the trade combos directly to the given flag, without looking at whether default trade
     * settings are ticked.
     */
    public void setPanelEnabled(boolean enabled) {

        logoutComboBox.setActive(enabled);
        if (standaloneVersion) {
            reportsCheckBox.setEnabled(enabled);
            languageComboBox.setEnabled(enabled);
        } else {
            downloadReportsComboBox.setEnabled(enabled);
        }

        defaultTradeCheckBox.setEnabled(enabled);

        tradeTypeComboBox.setEnabled(enabled);
        traderLocationComboBox.setEnabled(enabled);
        countryStateComboBox.setEnabled(enabled);

        loadPreferencesButton.setEnabled(enabled);
    }

    public void saveSettings() {

        int iLogoutMode = loginPreferences.getInt(ON_LOGOUT_SETTING, DEFAULT_ON_LOGOUT_SETTING);

        int nLogoutMode = getLogoutIndex();

        // The logout index is written only when it differs from the stored value or the default of
        // 1.
        if (iLogoutMode != nLogoutMode) {
            loginPreferences.putInt(ON_LOGOUT_SETTING,
                                    nLogoutMode);
        }

        if (standaloneVersion) {
            // Writes the same 0/1 encoding that createReportsCheckBox reads back.
            loginPreferences.putInt(DOWNLOAD_REPORTS,
                                    reportsCheckBox.isSelected() ? 0 : 1);

            // The locale code for the chosen index, kept for the next start.
            loginPreferences.put(LANGUAGE_PREFERENCE,
                                 Language.localeCodeFor(languageComboBox.getSelectedIndex()));

        } else {
            loginPreferences.putInt(DOWNLOAD_REPORTS,
                                    downloadReportsComboBox.getSelectedIndex());
        }
        // Trade settings are written in both builds.
        saveTradeSettings();
    }

    /**
     * Country and state are stored as their property values, and the trade type as its displayed
     * text. Index 0, meaning no choice, is stored as an empty string, which loadTradeSettings
     * reads as nothing saved.
     */
    private void saveTradeSettings() {
        loginPreferences.putBoolean(defaultTradeSettingsKey, defaultTradeCheckBox.isSelected());

        LocationProvider.CodeItem item = null;

        if (traderLocationComboBox.getSelectedIndex() > 0) {

            item = (LocationProvider.CodeItem) traderLocationComboBox.getSelectedItem();

            loginPreferences.put(traderLocationKey, item.getPropValue());
        } else {
            loginPreferences.put(traderLocationKey, "");
        }

        // A hidden state combo may still keep an index above 0 from an earlier country, and that
        // state is then stored.
        if (countryStateComboBox.getSelectedIndex() > 0) {
            item = (LocationProvider.CodeItem) countryStateComboBox.getSelectedItem();

            loginPreferences.put(countryStateKey, item.getPropValue());
        } else {
            loginPreferences.put(countryStateKey, "");
        }

        if (tradeTypeComboBox.getSelectedIndex() > 0) {
            loginPreferences.put(tradeTypeKey, String.valueOf(tradeTypeComboBox.getSelectedItem()));
        } else {
            loginPreferences.put(tradeTypeKey, "");
        }
    }
}
