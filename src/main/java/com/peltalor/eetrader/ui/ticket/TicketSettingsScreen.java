/*
 * Builds the general settings page for one side's trade ticket by placing a tab-order radio panel,
 * an always-on-top panel, a floating-confirmation checkbox panel and an empty shared panel side by
 * side at the top of the screen. Each panel is handed to the base screen through addPanel as well
 * as added to the grid. Its load, commit, abort and reset methods read or write the buy or sell
 * entry in GUISettings' trading settings, chosen by the side passed to the constructor. While
 * shared-ticket mode is on, floating panels on different screens keep their checkbox in step
 * through the Bus.
 */
package com.peltalor.eetrader.ui.ticket;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.GUITradingSettings;
import com.peltalor.generalgui.ui.settings.OnTopSettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.util.interconnect.Bus;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class TicketSettingsScreen extends SettingsScreen
{
    /**
     * Set once in the constructor, before any factory runs, because every factory passes it on or
     * uses it to pick buy or sell settings.
     */
    Side side;
    FloatingTicketSettings floatingSettings;
    OnTopSettingsPanel onTopPanel;

    /**
     * Factory method for creating the panel which handles the buy/sell default
     * tab orders.
     * 
     * @returns the panel
     */
    private TabOrderPanel createTabOrderPanel()
    {
        // The panel gets the screen's side so that its load and commit pick the buy or sell tab
        // arrays.
        return new TabOrderPanel(bundle.getString("BuyDefaultsTitle"), side);
    }

    /**
     * Factory method for the always-on-top management panel.
     */
    private OnTopSettingsPanel createOnTopPanel()
    {
        // Any side other than BUY uses the "sellTicketOnTop" key.
        onTopPanel = new OnTopSettingsPanel(bundle,
                (side == Side.BUY) ? "buyTicketOnTop" : "sellTicketOnTop");
        return onTopPanel;
    }

    /**
     * Factory method for the panel which lets you specify if a floating trade
     * ticket should confirm trades.
     */
    private FloatingTicketSettings createFloatingSettings()
    {
        floatingSettings = new FloatingTicketSettings(side);
        return floatingSettings;
    }

    private SharedTicketSettingsPanel createSharedPanel()
    {

        return new SharedTicketSettingsPanel();
    }

    /**
     * Constructor. Creates and lays out the panels, and sets the name of the
     * screen.
     */
    public TicketSettingsScreen(final Side buySell)
    {
        // The grid goes in the NORTH slot, so the panels keep their preferred height instead of
        // stretching to fill the screen.
        super(new BorderLayout());
        side = buySell;
        SettingsPanel tabPanel = createTabOrderPanel();
        SettingsPanel onTopPanel = createOnTopPanel();
        SettingsPanel floatingSettings = createFloatingSettings();
        SettingsPanel sharedSettings = createSharedPanel();
        // The array order fixes the left-to-right order of the panels in the grid.
        add(layoutPanels( new SettingsPanel[]
                { tabPanel, onTopPanel, floatingSettings, sharedSettings }),
                BorderLayout.NORTH);

        setName(bundle.getString("General"));
    }

    private JPanel layoutPanels(SettingsPanel[] panels)
    {
        // A no-argument GridLayout puts all components in one row with one equal-width column
        // each, so the four panels sit side by side.
        JPanel grid = new JPanel(new GridLayout());
        for( SettingsPanel p : panels )
        {
            // Each panel is given to the base screen before it is added to the grid.
            addPanel(p);
            grid.add(p);
        }
        return grid;
    }

    /**
     * Two radio buttons in one ButtonGroup choose whether the ticket's default tab order starts at
     * price or at lots, stored as an int array per side.
     */
    class TabOrderPanel extends SettingsPanel
    {
        /**
         * GUI Fields
         */
        protected JRadioButton m_lotsThenPrice;
        protected JRadioButton m_priceThenLots;

        protected ButtonGroup m_buttonGroup;

        protected Side buySell;

        public TabOrderPanel(String title, Side buySell)
        {
            super();
            setBorder( BorderFactory.createTitledBorder(BorderFactory
                    .createEtchedBorder(), title));
            this.buySell = buySell;
            buildGUI();
        }

        /**
         * GUI construction method
         */
        private void buildGUI()
        {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            m_buttonGroup = new ButtonGroup();

            String txt = bundle.getString("PriceThenLots");
            m_priceThenLots = new JRadioButton(txt);
            add(m_priceThenLots);
            m_buttonGroup.add(m_priceThenLots);

            txt = bundle.getString("LotsThenPrice");
            m_lotsThenPrice = new JRadioButton(txt);
            add(m_lotsThenPrice);
            m_buttonGroup.add(m_lotsThenPrice);
        }

        /** Called from load() */
        protected void setValues(int[] values)
        {
            // Only the first two entries are compared: {2, 1, 0} selects price-then-lots, while
            // {1, 2, 0} or equal values such as {1, 1, 0} select lots-then-price.
            if( values[0] > values[1] )
                m_priceThenLots.setSelected(true);
            else
                m_lotsThenPrice.setSelected(true);
        }

        /** Called from commit() */
        protected int[] getValues()
        {
            // Writes the pair that setValues reads back: price-then-lots gives {2, 1, 0}, anything
            // else gives {1, 2, 0}.
            return m_priceThenLots.isSelected() ? new int[]
            { 2, 1, 0 } : new int[]
            { 1, 2, 0 };
        }

        /**
         * Nothing to undo here; the radio selection stays as it is until the next load.
         */
        public void abort()
        {
        }

        public void commit()
        {
            GUITradingSettings gtradingSettings = GUISettings
                    .getTradingSettings();
            // Any side other than BUY is treated as sell.
            if( buySell == Side.BUY )
                gtradingSettings.setBuyDefaultTabs(getValues());
            else
                // buySell == Side.SELL
                gtradingSettings.setSellDefaultTabs(getValues());
        }

        public void load()
        {
            GUITradingSettings gtradingSettings = GUISettings
                    .getTradingSettings();
            if( buySell == Side.BUY )
                setValues(gtradingSettings.getBuyDefaultTabs());
            else
                setValues(gtradingSettings.getSellDefaultTabs());
        }

        /**
         * Only the radio button changes and the factory flag is ignored; the stored tabs change
         * only when commit runs.
         */
        public void resetToDefaults(boolean factory)
        {
            m_priceThenLots.setSelected(true);
        }

    }

    /**
     * One checkbox holding the side's floating-confirmation flag, mirrored between instances
     * through the Bus when tickets are shared.
     */
    private static class FloatingTicketSettings extends SettingsPanel
    {
        /**
         * Fetched once when the panel is built; load, commit and reset all use this instance.
         */
        GUITradingSettings tradingSettings = GUISettings.getTradingSettings();

        JCheckBox floatingConfirmationCheck = new JCheckBox(bundle
                .getString("SettingsConfirmTrades"));
        protected Side buySell;

        FloatingTicketSettings(Side buySell)
        {
            this.buySell = buySell;
            buildGUI();
            // A user click posts this panel on the Bus, but only while trading settings report
            // shared-ticket mode.
            floatingConfirmationCheck.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Only post if we're in refresh-other-panels mode.
                    if( GUISettings.getTradingSettings().isSharedTicket() )
                        Bus.getInstance().post(FloatingTicketSettings.this);
                }
            });

            // Every floating panel registers for the same message class, so each post reaches all
            // of them, including the sender.
            Bus.getInstance().addListener(FloatingTicketSettings.class, new Bus.Listener()
            {
                public void grab(Object key, Object msg)
                {
                    FloatingTicketSettings that = (FloatingTicketSettings) msg;
                    // The sender ignores its own post.
                    if( that == FloatingTicketSettings.this )
                        return;
                    // Only the checkbox is copied, not the stored setting; setSelected fires no
                    // ActionEvent, so the copy is not posted again.
                    floatingConfirmationCheck.setSelected(
                            that.floatingConfirmationCheck.isSelected());
                }
            });

        }

        private void buildGUI()
        {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            String txt = bundle.getString("FloatingTicketSetting");
            setBorder(BorderFactory.createTitledBorder(BorderFactory
                    .createEtchedBorder(), txt));
            add(floatingConfirmationCheck);
        }

        public void load()
        {
            boolean value;
            if( buySell == Side.BUY )
                value = tradingSettings.isBuyFloatingConfirmation();
            else
                value = tradingSettings.isSellFloatingConfirmation();
            floatingConfirmationCheck.setSelected(value);
        }

        public void commit()
        {
            boolean set = floatingConfirmationCheck.isSelected();
            if( buySell == Side.BUY )
                tradingSettings.setBuyFloatingConfirmation(set);
            else
                tradingSettings.setSellFloatingConfirmation(set);
        }

        public void abort()
        {
            // Reloading from stored settings throws away any unsaved checkbox change.
            load();
        }

        public void resetToDefaults(boolean factory)
        {
            // Unlike the tab-order panel, reset writes true straight to the stored settings
            // and also checks the checkbox, whatever the factory flag is.
            if( buySell == Side.BUY )
                tradingSettings.setBuyFloatingConfirmation(true);
            else
                tradingSettings.setSellFloatingConfirmation(true);
            floatingConfirmationCheck.setSelected(true);
        }

    }

    /**
     * Nothing to prepare; each panel is already built and registered by the constructor.
     */
    public void init()
    {
    }

    /**
     * Has no controls, and every method is empty, so it only fills the fourth grid column.
     */
    private class SharedTicketSettingsPanel extends SettingsPanel
    {
        public void load()
        {
        }

        public void commit()
        {
        }

        public void abort()
        {
        }

        public void resetToDefaults(boolean factory)
        {
        }

    }

}
