/*
 * Builds a dialog that edits the StatusFilter behind an order status grid, one form row per
 * criterion: exchange, commodity, contract date, side, order type, order status, lots, user, two
 * references, account and order id. The constructor lays out the form in buildGui and then
 * registers one FunnelFilter per criterion in createFilters. showDialog queues restoreSelections,
 * which copies the filter's current values into the widgets. OK runs applyFilters, which lets
 * every FunnelFilter write its widget back into the shared statusFilter, reinstalls the filter on
 * the list model if any reported a change, and closes. Cancel and the window close button both go
 * through closeDialog, which disposes the dialog and notifies the close listener.
 */
package com.peltalor.tools.status.filter;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.any.AnyChoiceUtil;
import com.peltalor.generalgui.ui.any.WithAnyChoiceWidgetI;
import com.peltalor.generalgui.ui.comp.CommoditySelectionWidget;
import com.peltalor.generalgui.ui.comp.ContractDateSelectionWidget;
import com.peltalor.generalgui.ui.comp.ExchangeSelectionWidget;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.util.NumberSpinner;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.ResourceIcon;
import com.peltalor.tools.status.AbstractStatusOrderGrid;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.FilteredSortedListModel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

public class FunnelFilterDialog extends JDialog
{

    private static final long serialVersionUID = 3201273782871735475L;

    public static final int FRAME_WIDTH = 620;
    /**
     * Width in pixels of the rigid spacer placed before the OK button, which pushes OK and Cancel
     * toward the right edge of their row.
     */
    public static final int OK_BUTTON_POSITION = 355;
    public static final int CANCEL_BUTTON_POSITION = 5;
    /**
     * Column count of the order type checkbox grid; the row count grows with the number of types.
     */
    public static final int ORDER_TYPE_COLUMNS = 5;
    public static final int ORDER_STATUS_COLUMNS = 4;

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static ResourceIcon icon = ImageLoader.loadImageFromBundle(bundle, "Filter_image");
    public static String ANY = AnyChoiceUtil.ANY;
    public static String BUY = bundle.getString("BuyText");
    public static String SELL = bundle.getString("SellText");
    /**
     * Filled once by createFilters; applyFilters runs these in insertion order on every OK.
     */
    private List<FunnelFilter> filters = new ArrayList<FunnelFilter>();

    /**
     * Read once when the class is initialised, so a session with a data source must already exist
     * at that point. Both the exchange selector and the order type list are built from it.
     */
    protected static ListModel exchanges =
            SessionContext.getSessionContext().getSession().getDataSource().getExchanges();
    public static Border loweredBorder = BorderFactory.createLoweredBevelBorder();
    private final TableModel tableModel;
    private final DefaultOrderTableModel orderTableModel;
    private final FilteredSortedListModel filterTarget;
    private ActionListener closeListener;
    /**
     * Links each order status checkbox to the column filter action whose NAME is its label, so
     * restore and apply can move between checkbox state and action state.
     */
    Map<JCheckBox, BasicAction> statusCheckActions = new HashMap<JCheckBox, BasicAction>();
    /**
     * Keyed by order type short name; each inner map holds exactly one checkbox, paired with its
     * column filter action or with null when no action has that name.
     */
    Map<String, Map<JCheckBox, BasicAction>> orderTypeCheckMap = new HashMap<String, Map<JCheckBox, BasicAction>>();
    // widgets 
    protected JPanel contentPanel;
    private JPanel orderTypePanel;
    private JPanel statusPanel;

    ExchangeSelectionWidget exchangeSelector;
    CommoditySelectionWidget commoditySelector;
    ContractDateSelectionWidget contractDateSelector;
    JComboBox sideCombo;
    private JPanel lotsPanel;
    JSpinner quantityFromSpinner;
    JSpinner quantityToSpinner;
    JComboBox userCombo;
    JTextField referenceField;
    JTextField reference2Field;
    JComboBox accountCombo;
    JTextField orderIdField;
    /**
     * Maps an account's full display name back to its TraderAccount so the account filter can turn
     * the combo's string selection into an object. Duplicate display names collapse to the last
     * account read.
     */
    Map<String, TraderAccount> accountsByName;
    private JLabel exchangeLabel;
    private JLabel commodityLabel;
    private JLabel contractDateLabel;
    private JLabel sideLabel;
    private JLabel orderTypeLabel;
    private JLabel statusLabel;
    private JLabel lotsLabel;
    private JLabel userLabel;
    private JLabel referenceLabel;
    private JLabel reference2Label;
    private JLabel accountsLabel;

    private final AbstractStatusOrderGrid orderGrid;

    private final StatusFilter statusFilter;

    private JLabel orderIdLabel;

