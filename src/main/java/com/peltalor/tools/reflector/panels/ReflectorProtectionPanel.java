/*
 * Builds a Swing panel that edits protection settings and mirrors them into the data cache of the
 * RflrModel it is given. Those settings are a stop or trailing stop with its tick offset and
 * frequency, and up to three profit targets, each with ticks and a quantity. Spinner change
 * listeners write each value straight to the data cache, while the check boxes and radio buttons
 * go through actionPerformed to handler methods. The three profit-target check boxes share one
 * piece of state, the data cache's count of profit targets, so checking or clearing one cascades
 * to the levels above it. updateFromModel pulls the cached values back into the widgets, and the
 * widen and tighten buttons move the price of matching working orders by one tick once the user
 * confirms.
 */
package com.peltalor.tools.reflector.panels;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderEntryModel;
import com.peltalor.api.Position;
import com.peltalor.api.Price;
import com.peltalor.api.ProtectionOrderSpecification;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.AbstractOrder;
import com.peltalor.swingext.DialogPane;
import com.peltalor.tools.reflector.RflrWindow;
import com.peltalor.tools.reflector.model.RflrModel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class ReflectorProtectionPanel extends JPanel implements ActionListener {

    /**
     * All label texts come from this static bundle, and ResourceBundle.getString throws
     * MissingResourceException for an absent key, so a missing key stops the panel from being
     * built.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static Logger logger = Logger.getLogger(ReflectorProtectionPanel.class);
    private final JCheckBox enabledCheck = new JCheckBox();
    private final JRadioButton stopRadio = new JRadioButton(bundle.getString("RfrProtectionStop"));
    private final JRadioButton trailingStopRadio = new JRadioButton(bundle.getString("RfrProtectionTrailingStop"));
    private final JCheckBox profitOneCheck = new JCheckBox(bundle.getString("RfrProtectionProfitOne"));
    private final JCheckBox profitTwoCheck = new JCheckBox(bundle.getString("RfrProtectionProfitTwo"));
    private final JCheckBox profitThreeCheck = new JCheckBox(bundle.getString("RfrProtectionProfitThree"));
    /**
     * Upper bound shared by the stop, profit tick and frequency spinners; the quantity spinners
     * repeat 9999 as a literal, so changing this leaves quantities at 9999.
     */
    private final int maxTicks = 9999;
    /**
     * Every spinner starts at 1 with minimum 1 and step 1, so a tick offset or quantity of zero
     * cannot be entered.
     */
    private final JSpinner stopTicksSpinner = new JSpinner(new SpinnerNumberModel(1, 1, maxTicks, 1));
    private final JSpinner profitOneTicksSpinner = new JSpinner(new SpinnerNumberModel(1, 1, maxTicks, 1));
    private final JSpinner profitOneQuantitySpinner = new JSpinner(new SpinnerNumberModel(1, 1, 9999, 1));
    private final JSpinner profitTwoTicksSpinner = new JSpinner(new SpinnerNumberModel(1, 1, maxTicks, 1));
    private final JSpinner profitTwoQuantitySpinner = new JSpinner(new SpinnerNumberModel(1, 1, 9999, 1));
    private final JSpinner profitThreeTicksSpinner = new JSpinner(new SpinnerNumberModel(1, 1, maxTicks, 1));
    private final JSpinner profitThreeQuantitySpinner = new JSpinner(new SpinnerNumberModel(1, 1, 9999, 1));
    private final JSpinner frequencySpinner = new JSpinner(new SpinnerNumberModel(1, 1, maxTicks, 1));
    private final JButton flattenButton = new JButton(bundle.getString("RfrProtectionFlatten"));
    private final JButton reverseButton = new JButton(bundle.getString("RfrProtectionReverse"));
    private final JButton widenButton = new JButton(bundle.getString("RfrProtectionWiden"));
    private final JButton tightenButton = new JButton(bundle.getString("RfrProtectionTighten"));

    private RflrModel model;
    private RflrWindow window;

    /**
     * Constructor.
     *
     * @param model The DataModel.
     * @param window The owning window.
     */
    public ReflectorProtectionPanel(RflrModel model, RflrWindow window) {
        super(new BorderLayout());

        // The model must be set before createPanel and onProfitOneChanged run, because
        // LevelCheckModel and the handlers read the data cache through getModel().
        setModel(model);
        setWindow(window);

        add(createPanel(), BorderLayout.CENTER);
        // Runs the profit-level cascade once so the spinners and the second and third check boxes
        // start enabled or disabled to match the cached profit-target count; with a count of 0
        // every profit spinner ends up disabled and reset to 1.
        onProfitOneChanged();
    }

    public JPanel createPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createRaisedBevelBorder());
        panel.setLayout(new GridBagLayout());
        // One constraints object is reused for every add, so each setting such as anchor, insets,
        // gridwidth or weighty carries over to later cells until it is changed again.
        GridBagConstraints constraints = new GridBagConstraints();

        // stop loss - stop/trailing stop & offset
        constraints.gridx = 0;
        // Row 0 holds the enabled check box, its label, and the stop and trailing stop radio
        // buttons in columns 0 to 3.
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weighty = 0.1;
        enabledCheck.addActionListener(this);
        panel.add(enabledCheck, constraints);
        constraints.gridx = 1;
        constraints.anchor = GridBagConstraints.EAST;
        // The html prefix lets this label wrap at the newlines in the bundle text.
        panel.add(new JLabel(toHtml(bundle.getString("RfrProtectionEnabled"))), constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        stopRadio.addActionListener(this);
        panel.add(stopRadio, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        trailingStopRadio.addActionListener(this);
        panel.add(trailingStopRadio, constraints);

        constraints.gridy++;
        constraints.gridx = 2;
        constraints.anchor = GridBagConstraints.WEST;
        // These insets stay in effect for every cell down to the button row, where they are
        // replaced.
        constraints.insets = new Insets(0, 2, 0, 2);
        JLabel tmpLabel = new JLabel(bundle.getString("RfrProtectionTicksConfig"));
        tmpLabel.setHorizontalAlignment(JLabel.LEFT);
        panel.add(tmpLabel, constraints);
        constraints.gridx++;
        stopTicksSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                int newValue = ((Integer) stopTicksSpinner.getValue()).intValue();
                // Writes the stop offset in ticks to the data cache as soon as the spinner value
                // changes, including changes made in code through setValue.
                getModel().getDataCache().setLossLimit(newValue);
            }
        }
        );
        panel.add(stopTicksSpinner, constraints);

        constraints.gridy++;
        constraints.gridx = 2;
        tmpLabel = new JLabel(bundle.getString("RfrProtectionFrequency"));
        tmpLabel.setHorizontalAlignment(JLabel.LEFT);
        panel.add(tmpLabel, constraints);
        constraints.gridx++;
        frequencySpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                int newValue = ((Integer) frequencySpinner.getValue()).intValue();
                getModel().getDataCache().setFrequency(newValue);
            }
        }
        );
        panel.add(frequencySpinner, constraints);
        // Frequency only applies to a trailing stop, so it starts disabled and is enabled by the
        // radio handlers when the trailing stop is selected.
        frequencySpinner.setEnabled(false);

        // profit targets heading
        constraints.gridy++;
        constraints.gridx = 2;
        // Weighty 0 keeps the heading row from taking extra vertical space; the profit rows below
        // set it back to 0.1.
        constraints.weighty = 0;
        tmpLabel = new JLabel(bundle.getString("RfrProtectionTicksConfig"));
        tmpLabel.setHorizontalAlignment(JLabel.CENTER);
        panel.add(tmpLabel, constraints);
        constraints.gridx++;
        tmpLabel = new JLabel(bundle.getString("RfrProtectionQuantity"));
        tmpLabel.setHorizontalAlignment(JLabel.CENTER);
        panel.add(tmpLabel, constraints);

        // profit 1
        constraints.gridx = 0;
        constraints.gridy++;
        // The check box spans columns 0 and 1 so the tick and quantity spinners line up under the
        // headings in columns 2 and 3.
        constraints.gridwidth = 2;
        constraints.weighty = 0.1;
        constraints.anchor = GridBagConstraints.WEST;
        profitOneCheck.addActionListener(this);
        // Replaces the default toggle model so the checked state is read from and written to the
        // data cache's profit-target count; action listeners added to the button itself keep
        // working after the swap.
        profitOneCheck.setModel(new LevelCheckModel(1));
        panel.add(profitOneCheck, constraints);
        constraints.gridx = constraints.gridx + 2;
        constraints.gridwidth = 1;
        constraints.anchor = GridBagConstraints.CENTER;
        profitOneTicksSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                int newValue = ((Integer) profitOneTicksSpinner.getValue()).intValue();
                // Read-modify-write of the level array: index 0 holds the tick offset and index 1
                // the quantity, and the whole array is passed back through setProtection1.
                int[] levels = getModel().getDataCache().getProtection1();
                levels[0] = newValue;
                getModel().getDataCache().setProtection1(levels);
            }
        }
        );
        panel.add(profitOneTicksSpinner, constraints);
        constraints.gridx++;
        profitOneQuantitySpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                int newValue = ((Integer) profitOneQuantitySpinner.getValue()).intValue();
                // Same array as the ticks listener, here updating only the quantity at index 1.
                int[] levels = getModel().getDataCache().getProtection1();
                levels[1] = newValue;
                getModel().getDataCache().setProtection1(levels);
            }
        }
        );
        panel.add(profitOneQuantitySpinner, constraints);

        // profit 2
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.WEST;
        profitTwoCheck.setModel(new LevelCheckModel(2));
        profitTwoCheck.addActionListener(this);
        panel.add(profitTwoCheck, constraints);
        constraints.gridx += 2;
        constraints.gridwidth = 1;
        constraints.anchor = GridBagConstraints.CENTER;
        profitTwoTicksSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                int newValue = ((Integer) profitTwoTicksSpinner.getValue()).intValue();
                // Same layout as level one: index 0 ticks, index 1 quantity, stored through
                // setProtection2.
                int[] levels = getModel().getDataCache().getProtection2();
                levels[0] = newValue;
                getModel().getDataCache().setProtection2(levels);
            }
        }
        );
        panel.add(profitTwoTicksSpinner, constraints);
        constraints.gridx++;
        profitTwoQuantitySpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                int newValue = ((Integer) profitTwoQuantitySpinner.getValue()).intValue();
                int[] levels = getModel().getDataCache().getProtection2();
                levels[1] = newValue;
                getModel().getDataCache().setProtection2(levels);
            }
        }
        );
        panel.add(profitTwoQuantitySpinner, constraints);

        // profit 3
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.WEST;
        profitThreeCheck.setModel(new LevelCheckModel(3));
        profitThreeCheck.addActionListener(this);
        panel.add(profitThreeCheck, constraints);
        constraints.gridx += 2;
        constraints.gridwidth = 1;
        constraints.anchor = GridBagConstraints.CENTER;
        profitThreeTicksSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                int newValue = ((Integer) profitThreeTicksSpinner.getValue()).intValue();
                // Same layout as level one: index 0 ticks, index 1 quantity, stored through
                // setProtection3.
                int[] levels = getModel().getDataCache().getProtection3();
                levels[0] = newValue;
                getModel().getDataCache().setProtection3(levels);
            }
        }
        );
        panel.add(profitThreeTicksSpinner, constraints);
        constraints.gridx++;
        profitThreeQuantitySpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                int newValue = ((Integer) profitThreeQuantitySpinner.getValue()).intValue();
                int[] levels = getModel().getDataCache().getProtection3();
                levels[1] = newValue;
                getModel().getDataCache().setProtection3(levels);
            }
        }
        );
        panel.add(profitThreeQuantitySpinner, constraints);


        // buttons
        constraints.gridy++;
        constraints.gridx = 2;
        // New insets put 5 pixels above and below the widen and tighten buttons and drop the
        // horizontal padding used by the rows above.
        constraints.insets = new Insets(5, 0, 5, 0);
        widenButton.setMargin(new Insets(0, 0, 0, 0));
        widenButton.addActionListener(this);
        panel.add(widenButton, constraints);
        constraints.gridx = 3;
        tightenButton.setMargin(new Insets(0, 0, 0, 0));
        tightenButton.addActionListener(this);
        panel.add(tightenButton, constraints);

        // The group makes the two radio buttons exclusive; selecting stopRadio here with
        // setSelected fires no ActionEvent, so the data cache's stop type is not written at this
        // point.
        ButtonGroup group = new ButtonGroup();
        group.add(stopRadio);
        group.add(trailingStopRadio);
        stopRadio.setSelected(true);

        return panel;
    }

    @Override
    public void actionPerformed(ActionEvent arg0) {
        // Dispatches by comparing the event source with each component reference, so a component
        // must be registered with addActionListener(this) and listed here to have any effect.
        Object source = arg0.getSource();
        if (source == enabledCheck) {
            onEnabledToggled();
        } else if (source == flattenButton || source == reverseButton) {
            // flatten and reverse are not handled by this panel
        } else if (source == widenButton) {
            adjustWorkingOrders(true);
        } else if (source == tightenButton) {
            adjustWorkingOrders(false);
        } else if (source == stopRadio) {
            onStopRadioChanged();
        } else if (source == trailingStopRadio) {
            onTrailingStopRadioChanged();
        } else if (source == profitOneCheck) {
            onProfitOneChanged();
        } else if (source == profitTwoCheck) {
            onProfitTwoChanged();
        } else if (source == profitThreeCheck) {
            onProfitThreeChanged();
        }
    }

    protected void onEnabledToggled() {
        // Forwards the check box state to the model's protection flag; nothing else in the panel
        // is enabled or disabled by it.
        getModel().setProtectionEnabled(enabledCheck.isSelected());
    }

    protected void onStopRadioChanged() {
        // The frequency spinner is active only when the trailing stop radio is both enabled and
        // selected, so choosing a plain stop greys it out.
        frequencySpinner.setEnabled(trailingStopRadio.isEnabled() && trailingStopRadio.isSelected());
        getModel().getDataCache().setStopType(stopRadio.isSelected() ? ProtectionOrderSpecification.StopType.STOP : ProtectionOrderSpecification.StopType.TRAILING_STOP);
    }

    protected void onTrailingStopRadioChanged() {
        frequencySpinner.setEnabled(trailingStopRadio.isEnabled() && trailingStopRadio.isSelected());
        // Mirrors onStopRadioChanged from the other button's point of view, so either event leaves
        // the same stop type in the data cache.
        getModel().getDataCache().setStopType(trailingStopRadio.isSelected() ? ProtectionOrderSpecification.StopType.TRAILING_STOP : ProtectionOrderSpecification.StopType.STOP);
    }

    /**
     * First step of a cascade: each level's handler settles its own spinners, enables or disables
     * the next level's check box, then calls the next handler, so running this one brings all
     * three levels into line.
     */
    protected void onProfitOneChanged() {
        boolean isEnabled = profitOneCheck.isEnabled() && profitOneCheck.isSelected();
        profitOneTicksSpinner.setEnabled(isEnabled);
        profitOneQuantitySpinner.setEnabled(isEnabled);
        if (isEnabled) {
            // Raises the cached profit-target count to at least 1 without lowering a higher count;
            // with a count of 3, checking level one leaves it at 3.
            getModel().getDataCache().setNumbOfProfitTargets(Math.max(1, getModel().getDataCache().getNumbOfProfitTargets()));
        }
        if (!profitOneCheck.isSelected()) {
            // Resetting the spinners to 1 fires their change listeners, which write 1 back into
            // the level-one array in the data cache.
            profitOneTicksSpinner.setValue(Integer.valueOf(1));
            profitOneQuantitySpinner.setValue(Integer.valueOf(1));
            // Through LevelCheckModel this lowers the count to 1 when it was 2 or more, which also
            // clears level three, since that level reads as checked only at a count of 3 or more.
            profitTwoCheck.setSelected(false);
        }
        // Level two can only be checked while level one is active, so its check box follows
        // isEnabled.
        profitTwoCheck.setEnabled(isEnabled);
        onProfitTwoChanged();
    }

    protected void onProfitTwoChanged() {
        boolean isEnabled = profitTwoCheck.isEnabled() && profitTwoCheck.isSelected();
        profitTwoTicksSpinner.setEnabled(isEnabled);
        profitTwoQuantitySpinner.setEnabled(isEnabled);
        if (isEnabled) {
            // Math.max keeps a count of 3 at 3 when level two is re-enabled while level three is
            // already active.
            getModel().getDataCache().setNumbOfProfitTargets(Math.max(2, getModel().getDataCache().getNumbOfProfitTargets()));
        }
        if (!profitTwoCheck.isSelected()) {
            profitTwoTicksSpinner.setValue(Integer.valueOf(1));
            profitTwoQuantitySpinner.setValue(Integer.valueOf(1));
            // Clearing level three here lowers the cached count to 2 if it was 3.
            profitThreeCheck.setSelected(false);
        }
        profitThreeCheck.setEnabled(isEnabled);
        onProfitThreeChanged();
    }

    protected void onProfitThreeChanged() {
        boolean isEnabled = profitThreeCheck.isEnabled() && profitThreeCheck.isSelected();
        profitThreeTicksSpinner.setEnabled(isEnabled);
        profitThreeQuantitySpinner.setEnabled(isEnabled);
        if (isEnabled) {
            // Level three is the top level, so the count is set to 3 directly rather than through
            // Math.max.
            getModel().getDataCache().setNumbOfProfitTargets(3);
        }
        // Level three has no level above it to clear, so the unchecked case only resets its
        // spinners to 1.
        if (!profitThreeCheck.isSelected()) {
            profitThreeTicksSpinner.setValue(Integer.valueOf(1));
            profitThreeQuantitySpinner.setValue(Integer.valueOf(1));
        }
    }

    public void updateFromModel() {
        // Reads the check box state from isQuantityVisible, not from the protection-enabled flag
        // that onEnabledToggled writes.
        enabledCheck.setSelected(model.isQuantityVisible());

        // The cached count drives which profit levels are shown as checked below; 0 leaves all
        // three as they are.
        int levelCount = model.getDataCache().getNumbOfProfitTargets();
        if (model.getDataCache().getStopType() == ProtectionOrderSpecification.StopType.STOP) {
            stopRadio.setSelected(true);
            stopTicksSpinner.setEnabled(true);
            // Setting spinner values fires their change listeners, which write the same values
            // back into the data cache.
            stopTicksSpinner.setValue(model.getDataCache().getLossLimit());
        } else {
            // The stop spinner is filled in first, and then trailingStopRadio is selected, which
            // deselects stopRadio through the button group.
            stopRadio.setSelected(true);
            stopTicksSpinner.setEnabled(true);
            stopTicksSpinner.setValue(model.getDataCache().getLossLimit());
            trailingStopRadio.setSelected(true);
            frequencySpinner.setEnabled(true);
            frequencySpinner.setValue(model.getDataCache().getFrequency());
        }

        // Levels are applied in ascending order and each calls its cascade handler, so with a
        // count of 2, levels one and two end up checked and enabled while level three is enabled
        // but unchecked with its spinners reset to 1.
        if (levelCount > 0) {
            int[] levels = model.getDataCache().getProtection1();
            // Because LevelCheckModel reads the count, this is a no-op when the count is already
            // at least 1; the call only matters for the cascade that follows.
            profitOneCheck.setSelected(true);
            profitOneTicksSpinner.setValue(levels[0]);
            profitOneQuantitySpinner.setValue(levels[1]);
            onProfitOneChanged();
        }

        if (levelCount > 1) {
            int[] levels = model.getDataCache().getProtection2();
            profitTwoCheck.setSelected(true);
            profitTwoTicksSpinner.setValue(levels[0]);
            profitTwoQuantitySpinner.setValue(levels[1]);
            onProfitTwoChanged();
        }

        if (levelCount > 2) {
            int[] levels = model.getDataCache().getProtection3();
            profitThreeCheck.setSelected(true);
            profitThreeTicksSpinner.setValue(levels[0]);
            profitThreeQuantitySpinner.setValue(levels[1]);
            onProfitThreeChanged();
        }

    }

    protected void adjustWorkingOrders(boolean widen) {
        // Collects only the orders that findWorkingOrders accepts; an empty list shows an
        // informational message naming the chosen action instead of amending anything.
        List workingOrders = findWorkingOrders();
        if (workingOrders.size() == 0) {
            DialogPane.showMessageDialog(getWindow(), MessageFormat.format(bundle.getString("RfrProtectionNoWorkingOrder"), widen ? bundle.getString("RfrProtectionWiden") : bundle.getString("RfrProtectionTighten")));
        } else {
            String message = widen ? bundle.getString("RfrWidenConfirmationMsg") : bundle.getString("RfrTightenConfirmationMsg");
            // The account is looked up once and used for every amendment in the loop below.
            AbstractTradable2 theAccount = model.getOrderHandler().getSelectedAccount();
            // Only an explicit Yes goes on to amend the orders. Any other dialog result aborts
            // here.
            if (DialogPane.showConfirmDialog(getWindow(), message, "", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }

            for (Iterator i = workingOrders.iterator(); i.hasNext();) {
                AbstractOrder theOrder = (AbstractOrder) i.next();
                // Each new price starts from the order's current price and moves by exactly one
                // tick, so repeated clicks step the price one tick per confirmation.
                Price theNewPrice = theOrder.getOrderInfo().getPrice();
                int orderTypeCode = theOrder.getOrderType().getOrderTypeId();
                // Buy and sell branches mirror each other: for a buy of order type 2, widen
                // subtracts one tick and tighten adds one, types 27 and 133 move the opposite way,
                // and the sell branch reverses all of these; for example, widening a sell of type
                // 2 at price P gives P plus one tick.
                if (theOrder.getSide() == Side.BUY) {  // setup for buys
                    if (orderTypeCode == 2) {
                        theNewPrice = theNewPrice.addTicks(widen ? -1 : 1);
                    } else if (orderTypeCode == 27 || orderTypeCode == 133) {
                        theNewPrice = theNewPrice.addTicks(widen ? 1 : -1);
                    }
                } else {  // setup for sells
                    if (orderTypeCode == 2) {
                        theNewPrice = theNewPrice.addTicks(widen ? 1 : -1);
                    } else if (orderTypeCode == 27 || orderTypeCode == 133) {
                        theNewPrice = theNewPrice.addTicks(widen ? -1 : 1);
                    }
                }
                // Orders of any other type keep their price, yet they are still sent through
                // amendOrder below with that unchanged price.
                try {
                    // The amendment carries the account and the new price; populateMiFID2Data then
                    // copies regulatory data from the original order's info onto it.
                    OrderAmendment theAmendment = new OrderAmendment(theAccount, theNewPrice, null, -1, -1);
                    theAmendment.populateMiFID2Data(theOrder.getOrderInfo());
                    model.getOrderHandler().amendOrder(theOrder, theAmendment, null, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error(e);
                }
            }
        }
    }

    /**
     * Collects the orders of the selected account and tradable that are in state 3 and belong to
     * an uncompleted parent order of type 134. It returns an empty list, never null, when no account or
     * tradable is selected, or when there is no book view.
     */
    private List<Order> findWorkingOrders() {
        List<Order> ret = new ArrayList<Order>();
        AbstractTradable2 account = model.getOrderHandler().getSelectedAccount();
        Tradable security = model.getOrderHandler().getSelectedTradable();
        if(security == null || account == null) return ret;
        // The book view for this account and tradable holds one OrderEntryModel per leg, and each
        // of them lists its orders in a Swing ListModel.
        Position bookView = security.getBookView(account);
        if(bookView != null) {
            for(Iterator iter = bookView.getLegIterator(); iter.hasNext();) {
                OrderEntryModel entryModel = (OrderEntryModel) iter.next();
                ListModel listModel = entryModel.getListModel();
                for (int i = 0; i < listModel.getSize(); i++) {
                    Order order = (Order) listModel.getElementAt(i);
                    // active orders under a live parent protection order (order type 134)
                    if(3 == order.getOrderInfo().getOrderState() &&
                            null != order.getParentOrder() &&
                            !order.getParentOrder().getOrderInfo().isCompleted() &&
                            134 == order.getParentOrder().getOrderType().getOrderTypeId()) {
                        ret.add(order);
                    }
                }
            }
        }
        return ret;
    }

    private static String toHtml(String text) {
        // JLabel renders text that starts with html as HTML, and each newline becomes a br so
        // bundle texts with line breaks wrap on screen.
        return "<html>" + text.replaceAll("\n", "<br>");
    }

    public RflrModel getModel() {
        return model;
    }

    public void setModel(RflrModel model) {
        this.model = model;
    }

    public RflrWindow getWindow() {
        return window;
    }

    public void setWindow(RflrWindow window) {
        this.window = window;
    }

    /**
     * Toggle model for one profit level: it stores no selection of its own and instead compares
     * the data cache's profit-target count with its level number, so all three check boxes stay
     * consistent with a single count.
     */
    private class LevelCheckModel extends JToggleButton.ToggleButtonModel {

        private final int level;

        LevelCheckModel(int level) {
            this.level = level;
        }

        @Override
        public boolean isSelected() {
            // Level N reads as checked when the count is at least N; with a count of 2, levels one
            // and two are checked and level three is not.
            return getModel().getDataCache().getNumbOfProfitTargets() >= this.level;
        }

        @Override
        public void setSelected(boolean isSelected) {
            // Checking an unchecked level sets the count to that level, so checking level three
            // while the count is 1 raises it straight to 3.
            if (isSelected && !isSelected()) {
                getModel().getDataCache().setNumbOfProfitTargets(this.level);
            }
            // Clearing a checked level sets the count to one below it, which also clears every
            // higher level; clearing level two at count 3 leaves a count of 1.
            if (!isSelected && isSelected()) {
                getModel().getDataCache().setNumbOfProfitTargets(this.level - 1);
            }
        }
    }
}
