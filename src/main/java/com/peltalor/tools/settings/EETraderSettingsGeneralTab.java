/*
 * Builds the general tab of the settings screen as a grid of titled panels, each editing one group
 * of display and behaviour preferences. Each panel follows the same cycle: load copies stored
 * values into its widgets, commit writes the widgets back, and resetToDefaults changes only the
 * widgets, so abort has nothing to undo. Most panels read and write the shared generalSettings
 * object, but the exchange-name panel uses the session's data source instead. On commit, the
 * spinner panel also updates ArrowButton's default and the font panel updates FontFactory. The
 * toolbar panel exists only when the session reports trader mode.
 */
package com.peltalor.tools.settings;

import com.peltalor.api.CommodityDisplayMode;
import com.peltalor.api.ExchangeList;
import com.peltalor.eetrader.ui.toolbar.WindowFontUpdater;
import com.peltalor.generalgui.ui.comp.ArrowButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.util.Utils;
import com.peltalor.util.font.FontFactory;
import com.peltalor.util.font.FontUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

@SuppressWarnings({ "rawtypes", "unchecked" })
class EETraderSettingsGeneralTab extends SettingsScreen {
	
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    // Read once when the class is initialised, so a session mode change afterwards does not change
    // which panels init builds.
    private static boolean isTrader = SessionContext.getSessionContext().isJTrader();
    
    // The BorderLayout handed up here is replaced by a GridBagLayout in init, so no child is
    // placed until init runs.
    EETraderSettingsGeneralTab() {
        super(new BorderLayout());
    }

    // Lays out two columns: the function-key panel on the left, spanning every row of the
    // right-hand stack, and the font panel directly below it. Every panel is both added to the
    // layout and passed to addPanel.
    public void init() {
        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        // Fill 2 is GridBagConstraints.HORIZONTAL and anchor 18 is NORTHWEST.
        gbc.fill = 2;
        gbc.gridy = 0;
        gbc.gridx = 0;
        // The span equals the number of right-column panels: five, plus the toolbar panel in
        // trader mode. If a right-column panel is added or removed, this count must change with
        // it, or the font panel will overlap the stack.
        gbc.gridheight = isTrader ? 6 : 5;
        gbc.anchor = 18;
        FunctionKeysPanel funcKeyPanel = new FunctionKeysPanel();
        add(funcKeyPanel, gbc);
        addPanel(funcKeyPanel);

        // With the span of 5, the font panel lands at row 5, just under the last right-column row
        // (4).
        gbc.gridy += gbc.gridheight;
        gbc.gridheight = 1;
        FontSettingsPanel fontsetting = new FontSettingsPanel();
        add(fontsetting, gbc);
        addPanel(fontsetting);

        ShowExchangeNamePanel sent = new ShowExchangeNamePanel();
        gbc.gridx++;
        // Starts the right column back at row 0. The height is reset to 1 because the font panel's
        // span is still in gbc.
        gbc.gridy = 0;
        gbc.gridheight = 1;
        add(sent, gbc);
        addPanel(sent);
        
        gbc.gridy++;
        SpinnerStylePanel spinnerPanel = new SpinnerStylePanel();
        add(spinnerPanel, gbc);
        addPanel(spinnerPanel);

        gbc.gridy++;
        SelectionStylePanel selectionPanel = new SelectionStylePanel();
        add(selectionPanel, gbc);
        addPanel(selectionPanel);
        
        gbc.gridy++;
        PullAllScreen pullScreen = new PullAllScreen();
        add(pullScreen, gbc);
        addPanel(pullScreen);
        
        gbc.gridy++;
        AutoCompletePanel autoCompletePanel = new AutoCompletePanel();
        add(autoCompletePanel, gbc);
        addPanel(autoCompletePanel);

        if (isTrader) {
	        gbc.gridy++;
	        JtraderSettingsPanel jtraderPanel = new JtraderSettingsPanel();
	        add(jtraderPanel, gbc);
	        addPanel(jtraderPanel);
        }
        
        // Filler at bottom of page.
        gbc.gridy++;
        gbc.gridx++;
        gbc.weighty = 1.0D;
        gbc.weightx = 1.0D;
        gbc.fill = 1;

        add(Box.createGlue(), gbc);
    }