    private JPanel buttonPanel;
    JButton okButton;
    private JButton cancelButton;

    /**
     * Constraints reused for every row of the form.
     */
    GridBagConstraints constraints = new GridBagConstraints(0, 0, 1, 1, 0, 0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0);

    private static final String EXCHAGE_SELECTION = bundle.getString("ExchangeSelection");
    private static final String COMMODITY_SELECTION = bundle.getString("CommoditySelection");
    private static final String CONTRACTDATE_SELECTION = bundle.getString("ContractDateSelection");
    private static final Logger logger = Logger.getLogger(FunnelFilterDialog.class);

    private JScrollPane scrollPane;

    /**
     * The casts require tm to be a DefaultOrderTableModel whose list model is a
     * FilteredSortedListModel; anything else fails here with a ClassCastException. The filters
     * registered by createFilters only read widget fields later, when applyFilters runs.
     */
    public FunnelFilterDialog(TableModel tm, AbstractStatusOrderGrid oGrid, StatusFilter sFilter,
            ActionListener closeActionListener, final Frame parent)
    {
        super(parent);

        tableModel = tm;
        orderTableModel = (DefaultOrderTableModel) tableModel;
        filterTarget = (FilteredSortedListModel) orderTableModel.getListModel();
        orderGrid = oGrid;
        statusFilter = sFilter;
        closeListener = closeActionListener;

        buildGui();
        createFilters();

        this.setResizable(true);
        this.setLocationByPlatform(true);

        // Sizes the dialog to the preferred size of the scroll pane and the form it holds.
        this.pack();

    }

