/*
 * Shows a live ticker grid for a set of subscribed markets, with the subscription list on the left
 * and the filter and pause controls on top. Markets enter the shared ListTickerModel from the
 * commodity selector, drag and drop, addCommodity or the saved preferences read in loadContent.
 * They leave through the remove button or the Delete key. The list, the grid and the cell renderer
 * all read that one model, and TickerDeliveryFilter keeps the type toggles and the delivery months
 * chosen per market. Moving the mouse in and out locks and unlocks the display, while Pause and
 * Play pin it through the paused flag. release clears the fields the other methods use, so it must
 * be the last call.
 */
package com.peltalor.tools.listticker;

import com.peltalor.api.Exchange;
import com.peltalor.api.Contract;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.Market;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.LotsSpinner;
import com.peltalor.generalgui.ui.comp.button.SelectorButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsCommodityUpdated;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.ticker.CommodityMassSubscription;
import com.peltalor.generalgui.ui.ticker.DeliveryMonthFilterData;
import com.peltalor.generalgui.ui.ticker.DeliveryMonthFilterDialogPane;
import com.peltalor.generalgui.ui.ticker.SubscriptionItem;
import com.peltalor.generalgui.ui.ticker.TickerDisplayObject;
import com.peltalor.generalgui.util.ShowManagedWindow;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.tools.listticker.model.ListTickerModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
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
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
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

public class ListTickerWindow extends JWTWindowPane implements ComponentWhichCanHaveItsCommodityUpdated, DropTargetListener, ActionListener, KeyListener, MouseListener, ChangeListener
{
	/**
	 * Supplies the localized labels, icons and titles. The six filter labels below also serve as
	 * the checkbox names that actionPerformed matches.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Each string is both a checkbox label and its component name. If two of them resolve to the
	 * same text ignoring case, actionPerformed takes the first matching branch for both.
	 */
	public final static String OPTION = bundle.getString("ListTickerOption");
	public final static String FUTURE = bundle.getString("ListTickerFutures");
	public final static String STRATEGY = bundle.getString("ListTickerStrategies");
	public final static String STRATALERTS = bundle.getString("ListTickerStartAlerts");
	public final static String RFQ = bundle.getString("ListTickerRFQ");
	public final static String BLOCK = bundle.getString("ListTickerBLOCK");

