/*
 * Shows a scrolling ticker window with subscribed commodities in a list on the left and a
 * ScrollTickerPanel on the right, both driven by one VisibilityModel. Markets arrive from the
 * commodity selector, drag and drop, or saved preferences, and each is subscribed on the model;
 * the model pushes TickerDisplayObjects back through valueSubmitted to the panel. A TickerFilter
 * over the same model is adjusted by the option/future/RFQ checkboxes and a per-market
 * delivery-month dialog. Transport buttons set the panel's mode, and the panel reports position
 * back through onStateChanged to enable or disable them. The volume spinner, filter settings and
 * subscribed markets are saved and restored through Preferences.
 */
package com.peltalor.tools.scrollticker;

import com.peltalor.api.Contract;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.Market;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.LotsSpinner;
import com.peltalor.generalgui.ui.comp.button.SelectorButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsCommodityUpdated;
import com.peltalor.generalgui.ui.ticker.CommodityMassSubscription;
import com.peltalor.generalgui.ui.ticker.DeliveryMonthFilterData;
import com.peltalor.generalgui.ui.ticker.DeliveryMonthFilterDialogPane;
import com.peltalor.generalgui.ui.ticker.SubscriptionItem;
import com.peltalor.generalgui.ui.ticker.TickerDisplayObject;
import com.peltalor.generalgui.ui.ticker.TickerFilter;
import com.peltalor.generalgui.ui.ticker.ValueSubmittedListener;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.tools.scrollticker.model.VisibilityModel;
import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * This window contains the ScrollTicker window..
 *
 */
public class ScrollTickerWindow extends JWTWindowPane implements ComponentWhichCanHaveItsCommodityUpdated, ValueSubmittedListener, FlagListener, DropTargetListener, ActionListener, KeyListener, ChangeListener {

    private static final long serialVersionUID = -7364773697964156003L;

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    public static final String OPTION = bundle.getString("ScrollTickerOptions");
    public static final String FUTURE = bundle.getString("ScrollTickerFutures");
    public static final String RFQ = bundle.getString("ScrollTickerRFQ");

    /**
     * Each flag is a distinct single bit, so the three can be combined with OR and tested with
     * AND.
     */
    public static final int OPTIONS = 0x0001;
    public static final int FUTURES = 0x0002;
    public static final int STRATEGIES = 0x0004;
    public static final Dimension WINDOW_SIZE;

    static {
      // IS_4K_DISPLAY comes from the superclass hierarchy; a 4K display gets roughly double the
      // default window in each dimension.
      if (IS_4K_DISPLAY) {
        WINDOW_SIZE = new Dimension(1400, 500);
      } else {
        WINDOW_SIZE = new Dimension(730, 250);
      }
    }

    protected SelectorButton commoditySelector = new SelectorButton(SelectorTreeModel.SelectorType.COMMODITIES, false);
    Label spareLabelOne = new Label();
    Label spareLabelTwo = new Label();
    Label spareLabelThree = new Label();
    Label spareLabelFour = new Label();
    Label spareLabelFive = new Label();
    private ScrollTickerPanel tickerPanel;

    /**
     * Column headings looked up from the shared UI resource bundle; there are five entries, as
     * many as in colours.
     */
    protected static final String[] titles = {
        bundle.getString("Market"),
        bundle.getString("Volume"),
        bundle.getString("Type"),
        bundle.getString("Price"),
        bundle.getString("Time")};

    protected static final Color[] colours = new Color[] {Color.red, Color.cyan, Color.green, Color.white, Color.magenta};

    private static final Rectangle paintBounds = new Rectangle();
    private static final Logger logger = Logger.getLogger(ScrollTickerWindow.class);
    private static final ResourceBundle compBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
    private static final String ICON_RESOURCE = "ScrollTicker_image";
    private VisibilityModel tickerModel;
    private JList commodityList;
    private TickerFilter tickerFilter;
    private boolean paused = false;
    private AbstractButton playButton;
    private AbstractButton pauseButton;
    private AbstractButton startButton;
    private AbstractButton rewindButton;
    private AbstractButton forwardButton;
    private AbstractButton endButton;
    private final JLabel clockLabel = new JLabel();
    private javax.swing.Timer clockTimer;
    private JCheckBox optionsCheckBox;
    private JCheckBox futuresCheckBox;
    private JCheckBox rfqCheckBox;
    private LotsSpinner volumeSpinner;
    /**
     * Taken once at construction from the global session context; findCommodity resolves saved
     * market names against this session's data source.
     */
    private final Session session = SessionContext.getSessionContext().getSession();