    /**
     * Every row follows the same pattern on the shared constraints: gridy++ and gridx-- to add the
     * label in column 0, anchored EAST, then gridx++ to add the widget in column 1, anchored WEST.
     * Any new row must restore gridx the same way, or later rows shift columns.
     */
    public void buildGui()
    {
        this.setIconImage(icon.getImage());
        this.addWindowListener(createWindowListener());

        contentPanel = new JPanel(new GridBagLayout());

        scrollPane = new JScrollPane(contentPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        contentPanel.setLayout(new GridBagLayout());

        // Exchange
        try
        {
            exchangeSelector = new ExchangeSelectionWidget(EXCHAGE_SELECTION);
        }
        catch (Exception e)
        {
            logger.error("[buildGui] ExchangeSelectionWidget: " + e);
        }

        // The selector starts on ANY, so no exchange restriction is implied until the user or
        // restoreSelections picks one.
        exchangeSelector.setExchangeList2(exchanges);
        exchangeSelector.selectChoice(WithAnyChoiceWidgetI.Choice.ANY);
        exchangeLabel = new JLabel(bundle.getString("ExchangeText"));
        contentPanel.add(exchangeLabel, constraints);
        constraints.gridx++;

        constraints.anchor = GridBagConstraints.WEST;
        contentPanel.add(exchangeSelector, constraints);

        // Commodity
        commoditySelector = new CommoditySelectionWidget(null, null, COMMODITY_SELECTION);
        commoditySelector.setAnyChoice(WithAnyChoiceWidgetI.Choice.ANY);
        // Chains the selectors: an exchange change is pushed to the commodity selector, and
        // further down a commodity change is pushed to the contract date selector. Each narrower
        // list therefore follows the wider choice.
        exchangeSelector.addPropertyChangeListener("EXCHANGE_SELECTION_CHANGE",
            commoditySelector);
        // Seeds the commodity selector with whatever exchange is selected now, because the
        // listener only reacts to later changes.
        commoditySelector.setExchange(exchangeSelector.getExchange());
        commodityLabel = new JLabel(bundle.getString("CommodityText"));
        constraints.gridx--;
        constraints.gridy++;
        constraints.anchor = GridBagConstraints.EAST;
        contentPanel.add(commodityLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        contentPanel.add(commoditySelector, constraints);

        // Contract 
        contractDateSelector =
                new ContractDateSelectionWidget(null, commoditySelector.getCommodity(), null,
                        CONTRACTDATE_SELECTION);
        contractDateSelector.setAnyChoice(WithAnyChoiceWidgetI.Choice.ANY);
        commoditySelector.addPropertyChangeListener("COMMODITYCHANGED",
            contractDateSelector);
        contractDateLabel = new JLabel(bundle.getString("JTContractDateText"));
        constraints.gridy++;
        constraints.gridx--;
        constraints.anchor = GridBagConstraints.EAST;
        contentPanel.add(contractDateLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        contentPanel.add(contractDateSelector, constraints);

        // Buy Sell 
        sideLabel = new JLabel(bundle.getString("BuyModeCol") + ":");
        // Item order matters: the side filter maps index 0 to no side, 1 to BUY and 2 to SELL.
        String[] buySellVals = { ANY, BUY, SELL };
        sideCombo = new JComboBox(buySellVals);
        constraints.gridy++;
        constraints.gridx--;
        constraints.anchor = GridBagConstraints.EAST;
        contentPanel.add(sideLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        contentPanel.add(sideCombo, constraints);

        // Order Types 
        this.orderTypeLabel = new JLabel(bundle.getString("OrderTypeText"));

        GridLayout orderTypeLayout = new GridLayout(0, ORDER_TYPE_COLUMNS, 0, 0);
        orderTypePanel = new JPanel();
        orderTypePanel.setLayout(orderTypeLayout);
        orderTypePanel.setBorder(loweredBorder);

        // Collects order types from every exchange, keyed by short display name. A type offered by
        // several exchanges therefore gets one checkbox, and the last exchange read supplies the
        // stored OrderType.
        Map<String, OrderType> orderTypes = new HashMap<String, OrderType>();
        for (int i = 0; i < exchanges.getSize(); i++)
        {
            Exchange ex = (Exchange) exchanges.getElementAt(i);
            ListModel orders = ex.getOrderTypes();
            for (int j = 0; j < orders.getSize(); j++)
            {
                OrderType ot = (OrderType) orders.getElementAt(j);
                orderTypes.put(String.valueOf(ot.getShortDisplayName()), ot);
            }

        }

        List<JCheckBox> orderTypesCheckBox = new ArrayList<JCheckBox>();
        // HashMap iteration order is arbitrary, which is why the checkboxes are collected in a
        // list and sorted by text before layout.
        for (Map.Entry<String, OrderType> entry : orderTypes.entrySet())
        {
            String name = entry.getValue().getShortDisplayName();
            JCheckBox typeCheck = new JCheckBox();
            typeCheck.setMargin(new Insets(0, 0, 0, 0));
            typeCheck.setText(name);
            // The single-entry inner map starts with a null action; the loop below swaps in the
            // column filter action that has the same name.
            Map<JCheckBox, BasicAction> map = new HashMap<JCheckBox, BasicAction>();
            map.put(typeCheck, null); // this will be updated once we have the col definition.
            orderTypeCheckMap.put(name, map);
            orderTypesCheckBox.add(typeCheck);
        }

        Collections.sort(orderTypesCheckBox, new JCheckBoxComparator());

        // The result may contain null cells where the last row is not full, for example 7 types in
        // 5 columns; those cells are skipped.
        JCheckBox[][] orderTypesGrid = CheckBoxGrid.arrangeInGrid(orderTypesCheckBox, ORDER_TYPE_COLUMNS);

        for (int i = 0; i < orderTypesGrid.length; i++)
        {
            for (int j = 0; j < orderTypesGrid[i].length; j++)
            {
                if (orderTypesGrid[i][j] != null)
                {
                    orderTypePanel.add(orderTypesGrid[i][j]);
                }
            }
        }

        // Pairs each checkbox with the type column's filter action whose NAME equals the checkbox
        // label. Names with no checkbox are ignored, and checkboxes with no action keep null.
        for (BasicAction action : orderGrid.getTypeColumnDefinition().getColActionFilterFactory().getActions(orderTableModel))
        {
            String name = (String) action.getValue(Action.NAME);
            Map<JCheckBox, BasicAction> map = orderTypeCheckMap.get(name);
            if (map != null)
            {
                JCheckBox checkbox = null;
                // The inner map has one entry, so this loop simply picks up its checkbox.
                for (Map.Entry<JCheckBox, BasicAction> entry : map.entrySet())
                {
                    checkbox = entry.getKey();
                }
                if (checkbox != null)
                {
                    // Clears before putting so the map keeps exactly one checkbox-to-action pair.
                    map.clear();
                    map.put(checkbox, action);
                }
            }

        }

        constraints.gridx--;
        constraints.gridy++;
        constraints.anchor = GridBagConstraints.NORTHEAST;
        contentPanel.add(orderTypeLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        contentPanel.add(orderTypePanel, constraints);

        // Status 
        constraints.gridx--;
        constraints.gridy++;
        constraints.anchor = GridBagConstraints.NORTHEAST;
        this.statusLabel = new JLabel(bundle.getString("StatusStatus"));
        contentPanel.add(statusLabel, constraints);

        GridLayout statusLayout = new GridLayout(0, ORDER_STATUS_COLUMNS, 0, 0);
        statusPanel = new JPanel();
        statusPanel.setBorder(loweredBorder);
        statusPanel.setLayout(statusLayout);

        // Unlike order types, status checkboxes come directly from the status column's filter
        // actions, so every status checkbox has a non-null action.
        BasicAction[] orderStates = orderGrid.getColumnDefinition().getColActionFilterFactory().getActions(tableModel);
        List<JCheckBox> statusCheckList = new ArrayList<JCheckBox>();
        for (BasicAction ba : orderStates)
        {
            JCheckBox statusCheck = new JCheckBox();
            statusCheck.setMargin(new Insets(0, 0, 0, 0));
            statusCheck.setText((String) ba.getValue(Action.NAME));
            statusCheckList.add(statusCheck);
            statusCheckActions.put(statusCheck, ba);
        }

        Collections.sort(statusCheckList, new JCheckBoxComparator());

        JCheckBox[][] statusCheckBoxes =
                CheckBoxGrid.arrangeInGrid(statusCheckList, ORDER_STATUS_COLUMNS);

        for (int i = 0; i < statusCheckBoxes.length; i++)
        {
            for (int j = 0; j < statusCheckBoxes[i].length; j++)
            {
                if (statusCheckBoxes[i][j] != null)
                {
                    statusPanel.add(statusCheckBoxes[i][j]);
                }
            }
        }
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        contentPanel.add(statusPanel, constraints);

        // Lots  
        lotsLabel = new JLabel(bundle.getString("Lots"));
        // Both spinners accept whole numbers from 0 up to Integer.MAX_VALUE in steps of 1. A value
        // of 0 is read back as unset in restoreSelections.
        quantityFromSpinner =
                NumberSpinner.create(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1), false);
        quantityToSpinner =
                NumberSpinner.create(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1), false);
        constraints.gridy++;
        constraints.gridx--;
        constraints.anchor = GridBagConstraints.EAST;
        contentPanel.add(lotsLabel, constraints);
        // Places the from and to spinners side by side in one grid cell, with no gaps between
        // them.
        lotsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        lotsPanel.add(quantityFromSpinner);
        lotsPanel.add(quantityToSpinner);
        contentPanel.add(lotsPanel, constraints);

        // Users 
        userLabel = new JLabel(bundle.getString("UserID"));
        // ANY is always item 0, followed by each distinct user found on current orders.
        userCombo = new JComboBox();
        userCombo.addItem(ANY);
        for (String user : getUsers())
        {
            userCombo.addItem(user);
        }
        constraints.gridy++;
        constraints.gridx--;
        constraints.anchor = GridBagConstraints.EAST;
        contentPanel.add(userLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        contentPanel.add(userCombo, constraints);

        //reference fields
        referenceLabel = new JLabel(bundle.getString("Reference"));
        referenceField = new JTextField(10);

        reference2Label = new JLabel(bundle.getString("Reference2"));
        reference2Field = new JTextField(10);

        constraints.gridy++;
        constraints.gridx--;
        constraints.anchor = GridBagConstraints.EAST;
        contentPanel.add(referenceLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        contentPanel.add(referenceField, constraints);

        constraints.gridy++;
        constraints.gridx--;
        constraints.anchor = GridBagConstraints.EAST;
        contentPanel.add(reference2Label, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        contentPanel.add(reference2Field, constraints);

        // Accounts 
        accountsLabel = new JLabel(bundle.getString("Accounts"));
        accountCombo = new JComboBox();
        accountCombo.addItem(ANY);

        accountsByName = new HashMap<String, TraderAccount>();
        // Combo items are the display names; index 0 stays ANY, which the account filter relies
        // on.
        ListModel accounts = SessionContext.getSessionContext().getSession().getDataSource().getAccounts();
        for (int i = 0; i < accounts.getSize(); i++)
        {
            TraderAccount account = (TraderAccount) accounts.getElementAt(i);
            accountCombo.addItem(account.getFullDisplayName());
            accountsByName.put(account.getFullDisplayName(), account);
        }

        constraints.gridy++;
        constraints.gridx--;
        constraints.anchor = GridBagConstraints.EAST;
        contentPanel.add(accountsLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        contentPanel.add(accountCombo, constraints);

        // Order ID
        orderIdLabel = new JLabel(bundle.getString("OrderId"));
        orderIdField = new JTextField(10);
        // Filters typing into the order id field. A piece of text is accepted only if the current
        // text with the insertion appended at its end matches one of the two patterns below.
        orderIdField.setDocument(new PlainDocument() {
            // Digits optionally followed by comma-separated groups, for example "12,15,20".
            // Trailing commas are allowed so the user can keep typing, as in "12,".
            private String commaSeparatedRegExp = "\\d+((,){1}(\\d+)?)*"; //$NON-NLS-1$
            // A number or a range, for example "100", "100-" or "100-200". A leading "-" or a
            // second "-" is rejected.
            private String rangeRegExp = "\\d+(-)?(\\d+)?"; //$NON-NLS-1$

            @Override
            public void insertString(int offs, String insertedText, AttributeSet attributes)
                    throws BadLocationException
            {
                // Null, empty and whitespace-only insertions are dropped outright, so spaces can
                // never be typed into the field.
                if (insertedText == null || insertedText.trim().length() == 0)
                {
                    return;
                }
                String text = orderIdField.getText();
                // For example, with "12" present, inserting "," gives "12," and is accepted, while
                // inserting "a" gives "12a" and is ignored.
                String actualText = text == null ? insertedText : text + insertedText;
                boolean commaSeparated = actualText.matches(commaSeparatedRegExp);
                boolean rangeMatch = actualText.matches(rangeRegExp);
                if (commaSeparated || rangeMatch)
                {
                    super.insertString(offs, insertedText, attributes);
                }
            }
        });

        constraints.gridy++;
        constraints.gridx--;
        constraints.anchor = GridBagConstraints.EAST;
        contentPanel.add(orderIdLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        contentPanel.add(orderIdField, constraints);

        // OK button
        okButton = new javax.swing.JButton();
        okButton.setText(bundle.getString("OK")); //$NON-NLS-1$
        okButton.setIcon(ImageLoader.getOkIcon());
        okButton.setMargin(new java.awt.Insets(1, 20, 1, 20));
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                FunnelFilterDialog.this.applyFilters(e);
            }
        });

        // cancel button
        cancelButton = new javax.swing.JButton();
        cancelButton.setText(bundle.getString("CancelMouse")); //$NON-NLS-1$
        cancelButton.setMargin(new java.awt.Insets(1, 10, 1, 10));
        cancelButton.setIcon(ImageLoader.getCancelIcon());
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                FunnelFilterDialog.this.closeDialog();
            }
        });

        // button panel
        buttonPanel = new javax.swing.JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
        // With OK_BUTTON_POSITION at 355, the spacer pushes the buttons right, and a 5-pixel gap
        // separates OK from Cancel.
        buttonPanel.add(Box.createRigidArea(new Dimension(OK_BUTTON_POSITION, 0)));
        buttonPanel.add(okButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        buttonPanel.add(cancelButton);

        // gridx is still 1 here, so the button row sits in the widget column, one row below the
        // order id, aligned right.
        constraints.gridy++;
        constraints.anchor = GridBagConstraints.EAST;
        contentPanel.add(buttonPanel, constraints);
        // The form is wrapped in a scroll pane, so a small dialog scrolls instead of clipping
        // rows.
        this.add(scrollPane);

    }

    /**
     * Brings up the dialog and restores the selection.
     *
     * @param title the dialog title
     */
    public void showDialog(String title)

    {
        // The restore is queued on the event thread rather than run inline, so it runs after
        // setVisible has been issued.
        this.setTitle(title);
        scheduleRestore();
        this.setVisible(true);
    }

    /**
     * Notifies the listener with a null event, so any close listener must not depend on the event
     * argument.
     */
    public void closeDialog()
    {
        dispose();
        closeListener.actionPerformed(null);
    }

    private void scheduleRestore()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                restoreSelections();
            }
        });
    }

    /**
     * Runs every filter without stopping at the first true, so each criterion is always written
     * back. The order status and order type filters always return true, so in practice update ends
     * up true and the grid is refreshed.
     */
    public void applyFilters(ActionEvent e)
    {
        boolean update = false;
        for (FunnelFilter filter : filters)
        {
            if (filter.filter())
            {
                update = true;
            }
        }

        if (update)
        {
            refreshGrid();
        }
        closeDialog();

    }

    public void refreshGrid()
    {

        // Hands the updated statusFilter to the filtered list model behind the table, then
        // repaints the grid.
        filterTarget.setFilter(statusFilter);
        orderGrid.repaint();
    }

    /**
     * Routes the window close button through closeDialog, so closing the window behaves like
     * Cancel.
     */
    public WindowListener createWindowListener()
    {
        return new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent ev)
            {
                FunnelFilterDialog.this.closeDialog();
            }
        };

    }

    /**
     * Copies the current StatusFilter into the widgets. Single values are selected. A multi-value
     * exchange, commodity, contract date or account set cannot be shown in a single-choice widget,
     * so that widget, along with the narrower widgets below it, is disabled instead.
     */
    void restoreSelections()
    {
        // Exchange
        Set<Exchange> exchanges = statusFilter.getExchanges();
        if (exchanges != null)
        {
            if (exchanges.size() == 1)
            {
                exchangeSelector.setExchange3(statusFilter.getExchanges().toArray(
                    new Exchange[0])[0]);
            }
            else if (exchanges.size() > 1)
            {
                // Disabling the narrower selectors too keeps a single commodity or contract from
                // being picked under several exchanges.
                exchangeSelector.setEnabled(false);
                commoditySelector.setEnabled(false);
                contractDateSelector.setEnabled(false);
            }
        }
        // Commodity 
        List<Market> commodities = statusFilter.getCommodities();
        if (commodities != null)
        {
            if (commodities.size() == 1)
            {
                commoditySelector.setCommodity(statusFilter.getCommodities().get(0));
            }
            else if (commodities.size() > 1)
            {
                commoditySelector.setEnabled(false);
                contractDateSelector.setEnabled(false);
            }
        }

        // ContractDate
        List<Tradable> contractDates = statusFilter.getTradables();
        if (contractDates != null)
        {
            if (contractDates.size() == 1)
            {
                contractDateSelector.setContractDate(statusFilter.getTradables().get(0));
            }
            else if (contractDates.size() > 1)
            {
                contractDateSelector.setEnabled(false);
            }
        }

        // Side (BUY / SELL) 
        if (statusFilter.getSide() != null)
        {
            // This selects an item only when the side's string form equals one of the combo texts;
            // otherwise the combo keeps its current item.
            String side = statusFilter.getSide().toString();
            sideCombo.setSelectedItem(side);
        }
        // Quantity - Lots 
        if (statusFilter.getMinLots() != 0)
        {
            quantityFromSpinner.setValue(new Integer(statusFilter.getMinLots()));
        }

        if (statusFilter.getMaxLots() != 0)
        {
            quantityToSpinner.setValue(new Integer(statusFilter.getMaxLots()));
        }

        // User 
        if (statusFilter.getUserNameRegex() != null)
        {
            this.userCombo.setSelectedItem(statusFilter.getUserNameRegex());
        }

        // Reference
        if (statusFilter.getReferences() != null && statusFilter.getReferences().size() > 0)
        {
            // Only one reference fits in the text field, so the first element in the set's
            // iteration order is shown.
            String ref = statusFilter.getReferences().toArray(new String[0])[0];
            referenceField.setText(ref);
        }

        // Reference 2 
        if (statusFilter.getBigReferences() != null && statusFilter.getBigReferences().size() > 0)
        {
            String ref = statusFilter.getBigReferences().toArray(new String[0])[0];
            reference2Field.setText(ref);
        }

        // Order State 

        for (Map.Entry<JCheckBox, BasicAction> jcbDefinition : statusCheckActions.entrySet())
        {
            // Status checkboxes mirror the boolean state of their column filter actions.
            jcbDefinition.getKey().setSelected(jcbDefinition.getValue().getBooleanValue());
        }
        // Order Type 

        for (Map.Entry<String, Map<JCheckBox, BasicAction>> entry : orderTypeCheckMap.entrySet())
        {
            Map<JCheckBox, BasicAction> innerMap = entry.getValue();
            for (Map.Entry<JCheckBox, BasicAction> colDef : innerMap.entrySet())
            {
                JCheckBox checkBox = colDef.getKey();
                BasicAction ba = colDef.getValue();
                if (ba != null)
                {
                    checkBox.setSelected(ba.getBooleanValue());
                }
            }
        }

        // Any type named in the filter's own type set is then forced on, on top of the action
        // state. Names with no checkbox are skipped.
        if (statusFilter.getOrderTypeSet() != null)
        {
            for (Object orderType : statusFilter.getOrderTypeSet())
            {
                if (orderTypeCheckMap.containsKey(orderType))
                {
                    Map<JCheckBox, BasicAction> colDef = orderTypeCheckMap.get(orderType);
                    for (Map.Entry<JCheckBox, BasicAction> checkBoxEntry : colDef.entrySet())
                    {
                        JCheckBox checkbox = checkBoxEntry.getKey();
                        if (!checkbox.isSelected())
                        {
                            checkbox.setSelected(true);
                        }
                    }
                }
            }
        }

        // Accounts
        Set<? extends TraderAccount> traderAccounts = statusFilter.getTraderAccounts();
        // An account set of size 1 selects that account by display name; the loop runs once.
        if (traderAccounts != null)
        {
            if (traderAccounts.size() == 1)
            {
                for (TraderAccount t : statusFilter.getTraderAccounts())
                {
                    accountCombo.setSelectedItem(t.getFullDisplayName());
                }
            }
            else if (traderAccounts.size() > 1)
            {
                accountCombo.setEnabled(false);
            }
        }

        // Whitespace-only ids are skipped, so the field keeps what it had.
        String orderId = statusFilter.getOrderId();
        if (orderId != null && orderId.trim().length() > 0)
        {
            orderIdField.setText(orderId);
        }
    }

    /**
     * Each FunnelFilter writes one widget into statusFilter and returns whether it set an active
     * restriction. Several of them reset their criterion before reading the widget, so clearing a
     * widget also clears that criterion.
     */
    private void createFilters()
    {

        filters.add(new FunnelFilter()
        {
            public boolean filter()
            {
                // Existing exchange filters are cleared whenever the selector has a selection, so
                // choosing ANY clears the restriction yet returns false.
                if (exchangeSelector.hasSelectedExchange())
                {
                    statusFilter.clearExchangeFilters();
                    Set<Exchange> exchanges = new HashSet<Exchange>();
                    Exchange exchange = exchangeSelector.getExchange();
                    // AnyChoiceUtil.isAny on the name separates a real exchange from the ANY
                    // pseudo-choice. The commodity and contract date filters below follow the same
                    // clear-then-set pattern.
                    if (exchange != null && !AnyChoiceUtil.isAny(exchange.getName()))
                    {
                        exchanges.add(exchange);
                        statusFilter.setExchanges(exchanges);
                        return true;
                    }
                }

                return false;
            }
        });

        filters.add(new FunnelFilter()
        {
            public boolean filter()
            {
                if (commoditySelector.hasCommodity())
                {
                    statusFilter.clearCommodities();
                    List<Market> commodities = new ArrayList<Market>();
                    Market commodity = commoditySelector.getCommodity();
                    if (commodity != null && !AnyChoiceUtil.isAny(commodity.getName()))
                    {
                        commodities.add(commodity);
                        statusFilter.setCommodities(commodities);
                        return true;

                    }
                }
                return false;
            }
        });

        filters.add(new FunnelFilter()
        {
            public boolean filter()
            {
                if (contractDateSelector.hasContractDate())
                {
                    statusFilter.clearTradables();
                    List<Tradable> contractDates = new ArrayList<Tradable>();
                    Tradable contractDate = contractDateSelector.getContractDate();
                    if (contractDate != null && !AnyChoiceUtil.isAny(contractDate.getName()))
                    {
                        contractDates.add(contractDate);
                        statusFilter.setTradables(contractDates);
                        return true;
                    }
                }
                return false;
            }
        });

        filters.add(new FunnelFilter()
        {

            public boolean filter()
            {
                // Selecting ANY, at index 0, removes the side restriction. This filter always
                // returns false, so a side change alone never triggers a refresh.
                if (sideCombo.getSelectedItem() != null)
                {
                    if (sideCombo.getSelectedIndex() == 0)
                    {
                        statusFilter.setSideFromText(null);
                    }
                    else
                    {
                        Side side;
                        if (sideCombo.getSelectedIndex() == 1)
                        {
                            side = Side.BUY;
                        }
                        else
                        {
                            side = Side.SELL;
                        }
                        statusFilter.setSideFromText(side.toString());
                    }
                }

                return false;
            }
        });

        filters.add(new FunnelFilter()
        {
            public boolean filter()
            {
                // Reuses the filter's own set, cleared in place, when one exists; otherwise it
                // starts a new one.
                HashSet<String> osSet = statusFilter.getOrderStateSet();
                if (osSet == null)
                {
                    osSet = new java.util.HashSet();
                }
                else
                {
                    osSet.clear();
                }

                for (Map.Entry<JCheckBox, BasicAction> jcbDefinition : statusCheckActions.entrySet())
                {
                    JCheckBox jcbCheckbox = jcbDefinition.getKey();
                    BasicAction action = jcbDefinition.getValue();
                    if (jcbCheckbox.isSelected())
                    {
                        osSet.add((String) action.getValue(Action.NAME));
                    }
                }

                // An empty selection is stored as null rather than as an empty set. The filter
                // returns true either way.
                if (osSet.size() > 0)
                {
                    statusFilter.setOrderStateSet(osSet);
                }
                else
                {
                    statusFilter.setOrderStateSet((HashSet<String>) null);
                }

                return true;
            }
        });

        filters.add(new FunnelFilter()
        {
            public boolean filter()
            {
                HashSet<String> osSet = statusFilter.getOrderTypeSet();
                if (osSet == null)
                {
                    osSet = new HashSet<String>();
                }
                else
                {
                    osSet.clear();
                }

                for (Map.Entry<String, Map<JCheckBox, BasicAction>> entry : orderTypeCheckMap.entrySet())
                {
                    Map<JCheckBox, BasicAction> colDef = entry.getValue();
                    for (Map.Entry<JCheckBox, BasicAction> checkBoxEntry : colDef.entrySet())
                    {
                        JCheckBox ch = checkBoxEntry.getKey();
                        if (ch.isSelected())
                        {
                            // A checked type with a column action contributes the action's NAME;
                            // one without an action falls back to the checkbox label. Both are the
                            // same string, because actions were matched by name.
                            if (checkBoxEntry.getValue() != null)
                            {
                                osSet.add((String) (entry.getValue().get(ch).getValue(Action.NAME)));
                            }
                            else
                            {
                                osSet.add(ch.getText());
                            }
                        }
                    }
                }

                if (osSet.size() > 0)
                {
                    statusFilter.setOrderTypeSet(osSet);
                }
                else
                {
                    statusFilter.setOrderTypeSet((HashSet<String>) null);
                }

                return true;
            }
        });

        filters.add(new FunnelFilter()
        {
            public boolean filter()
            {
                // The spinner's value is cast to Integer, matching the integer SpinnerNumberModel
                // it was created with.
                if (quantityFromSpinner.getValue() != null)
                {
                    Integer minLots = (Integer) quantityFromSpinner.getValue();
                    statusFilter.setMinLots(minLots.intValue());
                    return true;
                }

                return false;
            }
        });

        filters.add(new FunnelFilter()
        {
            public boolean filter()
            {
                if (quantityToSpinner.getValue() != null)
                {
                    Integer maxLots = (Integer) quantityToSpinner.getValue();
                    statusFilter.setMaxLots(maxLots.intValue());
                    return true;
                }

                return false;
            }
        });

        filters.add(new FunnelFilter()
        {
            public boolean filter()
            {
                // Reset first, so selecting ANY leaves no user restriction. The chosen user name
                // is passed as-is to the regex setter.
                statusFilter.setUserNameRegex((String) null);

                if (userCombo.getSelectedItem() != null
                        && !userCombo.getSelectedItem().equals(ANY))
                {
                    String user = (String) userCombo.getSelectedItem();
                    statusFilter.setUserNameRegex(user);
                    return true;
                }

                return false;
            }
        });

        filters.add(new FunnelFilter()
        {
            public boolean filter()
            {
                // Resets the references and then adds the typed text, untrimmed, as the single
                // reference. The second reference below works the same way.
                statusFilter.setReferences((List) null);
                if (referenceField.getText() != null && !referenceField.getText().trim().equals(""))
                {
                    statusFilter.toggleReference(referenceField.getText(), false);
                    return true;
                }

                return false;
            }
        });

        filters.add(new FunnelFilter()
        {
            public boolean filter()
            {

                statusFilter.setBigReferences((List) null);
                if (reference2Field.getText() != null
                        && !reference2Field.getText().trim().equals(""))
                {

                    statusFilter.toggleBigReference(reference2Field.getText(), false);
                    return true;
                }
                return false;
            }
        });

        filters.add(new FunnelFilter()
        {
            public boolean filter()
            {

                // When restoreSelections disabled the combo for a multi-account filter, this step
                // is skipped and the existing account set stays as it was.
                if (accountCombo.isEnabled())
                {
                    statusFilter.getTraderAccounts().clear();
                    // Index 0 is ANY. Choosing it leaves the account set empty and returns false.
                    if (accountCombo.getSelectedIndex() > 0)
                    {

                        TraderAccount accountSelected =
                                accountsByName.get(accountCombo.getSelectedItem());
                        Set accounts = new java.util.HashSet();
                        accounts.add(accountSelected);

                        statusFilter.setTraderAccounts(accounts);
                        return true;
                    }
                }
                return false;
            }
        });

        filters.add(new FunnelFilter()
        {
            public boolean filter()
            {
                // Reset first, so an empty field removes the order id restriction. Otherwise the
                // raw text, such as "12,15" or "100-200", is stored unparsed.
                statusFilter.setOrderId((String) null);
                if (orderIdField.getText() != null && !orderIdField.getText().trim().equals(""))
                {
                    statusFilter.setOrderId(orderIdField.getText());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Returns each distinct user across the current orders, in the order first seen; it is used to
     * fill the user combo.
     */
    private List<String> getUsers()
    {
        List<String> users = new ArrayList<String>();
        ListModel orders = SessionContext.getSessionContext().getSession().getOrderManager().getOrders();
        for (int i = 0; i < orders.getSize(); i++)
        {
            Order order = (Order) orders.getElementAt(i);
            String user = order.getOrderInfo().getUser();
            if (!users.contains(user))
            {
                users.add(user);
            }
        }
        return users;
    }

    /**
     * Sorts checkboxes by label using case-sensitive String.compareTo, so "Stop" sorts before
     * "limit" because uppercase letters come first.
     */
    public class JCheckBoxComparator implements Comparator<JCheckBox>
    {
        public int compare(JCheckBox c1, JCheckBox c2)
        {
            return c1.getText().compareTo(c2.getText());
        }
    }

    /**
     * One criterion's write-back step. filter() returns true when it set an active restriction
     * that calls for a grid refresh.
     */
    private interface FunnelFilter
    {
        boolean filter();
    }

}
