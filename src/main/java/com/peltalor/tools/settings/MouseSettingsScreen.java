/*
 * Builds the mouse settings screen from two settings panels placed side by side at the top of the
 * screen. One panel maps six trading actions to a mouse-button choice and a show-dialog flag; the
 * other holds a single action-on-press flag. Each panel loads from, commits to and resets from
 * GUITradingSettings in its own load, commit and resetToDefaults methods. init() both lays the
 * panels out and hands them to addPanel.
 */
package com.peltalor.tools.settings;

import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.GUITradingSettings;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.FormComboBox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class MouseSettingsScreen extends SettingsScreen {
    /**
     * Shared by MousePositionPanel's load and commit. The other methods fetch
     * GUISettings.getTradingSettings() again on each call.
     */
    private static final GUITradingSettings tradingSettings = GUISettings.getTradingSettings();

    public MouseSettingsScreen() {
        super(new BorderLayout());
    }

    /**
     * A no-argument GridLayout is a single row, so the two panels sit side by side with equal
     * widths.
     */
    public void init() {
        MousePositionPanel positionPanel = new MousePositionPanel();
        MouseActionPanel actionPanel = new MouseActionPanel();

        JPanel panel = new JPanel(new GridLayout());
        panel.add(positionPanel);
        panel.add(actionPanel);

        add(panel, BorderLayout.NORTH);

        addPanel(positionPanel);
        addPanel(actionPanel);
    }

    class MouseActionPanel extends SettingsPanel {
        private JCheckBox actionOnPress;

        MouseActionPanel() {
            setLayout(new BorderLayout());

            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
                            BorderFactory.createEtchedBorder(),
                            bundle.getString("TradingMiscBorderTitle")),
                    BorderFactory.createEmptyBorder(0, 0, 0, 0)));

            actionOnPress = new JCheckBox(bundle.getString("TradingMiscActionPress"));

            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
            panel.add(actionOnPress);

            add(panel, BorderLayout.NORTH);
        }

        public void load() {
            GUITradingSettings m_tradingSettings = GUISettings.getTradingSettings();
            actionOnPress.setSelected(m_tradingSettings.isActionOnPress());
        }

        public void commit() {
            GUITradingSettings m_tradingSettings = GUISettings.getTradingSettings();
            m_tradingSettings.setActionOnPress(actionOnPress.isSelected());
        }

        public void abort() {
        }

        /**
         * The checkbox is reset from loadActionOnPress rather than from isActionOnPress, which
         * load uses. globalDefaults is not consulted.
         */
        public void resetToDefaults(boolean globalDefaults) {
            GUITradingSettings m_tradingSettings = GUISettings.getTradingSettings();
            actionOnPress.setSelected(m_tradingSettings.loadActionOnPress());
        }
    }

    class MousePositionPanel extends SettingsPanel {
        private FormComboBox[] combos;
        private JCheckBox[] checkBoxes;

        MousePositionPanel() {
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
                            BorderFactory.createEtchedBorder(),
                            bundle.getString("MouseBorderTitle")),
                    BorderFactory.createEmptyBorder(0, 0, 0, 0)));

            // The array order fixes each row's settings index: index i here is the i passed to
            // getMouseButton and getDialogDisplay, so TradingPullAll is index 4.
            String[] strLabelBundleTypes = {
                    "TradingAdding", "TradingAmending", "TradingGotoMarket",
                    "TradingPulling", "TradingPullAll", "TradingTicket"
            };

            int len = strLabelBundleTypes.length;

            JLabel[] labels = new JLabel[len];

            // Create labels

            for (int i = 0; i < strLabelBundleTypes.length; i++) {
                labels[i] = new JLabel(bundle.getString(strLabelBundleTypes[i]), SwingConstants.LEFT);
            }

            // Create combo boxes

            String[] strOptions1 = {
                    bundle.getString("MiddleMouse"), bundle.getString("YesMouse"),
                    bundle.getString("NoMouse"), bundle.getString("NoMouseMovement")
            };

            String[] tradeOption = {
                    bundle.getString("MiddleMouse"), bundle.getString("TradeMouse"),
                    bundle.getString("CancelMouse"), bundle.getString("NoMouseMovement")
            };

            combos = new FormComboBox[len];

            for (int i = 0; i < len; i++) {
                // Only row 5 (TradingTicket) gets the trade and cancel list. Both lists have four
                // entries, and only the selected index is stored, not the text.
                if (i == 5) {
                    combos[i] = new FormComboBox(tradeOption);
                } else {
                    combos[i] = new FormComboBox(strOptions1);
                }
            }

            setLayout(new GridBagLayout());

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.weightx = 0.0;
            gbc.weighty = 1.0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(2, 4, 2, 8);

            // Add labels

            for (int i = 0; i < labels.length; i++) {
                add(labels[i], gbc);
                gbc.gridy++;
            }

            // Combo boxes fill column 1 on the same rows as their labels, centred, with a smaller
            // left inset.
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.gridy = 0;
            gbc.gridx = 1;
            gbc.insets = new Insets(2, 0, 2, 2);

            // Add combo boxes

            for (int i = 0; i < combos.length; i++) {
                add(combos[i], gbc);
                gbc.gridy++;
            }

            // Create checkboxes

            checkBoxes = new JCheckBox[len];
            String strCheckBoxLabel = bundle.getString("TradingShowDialog");

            for (int i = 0; i < strLabelBundleTypes.length; i++) {
                checkBoxes[i] = new JCheckBox(strCheckBoxLabel);
            }

            // Specify properties for the checkbox column; only the middle rows get a checkbox

            gbc.gridy = 0;
            gbc.gridx = 2;
            gbc.weightx = 1.0;
            gbc.insets = new Insets(2, 0, 2, 0);

            // Only rows 1 to 4 get a visible checkbox. The checkboxes for rows 0 and 5 are created
            // but never added to the panel.
            for (int i = 1; i < checkBoxes.length - 1; i++) {
                gbc.gridy = i;
                add(checkBoxes[i], gbc);
            }
        }

        public void load() {
            // The fixed count of 6 matches the six rows built in the constructor.
            for (int i = 0; i < 6; i++) {
                checkBoxes[i].setSelected(tradingSettings.getDialogDisplay(i));
                combos[i].setSelectedIndex(tradingSettings.getMouseButton(i));
            }

            // Reset to false

            checkBoxes[0].setSelected(false);
            // Rows 0 and 5 have no visible checkbox, so their flags are forced to false; commit
            // therefore saves false for those two indices.
            checkBoxes[5].setSelected(false);
        }

        public void commit() {
            for (int i = 0; i < 6; i++) {
                tradingSettings.setDialogDisplay(i, checkBoxes[i].isSelected());
                tradingSettings.setMouseButton(i, combos[i].getSelectedIndex());
            }
        }

        public void abort() {
        }

        /**
         * Reads the stored values through the load methods for all six rows. globalDefaults is not
         * consulted.
         */
        public void resetToDefaults(boolean globalDefaults) {
            GUITradingSettings m_tradingSettings = GUISettings.getTradingSettings();

            for (int i = 0; i < 6; i++) {
                checkBoxes[i].setSelected(m_tradingSettings.loadDialogDisplay(i));
                combos[i].setSelectedIndex(m_tradingSettings.loadMouseButton(i));
            }

            // Reset to false

            checkBoxes[0].setSelected(false);
            checkBoxes[5].setSelected(false);
        }
    }
}