	/**
	 * The values 1, 2 and 4 are distinct powers of two, so any of them can be OR-ed into one mask
	 * without overlap.
	 */
	public final static int OPTIONS = 1;
	public final static int FUTURES = 2;
	public final static int STRATEGIES = 4;
	/**
	 * On a 4K display the window is about twice as large (1500x500 instead of 730x250), and the
	 * divider doubles with it (320 instead of 160 pixels).
	 */
	public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1500, 500) : new Dimension(730, 250);
	public static final int DIVIDER_LOCATION = IS_4K_DISPLAY ? 320 : 160; 

	/**
	 * buildMainPanel gives the selector the raw type value 4 and registers this window as its
	 * commodity listener.
	 */
	protected SelectorButton commoditySelector = new SelectorButton(SelectorTreeModel.SelectorType.COMMODITIES, false);

	private ToolBarModel toolBarModel = ToolBarModel.getInstance();
	private static final Logger logger = Logger.getLogger(ListTickerWindow.class);

	private final static ResourceBundle compBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
	private static final String ICON_RESOURCE = "ListTicker_image";

	/**
	 * Holds the one model behind the subscription list (through getSortedList), the grid and the
	 * filter. release sets it to null.
	 */
	private ListTickerModel tickerModel;
	private TradableContextMenu contextMenu = new TradableContextMenu();
	private ListTickerGrid tickerGrid;
	private JList subscriptionList;

	/**
	 * Built on tickerModel in createComponents. It holds the six type toggles and the per-market
	 * delivery months, and it saves and loads them with the window's preferences.
	 */
	private TickerDeliveryFilter filterSettings;
	/**
	 * True only between a Pause click and a Play click. While it is set, setTickerLocked returns
	 * at once, so mouse movement can neither unlock nor relock the display.
	 */
	private boolean paused = false;
	private AbstractButton playButton, pauseButton;
	private JCheckBox strategyCheckBox;
	private JCheckBox optionCheckBox;
	private JCheckBox futureCheckBox;
	private JCheckBox strategyAlertsCheckBox;
	private JCheckBox rfqCheckBox;
	private JCheckBox blockCheckBox;

	private LotsSpinner volumeSpinner;
	private JLabel statusLabel;
	private Session session;

	/**
	 * Kept in a field so that release can remove the same instance from the grid.
	 */
	private ListTickerGridListener gridListener = new ListTickerGridListener();

	public ListTickerWindow()
	{
		// Must run first: it creates subscriptionList, tickerModel and tickerGrid, and the lines
		// below use them.
		buildLayout();
		// The DropTarget attaches itself to the list and sends drag events to this window's
		// dragEnter and drop. No reference to it is kept.
		new DropTarget(subscriptionList, this);
		subscriptionList.setDragEnabled(true);

		// The session is used only by findCommodity, when loadContent resolves saved market keys.
		session = SessionContext.getSessionContext().getSession();
		applySize(WINDOW_SIZE);
		setIcon2(ImageLoader.loadImage(ListTickerWindow.class, bundle.getString(ICON_RESOURCE)));
		setTitle(bundle.getString("ListTickerTitle"));

		// map the delete key to the remove action
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "removeSubscription");
	}

	public ListTickerWindow(ListTickerTool tool)
	{
		// The tool argument is ignored. Construction is the same as in the no-argument
		// constructor.
		this();
	}

	private Market getSelectedCommodity()
	{
		// This must be the same sorted list that buildMainPanel sets as the JList model, so that
		// the selected index points at the matching subscription.
		ListModel calcList = tickerModel.getSortedList();
		// With several rows selected, JList returns the smallest selected index. With none
		// selected it returns -1, and the method then returns null.
		int selectedIndex = subscriptionList.getSelectedIndex();
		if(selectedIndex != -1)
		{
			// Assumes that every element of the sorted list is a CommodityMassSubscription.
			// removeSelectedSubscriptions casts the same elements to SubscriptionItem.
			CommodityMassSubscription cms = (CommodityMassSubscription) calcList.getElementAt(selectedIndex);
			return cms.getCommodity();
		}

		return null;
	}

	/**
	 * Shows a dialog to filter the delivery months for the selected subscription.
	 */
	private void showDeliveryMonthFilter() 
	{
		Market comm = getSelectedCommodity();
		// Reached from the list popup. ListPopupListener selects the row under the pointer first,
		// so this is null only when the list is empty.
		if(comm == null)
			return;
		// Every option contract of the market becomes one dialog row. For example, 3 contracts of
		// which 1 is already stored in the filter give three rows, with only that one ticked.
		ListModel optionsModel = comm.getOptionsModel();
		List filteredContracts = filterSettings.getDeliveryMonths(comm);

		// Build list of delivery filter data for the dialog
		List<DeliveryMonthFilterData> data = new ArrayList<DeliveryMonthFilterData>();

		for(int i=0; i<optionsModel.getSize(); i++)
		{
			Contract contract = (Contract) optionsModel.getElementAt(i);
			data.add(new DeliveryMonthFilterData(contract, filteredContracts.contains(contract)));
		}

		// ApplyAction receives the same data list that the dialog edits. Apply therefore writes
		// the current ticks without closing the dialog.
		DeliveryMonthFilterDialogPane dmfdPane = new DeliveryMonthFilterDialogPane(data, new ApplyAction(comm, data));

		JDialog dialog = dmfdPane.createDialog(subscriptionList, bundle.getString("FilterDeliveryMonth") + " - "
				+ comm.getFullDisplayName());
		dialog.pack();
		dialog.setVisible(true);

		// OK writes the data through the same applyDeliveryMonthFilter call that Apply uses. Any
		// other result leaves the filter as the last Apply left it.
		if(dmfdPane.getValue() == DeliveryMonthFilterDialogPane.OK_BUTTON)
		{
			applyDeliveryMonthFilter(comm, data);
		}
	}

	/**
	 * Applies the delivery month filter for a specific commodity
	 *
	 * @param comm
	 *            The commodity to apply the filter to
	 * @param data
	 *            The delivery month filter data
	 */
	private void applyDeliveryMonthFilter(Market comm, List<DeliveryMonthFilterData> data)
	{
		// Writes every row, ticked or not, so each contract's state is set and not only the ticked
		// ones.
		for (DeliveryMonthFilterData element : data) {
			filterSettings.setDeliveryMonth(comm, element);
		}
	}

	@Override
	public void pack2()
	{
		super.pack2();
	}

	/**
	 * Releases the window:
	 * - Remove listeners from objects to avoid memory leaks
	 * - Release objects
	 * - Call super class
	 */
	@Override
	public void release()
	{
		// The listener is removed while tickerGrid is still set, and the model is disposed before
		// the references are dropped. Nothing that reads these fields should run afterwards.
		tickerGrid.removeGridListener(gridListener);
		tickerModel.dispose();
		tickerGrid = null;
		filterSettings = null;
		tickerModel = null;
		gridListener = null;
		playButton = null;
		pauseButton = null;

		super.release();
	}



	private void buildLayout()
	{
		// get model, components and maincontainer
		createComponents();
		// createComponents must come before buildMainPanel, which places the grid and list that it
		// creates.
		getContainer().add(buildMainPanel());
	}

	private void createComponents()
	{
		// listticker specific models
		tickerModel = new ListTickerModel();
		// The grid gets the model it displays and this window as its second argument.
		tickerGrid = new ListTickerGrid(tickerModel, this);
		tickerGrid.setBackground(getBackground());
		tickerGrid.addGridListener(gridListener);

		filterSettings = new TickerDeliveryFilter(tickerModel);

		// other components
		subscriptionList = new JList();
		subscriptionList.setBackground(getBackground());

		JPopupMenu popup = new JPopupMenu();
		// The popup has a single entry, which opens the delivery month dialog for the selected
		// subscription.
		popup.add(new BasicAction(bundle.getString("ListTickerFilter")){
			@Override
			public void actionPerformed(ActionEvent evt){
				showDeliveryMonthFilter();
			}
		});
		subscriptionList.addMouseListener(new ListPopupListener(popup, subscriptionList));
		// The renderer highlights markets whose delivery months are only partly selected in
		// filterSettings.
		subscriptionList.setCellRenderer(new FilterCellRenderer());
	}

	@Override
	protected boolean isTradableRelevant2(Tradable trd)
	{
		// Returns false for every tradable, whatever is passed.
		return false;
	}

	private JPanel buildMainPanel()
	{
		JPanel mainPanel = new JPanel(new BorderLayout());

		JPanel top = new JPanel(new BorderLayout());
		top.add(buildFilterBar(), "West");
		// Reuses the grid's font action. The text is cleared so the button shows only the action's
		// icon, if it has one.
		AbstractButton ab = ButtonUtils.createToolBarButton(tickerGrid.getAction("SetFontAction"));
		ab.setText("");
		top.add(ab, "East");

		JScrollPane subscriptionPane = new JScrollPane();
		// The JList shares the model's sorted list, which keeps list indexes in line with
		// getSelectedCommodity and FilterCellRenderer.
		subscriptionList.setModel(tickerModel.getSortedList());

		subscriptionPane.setViewportView(subscriptionList);

		JPanel panel2 = new JPanel();
		panel2.setLayout(new BorderLayout());
		panel2.add(subscriptionPane, "Center");
		// Overrides the type given in the field initializer with the raw value 4.
		commoditySelector.setSelectorType(4);
		commoditySelector.addCommodityListener(this);
		panel2.add(buildSubscriptionToolbar(), "South");
		JSplitPane splitPane = new JSplitPane();
		splitPane.setLeftComponent(panel2);
		splitPane.setRightComponent(tickerGrid);
		mainPanel.add(splitPane, "Center");  

		mainPanel.add(top, "North");
		// Divider position in pixels from the left edge. It sets the width of the subscription
		// list pane.
		splitPane.setDividerLocation(DIVIDER_LOCATION);

		return mainPanel;
	}

	/**
	 * Builds the upper filter bar
	 */
	private JPanel buildFilterBar()
	{
		JPanel panel = new JPanel();

		// All six checkboxes start selected. loadContent later sets them from filterSettings, and
		// actionPerformed forwards every click to filterSettings.
		optionCheckBox = new JCheckBox(OPTION);
		optionCheckBox.setName(OPTION);
		optionCheckBox.addActionListener(this);
		optionCheckBox.setSelected(true);
		futureCheckBox = new JCheckBox(FUTURE);
		futureCheckBox.setName(FUTURE);
		futureCheckBox.addActionListener(this);
		futureCheckBox.setSelected(true);
		strategyCheckBox = new JCheckBox(STRATEGY);
		strategyCheckBox.setName(STRATEGY);
		strategyCheckBox.addActionListener(this);
		strategyCheckBox.setSelected(true);
		strategyAlertsCheckBox = new JCheckBox(STRATALERTS);
		strategyAlertsCheckBox.setName(STRATALERTS);
		strategyAlertsCheckBox.addActionListener(this);
		strategyAlertsCheckBox.setSelected(true);
		rfqCheckBox = new JCheckBox(RFQ);
		rfqCheckBox.setName(RFQ);
		rfqCheckBox.addActionListener(this);
		rfqCheckBox.setSelected(true);
		blockCheckBox = new JCheckBox(BLOCK);
		blockCheckBox.setName(BLOCK);
		blockCheckBox.addActionListener(this);
		blockCheckBox.setSelected(true);

		// Pause starts enabled and Play starts disabled. setTickerLocked swaps the two on every
		// lock change.
		pauseButton = new PauseAction().addTo(panel);
		pauseButton.setAlignmentY(0.5f);
		pauseButton.setRolloverEnabled(true);
		pauseButton.setFocusPainted(false);

		// the play button starts disabled until the ticker is locked
		playButton = new PlayAction().addTo(panel);
		playButton.setAlignmentY(0.5f);
		playButton.setRolloverEnabled(true);
		playButton.setFocusPainted(false);
		playButton.setEnabled(false);
		
		JLabel volLabel = new JLabel(bundle.getString("ListTickerVolume") + ":");
		volumeSpinner = new LotsSpinner(5, 1);
		// The spinner starts from the model's volume. stateChanged sends later changes back to the
		// model.
		volumeSpinner.setValue(tickerModel.getVolume());
		volumeSpinner.addChangeListener(this);
		

		// Display order differs from creation order: RFQ comes before strategy alerts.
		panel.add(volLabel);
		panel.add(volumeSpinner);
		panel.add(optionCheckBox);
		panel.add(futureCheckBox);
		panel.add(strategyCheckBox);
		panel.add(rfqCheckBox);
		panel.add(strategyAlertsCheckBox);
		panel.add(blockCheckBox);

		return panel;
	}

	/**
	 * Builds the subscription tool-bar with the selector, the remove button and the status label.
	 */
	private JPanel buildSubscriptionToolbar()
	{
		// subscription toolbar
		JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		left.add(commoditySelector);
		RemoveCommoditySubsriptionAction rca = new RemoveCommoditySubsriptionAction();
		// The remove action is used twice: as this button, and in the action map under
		// "removeSubscription", the key that the constructor binds to Delete.
		AbstractButton jb = rca.addTo(left);
		ButtonUtils.withToolBarIcon(jb, jb.getIcon());
		getActionMap().put("removeSubscription", rca); // register action for keyboard delete event

		// The spaces pad the text inside the label. setTickerLocked switches the text and colour
		// between the active and locked states.
		statusLabel = new JLabel(" " + bundle.getString("ListTickerActive") + " ");
		JPanel subPanel = new JPanel(new BorderLayout());
		subPanel.add(left, "West");
		subPanel.add(statusLabel, "East");
		return subPanel;
	}

	@Override
	protected void saveContent(Preferences prefNode) throws BackingStoreException
	{
		// Order: the base state first, then the volume, then the filter, then the subscribed
		// markets. The filter is told whether the model currently holds any subscriptions.
		super.saveContent(prefNode);

		// last used volume
		tickerModel.saveVolume(prefNode);

		// filter
		filterSettings.savePreferences(prefNode, !tickerModel.isSorterEmpty());

		// write commodities to preferencnode
		Preferences commNode = prefNode.node("subscribedCommodities");
		// loadContent reads this node back as commodity0, commodity1, and so on, stopping at the
		// first missing index. Any gap in the numbering hides every later entry.
		tickerModel.saveCommodities(commNode);
	}

	@Override
	protected void loadContent(Preferences prefNode) throws BackingStoreException
	{
		// Restores in the same order as saveContent: the base state, the volume, then the filter
		// and the markets.
		super.loadContent(prefNode);

		// volume
		tickerModel.loadVolume(prefNode);
		// set last used volume to spinner
		volumeSpinner.setValue(tickerModel.getVolume());

		// set filter settings
		optionCheckBox.setSelected(filterSettings.isOptionEnabled());
		futureCheckBox.setSelected(filterSettings.isFutureEnabled());
		rfqCheckBox.setSelected(filterSettings.isRfqEnabled());
		strategyCheckBox.setSelected(filterSettings.isStrategies());
		strategyAlertsCheckBox.setSelected(filterSettings.isStratAlert());
		blockCheckBox.setSelected(filterSettings.isBlock());

		// get last subscriptions
		Preferences commNode = prefNode.node("subscribedCommodities");
		// Post-increment makes the first lookup "commodity0". With keys 0 and 1 present and 2
		// absent, two markets are read and the third lookup ends the loop.
		int index = 0;
		while(true)
		{
			String commKey = commNode.get("commodity" + index++, null);
			if(commKey == null)
				break;
			// A key that no longer resolves is logged and skipped, and the loop goes on with the
			// next index.
			Market market = findCommodity(commKey);
			if(market == null)
			{
				logger.warn("Could not find commodity for list ticker " + commKey);
			}
			else
			{
				// Each restored market is subscribed and has all its delivery months cleared.
				// loadPreferences then runs once on the whole node after the loop.
				tickerModel.subscribeCommodity(market, true);
				// filterSettings is only cleared by release, so this check guards a load that runs
				// after the window has been released.
				if(filterSettings != null)
					filterSettings.setAllDeliveryMonths(market, false);
			}
		}
		// and initialize filter with them
		filterSettings.loadPreferences(prefNode);
	}

	private Market findCommodity(String s)
	{
		// Splits the key at the first '/'. For example "EX/MKT" looks up exchange "EX" and market
		// "MKT", while "EX/A/B" asks for market "A/B". A key without '/' or with an unknown
		// exchange gives null. Otherwise the exchange's lookup result is returned as it is.
		ExchangeList exchangeList = session.getDataSource();
		int index = s.indexOf('/');
		if(index != -1)
		{
			Exchange exchange = exchangeList.getExchange(s.substring(0, index));
			if(exchange != null)
				return exchange.getCommodity(s.substring(index + 1, s.length()));
		}
		return null;
	}

	@Override
	protected void init()
	{
	}

	/**
	 * Subscribes to another commodity : Adds a new commoditySubscription to the model
	 * 
	 * @param commodity
	 *            commodity to be symbolSubscribed
	 */
	public void addCommodity(Market commodity)
	{
		// Uses the same subscribe call, with the same true flag, as drop, updateCommodities and
		// loadContent.
		tickerModel.subscribeCommodity(commodity, true); 
	}

	/**
	 * Removes the commodities which are currently selected from the list of subscriptions. If no item is selected does
	 * nothing.
	 */
	private void removeSelectedSubscriptions()
	{
		// The items are collected before any is detached, because detaching changes the model and
		// would shift the indexes of the remaining selected rows.
		int[] selection = subscriptionList.getSelectedIndices();
		ArrayList selected = new ArrayList();
		if(selection == null || (selection.length == 0))
			return;

		// build list of selected items
		for(int i : selection)
		{
			// Skips any negative index before the cast.
			if(i >= 0)
				selected.add((SubscriptionItem) subscriptionList.getModel().getElementAt(i));
		}

		// delete all selected objects
		for(Object element : selected)
		{
			SubscriptionItem item = (SubscriptionItem) element;
			// Each item removes itself from the model by detachFrom.
			item.detachFrom(tickerModel);
		}

		// try to select the elemet where the first selction was found
		int rowToSelect = selection[0];

		// index out of bounds check
		if(rowToSelect >= subscriptionList.getModel().getSize())
			rowToSelect = subscriptionList.getModel().getSize() - 1;

		subscriptionList.setSelectedIndex(rowToSelect);
	}

	/**
	 * Locks the ticker so the cells in the table are not overridden when the mouse is on the table.
	 */
	private void setTickerLocked(boolean lock)
	{
		// While paused, this returns at once. PauseAction therefore locks before it sets the flag,
		// and PlayAction clears the flag before it unlocks; in the other order each call would be
		// skipped.
		if(paused)
			return;

		// While locked, only Play is enabled, and the filter checkboxes are frozen so the filter
		// cannot change mid-lock.
		playButton.setEnabled(lock);
		pauseButton.setEnabled(!lock);
		optionCheckBox.setEnabled(!lock);
		futureCheckBox.setEnabled(!lock);
		strategyCheckBox.setEnabled(!lock);
		rfqCheckBox.setEnabled(!lock);
		strategyAlertsCheckBox.setEnabled(!lock);
		blockCheckBox.setEnabled(!lock);

		if(lock)
		{
			statusLabel.setText(" " + bundle.getString("ListTickerLocked") + " ");
			statusLabel.setForeground(Color.RED);
			tickerModel.setPaused(true);
		}
		else
		{
			tickerModel.setPaused(false);
			statusLabel.setText(" " + bundle.getString("ListTickerActive") + " ");
			// Copying the foreground from a checkbox restores the default text colour after the
			// red locked state.
			statusLabel.setForeground(optionCheckBox.getForeground());
			// Unlocking also clears the grid's row selection, using -1.
			tickerGrid.setSelectedRow(-1);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Only checkbox events are handled. The checkbox name is matched ignoring case, and its
		// selected state goes to the matching filterSettings setter.
		if(e.getSource() instanceof JCheckBox)
		{
			JCheckBox box = (JCheckBox) e.getSource();

			if(box.getName().equalsIgnoreCase(OPTION))
			{
				filterSettings.setOptionEnabled(box.isSelected());
			}
			else if(box.getName().equalsIgnoreCase(FUTURE))
			{
				filterSettings.setFutureEnabled(box.isSelected());
			}
			else if(box.getName().equalsIgnoreCase(STRATEGY))
			{
				filterSettings.setStrategies(box.isSelected());
			}
			else if(box.getName().equalsIgnoreCase(STRATALERTS))
			{
				filterSettings.setStratAlert(box.isSelected());
			}
			else if(box.getName().equalsIgnoreCase(RFQ))
			{
				filterSettings.setRfqEnabled(box.isSelected());
			}
			else if(box.getName().equalsIgnoreCase(BLOCK))
			{
				filterSettings.setBlock(box.isSelected());
			}
		}
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		if(e.getSource() instanceof LotsSpinner)
		{
			Object value = ((LotsSpinner) e.getSource()).getValue();
			// Only Integer values reach the model. Any other value type is ignored.
			if(value instanceof Integer)
				tickerModel.setVolume((Integer) value);
		}
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde)
	{
		// Drags that do not offer the commodity flavour are rejected on entry. The empty dragOver,
		// dropActionChanged and dragExit do no further checks.
		if(!dtde.getTransferable().isDataFlavorSupported(TradableListTransferable.PATS_COMMODITY_FLAVOUR)){
			dtde.rejectDrag();
		}
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde)
	{
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde)
	{
	}

	@Override
	public void dragExit(DropTargetEvent dte)
	{
	}

	@Override
	public void drop(DropTargetDropEvent event)
	{
		// The drop is accepted as a copy before the data is read. Failures are only logged, and
		// dropComplete(true) is reached only when every subscribe call returns.
		event.acceptDrop(DnDConstants.ACTION_COPY);
		Transferable t = event.getTransferable();
		List<Market> droppedCommodities = null;
		try
		{
			droppedCommodities = (List<Market>) t.getTransferData(TradableListTransferable.PATS_COMMODITY_FLAVOUR);
			for(Market cmd : droppedCommodities)
			{
				tickerModel.subscribeCommodity(cmd, true);
			}
			event.dropComplete(true);
		}
		catch(UnsupportedFlavorException e)
		{
			logger.info("Dropped unsupported flavor on list ticker");
		}
		catch(IOException e)
		{
			logger.error("IO Exception when dropping object on list ticker", e);
		}
	}

	@Override
	public void updateCommodities(List<Market> commodities)
	{
		// Subscribes the markets in list order. An empty list changes nothing.
		for(Market commodity : commodities)
			tickerModel.subscribeCommodity(commodity, true);
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
	}

	@Override
	public void mouseReleased(MouseEvent evt)
	{
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
		// Entering locks the display so rows stop changing under the pointer.
		setTickerLocked(true);
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		// While the tradable context menu is open, the pointer leaving the grid for the popup
		// keeps the display locked.
		if(!contextMenu.isVisible())
		{
			setTickerLocked(false);
		}
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		// Takes the same path as the remove button, so it depends on the current list selection.
		if(e.getKeyCode() == KeyEvent.VK_DELETE)
			removeSelectedSubscriptions();
	}

	@Override
	protected String getDefaultName()
	{
		// Returns the same string as getHelpId.
		return "ListTicker";
	}

	@Override
	public String getHelpId()
	{
		return "ListTicker";
	}

	private class RemoveCommoditySubsriptionAction extends BasicAction
	{
		RemoveCommoditySubsriptionAction()
		{
			// No name or command text is given. The icon and tooltip come from the component
			// bundle.
			super(null, null, ImageLoader.loadImageFromBundle(compBundle, "Remove_image"), compBundle.getString("tt_remove"));
			setProxyEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent evt)
		{
			removeSelectedSubscriptions();
		}
	}

	/**
	 * Will pause the ticker display.
	 */
	private class PauseAction extends BasicAction
	{
		PauseAction()
		{
			super(null, null, ImageLoader.loadImageFromBundle(bundle, "lt_pause"), "Pause");
			setProxyEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent evt)
		{
			// Locks first, then sets paused. Setting paused first would make setTickerLocked
			// return without locking.
			setTickerLocked(true);
			paused = true;
		}
	}

	/**
	 * Will unpause/resume the ticker display.
	 */
	private class PlayAction extends BasicAction
	{
		PlayAction()
		{
			super(null, null, ImageLoader.loadImageFromBundle(bundle, "lt_play"), "Play");
			setProxyEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent evt)
		{
			// Clears paused first so that setTickerLocked is allowed to unlock.
			paused = false;
			setTickerLocked(false);
		}

		/**
		 * Returns the action listener of this action.
		 */
		public ActionListener getAListener()
		{
			return (super.getActionListener());
		}
	}

	/**
	 * Applies the delivery month filter.
	 */
	private class ApplyAction extends BasicAction
	{
		/**
		 * Holds the market and the very list the dialog edits, so each click applies the current
		 * ticks.
		 */
		private Market parentCommodity;
		private List<DeliveryMonthFilterData> dMonthFilterDataList;

		ApplyAction(Market comm, List<DeliveryMonthFilterData> data)
		{
			dMonthFilterDataList = data;
			parentCommodity = comm;
		}

		@Override
		public void actionPerformed(ActionEvent evt)
		{
			applyDeliveryMonthFilter(parentCommodity, dMonthFilterDataList);
			// The repaint lets FilterCellRenderer show or drop the yellow highlight at once.
			subscriptionList.repaint();
		}
	}

	private class FilterCellRenderer extends DefaultListCellRenderer
	{
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
													  boolean cellHasFocus)
		{
			// The base renderer sets the colours again on every call, so a yellow highlight on one
			// row does not carry over to the next row drawn with the reused component.
			Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			ListModel model = tickerModel.getSortedList();
			// The list's index is looked up in the model's sorted list, which is the list model
			// itself.
			CommodityMassSubscription cms = (CommodityMassSubscription) model.getElementAt(index);
			if(cms != null)
			{
				Market comm = cms.getCommodity();
				if(comm != null)
				{
					// The null check lets rendering go on after release has cleared
					// filterSettings.
					if(filterSettings != null && filterSettings.isPartiallySelected(comm))
					{
						// set color of cell to yellow if it contains a filter
						if(isSelected){
							// Selected rows get yellow text because their background shows the
							// selection colour. Unselected rows get a yellow background instead.
							comp.setForeground(Color.yellow);
						}else{
							comp.setBackground(Color.yellow);
						}
					}
				}
			}
			return comp;
		}
	}

	/**
	 * Listener class that uses to display popup menu on mouse events in JList
	 */
	private class ListPopupListener extends MouseAdapter
	{
		private JPopupMenu popup;
		private JList cmList;

		ListPopupListener(JPopupMenu pop, JList comList)
		{
			popup = pop;
			cmList = comList;
		}

		@Override
		public void mousePressed(MouseEvent e)
		{
			// The popup trigger is checked on press, click and release because platforms differ in
			// which of these events carries it.
			checkPopup(e);
		}

		@Override
		public void mouseClicked(MouseEvent e)
		{
			checkPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			checkPopup(e);
		}

		private void checkPopup(MouseEvent e)
		{
			if(e.isPopupTrigger())
			{
				// locationToIndex returns the nearest row, so a click below the last row selects
				// the last row. It returns -1 only for an empty list, and then the selection is
				// left unchanged.
				int row = cmList.locationToIndex(e.getPoint());
				if(row != -1)
					cmList.setSelectedIndex(row);
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	private class ListTickerGridListener implements GridListener
	{
		@Override
		public void gridCellClicked(GridEvent evt) {
			// A right click opens the tradable context menu for the clicked row. getMousePosition
			// returns null when the pointer is no longer over the grid.
			if (evt.getButton() == GridEvent.RIGHT_CLICK) {
				// The clicked row's display object gives the single tradable that becomes the
				// context menu's selection.
				TickerDisplayObject displayObject = tickerModel.getDisplayObject(evt.getRow());
				List tradables = new ArrayList();
				tradables.add(displayObject.tradable);
				contextMenu.setSelection(tradables);
				
				Point position = tickerGrid.getMousePosition();
				contextMenu.show(tickerGrid, position.x, position.y);
			}
			// A left click on column 4 opens a trade ticket for the row's tradable. The lots
			// come from the row's volume, but under JTrader they come from the default volume
			// configured for that contract.
			if (evt.getButton() == GridEvent.LEFT_CLICK && evt.getColumn() == 4) {
				TickerDisplayObject displayObject = tickerModel.getDisplayObject(evt.getRow());
				// Looks up the trade ticket tool from the shared toolbar model and casts it to a
				// trading tool descriptor.
				TradingToolDescriptor descriptor = (TradingToolDescriptor) toolBarModel.findTool("TradeTicket");
				OrderHandler orderHandler = new DefaultOrderHandler();
				// The order handler gets the row's tradable before the lots are set.
				orderHandler.setSelectedTradable(displayObject.tradable);
				int volume = displayObject.getVolume();
				if (SessionContext.getSessionContext().isJTrader()) {
					volume = GUISettings.getContractSettings().getDefaultQuantity(displayObject.tradable);
				}
				orderHandler.setLots(volume);
				// The ticket window's context carries the handler, the tradable and the
				// descriptor's pinned flag.
				ShowManagedWindow.getInstance().show(descriptor.createWindowForContext(new TradingContext(orderHandler,
						displayObject.tradable, descriptor.isPinned())));

			}
		}

		@Override
		public void gridCellDoubleClicked(GridEvent evt) {
		}

		@Override
		public void gridActiveCellChanged(GridEvent evt) {

		}

		@Override
		public void gridFocusCellChanged(GridEvent evt) {

		}

		@Override
		public void gridRowSelectionChanged(GridEvent evt) {

		}
	}
}
