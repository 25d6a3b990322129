/*
 * Shows a managed window that adds strategy rows to a spread grid for one chosen exchange and
 * instrument. The constructor attaches the picker as a child of the window that holds the grid
 * table, and init builds the controls. Every mode toggle shares one ButtonGroup and reports its
 * clicks to actionPerformed. That handler shows the month lists the chosen custom spread needs and
 * enables the Add button only when the choice is complete, and month list selections re-run the
 * same check. The Add button reads the selected toggle, the instrument and the month gaps, then
 * hands the GrdModel a matching strategy or matrix rows at the table's first selected row.
 */
package com.peltalor.tools.spreadgrid;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.WindowUtils;
import com.peltalor.tools.spreadgrid.model.ButterflyStrategy;
import com.peltalor.tools.spreadgrid.model.BundleStrategy;
import com.peltalor.tools.spreadgrid.model.CalendarStrategy;
import com.peltalor.tools.spreadgrid.model.CondorStrategy;
import com.peltalor.tools.spreadgrid.model.FutureOnlyStrategy;
import com.peltalor.tools.spreadgrid.model.GrdModel;
import com.peltalor.tools.spreadgrid.model.PackEntry;
import com.peltalor.util.DelegatingListModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The GrdRowPicker lets the user add rows to the grid.
 */
public class GrdRowPicker extends HelpEnabledWindowPane implements ActionListener, WindowListener, ListSelectionListener {

    // UI fields
    private JToggleButton futureButton    ;
    private JToggleButton matrixButton    ;
    private JToggleButton calendar3       ;
    private JToggleButton fly3            ;
    private JToggleButton condor3         ;
    private JToggleButton calendar6       ;
    private JToggleButton fly6            ;
    private JToggleButton condor6         ;
    private JToggleButton calendar9       ;
    private JToggleButton fly9            ;
    private JToggleButton condor9         ;
    private JToggleButton calendar12      ;
    private JToggleButton fly12           ;
    private JToggleButton condor12        ;
    private JToggleButton packButton      ;
    private JToggleButton bundleButton    ;
    private JToggleButton calendarSpread  ;
    private JToggleButton flySpread       ;
    private JToggleButton condorSpread    ;
    /**
     * Three single-selection lists over the same month model: index 0 feeds calendar, fly and
     * condor spreads, index 1 feeds fly and condor, and index 2 feeds condor only.
     */
    private JList       [] monthSpreadLists;
    private JButton       closeButton     ;
    private JButton       addButton       ;
    private JComboBox     exchangeBox     ;
    private JComboBox     instrumentBox   ;
    /**
     * Wrappers around the session's exchange and instrument lists. setListening(false) and pack2
     * dispose them, and instrumentModel is replaced each time the exchange changes.
     */
    private DelegatingListModel exchangeModel;
    private DelegatingListModel instrumentModel;

    // data fields
    private GrdModel gridModel;
    private GrdTable gridTable;
    /**
     * Shared by all three month lists, so each list shows the same ten gaps while keeping its own
     * selection.
     */
    private DefaultListModel monthModel;

    // static fields
    private static final ResourceBundle uiBundle = ResourceBundle.getBundle(
            "com.peltalor.generalgui.ui.ui_resources");

    /**
     * Creates the instance and adds the UIComponent to the UI.
     * 
     * @param model  the GrdModel
     * @param table  the GrdTable
     */
    public GrdRowPicker(GrdModel model, GrdTable table) {
        gridModel = model;
        gridTable = table;
        setDisposeVetoed(true);
        // Looks up the managed window around the grid table. When that window has no desktop, the
        // search moves on to the window around its parent component, and the picker is added as a
        // child of whichever window was found.
        ManagedWindow pane = WindowUtils.findWindow(table);
        if (pane != null) {
            if (pane.getDesktop() == null) {
                pane = WindowUtils.findWindow(((Component) pane).getParent());
            }
            pane.addChild(this);
            // One-shot listener: on the first activation it requests focus for the picker and then
            // removes itself, so later activations leave focus alone.
            addListener3(new WindowAdapter() {
                public void windowActivated(WindowEvent e) {
                    requestFocus();
                    removeListener3(this);
                }
            });
        }
    }