    /**
     * Default constructor - this creates the window
     */
    public ScrollTickerWindow() {
        // notifyManager must run before the drop target and drag setup, because commodityList is
        // only created inside it and would still be null here otherwise.
        super();
        notifyManager();
        new DropTarget(commodityList, this);
        commodityList.setDragEnabled(true);
        
        applySize(WINDOW_SIZE);

        setIcon2(ImageLoader.loadImage(ScrollTickerWindow.class, bundle.getString(ICON_RESOURCE)));
        setTitle(bundle.getString("ScrollTickerTitle"));
        // The action key here matches the one createSubscriptionPanel puts in the action map, so
        // Delete anywhere in the focused window removes the selected subscriptions.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
                                                           "removeSubscription");

    }

    public ScrollTickerWindow(ScrollTickerTool tickerTool) {
    this();
    }
    /**
     * Returns the market of the single selected row, or null when no row is selected (index -1).
     * The index is valid in the sorted list because that same list is the JList's model.
     */
    private Market getSelectedCommodity() {
        ListModel model = tickerModel.getSortedList();
        int idx = commodityList.getSelectedIndex();
        if (idx != -1) {
            return ((CommodityMassSubscription) model.getElementAt(idx)).getCommodity();
        }
        return null;
    }

    /**
     * Builds one DeliveryMonthFilterData per contract in the market's options model, flagged true
     * when the filter currently holds that contract; e.g. three contracts with one filtered in
     * gives three entries, one of them true. The same list is handed both to the dialog's apply
     * action and to the OK path below, so whatever state the items hold when either runs is what
     * gets applied. Does nothing when no row is selected.
     */
    private void updateFrame() {
        Market market = getSelectedCommodity();
        if (market != null) {
            ListModel optionModel = market.getOptionsModel();
            List<Contract> selectedOptions = tickerFilter.getDeliveryMonths(market);
            int itemsLen = optionModel.getSize();
            List<DeliveryMonthFilterData> dessList = new ArrayList<DeliveryMonthFilterData>();
            DeliveryMonthFilterData data = null;
            for (int i = 0; i < itemsLen; i++) {
                Contract curContract = (Contract) optionModel.getElementAt(i);
                data = new DeliveryMonthFilterData(curContract, selectedOptions.contains(curContract));
                dessList.add(data);
            }
            DeliveryMonthFilterDialogPane dlg = new DeliveryMonthFilterDialogPane(dessList, new ApplyAction(market, dessList));
            JDialog dialog = dlg.createDialog(commodityList,
                                              bundle.getString("FilterDeliveryMonth") + " - " + market.getFullDisplayName());
            dialog.pack();
            dialog.setVisible(true);
            // getValue is read right after setVisible returns; only the OK button applies the list
            // here, and any other result leaves the filter as it was.
            if (dlg.getValue() == DeliveryMonthFilterDialogPane.OK_BUTTON) {
                applyDeliveryMonthFilter(market, dessList);
            }
        }
    }

    /**
     * Writes every entry back to the filter for this market, one setDeliveryMonth call per
     * contract.
     */
    private void applyDeliveryMonthFilter(Market market, List<DeliveryMonthFilterData> dessList) {
        for (DeliveryMonthFilterData data : dessList) {
            tickerFilter.setDeliveryMonth(market, data);
        }
    }

    @Override
    public void pack2() {
        super.pack2();
    }

    /**
     * Stops the clock timer first so its listener no longer fires, disposes the model, then drops
     * references to the model, filter and transport buttons before the superclass releases the
     * window.
     */
    @Override
    public void release() {
        clockTimer.stop();
        tickerModel.dispose();
        tickerModel = null;
        tickerFilter = null;
        rewindButton = null;
        startButton = null;
        playButton = null;
        pauseButton = null;
        forwardButton = null;
        endButton = null;
        super.release();
    }

    /**
     * The model and list must exist before createTickerPanel, which reads both and hands the model
     * to the ticker panel.
     */
    private void notifyManager() {
        buildCommodityList();
        getContainer().add(createTickerPanel());
        requestPack();
    }

    /**
     * Creates the shared model and registers this window so each ticker update reaches
     * valueSubmitted; the filter wraps the same model. The list gets a right-click menu whose only
     * entry opens the delivery-month dialog for the selected row.
     */
    private void buildCommodityList() {
        tickerModel = new VisibilityModel();
        tickerModel.addValueSubmittedListener(this);
        tickerFilter = new TickerFilter(tickerModel);
        commodityList = new JList();
        commodityList.setBackground(getBackground());
        JPopupMenu jpm = new JPopupMenu();
        BasicAction filterAction = new BasicAction(bundle.getString("ScrollTickerFilter")) {
            public void actionPerformed(ActionEvent e) {
                updateFrame();
            }
        };
        jpm.add(filterAction);
        ListPopupListener lpl = new ListPopupListener(jpm, commodityList);
        commodityList.addMouseListener(lpl);
        commodityList.setCellRenderer(new FilterCellRenderer());
        commoditySelector.setSelectorType(4);
    }

    @Override
    protected boolean isTradableRelevant2(Tradable tradable) {
        return false;
    }

    private JPanel createTickerPanel() {
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel menuFrame = new JPanel(new BorderLayout());
        JPanel controlPanel = createControlPanel();
        menuFrame.add(controlPanel, BorderLayout.WEST);
        // Fires every 500 ms and formats the current time as hours, minutes and seconds, so the
        // clock is never more than half a second behind a change of second.
        ActionListener clockListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                String timeStamp = sdf.format(new Date());
                clockLabel.setText(timeStamp);
            }
        };
        clockTimer = new javax.swing.Timer(500, clockListener);
        clockTimer.start();
        clockLabel.setAlignmentY(0.5f);
        menuFrame.add(clockLabel, BorderLayout.EAST);
        JScrollPane scrollPane = new JScrollPane();
        // The list shows the model's sorted view; getSelectedCommodity and FilterCellRenderer both
        // index into this same view.
        commodityList.setModel(tickerModel.getSortedList());
        scrollPane.setViewportView(commodityList);
        JPanel commodityPanel = new JPanel();
        commodityPanel.setLayout(new BorderLayout());
        commodityPanel.add(scrollPane, BorderLayout.CENTER);
        commoditySelector.setSelectorType(4);
        // Lets the selector deliver chosen markets to updateCommodities.
        commoditySelector.addCommodityListener((ComponentWhichCanHaveItsCommodityUpdated) this);
        commodityPanel.add(createSubscriptionPanel(), BorderLayout.SOUTH);
        JSplitPane splitPane = new JSplitPane();
        splitPane.setLeftComponent(commodityPanel);
        tickerPanel = new ScrollTickerPanel();
        tickerPanel.setListener(this);
        tickerPanel.setBackground(Color.black);
        tickerPanel.setBorder(Border2.loweredBorder);
        tickerPanel.setModel(tickerModel);
        // The ticker text is bold and five points above the default font size.
        Font f = FontFactory.createFont(Font.BOLD, FontFactory.getDefaultFontSize() + 5);
        tickerPanel.setFont(f);
        splitPane.setRightComponent(tickerPanel);
        splitPane.setOneTouchExpandable(true);
        mainPanel.add(splitPane, BorderLayout.CENTER);
        mainPanel.add(menuFrame, BorderLayout.NORTH);
        // Gives the commodity list 130 pixels at first; the one-touch arrows can collapse either
        // side.
        splitPane.setDividerLocation(130);
        return mainPanel;
    }

    /**
     * All three type checkboxes start selected and share actionPerformed, which tells them apart
     * by the name set here. Play starts disabled; onStateChanged later toggles each transport
     * button from the panel's position and mode.
     */
    private JPanel createControlPanel() {
        JPanel toolbar = new JPanel();
        optionsCheckBox = new JCheckBox(OPTION);
        optionsCheckBox.setName(OPTION);
        optionsCheckBox.addActionListener(this);
        optionsCheckBox.setSelected(true);
        futuresCheckBox = new JCheckBox(FUTURE);
        futuresCheckBox.setName(FUTURE);
        futuresCheckBox.addActionListener(this);
        futuresCheckBox.setSelected(true);
        rfqCheckBox = new JCheckBox(RFQ);
        rfqCheckBox.setName(RFQ);
        rfqCheckBox.addActionListener(this);
        rfqCheckBox.setSelected(true);
        startButton = (new StartAction()).addTo(toolbar);
        startButton.setAlignmentY(0.5f);
        startButton.setRolloverEnabled(true);
        startButton.setFocusPainted(false);

        rewindButton = (new RewindAction()).addTo(toolbar);
        rewindButton.setAlignmentY(0.5f);
        rewindButton.setRolloverEnabled(true);
        rewindButton.setFocusPainted(false);

        playButton = (new PlayAction()).addTo(toolbar);
        playButton.setAlignmentY(0.5f);
        playButton.setRolloverEnabled(true);
        playButton.setFocusPainted(false);
        playButton.setEnabled(false);

        pauseButton = (new PauseAction()).addTo(toolbar);
        pauseButton.setAlignmentY(0.5f);
        pauseButton.setRolloverEnabled(true);
        pauseButton.setFocusPainted(false);

        forwardButton = (new ForwardAction()).addTo(toolbar);
        forwardButton.setAlignmentY(0.5f);
        forwardButton.setRolloverEnabled(true);
        forwardButton.setFocusPainted(false);

        endButton = (new EndAction()).addTo(toolbar);
        endButton.setAlignmentY(0.5f);
        endButton.setRolloverEnabled(true);
        endButton.setFocusPainted(false);

        JLabel volumeLabel = new JLabel(bundle.getString("ScrollTickerVolume") + ":");
        volumeSpinner = new LotsSpinner(5, 1);
        // The spinner is seeded from the model before the change listener is added, so this
        // initial setValue does not echo back into the model.
        volumeSpinner.setValue(tickerModel.getVolume());
        volumeSpinner.addChangeListener( this);
        toolbar.add(volumeLabel);
        toolbar.add(volumeSpinner);
        toolbar.add(rfqCheckBox);
        toolbar.add(optionsCheckBox);
        toolbar.add(futuresCheckBox);
        return toolbar;
    }

    /**
     * Holds the commodity selector and a remove button; the remove action is also put in the
     * action map under the key bound to Delete in the constructor.
     */
    private JPanel createSubscriptionPanel() {
        JPanel returnPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        returnPanel.add(commoditySelector);
        BasicAction act = new RemoveCommoditySubsriptionAction();
        AbstractButton but = act.addTo(returnPanel);
        but.setAlignmentY(0.5f);
        ButtonUtils.withToolBarIcon(but, but.getIcon());
        getActionMap().put("removeSubscription", act);
        return returnPanel;
    }

    @Override
    protected void saveContent(Preferences prefs) throws BackingStoreException {
        super.saveContent(prefs);
        tickerModel.saveVolume(prefs);
        tickerFilter.savePreferences(prefs, !tickerModel.isSorterEmpty());
        Preferences commod = prefs.node("subscribedCommodities");
        tickerModel.saveCommodities(commod);
    }

    @Override
    protected void loadContent(Preferences prefs) throws BackingStoreException {
        super.loadContent(prefs);
        tickerModel.loadVolume(prefs);
        volumeSpinner.setValue(tickerModel.getVolume());
        int i = 0;
        Preferences commod = prefs.node("subscribedCommodities");
        // Reads keys commodity0, commodity1, and so on until the first missing key; e.g. with keys
        // 0 and 1 present and 2 absent, two markets are looked up and the loop stops. The counter
        // is incremented in the key expression, so an unresolvable entry is logged and skipped
        // without stopping the loop.
        for (;;) {
            String commodityString = commod.get("commodity" + (i++), null);
            if (commodityString != null) {
                Market comm = findCommodity(commodityString);
                if (comm == null) {
                    logger.warn("Could not find commodity for scroll ticker " + commodityString);
                    continue;
                }
                tickerModel.subscribeCommodity(comm, true);
                if (tickerFilter != null) {
                    // Each restored market starts with all its delivery months off; this runs
                    // before the filter's own preferences are loaded below.
                    tickerFilter.setAllDeliveryMonths(comm, false);
                }
            } else {
                break;
            }
        }
        tickerFilter.loadPreferences(prefs);
        optionsCheckBox.setSelected(tickerFilter.isOptionEnabled());
        futuresCheckBox.setSelected(tickerFilter.isFutureEnabled());
        rfqCheckBox.setSelected(tickerFilter.isRfqEnabled());
    }

    /**
     * Splits the saved name at the first slash into exchange and commodity, e.g. "ABC/XYZ" looks
     * up exchange "ABC" and then commodity "XYZ" on it. Returns null when there is no slash or the
     * exchange is not found.
     */
    private Market findCommodity(String commOut) {
        ExchangeList mainView = session.getDataSource();
        int slashLoc = commOut.indexOf('/');
        if (slashLoc != -1) {
            Exchange exch = mainView.getExchange(commOut.substring(0, slashLoc));
            if (exch != null) {
                return exch.getCommodity(commOut.substring(slashLoc + 1, commOut.length()));
            }
        }
        return null;
    }

    @Override
    protected void init() {
    }

    /**
     * Subscribes the market on the model, as the selector, drop and restore paths also do.
     */
    public void addCommodity(Market commodity) {
        tickerModel.subscribeCommodity(commodity, true);
    }

    /**
     * Gathers the items for every selected row before detaching any, so removals cannot shift the
     * indexes still being read. Afterwards the first old selected index is reselected, clamped to
     * the new last row; e.g. rows 2 and 3 removed from four leaves size 2, so index 2 becomes 1.
     */
    private void removeSelectedSubscriptions() {
        int[] selIndexes = commodityList.getSelectedIndices();
        ArrayList<SubscriptionItem> subscriptionsToRemove = new ArrayList<SubscriptionItem>();
        if ((selIndexes == null) || (selIndexes.length == 0)) {
            return;
        }
        ListModel tableModel = commodityList.getModel();
        for (int curSel : selIndexes) {
            if (curSel >= 0) {
                SubscriptionItem item = (SubscriptionItem) tableModel.getElementAt(curSel);
                subscriptionsToRemove.add(item);
            }
        }
        for (SubscriptionItem item : subscriptionsToRemove) {
            item.detachFrom(tickerModel);
        }
        // Try and restore the selection
        int selectionIndex = selIndexes[0];
        if (selectionIndex >= tableModel.getSize()) {
            selectionIndex = tableModel.getSize() - 1;
        }
        commodityList.setSelectedIndex(selectionIndex);
    }

    /**
     * Only checkbox events are handled; the name is compared case-insensitively with the bundle
     * strings assigned in createControlPanel and the checkbox's selected state goes to the
     * matching filter switch.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof JCheckBox) {
            JCheckBox checkbox = (JCheckBox) e.getSource();
            if (checkbox.getName().equalsIgnoreCase(OPTION)) {
                tickerFilter.setOptionEnabled(checkbox.isSelected());
            } else if (checkbox.getName().equalsIgnoreCase(FUTURE)) {
                tickerFilter.setFutureEnabled(checkbox.isSelected());
            } else if (checkbox.getName().equalsIgnoreCase(RFQ)) {
                tickerFilter.setRfqEnabled(checkbox.isSelected());
            }
        }
    }

    /**
     * Only Integer spinner values are passed to the model; any other value type is ignored.
     */
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() instanceof LotsSpinner) {
            Object val = ((LotsSpinner) e.getSource()).getValue();
            if (val instanceof Integer) {
                tickerModel.setVolume((Integer) val);
            }
        }
    }


    /**
     * Rejects the drag at entry unless it carries the commodity flavour from
     * TradableListTransferable.
     */
    public void dragEnter(DropTargetDragEvent dtde) {
        boolean isFlavourSupported = dtde.getTransferable().isDataFlavorSupported(
            TradableListTransferable.PATS_COMMODITY_FLAVOUR);
        if (!isFlavourSupported) {
            dtde.rejectDrag();
        }
    }


    public void dragOver(DropTargetDragEvent dtde) {
    }


    public void dropActionChanged(DropTargetDragEvent dtde) {
    }


    public void dragExit(DropTargetEvent dte) {
    }


    /**
     * The drop is accepted as a copy before the data is read; each dropped market is subscribed
     * and completion is signalled only when the whole list was processed.
     */
    public void drop(DropTargetDropEvent event) {
        event.acceptDrop(DnDConstants.ACTION_COPY);
        Transferable t = event.getTransferable();
        ArrayList<Market> comms = null;
        try {
            comms = (ArrayList<Market>) t.getTransferData(TradableListTransferable.PATS_COMMODITY_FLAVOUR);
            for (Market comm : comms) {
                tickerModel.subscribeCommodity(comm, true);
            }
            event.dropComplete(true);
        } catch (UnsupportedFlavorException e) {
            logger.info("Dropped unsupported flavor on scroll ticker");
        } catch (IOException e) {
            logger.error("IO Exception when dropping object on scroll ticker", e);
        }
    }

    @Override
    public void updateCommodities(java.util.List<Market> commList) {
        for (Market comm : commList) {
            tickerModel.subscribeCommodity(comm, true);
        }
    }

    /**
     * Grid listener that ignores all grid events.
     */
    private class ScrollTickerGridListener implements GridListener {

        public void gridCellClicked(GridEvent ge) {
        }

        public void gridRowSelectionChanged(GridEvent ge) {
        }

        public void gridFocusCellChanged(GridEvent ge) {
        }

        public void gridActiveCellChanged(GridEvent ge) {
        }

        public void gridCellDoubleClicked(GridEvent ge) {
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    /**
     * Delete on release triggers the same removal as the remove button.
     */
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            removeSelectedSubscriptions();
        }
    }

    /**
     * Toolbar button with the shared remove icon and tooltip and no text, running
     * removeSelectedSubscriptions.
     */
    private class RemoveCommoditySubsriptionAction extends BasicAction {

        RemoveCommoditySubsriptionAction() {
            super(null,
                  null,
                  ImageLoader.loadImageFromBundle(compBundle, "Remove_image"),
                  compBundle.getString("tt_remove"));
            setProxyEnabled(false);
        }

        public void actionPerformed(ActionEvent evt) {
            removeSelectedSubscriptions();
        }
    }

    private class PauseAction extends BasicAction {

        PauseAction() {
            super(null, null, ImageLoader.loadImageFromBundle(bundle, "lt_pause"), "Pause");
            setProxyEnabled(false);
        }

        public void actionPerformed(ActionEvent evt) {
            // Pause sets mode PAUSE, which onStateChanged uses to disable the pause button. Every
            // other transport action clears the paused flag.
            tickerPanel.setMode(ScrollTickerPanel.PAUSE);
            paused = true;
        }
    }

    /**
     * Clears the paused flag and switches the panel to PLAY, which onStateChanged then uses to
     * disable this button.
     */
    private class PlayAction extends BasicAction {

        PlayAction() {
            super(null, null, ImageLoader.loadImageFromBundle(bundle, "lt_play"), "Play");
            setProxyEnabled(false);
        }

        public void actionPerformed(ActionEvent evt) {
            paused = false;
            tickerPanel.setMode(ScrollTickerPanel.PLAY);
        }
    }

    /**
     * Sets the panel to START; the icon and label name it reverse, and the action clears the
     * paused flag like every transport action except pause.
     */
    private class StartAction extends BasicAction {

        StartAction() {
            super(null, null, ImageLoader.loadImageFromBundle(bundle, "st_reverse"), "Reverse");
            setProxyEnabled(false);
        }

        public void actionPerformed(ActionEvent evt) {
            paused = false;
            tickerPanel.setMode(ScrollTickerPanel.START);
        }

        /**
         * Exposes the action's listener to callers outside the action.
         */
        public ActionListener getAListener() {
            return getActionListener();
        }

    }

    /**
     * Clears the paused flag and switches the panel to REWIND.
     */
    private class RewindAction extends BasicAction {

        RewindAction() {
            super(null, null, ImageLoader.loadImageFromBundle(bundle, "st_rewind"), "Rewind");
            setProxyEnabled(false);
        }

        public void actionPerformed(ActionEvent evt) {
            paused = false;
            tickerPanel.setMode(ScrollTickerPanel.REWIND);
        }
    }

    /**
     * Clears the paused flag and switches the panel to FORWARD.
     */
    private class ForwardAction extends BasicAction {

        ForwardAction() {
            super(null, null, ImageLoader.loadImageFromBundle(bundle, "st_fforward"), "Fast Forward");
            setProxyEnabled(false);
        }

        public void actionPerformed(ActionEvent evt) {
            paused = false;
            tickerPanel.setMode(ScrollTickerPanel.FORWARD);
        }
    }

    /**
     * Sets the panel to END; like the other transport actions, except pause, it clears the paused
     * flag.
     */
    private class EndAction extends BasicAction {

        EndAction() {
            super(null, null, ImageLoader.loadImageFromBundle(bundle, "st_forward"), "Forward");
            setProxyEnabled(false);
        }

        public void actionPerformed(ActionEvent evt) {
            paused = false;
            tickerPanel.setMode(ScrollTickerPanel.END);
        }
    }

    /**
     * Applies a market's delivery-month list to the filter without waiting for OK, then repaints
     * the list so the partial-selection highlight updates at once.
     */
    private class ApplyAction extends BasicAction {

        private final List<DeliveryMonthFilterData> dMonthFilterDataList;
        private final Market parentCommodity;

        ApplyAction(Market market, List<DeliveryMonthFilterData> dessList) {
            this.dMonthFilterDataList = dessList;
            parentCommodity = market;
        }

        public void actionPerformed(ActionEvent e) {
            applyDeliveryMonthFilter(parentCommodity, dMonthFilterDataList);
            commodityList.repaint();
        }
    }

    private class FilterCellRenderer extends DefaultListCellRenderer {

        public FilterCellRenderer() {
            super();
        }


        /**
         * Looks the row up by index in the model's sorted list instead of using value. A market
         * whose filter is only partially selected is marked yellow: in the text when the row is
         * selected, otherwise in the background, so the selection colour stays visible.
         */
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            Component curComp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            ListModel commodityListModel = tickerModel.getSortedList();
            CommodityMassSubscription subscription = (CommodityMassSubscription) commodityListModel.getElementAt(index);
            if (subscription != null) {
                Market curCommodity = subscription.getCommodity();
                if ((curCommodity != null) && (tickerFilter != null) && tickerFilter.isPartiallySelected(curCommodity)) {
                    if (isSelected) {
                        curComp.setForeground(Color.yellow);
                    } else {
                        curComp.setBackground(Color.yellow);
                    }
                }
            }
            return curComp;
        }

    }

    /**
     * Opens the popup from press, click or release because the popup trigger arrives on different
     * events on different platforms.
     */
    private class ListPopupListener extends MouseAdapter {

        private final JPopupMenu popup;
        private final JList cmList;

        ListPopupListener(JPopupMenu menu, JList listX) {
            this.popup = menu;
            this.cmList = listX;
        }


        public void mousePressed(MouseEvent e) {
            checkPopup(e);
        }


        public void mouseClicked(MouseEvent e) {
            checkPopup(e);
        }


        public void mouseReleased(MouseEvent e) {
            checkPopup(e);
        }

        private void checkPopup(MouseEvent e) {

            if (e.isPopupTrigger()) {
                // Selecting the row under the pointer first makes the filter entry act on that
                // row, since updateFrame reads the current selection; a click outside any row
                // (index -1) keeps the old selection.
                int index = cmList.locationToIndex(e.getPoint());
                if (index != -1) {
                    cmList.setSelectedIndex(index);
                }
                popup.show(e.getComponent(), e.getX(), e.getY());
            }

        }
    }


    @Override
    public void valueSubmitted(TickerDisplayObject tdo) {
        tickerPanel.onTickerUpdate(tdo);
    }


    @Override
    public void onStateChanged(boolean atStart, boolean atEnd) {
        endButton.setEnabled(!atEnd);
        forwardButton.setEnabled(!atEnd);
        rewindButton.setEnabled(!atStart);
        startButton.setEnabled(!atStart);
        playButton.setEnabled(!(tickerPanel.getMode() == ScrollTickerPanel.PLAY));
        pauseButton.setEnabled(!(tickerPanel.getMode() == ScrollTickerPanel.PAUSE));
    }

    @Override
    protected String getDefaultName() {
        return "ScrollTicker"; // NOI18N
    }

    @Override
    public String getHelpId() {
        return "ScrollTicker";
    }

}
