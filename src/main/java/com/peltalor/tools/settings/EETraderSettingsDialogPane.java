/*
 * Gathers settings screens into the tabs of a DialogPane and drives them together: it loads every
 * screen when the pane is added to a display hierarchy, commits them all on OK or Apply inside a
 * batching window of the general settings, and aborts them all on Cancel or close. The fixed tabs
 * come first, followed by one TradeInitiatorSettingsScreen for each configurable toolbar tool that
 * has initiators.
 */
package com.peltalor.tools.settings;

import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.settings.TradeInitiatorSettingsScreen;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JTabbedPane;

public class EETraderSettingsDialogPane extends DialogPane {
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    // contains a list of the screens so we can easily commit/load them
    private ArrayList screens = new ArrayList();

    // use a hidden method for adding the tab and storing its screen.
    private JTabbedPane tabbedPane = new JTabbedPane();

    private static final GUISettings settings = GUISettings.getSettings();

    private static EETraderSettingsDialogPane instance;

    private EETraderSettingsDialogPane() {
        addScreenTab("GeneralTab", new EETraderSettingsGeneralTab());
        addScreenTab("TradingTab", new NotificationsLevelSettiingsScreen());
        addScreenTab("ContractTab", new EETraderSettingsContractTab());

        // now add a tab for each trade initiator.
        ToolBarModel model = ToolBarModel.getInstance();
        TradingTool tool;
        // Only configurable tools whose initiators are non-null get a tab, titled with the tool's
        // window title rather than a bundle key.
        for (int i = 0; i < model.getSize(); i++) {
            // configure each tool
            tool = (TradingTool) model.getElementAt(i);
            if (tool.isConfigurable()) {
                if (tool.getInitiators() != null) {
                    TradeInitiatorSettingsScreen tisc = new TradeInitiatorSettingsScreen(tool);
                    screens.add(tisc);
                    tabbedPane.addTab(tool.getWindowTitle(), tisc);
                }
            }
        }

        setMessage(tabbedPane);
        // Apply commits through ApplyAction, while OK and Cancel reach the screens through
        // setValue.
        setOptions(new Object[]{DialogPane.OK_BUTTON, new ApplyAction(), DialogPane.CANCEL_BUTTON});
        // Freezes the size once every tab has been added.
        setPreferredSize(getPreferredSize());
    }

    /**
     * Initialize the screens.
     */
    public void addNotify() {
        // Runs after super.addNotify each time the pane is attached, so every showing starts from
        // the current settings.
        super.addNotify();
        loadScreens();
    }

    public void setValue(Object value) {
        // A null value, as from closing the dialog, is handled like Cancel; any other value only
        // reaches super.
        if (value == null || value == DialogPane.CANCEL_BUTTON) {
            abortScreens();
        } else if (value == DialogPane.OK_BUTTON) {
            commitScreens();
        }
        super.setValue(value);
    }

    // privates to load/abort/commit.
    private void loadScreens() {
        for (Iterator iterator = screens.iterator(); iterator.hasNext(); ) {
            SettingsScreen screen = (SettingsScreen) iterator.next();
            screen.load();
        }
    }

    private void abortScreens() {
        for (Iterator iterator = screens.iterator(); iterator.hasNext(); ) {
            SettingsScreen screen = (SettingsScreen) iterator.next();
            screen.abort();
        }
    }

    private void commitScreens() {
        // Batching is switched on around the whole loop so the settings can treat every screen's
        // writes as one batch.
        settings.setBatching(true);

        for (Iterator iterator = screens.iterator(); iterator.hasNext(); ) {
            SettingsScreen screen = (SettingsScreen) iterator.next();
            screen.commit();
        }

        settings.setBatching(false);
    }

    private void addScreenTab(String name, SettingsScreen screen) {
        screens.add(screen);
        tabbedPane.addTab(bundle.getString(name), screen);
    }

    private class ApplyAction extends BasicAction {
        ApplyAction() {
            super(GuiUtils.getResourceBundle().getString("Apply"), null, ImageLoader.getApplyIcon());
        }

        public void actionPerformed(ActionEvent evt) {
            commitScreens();
        }
    }
}