    /**
     * Builds the UI.
     */
    protected boolean buildLayout() {
        setIcon2(Branding.getIconImage());
        setTitle(uiBundle.getString("GrdAddRow"));

        // create our layout handler
        setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        // Every toggle below joins this group, so at most one mode is selected at a time and the
        // Add handler runs at most one branch.
        ButtonGroup bgrp = new ButtonGroup();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    
        // create the buttons
        futureButton = new JToggleButton(uiBundle.getString("GrdFuture"));
        bgrp.add(futureButton);
        // Each toggle reports to actionPerformed, which refreshes month list visibility and the
        // Add button state.
        futureButton.addActionListener(this);
        matrixButton = new JToggleButton(uiBundle.getString("GrdMatrix"));
        bgrp.add(matrixButton);
        matrixButton.addActionListener(this);

        String calendarMsg = uiBundle.getString("GrdXmCal");
        String flyMsg      = uiBundle.getString("GrdXmFly");
        String condorMsg   = uiBundle.getString("GrdXmCon");

        // Fills the calendar pattern with the month count 3; the 6, 9 and 12 variants below use
        // the same pattern with a different argument.
        calendar3 = new JToggleButton(MessageFormat.format(calendarMsg, new Object[] {new Integer(3)}));
        bgrp.add(calendar3);
        calendar3.addActionListener(this);
        fly3 = new JToggleButton(MessageFormat.format(flyMsg, new Object[] {new Integer(3)}));
        bgrp.add(fly3);
        fly3.addActionListener(this);
        condor3 = new JToggleButton(MessageFormat.format(condorMsg, new Object[] {new Integer(3)}));
        bgrp.add(condor3);
        condor3.addActionListener(this);

        calendar6 = new JToggleButton(MessageFormat.format(calendarMsg, new Object[] {new Integer(6)}));
        bgrp.add(calendar6);
        calendar6.addActionListener(this);
        fly6 = new JToggleButton(MessageFormat.format(flyMsg, new Object[] {new Integer(6)}));
        bgrp.add(fly6);
        fly6.addActionListener(this);
        condor6 = new JToggleButton(MessageFormat.format(condorMsg, new Object[] {new Integer(6)}));
        bgrp.add(condor6);
        condor6.addActionListener(this);

        calendar9 = new JToggleButton(MessageFormat.format(calendarMsg, new Object[] {new Integer(9)}));
        bgrp.add(calendar9);
        calendar9.addActionListener(this);
        fly9 = new JToggleButton(MessageFormat.format(flyMsg, new Object[] {new Integer(9)}));
        bgrp.add(fly9);
        fly9.addActionListener(this);
        condor9 = new JToggleButton(MessageFormat.format(condorMsg, new Object[] {new Integer(9)}));
        bgrp.add(condor9);
        condor9.addActionListener(this);

        calendar12 = new JToggleButton(MessageFormat.format(calendarMsg, new Object[] {new Integer(12)}));
        bgrp.add(calendar12);
        calendar12.addActionListener(this);
        fly12 = new JToggleButton(MessageFormat.format(flyMsg, new Object[] {new Integer(12)}));
        bgrp.add(fly12);
        fly12.addActionListener(this);
        condor12 = new JToggleButton(MessageFormat.format(condorMsg, new Object[] {new Integer(12)}));
        bgrp.add(condor12);
        condor12.addActionListener(this);

        packButton = new JToggleButton(uiBundle.getString("GrdPack"));
        bgrp.add(packButton);
        packButton.addActionListener(this);
        bundleButton = new JToggleButton(uiBundle.getString("GrdBundle"));
        bgrp.add(bundleButton);
        bundleButton.addActionListener(this);

        // The three month lists are built before the custom spread toggles, and all of them share
        // one model.
        monthSpreadLists = createMonthLists();

        calendarSpread = new JToggleButton(uiBundle.getString("GrdCal"));
        bgrp.add(calendarSpread);
        calendarSpread.addActionListener(this);
        flySpread = new JToggleButton(uiBundle.getString("GrdFly"));
        bgrp.add(flySpread);
        flySpread.addActionListener(this);
        condorSpread = new JToggleButton(uiBundle.getString("GrdCondor"));
        bgrp.add(condorSpread);
        condorSpread.addActionListener(this);
    
        // create the add and close buttons
        createAddButton();
        createCloseButton();

        // create the combo box for selecting the market
        exchangeBox = createExchangeBox();
        createInstrumentBox();

        // create the panels
        JPanel topPanel = new JPanel(new LabelEditLayout());
        topPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
                    BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        JPanel modePanel = new JPanel(new GridLayout(3, 4));
        JPanel combiPanel = new JPanel(new GridLayout(1, 2));
        JPanel customPanel = new JPanel(new BorderLayout());
        customPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(),
                "Custom"));
        JPanel spreadButtonPanel = new JPanel(new GridLayout(1, 3));
        JPanel monthPanel = new JPanel(new GridLayout(1, 3));
        JPanel buttonPanel = new JPanel(new FlowLayout());

        // setup the top panel
        setFont(new Font("Dialog", Font.PLAIN, 12));
        topPanel.add(exchangeBox, uiBundle.getString("GrdExchange"));
        topPanel.add(instrumentBox, uiBundle.getString("GrdInstrument"));

        // setup up the mode panel
        modePanel.add(calendar3);
        modePanel.add(calendar6);
        modePanel.add(calendar9);
        modePanel.add(calendar12);
        modePanel.add(fly3);
        modePanel.add(fly6);
        modePanel.add(fly9);
        modePanel.add(fly12);
        modePanel.add(condor3);
        modePanel.add(condor6);
        modePanel.add(condor9);
        modePanel.add(condor12);

        // setup the combination panel
        combiPanel.add(packButton);
        combiPanel.add(bundleButton);

        // setup the spread panel
        spreadButtonPanel.add(calendarSpread);
        spreadButtonPanel.add(flySpread);
        spreadButtonPanel.add(condorSpread);
        customPanel.add(spreadButtonPanel, BorderLayout.NORTH);

        // Lists go into the one-row panel in array order, so the first, second and third lists sit
        // left to right.
        for (int i=0; i<monthSpreadLists.length; i++) {
            monthPanel.add(monthSpreadLists[i]);
        }
        customPanel.add(monthPanel, BorderLayout.CENTER);

        // setup the button panel
        buttonPanel.add(closeButton);
        buttonPanel.add(addButton);

        // add the panels
        add(topPanel);
        add(Box.createVerticalStrut(10));
        JPanel mixPanel = new JPanel(new GridLayout(1, 2));
        mixPanel.add(futureButton);
        mixPanel.add(matrixButton);
        add(mixPanel);
        add(modePanel);
        add(combiPanel);
        add(Box.createVerticalStrut(10));
        add(customPanel);
        add(Box.createVerticalStrut(10));
        add(buttonPanel);
    
        // things around the UI
        setResizable2(false);
        setCloseOperation(0);
        // Registers the picker for its own window events, so windowClosing can remove it from the
        // desktop.
        addListener3(this);
        requestPack();
        return true;
    }

    /*
     * Creates the instrument box and fills it for the selected exchange.
     */
    private void createInstrumentBox() {
        // updateFrame fills the box from the exchange selected in exchangeBox, so the instrument
        // list matches the exchange from the start. If no exchange is selected, the box keeps its
        // empty default model.
        instrumentBox = new JComboBox();
        updateFrame();
    }

    /*
     * Add the close button to the UI.
     */
    private void createCloseButton() {
        closeButton = new JButton(uiBundle.getString("GrdClose"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Removes the picker from its desktop; without a desktop the click does nothing.
                BaseDesktop desktop = getDesktop();
                if (desktop != null) {
                    desktop.removeWindow(GrdRowPicker.this);
                }
            }
        });
    }

    /*
     * Add the add button to the UI.
     */
    private void createAddButton() {
        addButton = new JButton(uiBundle.getString("GrdAdd"));
        addButton.setEnabled(false);
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // -1 marks that no table row is selected. Most branches pass it to addGridRow as
                // is, while the matrix branch turns it into the row count so matrix rows go at the
                // end.
                int index = -1;
                int sel[] = gridTable.getSelectedRows();
                if (sel != null && sel.length >= 1) {
                    // Only the first selected row counts, and it is mapped through
                    // viewRowToModelRow before use.
                    index = gridTable.viewRowToModelRow(sel[0]);
                }
                // The instrument chosen in the combo box. The ButtonGroup means at most one of the
                // branches below matches.
                Market market = (Market)instrumentBox.getSelectedItem();
                if (futureButton.isSelected()) {
                    gridModel.addGridRow(new FutureOnlyStrategy(market), index);
                }
                if (matrixButton.isSelected()) {
                    if (index == -1) {
                        index = gridTable.getModel().getRowCount();
                    }
                    gridModel.addMatrixRows(market, index);
                }
                if (calendar3.isSelected()) {
                    gridModel.addGridRow(new CalendarStrategy(market, 3), index);
                }
                if (calendar6.isSelected()) {
                    gridModel.addGridRow(new CalendarStrategy(market, 6), index);
                }
                if (calendar9.isSelected()) {
                    gridModel.addGridRow(new CalendarStrategy(market, 9), index);
                }
                if (calendar12.isSelected()) {
                    gridModel.addGridRow(new CalendarStrategy(market, 12), index);
                }
                if (calendarSpread.isSelected()) {
                    // The first list's gap becomes the calendar distance; choosing the 9 month
                    // entry yields CalendarStrategy(market, 9). Add is enabled for this mode only
                    // when the first list has a selection.
                    gridModel.addGridRow(new CalendarStrategy(market, ((MonthSpread)(monthSpreadLists[0].getSelectedValue())).getGap()), index);
                }
                if (fly3.isSelected()) {
                    // Fixed butterflies pass the same gap twice; fly3 gives
                    // ButterflyStrategy(market, 3, 3).
                    gridModel.addGridRow(new ButterflyStrategy(market, 3, 3), index);
                }
                if (fly6.isSelected()) {
                    gridModel.addGridRow(new ButterflyStrategy(market, 6, 6), index);
                }
                if (fly9.isSelected()) {
                    gridModel.addGridRow(new ButterflyStrategy(market, 9, 9), index);
                }
                if (fly12.isSelected()) {
                    gridModel.addGridRow(new ButterflyStrategy(market, 12, 12), index);
                }
                if (flySpread.isSelected()) {
                    MonthSpread spread1;
                    MonthSpread spread2;
                    spread1 = (MonthSpread)(monthSpreadLists[0].getSelectedValue());
                    spread2 = (MonthSpread)(monthSpreadLists[1].getSelectedValue());
                    // Both gaps are required; if either list is empty, no row is added.
                    if (spread1 != null && spread2 != null) {
                        gridModel.addGridRow(new ButterflyStrategy(market,
                                                                   spread1.getGap(),
                                                                   spread2.getGap()), index);
                    }
                }
                if (condor3.isSelected()) {
                    // Fixed condors pass a single gap, unlike the custom condor below, which
                    // passes three.
                    gridModel.addGridRow(new CondorStrategy(market, 3), index);
                }
                if (condor6.isSelected()) {
                    gridModel.addGridRow(new CondorStrategy(market, 6), index);
                }
                if (condor9.isSelected()) {
                    gridModel.addGridRow(new CondorStrategy(market, 9), index);
                }
                if (condor12.isSelected()) {
                    gridModel.addGridRow(new CondorStrategy(market, 12), index);
                }
                if (condorSpread.isSelected()) {
                    MonthSpread spread1;
                    MonthSpread spread2;
                    MonthSpread spread3;
                    spread1 = (MonthSpread)(monthSpreadLists[0].getSelectedValue());
                    spread2 = (MonthSpread)(monthSpreadLists[1].getSelectedValue());
                    spread3 = (MonthSpread)(monthSpreadLists[2].getSelectedValue());
                    // Lists set to 3, 6 and 12 months give CondorStrategy(market, 3, 6, 12). If
                    // any list lacks a selection, nothing is added.
                    if (spread1 != null && spread2 != null && spread3 != null) {
                        gridModel.addGridRow(new CondorStrategy(market, spread1.getGap(),
                                                                spread2.getGap(), spread3.getGap()), index);
                    }
                }
                if (packButton.isSelected()) {
                    // Pack and bundle need only the instrument, no month gap.
                    gridModel.addGridRow(new PackEntry(market), index);
                }
                if (bundleButton.isSelected()) {
                    gridModel.addGridRow(new BundleStrategy(market), index);
                }
            }
        });
    }
    
    /**
     * Stops the exchange and instrument lists following the session's lists, as the grid panel
     * does when it is disposed while the vetoed picker stays.
     */
    public void setListening(boolean listening) {
        // Only false does anything; passing true leaves the models as they are and does not
        // reconnect them.
        if (!listening) {
            if (exchangeModel != null) {
                exchangeModel.dispose();
            }
            if (instrumentModel != null) {
                instrumentModel.dispose();
            }
        }
    }

    /**
     * Overriden to handle the delegating models.
     */
    @Override
    public void pack2() {
        // The delegating models are disposed before the superclass pack2 runs.
        if (exchangeModel  != null) {
            exchangeModel.dispose();
        }
        if (instrumentModel  != null) {
            instrumentModel.dispose();
        }
        // Repeats the constructor's lookup: when the table's window has no desktop, the picker is
        // added as a child of the window around that window's parent.
        if (gridTable != null) {
            ManagedWindow pane = WindowUtils.findWindow(gridTable);
            if (pane != null) {
                BaseDesktop desktop = pane.getDesktop();
                if (desktop == null) {
                    pane = WindowUtils.findWindow(((Component) pane).getParent());
                    pane.addChild(this);
                }
            }
        }
        super.pack2();
    }

    /**
     * Creates the combo box for the exchanges.
     *
     * @return  the created combo box for the exchanges
     */
    private JComboBox createExchangeBox() {
        JComboBox box = new JComboBox();

        // The session's full exchange list, read once here. Later changes to it are not copied
        // into the filtered delegate built below.
        ListModel model = SessionContext.getSessionContext().
                getSession().getDataSource().getExchanges();

        DefaultListModel delegate = new DefaultListModel();
        
        int index = 0;
        // Only Exchange elements whose usesCommodities() is true are copied, in source order.
        // index always equals the delegate's size, so each add lands at the end.
        for (int i=0; i<model.getSize(); i++) {
            Object element = model.getElementAt(i);
            if (element instanceof Exchange) {
                Exchange exchange = (Exchange)element;
                if (exchange.usesCommodities()) {
                    delegate.add(index, exchange);
                    index++;
                }
            }
        }

        exchangeModel  = new DelegatingListModel(delegate);
        
        box.setModel(exchangeModel);
        // Each selection change in the exchange box reloads the instrument list through
        // updateFrame.
        box.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateFrame();
            }
        });
        return box;
    }

    /**
     * Updates the frame for the selected exchange.
     */
    public void updateFrame() {
        // The null check covers an empty exchange list and calls made before instrumentBox exists.
        // exchangeBox itself must already be set.
        Exchange exchange = (Exchange)exchangeBox.getSelectedItem();
        if (exchange != null && instrumentBox != null) {
            // get commodity list and set as new model
            instrumentModel = new DelegatingListModel(exchange.getCommodities(true));
            instrumentBox.setModel(instrumentModel);
        }
    }

    /**
     * Shows the month lists needed by the selected custom spread.
     */
    public void notifyManager() {
        // Visibility cascades: condor shows all three lists, fly shows the first two, calendar
        // shows only the first, and any other mode hides all three.
        boolean first = true;
        boolean secon = true;
        boolean third = true;
        if (!condorSpread.isSelected()) {
            third = false;
            if (!flySpread.isSelected()) {
                secon = false;
                if (!calendarSpread.isSelected()) {
                    first = false;
                }
            }
        }
        monthSpreadLists[0].setVisible(first);
        monthSpreadLists[1].setVisible(secon);
        monthSpreadLists[2].setVisible(third);
    }

    /**
     * Creates and initializes the spread lists.
     * 
     * @return  an array containing the created (and initialized) lists.
     */
    private JList [] createMonthLists() {
        // Sets the field before the lists are built on it.
        monthModel = createMonthModel();
        JList [] lists = new JList[3];
        lists[0] = new JList(monthModel);
        lists[1] = new JList(monthModel);
        lists[2] = new JList(monthModel);
        // Single selection means getSelectedValue names the one chosen gap, and each list reports
        // changes to valueChanged.
        lists[0].setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lists[0].addListSelectionListener(this);
        lists[1].setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lists[1].addListSelectionListener(this);
        lists[2].setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lists[2].addListSelectionListener(this);
        return lists;
    }

    /**
     * Returns the initialized month model for the lists.
     *
     * @return  the initialized month model
     */
    private DefaultListModel createMonthModel() {
        // The gaps offered, in months, in ascending order.
        int [] gaps = new int[] {1, 2, 3, 6, 9, 12, 15, 18, 21, 24};
        DefaultListModel model = new DefaultListModel();
        String msg = uiBundle.getString("GrdXMonth");
        for (int i=0; i<gaps.length; i++) {
            // Each entry's label is the bundle pattern filled with its gap; the gap value itself
            // is kept for the strategy constructors.
            model.addElement(new MonthSpread(MessageFormat.format(msg, new Object[] {new Integer(gaps[i])}), gaps[i]));
        }
        return model;
    }

    /**
     * The MonthSpread class is used as the elements for the month model.
     */
    private class MonthSpread {
        /**
         * label is the text the list shows through toString, and gap is the month count handed to
         * the strategy constructors.
         */
        String label;
        int gap;

        /**
         * Creates a new MonthSpread with the given label and gap.
         */
        MonthSpread(String label, int gap) {
            this.label = label;
            this.gap = gap;
        }
        
        /**
         * Returns the gap.
         * 
         * @return  the gap
         */
        int getGap() {
            // Read by the Add handler for the custom calendar, fly and condor modes.
            return gap;
        }

        /**
         * Returns the label.
         * 
         * @return  the label
         */
        public String toString() {
            // JList's default renderer displays this text for each entry.
            return label;
        }
    }

    // ActionListener

    public void actionPerformed(ActionEvent e) {
        // Runs for every toggle: it updates visibility first, then the Add state, which reads the
        // month lists' selections.
        notifyManager();
        updateAddButton();
    }

    // ListSelectionListener
    
    public void valueChanged(ListSelectionEvent e) {
        // A month list selection can complete or break a custom spread choice, so only the Add
        // state needs rechecking.
        updateAddButton();
    }

    private void updateAddButton() {
        // Fixed modes need only a selected toggle.
        boolean enablePit = false;
        // Custom spreads need a selection in every list they use. A fly with the first list at 3
        // and the second list empty fails the second test, so Add stays disabled.
        if (!calendarSpread.isSelected() && !flySpread.isSelected() && !condorSpread.isSelected()) {
            if (futureButton.isSelected() || matrixButton.isSelected() || calendar3.isSelected() ||
                calendar6.isSelected() || calendar9.isSelected() || calendar12.isSelected() ||
                fly3.isSelected() || fly6.isSelected() || fly9.isSelected() || fly12.isSelected() ||
                condor3.isSelected() || condor6.isSelected() || condor9.isSelected() || condor12.isSelected() ||
                packButton.isSelected() || bundleButton.isSelected()) {
                enablePit = true;
            }
        } else if (monthSpreadLists[0].getSelectedValue() != null && (!flySpread.isSelected() ||
           monthSpreadLists[1].getSelectedValue() != null) && (!condorSpread.isSelected() ||
           monthSpreadLists[2].getSelectedValue() != null)) {
            enablePit = true;
        }
        addButton.setEnabled(enablePit);
    }

    // overriden to call buildLayout()
    protected void init() {
        // The boolean returned by buildLayout is ignored.
        buildLayout();
    }

    // WindowListener

    public void windowClosing(WindowEvent e) {
        // Closing the frame removes the picker from its desktop, as the Close button does.
        getDesktop().removeWindow(this);
    }

    public void windowDeactivated(WindowEvent e) {
        // not implemented
    }

    public void windowDeiconified(WindowEvent e) {
        // not implemented
    }

    public void windowIconified(WindowEvent e) {
        // not implemented
    }

    public void windowOpened(WindowEvent e) {
        // not implemented
    }

    @Override
    public boolean isActive() {
        // Reports the picker as never active.
        return false;
    }

    public String getHelpId() {
        // Key that links this window to its help entry.
        return "GridRowPicker";
    }
}
