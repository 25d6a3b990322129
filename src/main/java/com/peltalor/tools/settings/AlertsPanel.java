/*
 * Builds the alerts settings screen out of six nested settings panels, each of which copies values
 * between its Swing controls and the shared general or trading settings. init places the panels on
 * screen and passes each one to addPanel so the screen can drive its load, commit, abort and
 * resetToDefaults. The sounds panel keeps one editing row per sound index, preloads each sound
 * into PlaySoundsManager under that same index, and refreshes MarketStatusAlarm after a commit.
 * Each sound row accepts a typed URL or a .wav/.au file picked in a chooser, but keeps a new sound
 * only when Utils.canPlaySound approves it.
 */
package com.peltalor.tools.settings;

import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.GUITradingSettings;
import com.peltalor.generalgui.ui.settings.MarketStatusAlarm;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.FormTextField;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.desktop.AbstractManagedWindow;
import com.peltalor.swingext.HelperButtonPanel;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.util.PlaySoundsManager;
import com.peltalor.util.Utils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.filechooser.FileFilter;

public class AlertsPanel extends SettingsScreen {

    /**
     * Fetched once when the class loads and shared by every instance; SoundsPanel reads and writes
     * sound URLs and enabled flags here by integer index.
     */
    private static final GUITradingSettings tradingSettings = GUISettings.getTradingSettings();

    /**
     * Placing a panel and registering it with addPanel are separate steps, and each of the six
     * panels gets both; the registration order does not follow the visual order.
     */
    public void init() {
        setLayout(new BorderLayout());
        JPanel top = new JPanel(new BorderLayout());

        AlertChecks ac = new AlertChecks();
        MessagesPanel mp = new MessagesPanel();
        OrderCheckPanel ocp = new OrderCheckPanel();
        HungPrismPanel hpp = new HungPrismPanel();
        SaveAlertsPanel sap = new SaveAlertsPanel();
        SoundsPanel sp = new SoundsPanel();

        // The four single-option panels stack in one GridBag column, one row each, and HORIZONTAL
        // fill with weightx 1 stretches each of them to the column's full width.
        JPanel mps = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;

        mps.add(mp, gbc);
        gbc.gridy++;
        mps.add(ocp, gbc);

        gbc.gridy++;
        mps.add(hpp, gbc);

        gbc.gridy++;
        mps.add(sap, gbc);

        // The checkboxes sit west and the stacked column sits center inside the top band, which
        // goes NORTH so the sounds table in CENTER takes all the remaining height.
        top.add(ac, BorderLayout.WEST);
        top.add(mps, BorderLayout.CENTER);
        add(top, BorderLayout.NORTH);
        add(sp, BorderLayout.CENTER);

        addPanel(ac);
        addPanel(sap);
        addPanel(mp);
        addPanel(sp);
        addPanel(hpp);
        addPanel(ocp);
    }

    /**
     * Eight checkboxes mapped one-to-one onto general alert flags, two of which are filters that
     * can only be ticked while their parent box is ticked.
     */
    class AlertChecks extends SettingsPanel {
        private JCheckBox alerts;
        private JCheckBox fillAlerts;
        private JCheckBox filterFillAlerts;
        private JCheckBox orderFilledAlerts;
        private JCheckBox filterOrderFilledAlerts;
        private JCheckBox rfqAlerts;
        private JCheckBox audibleAlerts;
        private JCheckBox windowAlerts;

        AlertChecks() {
            // A GridLayout with zero rows and one column gives every checkbox and every indented
            // filter row its own row of equal height.
            setLayout(new GridLayout(0, 1));
            CompoundBorder cb = BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(
                            BorderFactory.createEtchedBorder(), bundle.getString("AlertsBorderTitle")),
                    BorderFactory.createEmptyBorder(0, 0, 0, 0));
            setBorder(cb);

            alerts = new JCheckBox(bundle.getString("DisplayAlerts"));
            fillAlerts = new JCheckBox(bundle.getString("DisplayFillAlerts"));

            filterFillAlerts = new JCheckBox(bundle.getString("FilterFillAlerts"));
            // Starts disabled; the listener below enables it only while fillAlerts is selected.
            filterFillAlerts.setEnabled(false);