    // Edits naming conventions: exchange names, short month codes and the commodity display mode.
    // It reads and writes the session data source captured when the panel is built, not
    // generalSettings.
    class ShowExchangeNamePanel extends SettingsPanel {
        private JCheckBox exchangeCheckBox;
        private JCheckBox shortMonths;
        private JComboBox commodityNames;
        private ExchangeList refMgr = SessionContext.getSessionContext().getSession().getDataSource();

        ShowExchangeNamePanel() {
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                    bundle.getString("SettingsConventions")));
            exchangeCheckBox = new JCheckBox(bundle.getString("SettingsShowExchangeNames"));
            shortMonths = new JCheckBox(bundle.getString("SettingsShortMonthCodes"));
            // The combo holds every CommodityDisplayMode constant in declaration order, so index 0
            // used by resetToDefaults is the first constant.
            commodityNames = new JComboBox(CommodityDisplayMode.values());

            setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridy = 0;
            gbc.gridx = 0;
            // Anchor 17 is WEST, so the three controls stay left-aligned in their rows.
            gbc.anchor = 17;
            add(exchangeCheckBox, gbc);

            gbc.gridy++;
            add(shortMonths, gbc);

            gbc.gridy++;
            // Applies only to the combo, the last control added, nudging it 4 pixels right.
            gbc.insets = new Insets(0,4,0,0);
            add(commodityNames, gbc);
        }

        public void load() {
            exchangeCheckBox.setSelected(refMgr.isShowExchangeNames());
            commodityNames.setSelectedItem(refMgr.getCommodityDisplayStyle());
            shortMonths.setSelected(refMgr.isShortFutureNames());
        }

        public void commit() {
            refMgr.setShowExchangeNames(exchangeCheckBox.isSelected());
            // The cast holds because the combo is filled only with CommodityDisplayMode values.
            refMgr.setCommodityDisplayStyle((CommodityDisplayMode) commodityNames.getSelectedItem());
            refMgr.setShortFutureNames(shortMonths.isSelected());
        }

        public void abort() { }

        public void resetToDefaults(boolean fullReset) {
            exchangeCheckBox.setSelected(true);
            shortMonths.setSelected(false);
            commodityNames.setSelectedIndex(0);
        }
    }
    
    // Chooses between split and single arrow buttons on spinners. The ButtonGroup keeps at most
    // one radio selected.
    class SpinnerStylePanel extends SettingsPanel {
        private JRadioButton splitArrowButtons = null;
        private JRadioButton nonSplitArrowButtons = null;

        SpinnerStylePanel() {
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                            bundle.getString("SettingsSpinnerSytle")));
            splitArrowButtons = new JRadioButton(bundle.getString("SettingsSplitSpinners"));
            nonSplitArrowButtons = new JRadioButton(bundle.getString("SettingsSingleSpinners"));
            Box vbox = new Box(BoxLayout.Y_AXIS);
            vbox.add(splitArrowButtons);
            vbox.add(nonSplitArrowButtons);
            setLayout(new BorderLayout());
            add(vbox, BorderLayout.CENTER);
            ButtonGroup bg = new ButtonGroup();
            bg.add(splitArrowButtons);
            bg.add(nonSplitArrowButtons);
        }

        public void abort() { }

        public void commit() {
            // Besides storing the choice, also sets ArrowButton's static default flag so the new
            // style takes effect without reloading settings.
            generalSettings.setSplitSpinners(splitArrowButtons.isSelected());
            ArrowButton.setDefaultSplitFlag(splitArrowButtons.isSelected());
        }

        public void load() {
            // Both radios are set explicitly from the one stored flag, so exactly one is selected
            // after load.
            splitArrowButtons.setSelected(generalSettings.isSplitSpinners());
            nonSplitArrowButtons.setSelected(!generalSettings.isSplitSpinners());
        }

        public void resetToDefaults(boolean fullReset) {
            splitArrowButtons.setSelected(false);
            nonSplitArrowButtons.setSelected(true);
        }
    }

    // Chooses how an account is selected, by combo or by popup. The components are created in
    // initialiseComponents before buildGUI places them, because buildGUI adds the fields directly.
    class SelectionStylePanel extends SettingsPanel {
        private JRadioButton comboButton = null;
        private JRadioButton popupButton = null;


        public SelectionStylePanel() {
            initialiseComponents();
            buildGUI();
        }

        private void buildGUI() {
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                    bundle.getString("MiscTitle")));

            Box vbox = new Box(BoxLayout.Y_AXIS);
            vbox.add(comboButton);
            vbox.add(popupButton);

            setLayout(new BorderLayout());
            add(vbox, BorderLayout.CENTER);
        }

        private void initialiseComponents() {
            comboButton = new JRadioButton(bundle.getString("SelectByCombo"));
            popupButton = new JRadioButton(bundle.getString("SelectByPopup"));

            ButtonGroup bg = new ButtonGroup();
            bg.add(comboButton);
            bg.add(popupButton);
        }

        public void abort() { }

        // Selection method 2 is the combo, 1 is the popup.
        public void commit() {
            if (comboButton.isSelected()) {
                // If neither radio were selected, this branch would fall through to 1 and store
                // the popup.
                generalSettings.setAccountSelectionMethod(2);
            } else {
                generalSettings.setAccountSelectionMethod(1);
            }
        }

        public void load() {
            int selectionMethod = generalSettings.getAccountSelectionMethod();
            // Only the value 1 selects the popup; any other stored value, such as 0 or 3, shows
            // the combo.
            if (selectionMethod == 1) {
                popupButton.setSelected(true);
            } else {
                comboButton.setSelected(true);
            }
        }

        /**
         * The default comes from the stored selection method, not a constant. In trader mode the
         * combo is always chosen. Otherwise a stored 2 gives the combo and anything else gives the
         * popup, so a stored 1 resets to the popup.
         */
        public void resetToDefaults(boolean fullReset) {
            int selectionMethod = generalSettings.getStoredAccountSelectionMethod();
            if (isTrader || selectionMethod == 2) {
                comboButton.setSelected(true);
            } else {
                popupButton.setSelected(true);
            }
        }
    }
    
    // A single checkbox mapped to the pull-all setting, which defaults to enabled.
    private class PullAllScreen extends SettingsPanel {
        private JCheckBox enable;

        PullAllScreen() {
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
            		bundle.getString("PullTitle")));

            enable = new JCheckBox(bundle.getString("EnablePullAll"));
            setLayout(new BorderLayout());
            add(enable, BorderLayout.CENTER);
        }

        public void load() {
            enable.setSelected(generalSettings.isEnablePullAll());
        }

        public void commit() {
            generalSettings.setEnablePullAll(enable.isSelected());
        }

        public void abort() {}

        public void resetToDefaults(boolean fullReset) {
            enable.setSelected(true);
        }
    }

    // A single checkbox mapped to the auto-complete setting, which defaults to disabled.
    private class AutoCompletePanel extends SettingsPanel {
        private JCheckBox enable;

        AutoCompletePanel() {
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                    bundle.getString("SettingsAutoComplete")));

            enable = new JCheckBox(bundle.getString("SettingsEnableAutoComplete"));
            setLayout(new BorderLayout());
            add(enable, BorderLayout.CENTER);
        }

        public void load() {
            enable.setSelected(generalSettings.isEnableAutoComplete());
        }

        public void commit() {
            generalSettings.setEnableAutoComplete(enable.isSelected());
        }

        public void abort() {}

        public void resetToDefaults(boolean fullReset) {
            enable.setSelected(false);
        }
    }

    // Created only in trader mode. It maps its checkbox to the Jtrader toolbar setting, which
    // defaults to disabled.
    private class JtraderSettingsPanel extends SettingsPanel {
        private JCheckBox enable;

        JtraderSettingsPanel() {
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                    bundle.getString("SettingsToolBar")));

            enable = new JCheckBox(bundle.getString("SettingsEnableToolBar"));
            setLayout(new BorderLayout());
            add(enable, BorderLayout.CENTER);
        }

        public void load() {
            enable.setSelected(generalSettings.isEnableJtraderSettings());
        }

        public void commit() {
            generalSettings.setEnableJtraderSettings(enable.isSelected());
        }

        public void abort() {}

        public void resetToDefaults(boolean fullReset) {
            enable.setSelected(false);
        }
    }
    
    // Edits the font name, bold, italic and size. The spinner accepts whole sizes from 3 to 48 and
    // starts at the minimum.
    private class FontSettingsPanel extends SettingsPanel {
        private FormComboBox fontCombo = FontUtils.createFontComboBox();
        private JCheckBox isBold;
        private JCheckBox isItalic;
        private JSpinner minFontSpinner;
        private int minFontSize = 3;
        private int maxFontSize = 48;

        FontSettingsPanel() {
            // The name combo is disabled for unsupported languages. load and resetToDefaults still
            // set its selection, so commit writes back whatever it holds.
            fontCombo.setEnabled(FontFactory.isSupportedLanguage());
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("SettingsFont")));

            isBold = new JCheckBox(bundle.getString("SettingsFontBold"));
            isItalic = new JCheckBox(bundle.getString("SettingsFontItalic"));
            minFontSpinner = new JSpinner(new SpinnerNumberModel(minFontSize, minFontSize, maxFontSize, 1));
            ((JSpinner.NumberEditor)minFontSpinner.getEditor()).getTextField().setColumns(2);
            minFontSpinner.setMinimumSize(minFontSpinner.getPreferredSize());
            if (Utils.getAllowsBoldFonts()) {
                minFontSpinner.setFont(minFontSpinner.getFont().deriveFont(Font.BOLD));
            }

            setLayout(new BorderLayout());

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridy = 0;
            gbc.gridx = 0;
            gbc.anchor = 17;

            JPanel textPanel = new JPanel(new GridBagLayout());
            JPanel fontPanel = new JPanel();
            fontPanel.add(new JLabel("Name:", SwingConstants.LEFT));
            fontPanel.add(fontCombo);
            textPanel.add(fontPanel, gbc);
            gbc.gridy++;
            JPanel textPanel2 = new JPanel();
            textPanel2.add(isBold);
            textPanel2.add(isItalic);
            textPanel2.add(minFontSpinner);
            textPanel.add(textPanel2, gbc);
            // The empty panel in CENTER takes the remaining width, so the controls stay on the
            // left.
            add(textPanel, BorderLayout.WEST);
            add(new JPanel(), BorderLayout.CENTER);
        }

        public void load() {
            isBold.setSelected(generalSettings.isFontBold());
            isItalic.setSelected(generalSettings.isFontItalic());
            // Values outside 3 to 48 are outside the spinner model's range.
            minFontSpinner.setValue(generalSettings.getFontSize());
            fontCombo.setSelectedItem(generalSettings.getFontName());
        }

        public void commit() {
            // The current font is captured before any setter runs, so WindowFontUpdater receives
            // the font as it was before this commit.
            Font oldFont = generalSettings.getFont();
            generalSettings.setFontBold(isBold.isSelected());
            generalSettings.setFontItalic(isItalic.isSelected());
            generalSettings.setFontName(fontCombo.getSelectedItem().toString());
            // The spinner value is converted through its text form; with step 1 and an integer
            // start value, it parses as a whole number.
            generalSettings.setFontSize(Integer.parseInt(minFontSpinner.getValue().toString()));
            WindowFontUpdater.updateAllFonts(oldFont);
            // Runs after every setter and the window update, so FontFactory gets the font built
            // from all four new values.
            FontFactory.getInstance().setFont(generalSettings.getFont());
        }

        public void abort() {}

        public void resetToDefaults(boolean fullReset) {
            isBold.setSelected(false);
            isItalic.setSelected(false);
            // Only the widgets change here. The defaults reach generalSettings and the windows
            // only when commit runs.
            minFontSpinner.setValue(GUIGeneralSettings.DEFAULT_FONT_SIZE);
            fontCombo.setSelectedItem(GUIGeneralSettings.DEFAULT_FONT_NAME);
        }
    }

}
