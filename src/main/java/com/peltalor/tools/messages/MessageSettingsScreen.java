/*
 * Provides a settings page with one titled panel of four checkboxes that decide whether orders,
 * fills, RFQs and tag user alerts appear in the message bar. The panel reads the current flags
 * from the static MessagePoster settings in load and writes the checkbox states back in commit.
 * Between those two calls only the checkboxes change, so no edit takes effect until commit runs.
 */
package com.peltalor.tools.messages;

import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

import org.apache.log4j.Logger;

public class MessageSettingsScreen extends SettingsScreen {

    private static final Logger logger = Logger.getLogger(MessageSettingsScreen.class);

    @Override
    public void init() {
        setLayout(new FlowLayout(FlowLayout.LEADING));
        // The panel is both passed to addPanel and added as a child component of this FlowLayout
        // screen so that it is displayed.
        MessageBarSettings settings = new MessageBarSettings();
        addPanel(settings);
        add(settings);
    }

    @Override
    public String getName() {
        return "General";
    }

    private class MessageBarSettings extends SettingsPanel {

        private JCheckBox ordersInMessageBar = new JCheckBox(bundle.getString("ShowOrdersSetting"));
        private JCheckBox fillsInMessageBar = new JCheckBox(bundle.getString("ShowFillsSetting"));
        private JCheckBox rfqsInMessageBar = new JCheckBox(bundle.getString("ShowRfqSetting"));
        private JCheckBox tagAlertsInMessageBar = new JCheckBox(bundle.getString("ShowTagUserAlerts"));

        MessageBarSettings() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                    bundle.getString("MessageSettingTitle")));
            add(ordersInMessageBar);
            add(fillsInMessageBar);
            add(rfqsInMessageBar);
            add(tagAlertsInMessageBar);
        }

        @Override
        public void load() {
            // Copies the four MessagePoster flags into the checkboxes so the page opens showing
            // the live state.
            ordersInMessageBar.setSelected(MessagePoster.isOrdersShownInMessageBar());
            fillsInMessageBar.setSelected(MessagePoster.isFillsShownInMessageBar());
            rfqsInMessageBar.setSelected(MessagePoster.isRfqsShownInMessageBar());
            tagAlertsInMessageBar.setSelected(MessagePoster.isTagAlertsShownInMessageBar());
        }

        @Override
        public void commit() {
            // Pushes each checkbox state into MessagePoster; MessageTool.saveState later persists
            // these same four flags.
            MessagePoster.setOrdersShownInMessageBar(ordersInMessageBar.isSelected());
            MessagePoster.setFillsShownInMessageBar(fillsInMessageBar.isSelected());
            MessagePoster.setRfqsShownInMessageBar(rfqsInMessageBar.isSelected());
            MessagePoster.setTagAlertsShownInMessageBar(tagAlertsInMessageBar.isSelected());
        }

        /**
         * Nothing to undo, since edits live only in the checkboxes until commit and MessagePoster
         * is left as it was.
         */
        @Override
        public void abort() {
        }

        /**
         * The default is all four sources hidden; only the checkboxes change and globalReset is
         * not consulted, so the reset reaches MessagePoster only when commit runs.
         */
        @Override
        public void resetToDefaults(boolean globalReset) {
            ordersInMessageBar.setSelected(false);
            fillsInMessageBar.setSelected(false);
            rfqsInMessageBar.setSelected(false);
            tagAlertsInMessageBar.setSelected(false);
        }
    }
}