            // Unticking the parent also clears the filter, so a filter the user leaves behind this
            // way is committed as false.
            fillAlerts.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent itemEvent) {
                    if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                        filterFillAlerts.setEnabled(true);
                    } else {
                        filterFillAlerts.setSelected(false);
                        filterFillAlerts.setEnabled(false);
                    }
                }
            });

            orderFilledAlerts = new JCheckBox(bundle.getString("DisplayOrderFilledAlerts"));

            filterOrderFilledAlerts = new JCheckBox(bundle.getString("FilterOrderFilledAlerts"));
            filterOrderFilledAlerts.setEnabled(false);

            orderFilledAlerts.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent itemEvent) {
                    if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                        filterOrderFilledAlerts.setEnabled(true);
                    } else {
                        filterOrderFilledAlerts.setSelected(false);
                        filterOrderFilledAlerts.setEnabled(false);
                    }
                }
            });

            rfqAlerts = new JCheckBox(bundle.getString("DisplayRFQFillAlerts"));

            audibleAlerts = new JCheckBox(bundle.getString("AudibleAlerts"));

            windowAlerts = new JCheckBox(bundle.getString("WindowAlerts"));

            JPanel fillPanel = new JPanel();
            fillPanel.setLayout(new BoxLayout(fillPanel, BoxLayout.X_AXIS));
            // The 16-pixel strut indents the filter checkbox so it reads as a child of the box
            // above it.
            fillPanel.add(Box.createHorizontalStrut(16));
            fillPanel.add(filterFillAlerts);

            JPanel orderFilledPanel = new JPanel();
            orderFilledPanel.setLayout(new BoxLayout(orderFilledPanel, BoxLayout.X_AXIS));
            orderFilledPanel.add(Box.createHorizontalStrut(16));
            orderFilledPanel.add(filterOrderFilledAlerts);

            add(alerts);
            add(fillAlerts);
            add(fillPanel);
            add(orderFilledAlerts);
            add(orderFilledPanel);
            add(rfqAlerts);
            add(audibleAlerts);
            add(windowAlerts);
        }

        /**
         * Each parent box is set before its filter, so the parent's listener has already enabled
         * or cleared the filter before the filter's own stored value is applied; the reverse order
         * would let a parent turning off wipe the filter value that was just loaded.
         */
        public void load() {
            alerts.setSelected(generalSettings.isDisplayAlertsPopup());
            fillAlerts.setSelected(generalSettings.isDisplayFillAlertsPopup());
            orderFilledAlerts.setSelected(generalSettings.isDisplayOrderFilledAlertsPopup());
            filterFillAlerts.setSelected(generalSettings.isFilterFillAlertsPopup());
            filterOrderFilledAlerts.setSelected(generalSettings.isFilterOrderFilledAlertsPopup());
            rfqAlerts.setSelected(generalSettings.isDisplayRfqAlertsPopup());
            audibleAlerts.setSelected(generalSettings.isAudibleAlerts());
            windowAlerts.setSelected(generalSettings.isWindowAlerts());
        }

        /**
         * setQueryOnCloseRequired reads the window-alerts flag back from generalSettings, so it
         * has to run after setWindowAlerts has stored the new value.
         */
        public void commit() {
            generalSettings.setDisplayAlertsPopup(alerts.isSelected());
            generalSettings.setDisplayFillAlertsPopup(fillAlerts.isSelected());
            generalSettings.setFilterFillAlertsPopup(filterFillAlerts.isSelected());
            generalSettings.setDisplayRfqAlertsPopup(rfqAlerts.isSelected());
            generalSettings.setAudibleAlerts(audibleAlerts.isSelected());
            generalSettings.setWindowAlerts(windowAlerts.isSelected());
            generalSettings.setDisplayOrderFilledAlertsPopup(orderFilledAlerts.isSelected());
            generalSettings.setFilterOrderFilledAlertsPopup(filterOrderFilledAlerts.isSelected());

            AbstractManagedWindow.setQueryOnCloseRequired(generalSettings.isWindowAlerts());
        }

        /**
         * Nothing to undo here, because the controls write to the settings only in commit.
         */
        public void abort() {
        }

        /**
         * Reads the isStored getters rather than the current values, and sets each parent before
         * its filter, as load does.
         */
        public void resetToDefaults(boolean global) {
            alerts.setSelected(generalSettings.isStoredDisplayAlertsPopup());
            fillAlerts.setSelected(generalSettings.isStoredDisplayFillAlertsPopup());
            filterFillAlerts.setSelected(generalSettings.isStoredFilterFillAlertsPopup());
            rfqAlerts.setSelected(generalSettings.isStoredDisplayRfqAlertsPopup());
            audibleAlerts.setSelected(generalSettings.isStoredAudibleAlerts());
            windowAlerts.setSelected(generalSettings.isStoredWindowAlerts());
            orderFilledAlerts.setSelected(generalSettings.isStoredDisplayOrderFilledAlertsPopup());
            filterOrderFilledAlerts.setSelected(generalSettings.isStoredFilterOrderFilledAlertsPopup());
        }
    }

    /**
     * A single checkbox bound to the messages-to-front flag; reset reads the stored value.
     */
    class MessagesPanel extends SettingsPanel {
        private JCheckBox messagesToFront;

        MessagesPanel() {
            CompoundBorder cb = BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("MessagesBorderTitle")),
                    BorderFactory.createEmptyBorder(3, 3, 3, 3));

            this.setBorder(cb);
            this.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
            messagesToFront = new JCheckBox(bundle.getString("MessagesToFront"));

            add(messagesToFront);
        }

        public void load() {
            messagesToFront.setSelected(generalSettings.isMessagesToFront());
        }

        public void commit() {
            generalSettings.setMessagesToFront(messagesToFront.isSelected());
        }

        public void abort() {
        }

        public void resetToDefaults(boolean global) {
            messagesToFront.setSelected(generalSettings.isStoredMessagesToFront());
        }
    }

    /**
     * A single checkbox bound to the check-immediate-election flag of the general settings.
     */
    class OrderCheckPanel extends SettingsPanel {
        private JCheckBox checkImmediateOrderElection;

        OrderCheckPanel() {
            CompoundBorder cb = BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("OrderCheckBorderTitle")),
                    BorderFactory.createEmptyBorder(0, 0, 0, 0));
            setBorder(cb);
            setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));

            checkImmediateOrderElection = new JCheckBox(bundle.getString("CheckOrdersForImmediateElection"));
            add(checkImmediateOrderElection);
        }

        public void load() {
            checkImmediateOrderElection.setSelected(generalSettings.isCheckImmediateElection());
        }

        public void commit() {
            generalSettings.setCheckImmediateElection(checkImmediateOrderElection.isSelected());
        }

        public void abort() {
        }

        public void resetToDefaults(boolean global) {
            checkImmediateOrderElection.setSelected(generalSettings.isCheckImmediateElection());
        }
    }

    /**
     * A single checkbox bound to the save-alerts flag of the general settings.
     */
    class SaveAlertsPanel extends SettingsPanel {
        private JCheckBox saveAlerts;

        SaveAlertsPanel() {
            CompoundBorder cb = BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("SaveAlertsBorderTitle")),
                    BorderFactory.createEmptyBorder(0, 0, 0, 0));
            setBorder(cb);
            setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));

            saveAlerts = new JCheckBox(bundle.getString("SaveAlerts"));
            add(saveAlerts);
        }

        public void load() {
            saveAlerts.setSelected(generalSettings.isSaveAlerts());
        }

        public void commit() {
            generalSettings.setSaveAlerts(saveAlerts.isSelected());
        }

        public void abort() {
        }

        public void resetToDefaults(boolean global) {
            saveAlerts.setSelected(generalSettings.isSaveAlerts());
        }
    }

    /**
     * A spinner of whole seconds bound to the hung prism alert setting, with labels on both sides.
     */
    class HungPrismPanel extends SettingsPanel {
        private JSpinner timeSpinner;

        HungPrismPanel() {
            setLayout(new BorderLayout());
            CompoundBorder cb = BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(
                            BorderFactory.createEtchedBorder(),
                            bundle.getString("HungPrismBorderTitle")),
                    BorderFactory.createEmptyBorder(0, 0, 0, 0));
            setBorder(cb);

            // time in seconds, in steps of one second
            timeSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
            timeSpinner.setToolTipText(bundle.getString("HungPrismText"));
            JFormattedTextField tf = ((JSpinner.NumberEditor) timeSpinner.getEditor()).getTextField();
            tf.setColumns(3);
            tf.setHorizontalAlignment(SwingConstants.LEFT);
            // The editor is narrowed to three left-aligned columns, and capping the maximum size
            // at that preferred size stops the layout from stretching the spinner.
            timeSpinner.setMaximumSize(timeSpinner.getPreferredSize());
            JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p.add(new JLabel(bundle.getString("HungPrismAlert"), SwingConstants.RIGHT));
            p.add(timeSpinner);
            p.add(new JLabel(bundle.getString("HungPrismSecondsText"), SwingConstants.LEFT));
            add(p, BorderLayout.NORTH);
        }

        public void load() {
            timeSpinner.setValue(Utils.getCachedInteger(generalSettings.getHungPrismAlert()));
        }

        public void commit() {
            // The cast holds because the model was built from int arguments, so its values are
            // Integers; the model's minimum of 0 keeps negative values out.
            generalSettings.setHungPrismAlert(((Integer) timeSpinner.getValue()).intValue());
        }

        public void abort() {
        }

        public void resetToDefaults(boolean globalReset) {
            timeSpinner.setValue(Utils.getCachedInteger(generalSettings.getStoredHungPrismAlert()));
        }
    }


    /**
     * Sound index i means the same sound in TEXT_KEYS, editingPanels, tradingSettings and
     * PlaySoundsManager; only the display order differs.
     */
    class SoundsPanel extends SettingsPanel {
        /**
         * A single chooser shared by every row and created on the first browse, so it keeps its
         * current directory from one row to the next.
         */
        private JFileChooser fileChooser;
        /**
         * Loaded once per SoundsPanel and shared by all rows; the disabled variant appears while a
         * row has no URL.
         */
        private Icon PLAY_IMAGE = ImageLoader.loadImageFromBundle(bundle, "TradingPlay_image");
        private Icon DISABLED_PLAY_IMAGE = ImageLoader.createDisabledIcon(PLAY_IMAGE);

        /**
         * Twelve bundle keys: entry i is the label for sound index i, and the array length sets
         * how many sounds are edited.
         */
        private final String[] TEXT_KEYS = new String[]{
                "AcBreachedSound",
                "UserFillReceivedSound",
                "OACReceivedSound",
                "OACRejectedSound",
                "FFLowerSound",
                "FFUpperSound",
                "OtherSound",
                "TAGFillReceivedSound",
                "PriceAlertSound",
                "VolumeAlertSound",
                "HungPrismOrderSound",
                "MarketStatusAlertSound"
        };

        // order in which the sounds are shown, as indexes into TEXT_KEYS
        private final int[] SOUND_DISPLAY_POSITIONS = new int[]{
                0,
                1,
                7,
                2,
                3,
                4,
                5,
                8,
                9,
                10,
                11,
                6
        };

        /**
         * One row per sound index. SOUND_DISPLAY_POSITIONS must be a permutation of 0..11 so each
         * row is added exactly once; for example, the third row shown is index 7
         * (TAGFillReceivedSound), and index 6 (OtherSound) is shown last.
         */
        private SoundEditingPanel[] editingPanels;

        SoundsPanel() {
            CompoundBorder cb = BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("SoundsBorderTitle")),
                    BorderFactory.createEmptyBorder(0, 0, 0, 0));
            setBorder(cb);

            setLayout(new LabelEditLayout(2));

            editingPanels = new SoundEditingPanel[TEXT_KEYS.length];

            // The list holds every row, so its size, which equals TEXT_KEYS.length, bounds the
            // display loop.
            List list = new ArrayList();
            for (int i = 0; i < TEXT_KEYS.length; i++) {
                editingPanels[i] = new SoundEditingPanel();
                list.add(editingPanels[i]);
            }

            // Display slot i shows row SOUND_DISPLAY_POSITIONS[i] with that row's label, passed as
            // the add constraint; for example, i = 2 adds row 7 with the TAGFillReceivedSound
            // text.
            for (int i = 0; i < list.size(); i++) {
                add(editingPanels[SOUND_DISPLAY_POSITIONS[i]], bundle.getString(TEXT_KEYS[SOUND_DISPLAY_POSITIONS[i]]));
            }
        }

        /**
         * For each index, copies the URL and enabled flag into the row and loads the sound into
         * PlaySoundsManager, keyed by the boxed index.
         */
        public void load() {
            for (int i = 0; i < TEXT_KEYS.length; i++) {
                editingPanels[i].setURL(tradingSettings.getSound(i));
                editingPanels[i].setSoundEnabled(tradingSettings.isSoundEnabled(i));
                PlaySoundsManager.getInstance().loadSound(Integer.valueOf(i), tradingSettings.getSound(i));
            }
        }

        /**
         * Each value is written to tradingSettings and then read back into its row, so the row
         * shows whatever the settings return after the write.
         */
        public void commit() {
            for (int i = 0; i < TEXT_KEYS.length; i++) {
                tradingSettings.setSound(i, editingPanels[i].getURL());
                editingPanels[i].setURL(tradingSettings.getSound(i));
                tradingSettings.setSoundEnabled(i, editingPanels[i].isSoundEnabled());
                editingPanels[i].setSoundEnabled(tradingSettings.isSoundEnabled(i));
            }

            // Runs once, after the loop, when every sound and flag has already been written.
            reloadMarketStatusAlarmSetting();
        }

        public void abort() {
        }

        /**
         * Each row gets the default URL and the loadSoundEnabled flag, and the player loads the
         * default sound at once, before any commit.
         */
        public void resetToDefaults(boolean global) {
            for (int i = 0; i < TEXT_KEYS.length; i++) {
                URL url = tradingSettings.getDefaultSound(i);
                editingPanels[i].setURL(url);
                editingPanels[i].setSoundEnabled(tradingSettings.loadSoundEnabled(i));
                PlaySoundsManager.getInstance().loadSound(Integer.valueOf(i), url);
            }
        }

        private void reloadMarketStatusAlarmSetting() {
            MarketStatusAlarm.update();
        }

        /**
         * Panel used to edit sounds.
         */
        private class SoundEditingPanel extends JPanel implements ActionListener, FocusListener {
            /**
             * The checkbox goes WEST, the helper-wrapped text field CENTER and the play button
             * EAST.
             */
            private JCheckBox soundEnabled;
            private JButton playButton;
            /**
             * The value getURL returns and commit stores; the text field only displays it and is
             * parsed back into it by updateFromTextField.
             */
            private URL url;
            private FormTextField textField;
            private HelperButtonPanel helper;

            SoundEditingPanel() {
                soundEnabled = new JCheckBox();
                super.setLayout(new BorderLayout());

                add(soundEnabled, BorderLayout.WEST);
                textField = new FormTextField();

                // On browse, the chooser is created on first use and a chosen file is kept only if
                // canPlaySound accepts it, otherwise an error dialog shows; cancelling, or a
                // MalformedURLException, leaves url unchanged, and helperComplete and
                // updateTextField run in every case so the text matches url.
                helper = new HelperButtonPanel(textField) {
                    protected void showHelper(Object source) {
                        // create the file chooser as needed
                        if (null == fileChooser) {
                            createFileChooser();
                        }

                        if (JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(this)) {
                            File file = fileChooser.getSelectedFile();
                            if (null != file) {
                                try {
                                    URL url = file.toURL();
                                    if (Utils.canPlaySound(url)) {
                                        setURL(url);
                                    } else {
                                        // invalid sound file format
                                        DialogPane.showMessageDialog(this,
                                                bundle.getString("InvalidSoundFileFormat"),
                                                bundle.getString("InvalidSoundTitle"),
                                                JOptionPane.ERROR_MESSAGE);
                                    }
                                } catch (MalformedURLException mue) {
                                }
                            }
                        }

                        helperComplete(source);
                        updateTextField();
                    }
                };

                helper.setHelperButtonToolTipText(bundle.getString("SelectSoundToolTip"));
                // Freezes the size measured before the helper button is hidden, so showing or
                // hiding the button on focus changes no row width.
                helper.setPreferredSize(helper.getPreferredSize());
                // The helper button shows only while the text field has focus; focusGained and
                // focusLost toggle it.
                helper.setHelperVisible(false);
                add(helper, BorderLayout.CENTER);
                playButton = new JButton(PLAY_IMAGE);
                playButton.setDisabledIcon(DISABLED_PLAY_IMAGE);
                // With no border the button shows only its icon.
                playButton.setBorder(null);
                playButton.setToolTipText(bundle.getString("PlaySoundToolTip"));
                add(playButton, BorderLayout.EAST);
                // This panel is the one listener for the text field's focus and action events and
                // for the play button; actionPerformed tells the sources apart.
                textField.addFocusListener(this);
                textField.addActionListener(this);
                playButton.addActionListener(this);
            }

            /**
             * Updates the stored URL and the play button, then redraws the text; load, commit,
             * reset and accepted edits all go through here.
             */
            public void setURL(URL url) {
                updateURL(url);
                updateTextField();
            }

            public URL getURL() {
                return url;
            }

            private void updateURL(URL url) {
                this.url = url;
                // The play button is enabled only while a URL is set; otherwise its disabled icon
                // shows.
                playButton.setEnabled(null != url);
            }

            public boolean isSoundEnabled() {
                return soundEnabled.isSelected();
            }

            public void setSoundEnabled(boolean soundEnabled) {
                this.soundEnabled.setSelected(soundEnabled);
            }

            /**
             * A null url gives empty text; with focus the full URL string is shown for editing,
             * and without focus only the last path segment, so file:/C:/sounds/ding.wav shows as
             * ding.wav.
             */
            private void updateTextField() {
                String name = "";
                if (null != url) {
                    String file = url.getFile();
                    try {
                        File f = new File(file);
                        if (textField.hasFocus()) {
                            name = url.toString();
                        } else {
                            name = f.getName();
                        }
                    } catch (Throwable t) {
                    } // just ignore
                }
                textField.setText(name);
            }

            /**
             * An empty field clears the sound and unticks its checkbox; any other text must parse
             * as a complete URL, so a bare name such as ding.wav raises MalformedURLException and
             * the current url stays.
             */
            private void updateFromTextField() {
                String name = textField.getText();
                System.out.println("Alerts Panel updateFromTextField: " + url);

                if (null == name || name.equals("")) {
                    setURL(null);  // clear the sound
                    soundEnabled.setSelected(false);
                } else {
                    URL url = null;
                    try {
                        // simply use the text as the URL specifier
                        url = new URL(name);

                        // can we play the sound?
                        if (Utils.canPlaySound(url)) {
                            setURL(url);
                        } else {
                            // Reset the text field to show the previous sound
                            updateTextField();

                            // invalid sound file format
                            DialogPane.showMessageDialog(this,
                                    bundle.getString("InvalidSoundFileFormat"),
                                    bundle.getString("InvalidSoundTitle"),
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    } catch (MalformedURLException muex) {
                    } // just ignore
                }
            }

            /**
             * Files only; the filter lists directories plus names ending in .wav or .au in any
             * case, since the name is lower-cased first, and the accept-all filter is removed.
             */
            private void createFileChooser() {
                fileChooser = new JFileChooser();
                fileChooser.setDialogTitle(bundle.getString("SoundTitle"));
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

                FileFilter filter = new FileFilter() {
                    public String getDescription() {
                        return bundle.getString("SoundFilter");
                    }

                    public boolean accept(File f) {
                        String name = f.getName().toLowerCase();
                        return f.isDirectory() || name.endsWith(".wav") || name.endsWith(".au");
                    }
                };
                fileChooser.addChoosableFileFilter(filter);
                fileChooser.setAcceptAllFileFilterUsed(false);
            }

            /**
             * Text field gains input focus.
             */
            public void focusGained(FocusEvent e) {
                // Showing the full URL on focus lets the user edit the exact specifier that
                // updateFromTextField will parse.
                helper.setHelperVisible(true);
                updateTextField();
            }

            /**
             * Text field loses input focus.
             */
            public void focusLost(FocusEvent e) {
                // The typed text is parsed first, while the field still holds it; on a temporary
                // loss, such as another window taking focus, the helper stays visible and only a
                // permanent loss hides it and shortens the text to the file name.
                updateFromTextField();
                if (!e.isTemporary()) {
                    helper.setHelperVisible(false);
                    updateTextField();
                }
            }

            /**
             * Listen for action events to handle.
             */
            public void actionPerformed(ActionEvent e) {
                // Play is asynchronous and does nothing without a URL; Enter in the text field
                // applies the text like a focus loss but leaves the helper visible.
                Object source = e.getSource();
                if (source == playButton) {
                    if (null != url) {
                        Utils.playSoundAsync(url);
                    }
                } else if (source == textField) {
                    updateFromTextField();
                }
            }
        }
    }
}
