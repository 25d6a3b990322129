/*
 * Builds a Swing editor for protection orders and keeps it in sync with the ticket. It holds order
 * volume and price spinners, a choice between stop and trailing stop, three optional profit-target
 * rows, and a loss-limit row. Each profit-target row has a tick-or-price offset and a quantity,
 * and the loss-limit row has a frequency shown only for trailing stops. Each spinner model is
 * bound both ways to the ticket model's protection attributes: typing writes the attribute, and an
 * attribute change re-reads it into the spinner. The panel listens to the ticket model for price,
 * tradable and tick-type changes, re-applying base price, tradable and editor mode to the offset
 * spinners and refreshing which rows are enabled. createPanel must run first, since it sets the
 * model and builds the components every other method uses, and dispose undoes its registrations.
 */
package com.peltalor.tools.ticket;

import static com.peltalor.generalgui.ui.orders.OrderHandler.ProtectOrderTickType.POTT_PRICE;
import static com.peltalor.generalgui.ui.orders.OrderHandler.ProtectOrderTickType.POTT_TICK;
import static com.peltalor.generalgui.ui.orders.OrderHandler.TicketMode.AMEND;

import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.ProtectionOrderSpecification.StopType;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.prices.AbstractPriceFormat;
import com.peltalor.generalgui.ui.comp.LotsSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.comp.SpinnerWithBigButtons;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler.ProtectOrderTickType;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.util.NumberSpinner2;
import com.peltalor.generalgui.util.NumberSpinner2.SpinnerType;
import com.peltalor.swingext.layoutmanagers.ProportionalLayout;
import com.peltalor.util.Disposable;
import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JToggleButton.ToggleButtonModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class ProtectionPanel implements OrderTypePanelProvider, Disposable, PropertyChangeListener, ChangeListener {
    
    /**
     * Shared by every spinner built here unless the session-context test in createSpinner makes it
     * pass null instead.
     */
    private static Font SMALL_SPINNER_FONT = FontFactory.getSmallFont();
    
    /**
     * Ticket-model property whose events carry the new base Price for the offset spinners; it is
     * also a case label in propertyChange, so both uses share this one constant.
     */
    private static final String PRICE_PROPERTY = "price0";
    
    /**
     * Initial value of every ProtectSpinnerModel before updateSpinner loads the stored attribute.
     */
    private static final int DEFAULT_VALUE = 1;
    
    /**
     * An offset of zero ticks, that is the base price itself; used when a spinner switches to
     * price mode and passed to getPrice and createPriceSpinner.
     */
    private static final int DEFAULT_PRICE_VALUE = 0;
    
    /**
     * Lowest value in tick mode, where offsets count steps and must be at least one.
     */
    private static final int MIN_VALUE = 1;
    
    /**
     * Floor set when a spinner switches to price mode so offsets below the base price are allowed;
     * updateMinimum may later replace it with a bound derived from the base price.
     */
    private static final int MIN_PRICE_VALUE = -100000;
    
    private static final int MAX_VALUE = 100000;
    
    private static final int NUDGE_VALUE = 1;
    
    /**
     * Order-level spinner from TicketUtil; propertyChange enables it only when the ticket's
     * matching field exists and can be altered.
     */
    SpinnerWithBigButtons priceSpinner;
    
    LotsSpinnerWithBigButtons volumeSpinner;
    
    JPanel mainPanel;
    
    /**
     * Model this panel was built for; createPanel rebuilds when a different one is passed.
     */
    TradeTicketModel ticketModel;

    /**
     * Bound to the lossLimit attribute; shows price offsets only under a plain stop in price mode,
     * otherwise steps.
     */
    private JSpinner lossLimitSpinner;

    private JLabel frequencyLabel;

    private JSpinner frequencySpinner;

    /**
     * Index i of this list and of priceSpinners and volumeSpinners belongs to profit level i + 1,
     * because addLevelRow numbers levels from this list's size.
     */
    private List<JCheckBox> levelCheckBoxes = new ArrayList<JCheckBox>();

    private List<JSpinner> priceSpinners = new ArrayList<JSpinner>();

    private List<JSpinner> volumeSpinners = new ArrayList<JSpinner>();

    private JRadioButton stopRadio;

    private JRadioButton trailingStopRadio;

    private JLabel tickTypeLabel;

    private JLabel stopTickTypeLabel;

    /**
     * Built once by createProfitTargetsPanel and reused on later calls.
     */
    private JPanel profitTargetsPanel;
    
    @Override
    public JComponent createPanel(final OrderType order, final TradeTicketModel model) {
        // Building only on the first call or for a new model keeps repeated calls from registering
        // the same listeners again; otherwise the existing panel is returned.
        if (mainPanel == null || ticketModel != model) {
            ticketModel = model;
            buildLayout();
            
            ticketModel.addPropertyChangeListener("selectedOrders", this);
            ticketModel.addPropertyChangeListener(PRICE_PROPERTY, this);
            ticketModel.addPropertyChangeListener("protectOrderTickType", this);
            ticketModel.addPropertyChangeListener("orderTradable", this);
        
            // With no property name this registration receives every protection-attribute change,
            // so level and enable states are refreshed on any of them.
            ticketModel.getProtectionAttributes().addPropertyChangeListener(this);
        }
        
        return mainPanel;
    }
    
    private void buildLayout() {
        mainPanel = new JPanel(new GridLayout(1, 2));
        final JPanel centerPanel = new JPanel(new BorderLayout());
        final JPanel spinnerRow = new JPanel(new GridLayout(1, 2));
        
        volumeSpinner = TicketUtil.createVolumeSpinner(ticketModel);
        priceSpinner = TicketUtil.createPriceSpinner(DEFAULT_PRICE_VALUE, ticketModel);
        volumeSpinner.setTitle(TicketUtil.VOLUME);
        priceSpinner.setTitle(TicketUtil.PRICE);
        
        spinnerRow.add(volumeSpinner);
        spinnerRow.add(priceSpinner);
        centerPanel.add(spinnerRow, BorderLayout.CENTER);
        
        final ButtonGroup group = new ButtonGroup();
        final JPanel radioPanel = new JPanel();
        radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.Y_AXIS));
        stopRadio = new JRadioButton(TicketUtil.STOP);
        stopRadio.addItemListener(new ItemListener() {
            
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // The stop type is stored before applyTickType because getCurrentTickType
                    // reads it back; under a plain stop the loss limit follows the ticket's tick
                    // type and frequency is hidden.
                    ticketModel.getProtectionAttributes().setStopType(StopType.STOP);
                    frequencyLabel.setVisible(false);
                    frequencySpinner.setVisible(false);
                    // applyTickType resets the loss-limit value to its mode default, one step or a
                    // zero price offset, and that value is written into the attributes.
                    applyTickType(lossLimitSpinner, getCurrentTickType());
                    stopTickTypeLabel.setText(ticketModel.getProtectOrderTickType()
                        == POTT_TICK ? TicketUtil.STEPS : TicketUtil.PRICES);
                }
            }
        });
        group.add(stopRadio);
        radioPanel.add(stopRadio);
        
        trailingStopRadio = new JRadioButton("Trailing Stop");
        group.add(trailingStopRadio);
        radioPanel.add(trailingStopRadio);
        trailingStopRadio.addItemListener(new ItemListener() {
            
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // A trailing stop always counts steps, so the loss-limit spinner goes to tick
                    // mode and its label reads steps whatever the ticket's tick type.
                    ticketModel.getProtectionAttributes().setStopType(StopType.TRAILING_STOP);
                    frequencyLabel.setVisible(true);
                    frequencySpinner.setVisible(true);
                    applyTickType(lossLimitSpinner, getCurrentTickType());
                    stopTickTypeLabel.setText(TicketUtil.STEPS);
                }
            }
        });
        
        centerPanel.add(radioPanel, BorderLayout.SOUTH);
        
        mainPanel.add(centerPanel);
        mainPanel.add(createLevelsPanel());
        
        // Must come after createLevelsPanel, because the listener uses frequencyLabel,
        // frequencySpinner, lossLimitSpinner and stopTickTypeLabel, which are created there;
        // selecting also stores STOP as the initial stop type.
        stopRadio.setSelected(true);
        
    }

    private JPanel createLevelsPanel() {
        final JPanel levelsPanel = new JPanel(new BorderLayout());

        levelsPanel.add(createProfitTargetsPanel(), BorderLayout.CENTER);
        
        return levelsPanel;
    }
    
    private void addLevelRow(final JPanel container) {
        
        // Levels number from 1 in call order, so the third call builds level 3 labelled "+3".
        final int level = levelCheckBoxes.size() + 1;
        // The check box model reads and writes the profit-target count instead of holding its own
        // selection.
        final LevelCheckModel checkModel = new LevelCheckModel(level);
        checkModel.addChangeListener(this);
        final JCheckBox box = new JCheckBox("+" + String.valueOf(level));
        box.setModel(checkModel);
        levelCheckBoxes.add(box);
        final JPanel rowPanel = new JPanel(new ProportionalLayout(new int[] { 24, 38, 38 }, 5, 0));
        final JPanel boxPanel = new JPanel(new BorderLayout());
        boxPanel.add(box, BorderLayout.EAST);
        rowPanel.add(boxPanel);
        // Both spinners of the row listen to the attribute named for this level and store their
        // halves of the same target array: part 0 for the offset, part 1 for the quantity.
        final String property = ticketModel.getProtectionAttributes().getProtectionName(level);
        final ProtectTickSpinnerModel tickModel = 
            new ProtectTickSpinnerModel(
                    property, 
                    level, 
                    ticketModel.getSelectedTradable());
        final JSpinner tickSpinner = createSpinner(SpinnerType.ST_FLOAT, tickModel);
        // Seeds the offset model with the ticket's current price so it can be shown as a price
        // when the ticket is in price mode.
        applyBasePrice(tickSpinner, ticketModel.getPrice(DEFAULT_PRICE_VALUE));
        tickModel.addChangeListener(this);
        applyTickType(tickSpinner, ticketModel.getProtectOrderTickType());
        priceSpinners.add(tickSpinner);

        final ProtectVolumeSpinnerModel volumeModel = new ProtectVolumeSpinnerModel(property, level);
        volumeModel.addChangeListener(this);
        final JSpinner volumeRowSpinner = createSpinner(SpinnerType.ST_INTEGER, volumeModel);
        volumeSpinners.add(volumeRowSpinner);

        rowPanel.add(tickSpinner);
        rowPanel.add(volumeRowSpinner);
        // Row spinners start disabled; updateLevelStates enables them once the profit-target count
        // includes this level.
        tickSpinner.setEnabled(false);
        volumeRowSpinner.setEnabled(false);
        container.add(rowPanel);
        
    }

    private ProtectOrderTickType getCurrentTickType() {
        // Price mode applies to the loss limit only when the ticket is in price mode and the stop
        // type is a plain stop; for example POTT_PRICE with TRAILING_STOP yields POTT_TICK.
        return (ticketModel.getProtectOrderTickType() == POTT_PRICE && ticketModel.getProtectionAttributes().getStopType() == StopType.STOP)
            ? POTT_PRICE : POTT_TICK;
    }

    private Component createProfitTargetsPanel() {
        if (profitTargetsPanel == null) {
            profitTargetsPanel = new JPanel(new BorderLayout());
            final JPanel targetsPanel = new JPanel(
                    new ProportionalLayout(
                            new int[] { 11, 11, 14, 14, 14, 11, 11, 14 }, 
                            7, 0));
            
            //The header row for the targets panel
            final JPanel headerRow = new JPanel(new ProportionalLayout(new int[] { 24, 76 }, 5, 0));
            headerRow.add(new JPanel());
            headerRow.add(new JLabel(TicketUtil.PROFIT_TARGETS));
            targetsPanel.add(headerRow);
            
            //The row with the labels for price/tick of profit target columns
            final JPanel tickRow = new JPanel(new ProportionalLayout(new int[] { 24, 38, 38 }, 5, 0));
            tickRow.add(new JPanel());
            tickTypeLabel = new JLabel(
                    ticketModel.getProtectOrderTickType() == POTT_TICK ? TicketUtil.STEPS : TicketUtil.PRICES, 
                            SwingConstants.LEFT);

            tickTypeLabel.setFont(new Font(tickTypeLabel.getFont().getName(), Font.PLAIN, tickTypeLabel.getFont().getSize()));
            tickRow.add(tickTypeLabel);
            final JLabel quantityLabel = new JLabel(TicketUtil.QUANTITY, SwingConstants.LEFT);
            tickRow.add(quantityLabel);
            quantityLabel.setFont(new Font(quantityLabel.getFont().getName(), Font.PLAIN, quantityLabel.getFont().getSize()));
            
            targetsPanel.add(tickRow);
            
            // Exactly three profit-target rows, levels 1 to 3.
            for (int i = 0; i < 3; i++) {
                addLevelRow(targetsPanel);
            }
            
            
            final JPanel stopHeaderRow = new JPanel(new ProportionalLayout(new int[] { 24, 76 }, 5, 0));
            stopHeaderRow.add(new JPanel());
            stopHeaderRow.add(new JLabel("Stop"), BorderLayout.CENTER);
            targetsPanel.add(stopHeaderRow);
            
            final JPanel stopRow = new JPanel(new ProportionalLayout(new int[] { 24, 38, 38 }, 5, 0));
            stopRow.add(new JPanel());
            stopTickTypeLabel = new JLabel(
                    ticketModel.getProtectOrderTickType() == POTT_TICK ? TicketUtil.STEPS : TicketUtil.PRICES,
                    SwingConstants.LEFT);
            stopRow.add(stopTickTypeLabel);
            stopTickTypeLabel.setFont(new Font(stopTickTypeLabel.getFont().getName(), Font.PLAIN, stopTickTypeLabel.getFont().getSize()));
            frequencyLabel = new JLabel(TicketUtil.FREQUENCY, SwingConstants.LEFT);
            stopRow.add(frequencyLabel);
            frequencyLabel.setVisible(false);
            frequencyLabel.setFont(new Font(frequencyLabel.getFont().getName(), Font.PLAIN, frequencyLabel.getFont().getSize()));
            
            targetsPanel.add(stopRow);
            final JPanel lossRow = new JPanel(new ProportionalLayout(new int[] { 24, 38, 38 }, 5, 0));
            lossRow.add(new JPanel());
            
            // The loss-limit model reuses the offset model so it can show a price in price mode,
            // but stores the single lossLimit attribute rather than a target array.
            final ProtectStepsSpinnerModel lossModel = 
                new ProtectStepsSpinnerModel(
                    "lossLimit", ticketModel.getSelectedTradable());
            
            lossLimitSpinner = createSpinner(SpinnerType.ST_FLOAT, lossModel);
            applyBasePrice(lossLimitSpinner, this.ticketModel.getPrice(DEFAULT_PRICE_VALUE));
            lossModel.addChangeListener(this);
            applyTickType(
                    lossLimitSpinner, getCurrentTickType());
            lossRow.add(lossLimitSpinner);
            
            // Frequency is a plain integer in the frequency attribute with no tick or price mode;
            // it is shown only for trailing stops.
            frequencySpinner = createSpinner(
                    SpinnerType.ST_INTEGER, 
                    new ProtectSpinnerModel("frequency") {
                        @Override
                        protected void updateModel(final int value) {
                            ticketModel.getProtectionAttributes().setFrequency(value);
                        }
                        
                        @Override
                        protected void updateSpinner() {
                            setValue(ticketModel.getProtectionAttributes().getFrequency());
                        }
                    });
            lossRow.add(frequencySpinner);
            frequencySpinner.setVisible(false);
            targetsPanel.add(lossRow);
            
            profitTargetsPanel.add(targetsPanel, BorderLayout.CENTER);
        }
        
        return profitTargetsPanel;
    }

    private void updateLevelStates() {
        // In amend mode every row spinner is disabled whatever the count.
        final boolean editable = ticketModel.getTicketMode() != AMEND;
        final int levelCount = ticketModel.getProtectionAttributes().getNumbOfProfitTargets();
        
        // Box i is level i + 1, so it is selected when the count exceeds i, matching
        // LevelCheckModel.isSelected; a count of 2 selects and enables rows 1 and 2 and leaves row
        // 3 cleared and disabled.
        for (int i = 0; i < levelCheckBoxes.size(); i++) {
            // In amend mode the check boxes are left alone, so the stored count is kept.
            if (editable) {
                levelCheckBoxes.get(i).setSelected(levelCount > i);
            }
        }
        
        for (int i = 0; i < priceSpinners.size(); i++) {
            priceSpinners.get(i).setEnabled(editable && levelCount > i);
        }

        for (int i = 0; i < volumeSpinners.size(); i++) {
            volumeSpinners.get(i).setEnabled(editable && levelCount > i);
        }
    }
    
    private JSpinner createSpinner(final SpinnerType type, final ProtectSpinnerModel model) {
        // Passes null instead of SMALL_SPINNER_FONT when the session context's flag is set.
        final JSpinner result = 
            NumberSpinner2.create(
                type, model, 
                    SessionContext.getSessionContext().isJTrader()
                    ? null : SMALL_SPINNER_FONT);
        return result;
    }
    
    private void setPriceEditor(final JSpinner spinner) {
        // Replaces the editor with one that shows the spinner's tick offset as a formatted price
        // and parses a typed price back into ticks; it casts the model to ProtectTickSpinnerModel.
        spinner.setEditor(new JSpinner.NumberEditor(spinner) {
            {
                this.getTextField().setFormatterFactory(
                        new DefaultFormatterFactory(new NumberFormatter() {
                            @Override
                            public String valueToString(final Object value) throws ParseException {
                                final ProtectTickSpinnerModel model = (ProtectTickSpinnerModel) spinner.getModel();
                                // Empty while value, base price or tradable is missing; otherwise
                                // the base price moved by value ticks, formatted with the user's
                                // fractional and LCD display settings.
                                return (value == null || model.getBasePrice() == null || model.getTradable() == null 
                                    ? "" 
                                    : model.getTradable().getStatus().formatPriceFlags(
                                            model.getBasePrice().addTicks((Integer) value), 
                                            GUISettings.getDisplaySettings().isDisplayFractionalPrices(), 
                                            GUISettings.getDisplaySettings().isDisplayLcdPrices()));
                            }
                            
                            @Override
                            public Object stringToValue(final String text) throws ParseException {
                                final ProtectTickSpinnerModel model = (ProtectTickSpinnerModel) spinner.getModel();
                                if (model.getTradable() == null || model.getBasePrice() == null) {
                                    return null;
                                }
                                
                                final PriceFormat priceFormatter = model.getTradable().getStatus();
                                if (priceFormatter instanceof PriceFormat) {
                                    final PriceFormat priceFormat = priceFormatter;
                                    final Price price = priceFormat.parsePrice(text);
                                    if (price != null) {
                                        // Ticks are the price difference over the increment,
                                        // rounded: base 100.00 with increment 0.25 turns a typed
                                        // 100.75 into 3. With a zero increment the raw difference
                                        // is rounded instead.
                                        Double d = price.getValue() - model.getBasePrice().getValue();
                                        if (priceFormat.getPriceIncrement() != 0) {
                                            d = d / priceFormat.getPriceIncrement(); 
                                        }
                                        return (int) Math.round(d);
                                    }
                                }
                                return null;
                            }
                        }));
            }
        });
    }
    
    private void applyTickType(final JSpinner spinner, final ProtectOrderTickType type) {
        final SpinnerModel model = spinner.getModel();
        if (model instanceof SpinnerNumberModel) {
            final SpinnerNumberModel numberModel = (SpinnerNumberModel) model;
            // Both branches write through the model's setValue, so switching mode overwrites the
            // stored attribute with the mode default: one step in tick mode, a zero offset in
            // price mode.
            switch (type) {
                case POTT_TICK:
                    // The plain number editor drops any price formatter set earlier by
                    // setPriceEditor.
                    spinner.setEditor(new JSpinner.NumberEditor(spinner));
                    numberModel.setMinimum(MIN_VALUE);
                    numberModel.setValue(MIN_VALUE);
                    break;
                case POTT_PRICE:
                    setPriceEditor(spinner);
                    ((SpinnerNumberModel) model).setMinimum(MIN_PRICE_VALUE);
                    numberModel.setValue(DEFAULT_PRICE_VALUE);
                    break;
            
                default:
                    break;
            }
        }
    }
    
    /**
     * Only offset models hold a base price, and a null price leaves the present one in place;
     * quantity spinners pass through unchanged.
     */
    private void applyBasePrice(final JSpinner spinner, final Price price) {
        final SpinnerModel model = spinner.getModel();
        if (model instanceof ProtectTickSpinnerModel && price != null) {
            ((ProtectTickSpinnerModel) model).setBasePrice(price);
        }
    }
    
    /**
     * Only offset models hold a tradable; for other models nothing happens.
     */
    private void applyTradable(final JSpinner spinner, final Tradable tradable) {
        final SpinnerModel model = spinner.getModel();
        if (model instanceof ProtectTickSpinnerModel) {
            ((ProtectTickSpinnerModel) model).setTradable(tradable);
        }
    }
    
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // The order price and volume spinners are re-enabled or disabled on every event, before
        // the event-specific work.
        priceSpinner.setEnabled(
                ticketModel.getPriceSpinnerField() != null 
                    && ticketModel.getPriceSpinnerField().canBeAltered());
        volumeSpinner.setEnabled(
                ticketModel.getVolumeField() != null 
                    && ticketModel.getVolumeField().canBeAltered());
        // Every case is followed by updateLevelStates and a repaint, so the ticketMode case
        // refreshes the rows twice.
        switch(evt.getPropertyName()) {
        case "ticketMode":
                // Amend mode locks the loss limit, frequency and stop-type choice as well as the
                // rows.
                final boolean enabled = ticketModel.getTicketMode() != AMEND;

                updateLevelStates();
                lossLimitSpinner.setEnabled(enabled);
                frequencySpinner.setEnabled(enabled);
                stopRadio.setEnabled(enabled);
                trailingStopRadio.setEnabled(enabled);
                break;
        case "protectOrderTickType":
            final ProtectOrderTickType type = ticketModel.getProtectOrderTickType();
            tickTypeLabel.setText(type == POTT_TICK ? TicketUtil.STEPS : TicketUtil.PRICES);
            // Each profit-target spinner takes the ticket's tick type directly, which resets its
            // value, and in price mode gets the current price as base.
            for (final JSpinner spinner : priceSpinners) {
                applyTickType(spinner, type);
                if (type == POTT_PRICE) {
                    applyBasePrice(spinner, ticketModel.getPrice(DEFAULT_PRICE_VALUE));
                }
            }
            
            // The loss limit follows getCurrentTickType instead, so under a trailing stop it stays
            // in tick mode.
            applyTickType(lossLimitSpinner, getCurrentTickType());
            if (getCurrentTickType() == POTT_PRICE) {
                applyBasePrice(lossLimitSpinner, ticketModel.getPrice(DEFAULT_PRICE_VALUE));
            }
            // Steps under a trailing stop, otherwise the ticket's tick type decides.
            stopTickTypeLabel.setText(
                    trailingStopRadio.isSelected() 
                        ? TicketUtil.STEPS 
                        : (type == POTT_TICK ? TicketUtil.STEPS : TicketUtil.PRICES));
            break;
        case PRICE_PROPERTY:
            // In tick mode a new price is ignored, since step offsets need no base; the loss limit
            // takes it only when it is itself in price mode.
            if (ticketModel.getProtectOrderTickType().equals(ProtectOrderTickType.POTT_PRICE)) {
                for (final JSpinner spinner : priceSpinners) {
                    applyBasePrice(spinner, (Price) evt.getNewValue());
                }
                if (getCurrentTickType() == POTT_PRICE) {
                    applyBasePrice(lossLimitSpinner, (Price) evt.getNewValue());
                }
            }
            break;
        case "orderTradable":
            // Each offset model, the loss limit included, gets the event's tradable, which also
            // recomputes its minimum when that model is in price mode.
            for (final JSpinner spinner : priceSpinners) {
                applyTradable(spinner, (Tradable) evt.getNewValue());
            }
            applyTradable(lossLimitSpinner, (Tradable) evt.getNewValue());
            break;
        default:
            break;
        }
        updateLevelStates();
        profitTargetsPanel.repaint();
    }
    
    @Override
    public void dispose() {
        // Removes the four ticket-model registrations and the protection-attribute registration
        // made in createPanel, then lets each spinner model drop its own attribute listener.
        ticketModel.removePropertyChangeListener("selectedOrders", this);
        ticketModel.removePropertyChangeListener(PRICE_PROPERTY, this);
        ticketModel.removePropertyChangeListener("protectOrderTickType", this);
        ticketModel.removePropertyChangeListener("orderTradable", this);
        ticketModel.getProtectionAttributes().removePropertyChangeListener(this);
        for (final JSpinner spinner : priceSpinners) {
            ((ProtectSpinnerModel) spinner.getModel()).dispose();
        }
        for (final JSpinner spinner : volumeSpinners) {
            ((ProtectSpinnerModel) spinner.getModel()).dispose();
        }
        
        ((ProtectSpinnerModel)frequencySpinner.getModel()).dispose();
        ((ProtectSpinnerModel)lossLimitSpinner.getModel()).dispose();
    }
    
    @Override
    public void stateChanged(final ChangeEvent e) {
        // The notice carries no old or new value; receivers must read the protection attributes to
        // see what changed.
        ticketModel.firePropertyChange("protectOrderTick", null, null);
    }
    
    /**
     * Level n counts as selected while the stored profit-target count is at least n.
     */
    private class LevelCheckModel extends ToggleButtonModel {
        private int level;
        
        LevelCheckModel(final int level) {
            this.level = level;
        }
        
        @Override
        public boolean isSelected() {
            return ticketModel.getProtectionAttributes().getNumbOfProfitTargets() >= level;
        }
        
        @Override
        public void setSelected(final boolean b) {
            // Checking level n sets the count to n and unchecking sets n - 1, so selected rows
            // stay contiguous: from count 1, checking level 3 gives count 3 and checks level 2
            // too; unchecking level 2 then gives count 1.
            if (b && !isSelected()) {
                ticketModel.getProtectionAttributes().setNumbOfProfitTargets(level);
                // Fired only on a real change, so reasserting the present state sends nothing to
                // stateChanged.
                fireStateChanged();
            } 
            if (!b && isSelected()) {
                ticketModel.getProtectionAttributes().setNumbOfProfitTargets(level - 1);
                fireStateChanged();
            }
            
        }
        
        
    }
    
    private class ProtectVolumeSpinnerModel extends ProtectLevelValueSpinnerModel {
        
        @Override
        protected int getValuePart() {
            // Part 1 of the level's target array holds the quantity.
            return 1;
        }

        ProtectVolumeSpinnerModel(final String property, final int level) {
            super(property, level);
        }
    }
    
    
    private class ProtectTickSpinnerModel extends ProtectLevelValueSpinnerModel {
        
        /**
         * Price the offsets are counted from; changing it moves the lower bound through
         * updateMinimum.
         */
        private Price basePrice;
        private Tradable tradable;
        
        @Override
        protected int getValuePart() {
            // Part 0 of the level's target array holds the tick or price offset.
            return 0;
        }
        
        ProtectTickSpinnerModel(final String property, final int levelNumber, final Tradable tradable) {
            super(property, levelNumber);
            this.tradable = tradable;
        }
        
        // Limits the tick offset so that the resulting price stays above zero.
        private void updateMinimum() {
            // Keeps the present minimum when tradable, base price or a non-zero increment is
            // missing; with base 100.00 and increment 0.25 the floor is 400, so the minimum is
            // -399 and the lowest reachable price is 0.25.
            int intValue = (Integer) super.getMinimum();
            if (tradable != null && basePrice != null) {
                final PriceFormat priceFormatter = tradable.getStatus();
                if (priceFormatter instanceof PriceFormat) {
                    final PriceFormat priceFormat = priceFormatter;
                    Double doubleValue = basePrice.getValue();
                    if (priceFormat.getPriceIncrement() != 0)  {   
                        intValue = -(int) Math.floor(doubleValue / priceFormat.getPriceIncrement()) + 1;
                    } 
                }
            }
            setMinimum(intValue);
        }

        public void setBasePrice(final Price value) {
            // Compares references: the same Price object is skipped, but an equal new one still
            // recomputes the minimum and fires a change, which reaches stateChanged and redraws
            // the formatted price.
            if (basePrice != value) {
                this.basePrice = value;
                updateMinimum();
                fireStateChanged();
            }
        }
        
        public Price getBasePrice() {
            return basePrice;
        }

        public Tradable getTradable() {
            return tradable;
        }

        public void setTradable(final Tradable tradable) {
            this.tradable = tradable;
            // The loss-limit model decides by getCurrentTickType, so under a trailing stop its
            // minimum is left alone; level models follow the ticket's tick type.
            if ((this instanceof ProtectStepsSpinnerModel ? getCurrentTickType() : ticketModel.getProtectOrderTickType()) == POTT_PRICE) {
                updateMinimum();
            }
        }
    }
    
    /**
     * Binds a spinner to one slot of a profit level's two-part target array, chosen by
     * getValuePart.
     */
    private abstract class ProtectLevelValueSpinnerModel extends ProtectSpinnerModel {

        /**
         * Boxed so it can be null while the superclass constructor runs: ProtectSpinnerModel calls
         * updateSpinner before this field is assigned, hence the null checks and the second
         * updateSpinner call in this constructor.
         */
        private final Integer levelNumber;

        protected abstract int getValuePart();

        ProtectLevelValueSpinnerModel(final String property, final int levelNumber) {
            super(property);
            this.levelNumber = levelNumber;
            updateSpinner();
        }

        @Override
        protected void updateModel(final int value) {
            if (this.levelNumber != null) {
                // The array is written back through setProtectionTarget, so changing one part keeps the
                // other part of the same level unchanged.
                final int[] values = ticketModel.getProtectionAttributes().getProtectionTarget(this.levelNumber);
                values[getValuePart()] = value;
                ticketModel.getProtectionAttributes().setProtectionTarget(this.levelNumber, values);
            }
        }
        
        @Override
        protected void updateSpinner() {
            if (this.levelNumber != null) {
                setValue(ticketModel.getProtectionAttributes().getProtectionTarget(this.levelNumber)[this.getValuePart()]);
            }
        }
    }
    
    /**
     * Keeps the offset model's price display and minimum but stores the single lossLimit value;
     * the level number -1 passed up is not read, since both overrides replace the methods that use
     * it.
     */
    private class ProtectStepsSpinnerModel extends ProtectTickSpinnerModel {

        ProtectStepsSpinnerModel(final String property, final Tradable tradable) {
            super(property, -1, tradable);
        }

        @Override
        protected void updateModel(final int value) {
            ticketModel.getProtectionAttributes().setLossLimit(value);
        }
        
        @Override
        protected void updateSpinner() {
            setValue(ticketModel.getProtectionAttributes().getLossLimit());
        }
    }
    
    /**
     * Listens to one named protection attribute and re-reads it through updateSpinner, and pushes
     * every accepted value into the attributes through updateModel.
     */
    private abstract class ProtectSpinnerModel extends SpinnerNumberModel implements Disposable,
        PropertyChangeListener {

        private String property;
        
        
        ProtectSpinnerModel(final String property) {
            // Starts at 1 within 1 to 100000 with step 1; applyTickType and updateMinimum may
            // lower the minimum for price mode.
            super(DEFAULT_VALUE, MIN_VALUE, MAX_VALUE, NUDGE_VALUE);
            this.property = property;
            ticketModel.getProtectionAttributes().addPropertyChangeListener(property, this);
            // Runs before subclass fields are assigned, so overrides of updateSpinner must cope
            // with those fields being unset.
            updateSpinner();
        }
        
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            updateSpinner();
        }
        
        @Override
        public void setValue(final Object value) {
            // Null is dropped; otherwise the attribute is written before the spinner's own value
            // changes, so a value read from the attributes is also written back to them.
            if (value != null) {
                updateModel((Integer) value);
                super.setValue(value);
            }
        }
        
        @Override
        public void dispose() {
            // Unregisters under the same property name used in the constructor.
            ticketModel.getProtectionAttributes().removePropertyChangeListener(property, this);
        }
        
        protected abstract void updateSpinner();
        
        protected abstract void updateModel(final int value) ;
        
    }
}
