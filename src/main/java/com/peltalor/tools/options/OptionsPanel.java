/*
 * Shows a trading panel of option grids, one per delivery month (Contract) of the current
 * underlying Market, with a navigation list that picks which months are displayed. Choosing an
 * underlying fills the month list from the market's options model, skipping purged months. A
 * change of selection in that list empties the grid container and re-adds the cached
 * OptionsGridPanels of the selected months in sorted order. A grid click sets the selected option,
 * which decides which pull, trade and reflector actions are enabled and what they act on. Expiry
 * notices remove purged months, and preferences keep the underlying, per-month grid state and
 * selected month indices.
 */
package com.peltalor.tools.options;

import com.peltalor.api.CommodityTradable;
import com.peltalor.api.Exchange;
import com.peltalor.api.Contract;
import com.peltalor.api.Expirable;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Option;
import com.peltalor.api.OrderException;
import com.peltalor.api.Tradable;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.Price;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.TradableMarker;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.api.Side;
import com.peltalor.api.Market;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.ToolDescriptor;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.eetrader.ui.toolbar.WindowFontUpdater;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.listener.TableRowEntryEvent;
import com.peltalor.generalgui.listener.TableRowEntryListener;
import com.peltalor.generalgui.listener.TableRowEntrySource;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner;
import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.comp.button.SelectorButton;
import com.peltalor.generalgui.ui.comp.button.ToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.icons.TriangleIcon;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.PullButtonBar;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.orders.TradeButtonBar;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.shared.PopupHost;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.generalgui.ui.tabbing.TabbableComponentAccountListener;
import com.peltalor.generalgui.ui.tabbing.TradingTabComponentHolder;
import com.peltalor.generalgui.util.ShowManagedWindow;
import com.peltalor.swingext.PopupToggleButton;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.FontDialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.util.interconnect.Bus;
import com.peltalor.util.Disposable;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.help.HelpAware;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * Serves as row entry source for both selector buttons, dock owner for docked windows, tab event
 * listener for activation, and listener for grid clicks, month list data changes, action commands
 * and contract 'ExpiryStatus' or grid 'fontSizes' property changes; each role is wired in the
 * constructor, buildLayout or showGridFor.
 */
public class OptionsPanel extends TimerPanel implements TableRowEntrySource, PopupHost, DockAreaOwner, TabbableComponent.TabEventListener, TabbableComponentAccountListener, TradingTabComponentHolder, GridListener, PreferencesStateful, HelpAware, Disposable, java.awt.event.ActionListener, PropertyChangeListener, ListDataListener
{

	/*
	 * 	Listener for contract expiration events.
	 */
	private final ExpirationListener expirationListener = new ExpirationListener();
	/**
	 * Chooses which tradable related to the selected option an action targets: getTradableFor maps
	 * UNDERLYING to the option's underlying, CALL to its previous series and PUT to its next
	 * strike option.
	 */
	static enum UnderlyingCallPut
	{
		CALL, PUT, UNDERLYING
	}

	private static final Logger logger = Logger.getLogger(OptionsPanel.class);
	
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	protected static final ResourceBundle compBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
	
	/*
	 * Panels holding the option grids, indexed by DeliveryMonth
	 */
	HashMap<Contract, OptionsGridPanel> optionsPanels = new HashMap<Contract, OptionsGridPanel>();

	/**
	 * Preference keys: a child node holding per-month grid state, the underlying stored as
	 * exchange/name, the comma-separated selected month indices, and navigator visibility.
	 */
	private static final String OPTIONS_GRID = "options_grid";

	private static final String SELECTED_UNDERLYING_NODE = "underlying";

	private static final String SELECTED_DELIVERY_MONTHS = "selected_delivery_months";

	private static final String NAVIGATION_BAR_VISIBLE = "navigation_bar_visible";
	/**
	 * Property name on the order handler whose changes are mirrored into the implied-prices check
	 * box.
	 */
	private static final String IMPLIED_PRICES = "impliedPrices";

	/**
	 * Dock targets filled by addDockable according to DockType and emptied again by placeWindow;
	 * topPanel sits under the toolbar and bottomPanel in the south box.
	 */
	private JPanel topPanel = new JPanel( new BorderLayout());

	private JPanel bottomPanel = new JPanel( new BorderLayout());

	private JPanel rightPanel = new JPanel( new BorderLayout());

	private JPanel leftPanel = new JPanel( new BorderLayout());

	private JWTWindowPane ownerFrame;

	private OrderHandler orderHandler;

	/**
	 * The first grid added to an empty container; only it carries this panel's 'fontSizes'
	 * listener, and its font is copied to every cached grid when that property changes.
	 */
	private OptionsGridPanel focusedGridPanel;

	private Component contentComponent;

	private TradeButtonBar tradeButtonBar;

	/**
	 * Reapplied to the order handler when the tab is activated; cleared by confirmClear and by a
	 * matching expiry notice from the bus.
	 */
	private Tradable lastSelectedTradable;

	private ActionPanel actionPanel;

	PopupToggleButton menuButton = null;

	private JCheckBox impliedPricesBox;

    protected PopupToggleButton tradeButton;

    protected PopupToggleButton reflectorButton;

    /**
     * Supplies the charts button added to the JTrader second row when the session has that
     * feature.
     */
    protected ToolButton toolButton = new ToolButton(this);
    
    protected JButton extraButton;

    /**
     * selectorButton sits in the action strip and secondSelectorButton in the JTrader second row;
     * the constructor makes this panel the row entry source of both.
     */
    protected SelectorButton selectorButton =
        new SelectorButton(SelectorTreeModel.SelectorType.OPTIONS, false);

    protected SelectorButton secondSelectorButton =
        new SelectorButton(SelectorTreeModel.SelectorType.OPTIONS, true);

	private HashMap<String, BasicOptionsButtonAction> actionsByKey;

	/**
	 * Row tradable of the last clicked grid cell; updateActionStates and getTradableFor derive the
	 * underlying, call and put targets from it.
	 */
	private Tradable selectedOption;

	private Market underlying;

	/**
	 * Displays monthListModel; its selection decides which month grids appear in gridContainer.
	 */
	private JList monthList;

	/**
	 * Flag to indicate programmatic changes to the monthList's selection model.
	 */
	private volatile boolean ignoreSelectionEvents = false;

	/**
	 * Hosts the month navigator; NavigatorAction toggles its visibility and saveState persists it.
	 */
	private JScrollPane navigationScroll;

	private JPanel gridContainer;

	private JScrollPane gridScroll;

	/**
	 * Filtered copy of sourceModel without purged months; every element has this panel registered
	 * as its 'ExpiryStatus' listener, which dispose and setMonthModel remove before clearing the
	 * list.
	 */
	private DefaultListModel monthListModel = new DefaultListModel();

	/**
	 * The underlying's options model whose additions are mirrored through intervalAdded; replaced
	 * in setMonthModel and released in dispose.
	 */
	private ListModel sourceModel = null;

	/**
	 * Trade window last passed to handleTrade; showGridFor hands it to each grid it creates so new
	 * grids match existing ones.
	 */
	private TradeAction tradeAction;

	private String panelName;

	protected AccountSelectionWidget accountWidget;

	protected JLabel accountLabel;

	/**
	 * Kept apart from the component's own support so firePanelPropertyChange reaches only
	 * listeners added through the overridden addPropertyChangeListener, such as the account
	 * widget.
	 */
	private PropertyChangeSupport changeSupport = new PropertyChangeSupport( this);

	private List<TableRowEntryListener> rowEntryListeners = new ArrayList<>();

	/**
	 * initActions must run before buildLayout, because the pull menu and the reflector and trade
	 * buttons read their actions from actionsByKey. The bus expiration listener is registered last
	 * and removed again in dispose.
	 */
	public OptionsPanel(JWTWindowPane optionsFrame, OrderHandler orderHandler )
	{
		setName( "Options");
		this.ownerFrame = optionsFrame;
		this.orderHandler = orderHandler;

		initActions();
		// Recomputes which actions are enabled whenever the order handler fires
		// 'updateActionStates'.
		orderHandler.addPropertyChangeListener( new PropertyChangeListener()
		{
			@Override
			public void propertyChange( PropertyChangeEvent evt )
			{
				if ( evt.getPropertyName().equals( "updateActionStates"))
				{
					updateActionStates();
				}
			}
		});

		// container to aggregate all the option grids
		this.gridContainer = new JPanel();
		// The BoxLayout is bound to gridContainer here and installed a few steps later, so the
		// container stacks month grids vertically.
		BoxLayout layout = new BoxLayout( gridContainer, BoxLayout.Y_AXIS);
		gridContainer.setAlignmentX( RIGHT_ALIGNMENT);

		selectorButton.setRowEntrySources(new TableRowEntrySource[]{this});
		secondSelectorButton.setRowEntrySources(new TableRowEntrySource[]{this});

		if ( optionsFrame instanceof ComponentWhichCanHaveItsTradablesUpdated)
	        {
		    selectorButton.addTradablesListener(
		        (ComponentWhichCanHaveItsTradablesUpdated)optionsFrame);
	            secondSelectorButton.addTradablesListener(
	                (ComponentWhichCanHaveItsTradablesUpdated)optionsFrame);
	        }

		// In JTrader sessions the data source's default account is preselected for orders.
		if ( SessionContext.getSessionContext().isJTrader())
		{
			orderHandler.setSelectedAccount( SessionContext.getSessionContext().getSession().getDataSource().getDefaultAccount());
		}
		
		// Keeps the implied-prices check box in step when the order handler's setting changes.
		this.orderHandler.addPropertyChangeListener(new PropertyChangeListener()
		{
			
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (evt.getPropertyName().equals(IMPLIED_PRICES))
				{
					impliedPricesBox.setSelected(OptionsPanel.this.orderHandler.getImpliedPrices());
				}
			}
		});
		
		gridContainer.setLayout( layout);
		// getPopupBounds returns the bounds of this component.
		contentComponent = gridContainer;
		selectorButton.setSelectorType(SelectorTreeModel.SelectorType.OPTIONS.ordinal());
		buildLayout();

		Bus.getInstance().addListener(ExpiryDelegate.class, expirationListener);
	}

	/**
	 * Registers twelve actions under their keys: six pull actions (bids, offers or all orders,
	 * each for call and put), then one trade and one reflector action each for underlying, call
	 * and put. Each key is also the resource key of the action's name in BasicOptionsButtonAction.
	 */
	private void initActions()
	{
		actionsByKey = new HashMap<String, BasicOptionsButtonAction>();

		actionsByKey.put("PullBidsForSelectedCall", new PullOptionsAction("PullBidsForSelectedCall", Side.BUY, UnderlyingCallPut.CALL));
		actionsByKey.put("PullOffersForSelectedCall", new PullOptionsAction("PullOffersForSelectedCall", Side.SELL, UnderlyingCallPut.CALL));
		// The 'all orders' variants pass a null side through to cancelOrders.
		actionsByKey.put("PullOrdersForSelectedCall", new PullOptionsAction("PullOrdersForSelectedCall", null, UnderlyingCallPut.CALL));
		actionsByKey.put("PullBidsForSelectedPut", new PullOptionsAction("PullBidsForSelectedPut", Side.BUY, UnderlyingCallPut.PUT));
		actionsByKey.put("PullOffersForSelectedPut", new PullOptionsAction("PullOffersForSelectedPut", Side.SELL, UnderlyingCallPut.PUT));
		actionsByKey.put("PullOrdersForSelectedPut", new PullOptionsAction("PullOrdersForSelectedPut", null, UnderlyingCallPut.PUT));

		actionsByKey.put("UnderlyingTrade", new TradeButtonAction("UnderlyingTrade", UnderlyingCallPut.UNDERLYING));
		actionsByKey.put("CallTrade", new TradeButtonAction("CallTrade", UnderlyingCallPut.CALL));
		actionsByKey.put("PutTrade", new TradeButtonAction("PutTrade", UnderlyingCallPut.PUT));

		actionsByKey.put("UnderlyingReflector", new ReflectorAction("UnderlyingReflector", UnderlyingCallPut.UNDERLYING));
		actionsByKey.put("CallReflector", new ReflectorAction("CallReflector", UnderlyingCallPut.CALL));
		actionsByKey.put("PutReflector", new ReflectorAction("PutReflector", UnderlyingCallPut.PUT));

		// No option is selected yet, so this call disables every action.
		updateActionStates();
	}

	/**
	 * Puts a toolbar of settings, trade bar, account, strategy manager and pull controls in the
	 * north, the grid scroll pane in the center, the month navigator in the east and the dock area
	 * in the south. The JTrader layout adds a second row with selector, pull bar, reflector,
	 * optional charts button, trade bar and trade button; otherwise the trade bar goes into the
	 * toolbar and no reflector or trade button is built.
	 */
	protected void buildLayout()
	{
		setLayout(new BorderLayout());

		// Preferred width is the navigator content width plus the vertical scrollbar width while
		// it shows, plus 5 pixels: content 120 and scrollbar 15 give 140, or 125 with the
		// scrollbar hidden.
		this.navigationScroll = new JScrollPane( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER)
		{
			@Override
			public Dimension getPreferredSize()
			{
				Dimension prefSize = super.getPreferredSize();
				if ( getVerticalScrollBar().isShowing())
				{
					prefSize.width = getViewport().getPreferredSize().width + verticalScrollBar.getSize().width + 5;
				}
				else
				{
					prefSize.width = getViewport().getPreferredSize().width + 5;
				}
				return prefSize;
			}
		};

		// Showing or hiding the scrollbar changes the width computed above, so the panel is laid
		// out again.
		navigationScroll.getVerticalScrollBar().addComponentListener( new ComponentAdapter()
		{
			@Override
			public void componentShown( ComponentEvent e)
			{
				revalidate();
				repaint();
			}

			@Override
			public void componentHidden( ComponentEvent e)
			{
				revalidate();
				repaint();
			}
		});
		JToolBar bar = new JToolBar( SwingConstants.HORIZONTAL);
		bar.setFloatable( false);

		actionPanel = new ActionPanel();
		actionPanel.setOpaque( false);
		bar.add( actionPanel);

        tradeButtonBar = new TradeButtonBar(orderHandler);
        tradeButtonBar.setLayout(new GridBagLayout());
	// Outside JTrader the trade bar lives in the toolbar; in JTrader it is placed in the second
	// row further down.
	if (!SessionContext.getSessionContext().isJTrader())
	{
		bar.add(tradeButtonBar);
	}

		bar.add( createAccountPanel());

		JPanel northPanel = new JPanel(new BorderLayout());

		JPanel southPanel = new JPanel();
		southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.Y_AXIS));

		// Strategy Manager
		JButton strategyManagerButton = new JButton(new StrategyManagerAction());
		// Visibility follows a session feature flag.
		strategyManagerButton.setVisible(SessionContext.getSessionContext().getSession().hasFeature(9));
		ToolDescriptor tool = ToolBarModel.getInstance().findTool("StrategyManager");
		if (tool != null)
		{
			// The icon comes from the tool's title resources and is scaled to 21 or 14 pixels
			// square depending on IS_4K_DISPLAY.
			strategyManagerButton.setIcon(ImageLoader.loadScaledImage(bundle.getString(tool.getWindowTitle() + "_image"), IS_4K_DISPLAY ? 21 : 14, IS_4K_DISPLAY ? 21 : 14));
		}
		strategyManagerButton.setMargin(new Insets(0, 5, 0, 5));
		ButtonUtils.withToolBarIcon(strategyManagerButton, strategyManagerButton.getIcon());
		JPanel pane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		pane.setOpaque(false);

		if (SessionContext.getSessionContext().isJTrader())
		{
			pane.add(strategyManagerButton);

			// Only this pull bar gets the popup holding the six per-option pull actions.
			PullButtonBar pullButtonBar = new PullButtonBar(orderHandler);
			pullButtonBar.setPopupMenu(createPullMenu());
			pullButtonBar.setComponentNames("Options");
			buildReflectorButton();
			JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			leftPanel.add(secondSelectorButton);
			leftPanel.add(Box.createHorizontalStrut(2));
			leftPanel.add(pullButtonBar);
			leftPanel.add(Box.createHorizontalStrut(2));
			leftPanel.add(reflectorButton);
			// The charts button is added only when the session has this feature.
			if ( SessionContext.getSessionContext().getSession().hasFeature( 23))
            {
                extraButton = toolButton.createChartsButton();
                leftPanel.add(Box.createHorizontalStrut(2));
            	leftPanel.add(extraButton);
            }
			
			northPanel.add(leftPanel, BorderLayout.WEST);			
			
			northPanel.add(tradeButtonBar, BorderLayout.CENTER);
			buildTradeButton();

			JPanel eastPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
			eastPanel.add(tradeButton);
			northPanel.add(eastPanel, BorderLayout.EAST);
			southPanel.add(northPanel);
		}
		else
		{
			pane.add(strategyManagerButton);
            PullButtonBar pullButtonBar = new PullButtonBar(orderHandler);
            pullButtonBar.setComponentNames("Options");
			pane.add(pullButtonBar);
		}
		bar.add(pane);

		JPanel northPanel1 = new JPanel( new BorderLayout());
		northPanel1.add( bar,BorderLayout.NORTH);
		northPanel1.add( topPanel, BorderLayout.SOUTH);
		add( northPanel1, BorderLayout.NORTH);

		// Horizontal scrolling is off, so grids are sized to the viewport width; the resize
		// listener revalidates the container to follow width changes.
		this.gridScroll = new JScrollPane( this.gridContainer, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		gridScroll.addComponentListener( new ComponentAdapter()
		{
			@Override
			public void componentResized( ComponentEvent e )
			{
				gridContainer.revalidate();
			}
		});

		add( gridScroll, BorderLayout.CENTER);

		this.monthList = new JList();
		this.monthList.setModel( monthListModel);
		this.monthList.setOpaque( false);
		this.monthList.setBackground( getBackground());
		this.monthList.setAlignmentX( CENTER_ALIGNMENT);

		this.monthList.addListSelectionListener( new ListSelectionListener()
		{
			@Override
			public void valueChanged( ListSelectionEvent e )
			{
				// selectTradables and loadState set this flag for all but their last selection
				// step, so a batch of programmatic changes triggers a single rebuild.
				if ( ignoreSelectionEvents)
				{
					return;
				}
				// The rebuild runs later on the event queue: clearGrid deregisters grids of
				// deselected months and empties the container, then each selected month's grid is
				// re-added in the natural order of Contract, whatever the click order.
				EventQueue.invokeLater( new Runnable()
				{
					@Override
					public void run()
					{
						clearGrid();
						if ( monthListModel.getSize() > 0)
						{
							Object[] selectedMonths = monthList.getSelectedValues();
							Arrays.sort( selectedMonths);
							for (Object selectedMonth : selectedMonths) {
								Contract month = (Contract) selectedMonth;
								showTradable(month);
							}
						}
					}
				});

				gridContainer.revalidate();
				gridContainer.repaint();
				gridScroll.revalidate();
				gridScroll.repaint();

			}
		});

		// Expand, collapse and select-all buttons sit above the month list; makeFlat strips their
		// decoration.
		JPanel navigationPanel = new JPanel();
		navigationPanel.setLayout( new BoxLayout( navigationPanel, BoxLayout.Y_AXIS));

		makeFlat( new ExpandAllAction().addTo( navigationPanel));
		makeFlat( new CollapseAllAction().addTo( navigationPanel));
		makeFlat( new SelectAllAction().addTo( navigationPanel));

		navigationPanel.add( this.monthList);

		this.navigationScroll.setViewportView( navigationPanel);

		add( this.navigationScroll, BorderLayout.EAST);

		southPanel.add( bottomPanel);
		add( southPanel, BorderLayout.SOUTH);
	}

	/**
	 * Lays out the account label and selector side by side, with 5 pixels before the label and 2
	 * after the widget. The widget is registered for 'DeactivatedSelectedOrders', which
	 * componentActivated fires through changeSupport when the tab loses activation.
	 */
	private JPanel createAccountPanel()
	{
		accountWidget = new AccountSelectionWidget( bundle.getString( "AccountText"), this.orderHandler);
		addPropertyChangeListener( "DeactivatedSelectedOrders", accountWidget);
		this.accountLabel = new JLabel( accountWidget.getTitle());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 1;
		c.gridx = 1;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = new Insets( 0, 5, 0, 0);
		JPanel panel = new JPanel( new GridBagLayout());
		panel.setOpaque( false);
		panel.add( this.accountLabel, c);
		c.gridx++;
		c.insets = new Insets( 0, 0, 0, 2);
		panel.add( this.accountWidget, c);
		return panel;
	}
	/**
	 * Compares by reference, so a Contract equal to a listed month but not the same object counts
	 * as unselected; an empty selection gives false.
	 */
	private boolean isMonthSelected(Contract month)
	{
		boolean result = false;
		Object[] selected = monthList.getSelectedValues();
		for (int i=0; i<selected.length; i++)
		{
			if (month == selected[i])
			{
				result = true;
				break;
			}
		}
		return result;
	}
	/**
	 *  Removes all grids from the grid container, stopping the unselected ones.
	 */
	private void clearGrid()
	{
		// Only grids of deselected months are deregistered; grids of still-selected months keep
		// their registrations.
		removeUnselectedGrids();
		// Moves the font listener off the old focused grid; showGridFor attaches it again to
		// whichever grid is added first.
		if ( this.focusedGridPanel != null )
		{
			this.focusedGridPanel.getGrid().removePropertyChangeListener( "fontSizes", OptionsPanel.this);
		}
		
		gridContainer.removeAll();
	}
	private void removeUnselectedGrids()
	{
		for (Contract month : optionsPanels.keySet()) 
		{
			if (!isMonthSelected(month))
				resetGridPanel(optionsPanels.get(month));
		}
	}
	/**
	 * Deregisters the grid's model and detaches its underlying bar; refreshGridPanel reverses both
	 * when showGridFor or reset shows the grid again.
	 */
	private void resetGridPanel(OptionsGridPanel grid) 
	{
		((OptionsTableModel) grid.getGrid().getCompoundModel()).deregisterAll();
		grid.getHeader().getUnderlyingBar().detachTradable();
	}
	private void refreshGridPanel(OptionsGridPanel grid) 
	{
		((OptionsTableModel) grid.getGrid().getCompoundModel()).registerAll();
		grid.getHeader().getUnderlyingBar().rebind();
	}
	// Property change
	@Override
	public void addPropertyChangeListener( String propertyName, PropertyChangeListener propertyWatcher )
	{
		// Registers with both supports: the component's own for ordinary bound properties, and
		// changeSupport, which firePanelPropertyChange uses.
		changeSupport.addPropertyChangeListener( propertyName, propertyWatcher);
		super.addPropertyChangeListener( propertyName, propertyWatcher);
	}

	@Override
	public void removePropertyChangeListener( String propertyName, PropertyChangeListener propertyWatcher )
	{
		changeSupport.removePropertyChangeListener( propertyName, propertyWatcher);
		super.removePropertyChangeListener( propertyName, propertyWatcher);
	}

	/**
	 * Fires only through changeSupport; as with any PropertyChangeSupport, nothing is sent when
	 * old and new values are equal and non-null.
	 */
	public void firePanelPropertyChange( String propertyName, Object oldValue, Object newValue )
	{
		changeSupport.firePropertyChange( propertyName, oldValue, newValue);
	}

	private BasicOptionsButtonAction getOptionsAction( String id)
	{
		return actionsByKey.get( id);
	}

	/**
	 * Actions are enabled only when the handler's selected account is tradable and the selected
	 * tradable is an Option. Underlying actions need an underlying, call actions a previous series
	 * and put actions a next strike option. Example: a tradable account and an option with a next
	 * strike but no previous series enables underlying and put actions and disables call actions.
	 * The flags are assigned only after all three lookups succeed, so an IOException disables all
	 * twelve actions.
	 */
	public void updateActionStates()
	{

		boolean showToTrader = orderHandler != null && orderHandler.getSelectedAccount() != null && orderHandler.getSelectedAccount().isTradable();
		boolean callEnabled = false, putEnabled = false, underlyingEnabled = false;

		if ( selectedOption != null && selectedOption instanceof Option )
		{
			try
			{
				Option previousSeries = ( ( Option ) selectedOption).getPreviousSeries();
				// The underlying is read from the selected option itself, as in getTradableFor, so a
				// null previous series only disables the call actions.
				TradableMarker underlyingTradableMarker = ( ( Option ) selectedOption).getUnderlying();
				Option nextStrikeOption = ((Option) selectedOption).getNextStrikeOption();
				underlyingEnabled = showToTrader && underlyingTradableMarker != null;
		        callEnabled = showToTrader && previousSeries != null;
		        putEnabled = showToTrader && nextStrikeOption != null;
			}
			catch (IOException e)
			{
			    logger.error("Error while retrieving call/put options ", e);
			}
		}

		getOptionsAction( "PullBidsForSelectedCall").setEnabled(callEnabled);
		getOptionsAction( "PullOffersForSelectedCall").setEnabled(callEnabled);
		getOptionsAction( "PullOrdersForSelectedCall").setEnabled(callEnabled);
		getOptionsAction( "PullBidsForSelectedPut").setEnabled(putEnabled);
		getOptionsAction( "PullOffersForSelectedPut").setEnabled(putEnabled);
		getOptionsAction( "PullOrdersForSelectedPut").setEnabled(putEnabled);

		getOptionsAction( "UnderlyingReflector").setEnabled(underlyingEnabled);
		getOptionsAction( "CallReflector").setEnabled(callEnabled);
		getOptionsAction( "PutReflector").setEnabled(putEnabled);

		getOptionsAction( "UnderlyingTrade").setEnabled(underlyingEnabled);
		getOptionsAction( "CallTrade").setEnabled(callEnabled);
		getOptionsAction( "PutTrade").setEnabled(putEnabled);
	}

	/**
	 * Builds the JTrader pull bar's popup from the six pull actions in getPullActions order.
	 */
	private JPopupMenu createPullMenu()
	{
		JPopupMenu menu = new JPopupMenu();
		BasicAction[] actions = getPullActions();
		for (int i = 0; i < actions.length; i++)
		{
			actions[i].addTo( menu);
		}
		return menu;
	}

	public BasicAction[] getPullActions()
	{
		return new BasicAction[] { getOptionsAction( "PullBidsForSelectedCall"),
						  	  	   getOptionsAction( "PullOffersForSelectedCall"),
						  	  	   getOptionsAction( "PullOrdersForSelectedCall"),
						  	  	   getOptionsAction( "PullBidsForSelectedPut"), 
						  	  	   getOptionsAction( "PullOffersForSelectedPut"), 
						  	  	   getOptionsAction( "PullOrdersForSelectedPut"), };
	}

	private BasicAction[] getReflectorActions()
	{
		return new BasicAction[] { getOptionsAction( "UnderlyingReflector"), getOptionsAction( "CallReflector"), getOptionsAction( "PutReflector") };
	}

	private BasicAction[] getTradeActions()
	{
		return new BasicAction[] { getOptionsAction( "UnderlyingTrade"), getOptionsAction( "CallTrade"), getOptionsAction( "PutTrade") };
	}

	/**
	 * Popup button that opens trade tickets for the underlying, call or put; each entry's
	 * enablement follows updateActionStates.
	 */
	protected void buildTradeButton()
	{
		JPopupMenu actionsMenu = new JPopupMenu();
		BasicAction[] actions = getTradeActions();
		for (int i = 0; i < actions.length; i++)
		{
			actions[i].addTo( actionsMenu);
		}
		tradeButton = new PopupToggleButton( bundle.getString( "Trade"), null, actionsMenu);
		tradeButton.setBackground( Color.GREEN);

		styleMenuButton( tradeButton);
	}

	/**
	 * Popup button that opens a reflector for the underlying, call or put; built only in the
	 * JTrader layout.
	 */
	protected void buildReflectorButton()
	{
		JPopupMenu reflectorMenu = new JPopupMenu();
		BasicAction[] actions = getReflectorActions();
		for (int i = 0; i < actions.length; i++)
		{
			actions[i].addTo( reflectorMenu);
		}

		reflectorButton = new PopupToggleButton( bundle.getString( "Reflector"), null, reflectorMenu);
		styleMenuButton( reflectorButton);
		
	}

	private void styleMenuButton( PopupToggleButton button)
	{
		button.setMargin( new Insets( 0, 5, 0, 5));
		button.setAlignment( SwingConstants.TOP);
		button.setAdjustOnResize(true);
		button.setIcon( ImageLoader.loadImageFromBundle( bundle, "Popup_image"));
	}

	// Navigation buttons are drawn without background, border or margin
	private void makeFlat( AbstractButton button)
	{
		button.setContentAreaFilled( false);
		button.setBorderPainted( false);
		button.setMargin( new Insets( 0, 0, 0, 0));
	}

	/**
	 * Reuses the month's cached panel or creates one, giving it the current trade action and the
	 * owner frame's 'commodity_selection_change' listener; the owner frame must implement
	 * PropertyChangeListener for that cast. After creating a panel, registers this panel as grid
	 * listener on every cached panel. A reused panel is re-registered, reversing resetGridPanel.
	 */
	private void showGridFor(Contract month)
	{
		OptionsGridPanel gridPanel = optionsPanels.get(month);
		if ( gridPanel == null )
		{
			gridPanel = new OptionsGridPanel(month, orderHandler, gridScroll, this, ownerFrame); 
			gridPanel.setTradeAction(this.tradeAction);
			gridPanel.addPropertyChangeListener( "commodity_selection_change", (PropertyChangeListener)ownerFrame);
			optionsPanels.put(month, gridPanel);
			this.setGridListener(this);
		}
		else
		{
			refreshGridPanel(gridPanel);
		}
		// Each grid starts deselected when it is shown.
		gridPanel.setSelected(false);

		// The first grid in an empty container becomes the focused grid that carries the font
		// listener.
		if ( gridContainer.getComponentCount() == 0 )
		{
			this.focusedGridPanel = gridPanel;
			gridPanel.getGrid().addPropertyChangeListener( "fontSizes", this);
		}

		gridContainer.add( gridPanel);
	}

	/**
	 * Passes the given grid to setGrid on every cached month panel, selected or not.
	 */
	public void setGridFont( OptionsGrid grid )
	{
		for (Contract month : optionsPanels.keySet()) 
		{
			optionsPanels.get(month).setGrid( grid);
		}
	}

	/**
	 * Releases selector sources, the 'ExpiryStatus' listeners on listed months, the source model's
	 * data listener and the bus listener; the month list gets an empty model and orderHandler is
	 * nulled, after which componentActivated returns at once.
	 */
	@Override
	public void dispose()
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Disposing OptionsPanel");
		}
		selectorButton.detachSources();
		secondSelectorButton.detachSources();
		for (int i = 0; i < this.monthListModel.getSize(); i++)
		{
			((Contract)this.monthListModel.getElementAt(i)).removePropertyChangeListener("ExpiryStatus", OptionsPanel.this);
		}
		this.monthListModel.clear();
		if ( this.sourceModel != null )
		{
			this.sourceModel.removeListDataListener( this);
		}
		this.sourceModel = null;
		this.monthList.setModel( new DefaultListModel());
		if (orderHandler != null)
		{
			orderHandler = null;
		}
		Bus.getInstance().removeListener(expirationListener);
	}

	/**
	 * Adds the listener to every panel cached at this moment; panels created later get it when
	 * showGridFor calls this again.
	 */
	public void setGridListener( GridListener listener )
	{
		for (Iterator iterator = optionsPanels.values().iterator(); iterator.hasNext();)
		{
			( (OptionsGridPanel) iterator.next()).addGridListener( listener);
		}
	}

	/**
	 * Any non-null commodity fires a row entry add, even when it is already the underlying.
	 */
	public void setUnderlying( Market commodity )
	{
		this.underlying = commodity;
		if ( commodity != null)
		{
			fireRowEntry(commodity, commodity.getExchange(), true);
		}
		// Only a different underlying, or an empty month list, rebuilds the months; a repeat call
		// for the same market keeps the current grids and selection. A null commodity fires no
		// row entry.
		boolean changed = monthList.getModel().getSize() == 0 || ( ( Contract) monthList.getModel().getElementAt( 0 ) ).getCommodity() != commodity;
		// Only the first listed month's commodity is compared, by reference. Example: with market
		// A's months listed, setUnderlying(A) changes nothing, while setUnderlying(B) clears the
		// grids and refills the list from B's options model; setUnderlying(null) on a filled list
		// clears the grids but leaves the old months listed.
		if ( changed)
		{
			clearGrid();
			if ( commodity != null)
			{
				setMonthModel( commodity.getOptionsModel());
			}

			invalidate();
			revalidate();
		}
	}

	/**
	 * Detaches from the old months and source model, then copies each non-purged month, registers
	 * for its 'ExpiryStatus' and shows its grid through showTradable, so every listed month is
	 * added to the container before any selection is made. The data listener is attached once the
	 * copy is done.
	 */
	private void setMonthModel( ListModel model )
	{
		for (int i = 0; i < this.monthListModel.getSize(); i++)
		{
			((Contract)this.monthListModel.getElementAt(i)).removePropertyChangeListener("ExpiryStatus", OptionsPanel.this);
		}
		monthListModel.clear();
		if ( sourceModel != null)
		{
			sourceModel.removeListDataListener( this);
		}

		this.sourceModel = model;

		for ( int i = 0; i < model.getSize(); i++)
		{
			Contract month = (Contract) model.getElementAt( i);
			if ( month.getExpiryStatus() != ExpiryStatus.PURGED)
			{
				monthListModel.addElement( month);
				month.addPropertyChangeListener("ExpiryStatus", this);
				showTradable( month);
			}
		}

		model.addListDataListener( this);
	}

	/**
	 * Appends each new non-purged month to the end of the list, whatever its index in the source,
	 * and registers for its expiry status; no grid is shown until the month is selected. Example:
	 * an event covering indices 3 to 4 appends up to two months.
	 */
	@Override
	public void intervalAdded( ListDataEvent e )
	{
		for (int i = e.getIndex0(); i <= e.getIndex1(); i++)
		{
			Contract element = (Contract) ( ( ListModel) e.getSource()).getElementAt( i);
			if ( element.getExpiryStatus() != ExpiryStatus.PURGED)
			{
				monthListModel.addElement( element);
				element.addPropertyChangeListener("ExpiryStatus", this);
			}
		}
	}

	/**
	 * Removals are not mirrored here; purged months leave the list through propertyChange.
	 */
	@Override
	public void intervalRemoved( ListDataEvent e )
	{
	}

	@Override
	public void contentsChanged( ListDataEvent e )
	{
	}

	/**
	 * Copies the enclosing tab's account into the order handler; when there is no tab or no
	 * account, the handler's account stays as it is.
	 */
	@Override
	public void onAccountChanged()
	{
		TabbableComponent tab = TabbableComponent.findTabbableComponent((JPanel) this);
		if (tab != null)
		{
			AbstractTradable2 selectedAccount = tab.getAccount();
			if (selectedAccount != null)
			{
				orderHandler.setSelectedAccount(selectedAccount);
			}
		}
	}

	public Market getUnderlying()
	{
		return this.underlying;
	}

	/**
	 * Adds to the current selection the months of each CommodityTradable, matched with equals;
	 * other tradables and unlisted months are skipped, and each index is added once. Example:
	 * tradables in months at indices 2, 0 and 2 give indices [2, 0]; selecting 2 is silent and
	 * selecting 0 triggers one rebuild showing both grids.
	 */
	public void selectTradables( List tradables )
	{
		ListModel model = monthList.getModel();
		List indices = new ArrayList();
		for (Iterator iterator = tradables.iterator(); iterator.hasNext();)
		{
			Tradable t = (Tradable) iterator.next();
			if ( t instanceof CommodityTradable)
			{
				Contract deliveryMonth = (( CommodityTradable) t).getContractMonths();
				for ( int i = 0; i < model.getSize(); i++)
				{
					if ( ( (Contract) model.getElementAt( i)).equals( deliveryMonth))
					{
						if ( !indices.contains( Integer.valueOf( i)))
						{
							indices.add( Integer.valueOf( i));
						}
					}
				}
			}
		}
		ignoreSelectionEvents = true;
		for ( int i = 0; i < indices.size(); i++)
		{
			Integer idx = ( Integer) indices.get( i);
			if ( i == indices.size() - 1 )
			{
				ignoreSelectionEvents = false;
			}
			monthList.addSelectionInterval( idx.intValue(), idx.intValue());
		}
		// Also resets the flag when no index was found and the loop never ran.
		ignoreSelectionEvents = false;
	}

	/**
	 * Shows the month's grid. When the month has a future, makes the future's market the
	 * underlying, switches its filter to options when the OPTION type sits at index 0, selects the
	 * future in the order handler and remembers it for reactivation. The grid's range is updated
	 * later on the event queue from the future's level 5 price, or level 28 when level 5 is null;
	 * any exception from these steps is logged and swallowed.
	 */
	public void showTradable(Contract month)
	{
		if ( month == null )
		{
			return;
		}

		TradableMarker future = month.getFuture();

		showGridFor( month);
		if ( future != null)
		{
			if ( future.getCommodity2().indexOfType( Tradable.Type.OPTION) == 0 )
			{
				future.getCommodity2().setFilterType( Tradable.Type.OPTION);
			}
			try
			{
				setUnderlying( future.getCommodity2());
				final Price midPrice;
				if ( future.getLevel( 5) != null )
				{
					midPrice = future.getLevel( 5);
				}
				else
				{
					midPrice = future.getLevel( 28);
				}
				final OptionsGridPanel optionsGridPanel = optionsPanels.get(month);
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run() 
					{
						((OptionsTableModel) optionsGridPanel.getGrid().getCompoundModel()).updateRange(midPrice);
					}
				});
				orderHandler.setSelectedTradable( future);
				this.lastSelectedTradable = future;
			}
			catch ( Exception e1 )
			{
				logger.error("Failed to set Tradable: ", e1);
			}
		}
	}

	/**
	 * Ignores events for other components and any event after dispose. On activation restores the
	 * last selected tradable and, when one is known, the account; outside JTrader a missing
	 * handler account falls back to the owner frame's account group selection. On deactivation
	 * sends 'DeactivatedSelectedOrders' from false to true.
	 */
	@Override
	public void componentActivated( JComponent componentParam, boolean activated )
	{
		if (orderHandler == null || componentParam != this)
		{
			return;
		}

		if ( activated)
		{
			orderHandler.setSelectedTradable( this.lastSelectedTradable);

			if ( componentParam == this)
			{
				AbstractTradable2 account = orderHandler.getSelectedAccount();
				if ( ! SessionContext.getSessionContext().isJTrader() && account == null )
				{
					account = SessionContext.getSessionContext().getAccountGroupContext(this.ownerFrame).getSelectedAccount();
				}
				if( account != null )
				{
					orderHandler.setSelectedAccount( account);
				}
			}
		}
		else
		{
			firePanelPropertyChange( "DeactivatedSelectedOrders", Boolean.valueOf( activated), Boolean.valueOf( ! activated));
		}

	}

	@Override
	public String getHelpId()
	{
		return "Options";
	}

	public void deselectAllGrids()
	{
		for ( Contract month : optionsPanels.keySet() )
		{
			optionsPanels.get(month).setSelected( false);
		}
	}

	@Override
	public Rectangle getPopupBounds()
	{
		return contentComponent.getBounds();
	}

	@Override
	public void gridRowSelectionChanged( GridEvent arg0 )
	{
	}

	@Override
	public void gridFocusCellChanged( GridEvent arg0 )
	{
	}

	@Override
	public void gridActiveCellChanged( GridEvent arg0 )
	{
	}

	/**
	 * selectedOption takes the tradable of the clicked row, while the order handler and
	 * lastSelectedTradable take the tradable of the exact cell. The event source must be an
	 * OptionsGrid backed by an OptionsTableModel.
	 */
	@Override
	public void gridCellClicked( GridEvent arg0 )
	{
		int x = arg0.getColumn();
		int y = arg0.getRow();
		OptionsTableModel comp = (OptionsTableModel) ( (OptionsGrid) arg0.getSource()).getCompoundModel();
		selectedOption = comp.getTradableAt( y);
		Tradable t = comp.getTradableAtPosition( y, x);
		orderHandler.setSelectedTradable( t);
		this.lastSelectedTradable = t;
	}

	@Override
	public void gridCellDoubleClicked( GridEvent arg0 )
	{
	}

	/**
	 * Restores in dependency order: the underlying first, which fills the month list; then each
	 * listed month's grid state from the child node named by its short display name, creating
	 * grids as needed; then the month selection; then navigator visibility and the order handler's
	 * state. Selection is restored by position, so it matches only if the month list has the same
	 * order as when it was saved.
	 */
	@Override
	public void loadState( Preferences prefs ) throws BackingStoreException
	{
		ExchangeList market = SessionContext.getSessionContext().getSession().getDataSource();

		String selectedUnderlyingNode = prefs.get( SELECTED_UNDERLYING_NODE, null);
		if ( selectedUnderlyingNode != null )
		{
			// The stored value is split at its first slash, so "EX/ABC" gives exchange "EX" and
			// code "ABC"; a value without a slash, or an unknown exchange, leaves the underlying
			// unset.
			int slash = selectedUnderlyingNode.indexOf( '/');
			if ( slash != -1 )
			{
				String exch = selectedUnderlyingNode.substring( 0, slash);
				String code = selectedUnderlyingNode.substring( slash + 1, selectedUnderlyingNode.length());
				Exchange exchange = market.getExchange( exch);

				if ( exchange != null )
				{
					setUnderlying( exchange.getCommodity( code));
				}
			}
		}

		Preferences optionsGridNode = prefs.node( OPTIONS_GRID);
		
		for ( int i = 0; i < monthList.getModel().getSize(); i++ )
		{
			Contract month = (Contract) this.monthList.getModel().getElementAt( i);
			Preferences monthNode = optionsGridNode.node( month.getShortDisplayName());
			// Just get backing store for the deliveryMonth 
			if ( monthNode != null )
			{
				OptionsGridPanel gridPanel = optionsPanels.get(month);
				if ( gridPanel == null )
				{
					gridPanel = new OptionsGridPanel(month, orderHandler, gridScroll, this, ownerFrame); 
					gridPanel.addPropertyChangeListener( "commodity_selection_change", (PropertyChangeListener)ownerFrame);
					optionsPanels.put(month, gridPanel);
				}
				gridPanel.loadState( monthNode);
			}
		}
		
		// Indices are comma-separated as saveState writes them and each token is parsed as an
		// integer, so a non-numeric token throws NumberFormatException. Indices at or beyond the
		// current list size are skipped.
		String deliveryMonths = prefs.get( SELECTED_DELIVERY_MONTHS, null);
		if ( deliveryMonths != null)
		{
			List indices = new ArrayList();
			StringTokenizer st = new StringTokenizer( deliveryMonths, ",");
			while ( st.hasMoreTokens())
			{
				String next = (String) st.nextElement();
				indices.add( new Integer( String.valueOf( next)));
			}
			int[] indicesArr = new int[indices.size()];
			for (int i = 0; i < indicesArr.length; i++)
			{
				indicesArr[i] = ( (Integer) indices.get( i)).intValue();
			}
			// Same suppression as in selectTradables: only the last index's selection can reach
			// the list listener. Example: "0,2" with three months selects 0 silently, then
			// selecting 2 triggers one rebuild.
			ignoreSelectionEvents = true;
			int monthListSize = monthList.getModel().getSize();
			
			for ( int i = 0; i < indicesArr.length; i++)
			{
				if( i == indicesArr.length - 1)
				{
					ignoreSelectionEvents = false;
				}
				if ( indicesArr[i] < monthListSize )
				{
					monthList.getSelectionModel().addSelectionInterval( indicesArr[i], indicesArr[i]);
				}
			}
			ignoreSelectionEvents = false;
		}

		navigationScroll.setVisible( prefs.getBoolean( NAVIGATION_BAR_VISIBLE, true));

		orderHandler.loadState( prefs);

		// The check box is synced only when the trade bar exists.
		if ( tradeButtonBar != null)
		{
			impliedPricesBox.setSelected(orderHandler.getImpliedPrices());			
		}
	}

	/**
	 * Writes each cached grid under the options grid node at its month's short display name, then
	 * the order handler state, the underlying as exchange/name, the selected month indices and
	 * navigator visibility, and flushes. Indices are joined with commas and no trailing separator,
	 * so selections 0, 2 and 3 give "0,2,3". With no underlying, the stored underlying key is left
	 * untouched.
	 */
	@Override
	public void saveState( Preferences prefs ) throws BackingStoreException
	{
		Preferences node = prefs.node( OPTIONS_GRID);
		for (Iterator iterator = optionsPanels.keySet().iterator(); iterator.hasNext();)
		{
			Contract month = (Contract) iterator.next();
			OptionsGridPanel optionsGridPanel = optionsPanels.get(month);
			optionsGridPanel.saveState( node.node( optionsGridPanel.getDeliveryMonth().getShortDisplayName()));
		}

		orderHandler.saveState( prefs);

		if ( underlying != null )
		{
			prefs.put( SELECTED_UNDERLYING_NODE, underlying.getExchange() + "/" + underlying.getName());
		}

		int[] selectedIndices = monthList.getSelectedIndices();
		StringBuffer deliveryMonthsStr = new StringBuffer();

		for ( int i = 0; i < selectedIndices.length; i++)
		{
			deliveryMonthsStr.append( selectedIndices[i]);
			deliveryMonthsStr.append( i == selectedIndices.length - 1 ? "" : ",");
		}

		prefs.put( SELECTED_DELIVERY_MONTHS, deliveryMonthsStr.toString());
		prefs.putBoolean( NAVIGATION_BAR_VISIBLE, navigationScroll.isVisible());
		prefs.flush();
	}

	@Override
	public void addListener2( TableRowEntryListener br )
	{
		rowEntryListeners.add( br);
	}

	@Override
	public void removeListener2( TableRowEntryListener br )
	{
		rowEntryListeners.remove( br);
	}

	/**
	 * Returns a new set of every OPTION-type tradable in the underlying's model, or an empty set
	 * when no underlying is chosen.
	 */
	@Override
	public Set<Object> getRowEntries()
	{
		Set<Object> rowEntries = new HashSet<Object>();

		if ( underlying != null )
		{
			ListModel options = underlying.getModelByType( Tradable.Type.OPTION);

			for ( int i = 0; i < options.getSize(); i++ )
			{
				rowEntries.add( options.getElementAt( i));
			}
		}

		return rowEntries;
	}

	/**
	 * Sends an added or removed event carrying this panel, the row object and its exchange to each
	 * listener, in registration order.
	 */
	private void fireRowEntry( Object row, Exchange exchange, boolean add )
	{
		for (Iterator iterator = rowEntryListeners.iterator(); iterator.hasNext();)
		{
			TableRowEntryListener trl = (TableRowEntryListener) iterator.next();
			if ( add )
			{
				trl.onRowEntryAdded( new TableRowEntryEvent( this, row, exchange));
			}
			else
			{
				trl.onRowEntryRemoved( new TableRowEntryEvent( this, row, exchange));
			}
		}
	}

	/**
	 * Handles purged delivery months and grid font size changes.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent pce)
	{
		String propertyName = pce.getPropertyName();
		final Object source = pce.getSource();
		// A month that becomes PURGED leaves the list at once; its cached grid is torn down later
		// on the event queue by clearing its order handler, removing both listeners, disposing it
		// and dropping it from the cache.
		if (propertyName.equalsIgnoreCase("ExpiryStatus"))
		{
			if (source instanceof Contract && ((Expirable) source).getExpiryStatus() == ExpiryStatus.PURGED)
			{
				final Contract month = (Contract) source;
				month.removePropertyChangeListener("ExpiryStatus", OptionsPanel.this);
				monthListModel.removeElement(month);
				EventQueue.invokeLater(new Runnable()
				{
					
					@Override
					public void run() {
						OptionsGridPanel optionsGridPanel = optionsPanels.get(month);
						if (optionsGridPanel != null)
						{
							optionsGridPanel.getGrid().setOrderHandler((OrderHandler) null);
							optionsGridPanel.removePropertyChangeListener("commodity_selection_change", (PropertyChangeListener)ownerFrame);
							optionsGridPanel.removeGridListener(OptionsPanel.this);
							optionsGridPanel.dispose();
							optionsPanels.remove(month);
						}
					}
				});
			}
		} else if (propertyName.equals("fontSizes"))
		{
			// Copies the focused grid's font to every cached grid, the focused one included.
			if ( focusedGridPanel != null )
			{
				for (Iterator i = optionsPanels.keySet().iterator(); i.hasNext();)
				{
					OptionsGridPanel gridPanel = optionsPanels.get(i.next());
					gridPanel.setGridFont(focusedGridPanel.getGrid().getFont());
				}
			}
		}
	}
	/**
	 * Applies ADD_HIGH, ADD_LOW, REMOVE_HIGH or REMOVE_LOW to the model of every cached grid,
	 * selected or not; any other command leaves the grids unchanged.
	 */
	@Override
	public void actionPerformed( ActionEvent ae )
	{
		String command = ae.getActionCommand();
		OptionsGrid grid;
		for (Iterator iterator = optionsPanels.values().iterator(); iterator.hasNext();)
		{
			grid = ((OptionsGridPanel) iterator.next()).getGrid();
			if (command.equals("ADD_HIGH"))
			{
				((OptionsTableModel) grid.getCompoundModel()).addEntry("ADD_HIGH");
			}
			else if (command.equals("ADD_LOW"))
			{
				((OptionsTableModel) grid.getCompoundModel()).addEntry("ADD_LOW");
			}
			else if (command.equals("REMOVE_HIGH"))
			{
				((OptionsTableModel) grid.getCompoundModel()).removeEntry("REMOVE_HIGH");
			}
			else if (command.equals("REMOVE_LOW"))
			{
				((OptionsTableModel) grid.getCompoundModel()).removeEntry("REMOVE_LOW");
			}
		}
	}
	/**
	 * Shows or hides the account label, account selector and trade bar together; handleTrade hides
	 * them while a trade window is docked.
	 */
	public void setControlsVisible( boolean b)
	{
		this.accountWidget.setVisible( b);
		this.accountLabel.setVisible( b);
		this.tradeButtonBar.setVisible( b);
	}

	/**
	 * The name is kept in panelName rather than in the component, so getName returns whatever the
	 * constructor or a later call set.
	 */
	@Override
	public void setName( String panelName )
	{
		this.panelName = panelName;
	}

	@Override
	public String getName()
	{
		return panelName;
	}

	@Override
	public OrderHandler getOrderHandler()
	{
		return orderHandler;
	}
	
	/**
	 * Re-registers the grids of the selected months.
	 */
	@Override
	public void reset()
	{
		applyToSelectedGrids( true);
	}

	/**
	 * Deregisters the grids of the selected months; grids of unselected months are already
	 * deregistered by clearGrid.
	 */
	@Override
	public void flush()
	{
		applyToSelectedGrids( false);
	}
	
	private void applyToSelectedGrids( boolean activate)
	{
		for ( Contract month : optionsPanels.keySet() )
		{
			if ( isMonthSelected( month))
			{
				OptionsGridPanel op = optionsPanels.get(month);
				if ( activate)
				{
					refreshGridPanel( op);
				}
				else
				{
					resetGridPanel( op);
				}
			}
		}
	}

	/**
	 * True only when the tradable's market is the same object as the current underlying.
	 */
	@Override
	public boolean supportsTradable( Tradable tradable )
	{
		Market market = getUnderlying();
		return tradable.getCommodity2() == market;
	}
	@Override
	public JComponent getContentComponent()
	{

		return this;
	}
	/**
	 * Each action must be a BasicAction; a null entry becomes a separator in the settings menu.
	 */
	@Override
	public void setActions( Action[] actions )
	{
		for (Action action : actions)
		{
			addAction( (BasicAction) action);
		}
	}

	@Override
	public TabbableComponent.TabEventListener getTabEventListener()
	{
		return this;
	}

	/**
	 * A non-null action hides the account and trade-bar controls and goes to every cached grid;
	 * null shows the controls again. Grids created later get the action through tradeAction in
	 * showGridFor. Always returns true.
	 */
	@Override
	public boolean handleTrade( TradeAction action )
	{
		this.tradeAction = action;
		setControlsVisible( action == null);
		for (Iterator iterator = optionsPanels.values().iterator(); iterator.hasNext();)
		{
			OptionsGridPanel gridPanel = (OptionsGridPanel) iterator.next();
			gridPanel.setTradeAction( action);
		}
		return true;
	}

	public void addAction( BasicAction action )
	{
		actionPanel.addAction( action);
	}

	/**
	 * A component window is added to the dock panel for its type; other dock types are not placed.
	 * A TradeAction window also goes to handleTrade. Then revalidates and closes any open lots
	 * spinner popup; always returns true.
	 */
	@Override
	public boolean addDockable( String areaId, DockType dockType, DockableManagedWindow window )
	{
		if ( window instanceof Component)
		{
			Component comp = (Component) window;
			if ( dockType == DockType.BOTTOM )
			{
				bottomPanel.add( comp);
			}
			else if ( dockType == DockType.TOP )
			{
				topPanel.add( comp);
			}
			else if ( dockType == DockType.LEFT )
			{
				leftPanel.add( comp);
			}
			else if ( dockType == DockType.RIGHT )
			{
				rightPanel.add( comp);
			}
		}

		if ( window instanceof TradeAction )
		{
			handleTrade( (TradeAction) window);
		}

		revalidate();

		stopSpinner();

		return true;
	}

	/**
	 * Hides the trade bar's lots spinner popup if it is open, so docking or undocking does not
	 * leave it floating.
	 */
	private void stopSpinner()
	{
		MagnifyingLotsSpinner spinner = tradeButtonBar.getLotsSpinner();

		if ( spinner != null && spinner.isPopupShowing())
		{
			spinner.hideSpinnerPopup();
		}
	}
	
	/**
	 * Asks for confirmation only when months are listed. Closing the dialog without a button
	 * leaves a non-Integer value, so option stays 1 (JOptionPane.NO_OPTION) and nothing is
	 * cleared. On yes, listeners are told the underlying is removed, then the list, selections,
	 * underlying and handler tradable are cleared and the grids stopped.
	 */
	private void confirmClear()
	{
		if (monthListModel.size() > 0)
		{
			final DialogPane pane = new DialogPane(bundle.getString("OptionsClearConfirm"), JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
	        final JDialog dialog = pane.createDialog(ownerFrame, bundle.getString("OptionsClearConfirmTitle"));
	        dialog.setAlwaysOnTop(true);
	        dialog.setVisible(true);
	        Object value = pane.getValue();
	        int option = 1;
	        if(value instanceof Integer)
	        {
	        	option = ((Integer) value).intValue();
	        }
	        dialog.dispose();

	        if (option == JOptionPane.YES_OPTION)
	        {
	        	fireRowEntry(underlying, underlying.getExchange(), false);
	        	monthListModel.clear();

	    		selectedOption = null;
	    		lastSelectedTradable = null;

	    		underlying = null;
	    		orderHandler.setSelectedTradable(null);
	    		// With the list already emptied, clearGrid finds no month selected and deregisters
	    		// every cached grid.
	    		clearGrid();
	    		monthList.removeAll();
	        }
        }
	}

	/**
	 * Removes the window from whichever dock panel holds it; with resetTrade set and a TradeAction
	 * window, handleTrade(null) restores the hidden controls.
	 */
	@Override
	public void placeWindow( String areaId, DockableManagedWindow window, boolean resetTrade )
	{
		if ( window instanceof Component)
		{
			Component comp = (Component) window;
			topPanel.remove( comp);
			bottomPanel.remove( comp);
			rightPanel.remove( comp);
			leftPanel.remove( comp);
			revalidate();
		}

		if ( resetTrade && window instanceof TradeAction )
		{
			handleTrade( (TradeAction) null);
		}

		stopSpinner();
	}

	/**
	 * Strip with the settings popup, font button, selector, clear button and implied-prices check
	 * box. It is built from buildLayout after orderHandler is set, and it creates
	 * impliedPricesBox, which the order handler listener and loadState later update.
	 */
	private class ActionPanel extends JPanel
	{
		private JPopupMenu settingsPopupMenu;

		ActionPanel()
		{
			buildGUI();
		}

		private void buildGUI()
		{
			setLayout( new FlowLayout( FlowLayout.LEFT, 1, 1));

			add(createSettingsPopupMenu());

			add( ButtonUtils.createToolBarButton( new ChangeFontAction()));
            
            add(selectorButton);

			add( ButtonUtils.createToolBarButton( new ClearOptionsAction()));
            
			impliedPricesBox = new JCheckBox(bundle.getString("Implieds"));
			impliedPricesBox.setOpaque(false);
			impliedPricesBox.setSelected(orderHandler.getImpliedPrices());
			// Writes the new check box state to the order handler as its implied-prices setting.
			impliedPricesBox.addActionListener(new ActionListener()
			{
	
				@Override
				public void actionPerformed(ActionEvent e)
				{
					boolean selected = impliedPricesBox.isSelected();
					orderHandler.setImpliedPrices(selected);
				}
	
			});
						
			add(impliedPricesBox);
		}

		/**
		 * Ctrl+N toggles the navigator; it is bound in both the ancestor-of-focused and
		 * focused-window maps, so it works with focus inside this strip or anywhere in its window.
		 * Actions from setActions are appended to this menu through addAction.
		 */
		protected PopupToggleButton createSettingsPopupMenu()
		{
			settingsPopupMenu = new JPopupMenu();
			PopupToggleButton menuButton = new PopupToggleButton("", null, settingsPopupMenu);
			menuButton.setAlignment(SwingConstants.TOP);
			ButtonUtils.withToolBarIcon(menuButton, new TriangleIcon(5d, 1));
			NavigatorAction nextNavigatorAction = new NavigatorAction();
			getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK), nextNavigatorAction);
			getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK), nextNavigatorAction);
			getActionMap().put(nextNavigatorAction, nextNavigatorAction);

			settingsPopupMenu.add(new JMenuItem(nextNavigatorAction));

			return menuButton;
		}

		/**
		 * A null action adds a separator instead of a menu item.
		 */
		private void addAction( BasicAction action )
		{
			if ( action == null)
			{
				settingsPopupMenu.addSeparator();
			}
			else
			{
				settingsPopupMenu.add( new JMenuItem( action));
			}
		}
	}

    /**
     * Opens a new strategy manager window on the active desktop, or does nothing if the tool is
     * not registered; the created window must be a HelpEnabledWindowPane for the font refresh
     * cast.
     */
    private class StrategyManagerAction extends BasicAction
    {

        StrategyManagerAction()
        {
            // intentionally blank
        }

        @Override
        public void actionPerformed(ActionEvent ae)
        {
            ToolDescriptor tool = ToolBarModel.getInstance().findTool("StrategyManager");
            if (tool != null)
            {
                ManagedWindow wnd = tool.createWindow();
                WindowFontUpdater.refreshWindow((HelpEnabledWindowPane) wnd);
                DesktopController.getInstance().getActiveDesktop().addWindow(wnd);
            }
        }
    }

    /**
     * Expands every cached grid, including those of months not currently shown.
     */
    private class ExpandAllAction extends BasicAction
    {
		ExpandAllAction()
		{
			super();
			putValue( SMALL_ICON, OptionsResources.OPEN_ICON);

		}
		@Override
		public void actionPerformed(ActionEvent evt)
		{
			OptionsGridPanel gridPanel;
			for (Iterator i = OptionsPanel.this.optionsPanels.values().iterator(); i.hasNext();)
			{
				gridPanel = (OptionsGridPanel) i.next();
				gridPanel.setExpanded( true);
			}
		}
	}

	/**
	 * Collapses every cached grid, including those of months not currently shown.
	 */
	private class CollapseAllAction extends BasicAction
	{
		CollapseAllAction()
		{
			super();
			putValue( SMALL_ICON, OptionsResources.CLOSE_ICON);
		}

		@Override
		public void actionPerformed(ActionEvent evt)
		{
			OptionsGridPanel gridPanel;
			for (Iterator i = OptionsPanel.this.optionsPanels.values().iterator(); i.hasNext();)
			{
				gridPanel = (OptionsGridPanel) i.next();
				gridPanel.setExpanded( false);
			}
		}
	}

	private class SelectAllAction extends BasicAction
	{
		SelectAllAction()
		{
			super( bundle.getString("OptionsAll"));
		}

		@Override
		public void actionPerformed(ActionEvent evt)
		{
			// Selects every listed month as one interval, which triggers a single grid rebuild.
			monthList.setSelectionInterval( 0, monthList.getModel().getSize() - 1);
		}
	}

	private class NavigatorAction extends BasicAction
	{
		NavigatorAction()
		{
			super();
			putValue( NAME, bundle.getString( "OptionsNavigator"));
			adjust();
		}

		/**
		 * Keeps tooltip and icon in step with navigator visibility; actionPerformed toggles
		 * visibility first and then calls this.
		 */
		public void adjust()
		{
			if (navigationScroll.isVisible())
			{
				putValue( SHORT_DESCRIPTION, bundle.getString( "OptionsHideNavigator"));
				putValue( SMALL_ICON, OptionsResources.SELECTED_ICON);
			}
			else
			{
				putValue( SHORT_DESCRIPTION, bundle.getString( "OptionsShowNavigator"));
				putValue( SMALL_ICON, OptionsResources.NOT_SELECTED_ICON);
			}
		}

		@Override
		public void actionPerformed(ActionEvent ae)
		{
			navigationScroll.setVisible( !navigationScroll.isVisible());
			revalidate();
			adjust();
		}
	}

	private class ChangeFontAction extends BasicAction
	{
		ChangeFontAction()
		{
			super( bundle.getString( "FontsActionLabel"),
					bundle.getString( "FontsMessage"),
					ProMarkGrid.FONT_ACTION_ICON,
					bundle.getString( "FontsToolTip"));
		}

		@Override
		public void actionPerformed(ActionEvent ae)
		{
			// The grid font dialog is used only when a focused grid exists, the container holds
			// components and that grid is showing; otherwise the panel's own font dialog opens.
			if ( focusedGridPanel != null && gridContainer.getComponents().length > 0 && focusedGridPanel.getGrid().isShowing() )
			{
					FontDialogPane.showGridFontDialog(focusedGridPanel.getGrid());
			}
			else
			{
				FontDialogPane.showTimerFontDialog(OptionsPanel.this);
			}
		}
	}

	private class ClearOptionsAction extends BasicAction
	{
		ClearOptionsAction()
		{
			super( null, null, ImageLoader.loadImageFromBundle( compBundle, "Remove_image"), bundle.getString( "OptionsClear"));
			setProxyEnabled( false);
		}
		@Override
		public void actionPerformed(ActionEvent evt )
		{
			confirmClear();
		}
	}

	/**
	 * Cancels the selected account's orders on the tradable derived from the selected option, for
	 * one side or, with a null side, as the 'all orders' variant; with no selected option the
	 * tradable passed is null. The event source must be a Component.
	 */
	protected class PullOptionsAction extends BasicOptionsButtonAction
	{
		private Side side;
		private UnderlyingCallPut callPut;

		public PullOptionsAction(String id, Side side, UnderlyingCallPut callPut)
		{
			super( id, "PullOrdersError", "OrderErrorTitle");
			this.side = side;
			this.callPut = callPut;
		}

		@Override
		protected void performAction( ActionEvent ae) throws OrderException
		{
			orderHandler.cancelOrders( side, OptionsPanel.this.getTradableFor( callPut), null, orderHandler.getSelectedAccount(), (Component) ae.getSource());
		}
	}

	/**
	 * actionPerformed is final so every subclass is handled alike: an OrderException from
	 * performAction is shown in an error dialog with the msgKey text and the exception message
	 * under the errorTitle heading; other exceptions propagate.
	 */
	protected abstract class BasicOptionsButtonAction extends BasicAction
	{
		private String msgKey;
		private String errorTitle;

		public BasicOptionsButtonAction( String id, String msgKey, String errorTitle)
		{
			super( OptionsPanel.bundle.getString( id));
			this.msgKey = msgKey;
			this.errorTitle = errorTitle;
		}

		@Override
		public final void actionPerformed(ActionEvent ae)
		{
			try
			{
				performAction( ae);
			}
			catch ( OrderException oe)
			{
				DialogPane.showMessageDialog( GuiUtils.getWindowAncestor( (Component) ae.getSource()),
						new String[] {OptionsPanel.bundle.getString( msgKey), oe.getLocalizedMessage() }, OptionsPanel.bundle.getString( errorTitle),
						JOptionPane.ERROR_MESSAGE );
			}
		}

		protected abstract void performAction(ActionEvent ae ) throws OrderException;
	}
	
	/**
	 * Returns null when no option is selected, or when looking up the call or put throws an
	 * IOException, which is logged. selectedOption must be an Option for the casts;
	 * updateActionStates enables the callers only in that case.
	 */
	private Tradable getTradableFor(UnderlyingCallPut ucp)
	{
		Tradable result = null;
		if ( selectedOption != null )
		{
			switch (ucp)
			{
			case UNDERLYING:
				result = ( ( Option ) selectedOption).getUnderlying();
				break;

			case PUT:
			    try
	               {
	                   result = ( ( Option ) selectedOption).getNextStrikeOption();
	               }
	               catch (IOException e)
	               {
	                   logger.error("Error while retrieving Put Option");
	               }
			    break;
			    
		    case CALL:
		        try
                {
                    result = ( ( Option ) selectedOption).getPreviousSeries();
                }
                catch (IOException e)
                {
                    logger.error("Error while retrieving Call Option");
                }
		        break;

			}
		}
		return result;
	}

	/**
	 * The reflector tool is looked up by its localized tab title once per action, when the action
	 * is created; performAction opens a reflector window for the derived tradable.
	 */
	protected class ReflectorAction extends BasicOptionsButtonAction
	{
		private UnderlyingCallPut callPut;
		TradingToolDescriptor reflectorTool = (TradingToolDescriptor) ToolBarModel.getInstance().findTool(bundle.getString("ReflectorTabTitle"));
		
		public ReflectorAction(String id, UnderlyingCallPut callPut)
		{
			super( id, "OpenReflectorError", "ReflectorOpenErrorTitle");
			this.callPut = callPut;
		}

		@Override
		protected void performAction( ActionEvent ae) throws OrderException
		{
			TradingContext tc = new TradingContext(orderHandler, getTradableFor( callPut), false);
			ShowManagedWindow.getInstance().show(reflectorTool.createWindowForContext(tc));
		}
	}

	/**
	 * Opens a trade ticket for the derived tradable, passing the enclosing tab and the ticket
	 * tool's pinned state.
	 */
	protected class TradeButtonAction extends BasicOptionsButtonAction
	{
		private UnderlyingCallPut callPut;
		TradingToolDescriptor ticketTool = (TradingToolDescriptor) ToolBarModel.getInstance().findTool("TradeTicket");

		public TradeButtonAction(String id, UnderlyingCallPut callPut)
		{
			super( id, "OpenTradeError", "TradeOpenErrorTitle");
			this.callPut = callPut;
		}

		@Override
		protected void performAction( ActionEvent ae) throws OrderException
		{
			TradingContext tc = new TradingContext(TabbableComponent.findTabbableComponent((JPanel) OptionsPanel.this), orderHandler, getTradableFor( callPut), ticketTool.isPinned());
			ShowManagedWindow.getInstance().show(ticketTool.createWindowForContext(tc));
		}
	}

    /**
     * Built from the enclosing tab and the handler's current selected tradable; desiredBook is not
     * read, only defaultBook is passed on.
     */
    @Override
    public TradingContext getTradingContext( String desiredBook, boolean defaultBook )
    {
        return new TradingContext( TabbableComponent.findTabbableComponent((JPanel) this), orderHandler, orderHandler.getSelectedTradable(), defaultBook);
    }

    /**
     * Purge contracts from this panel on expiration.
     */
	private class ExpirationListener implements Bus.Listener
	{

		/**
		 * A Contract only drops its cached grid panel from optionsPanels; its list entry leaves
		 * through the 'ExpiryStatus' property change. Any other object that is the same reference
		 * as lastSelectedTradable clears it, so activation no longer reselects it.
		 */
		@Override
		public void grab(Object topic, Object object)
		{
			if (object instanceof Contract)
			{
				optionsPanels.remove(object);
				logger.debug(MessageFormat.format("Purged delivery month from option option panel: {0}", object));
			}
			else if (lastSelectedTradable == object)
			{	lastSelectedTradable = null;
				logger.debug("Purged lastSelectedTradable from option option panel: " + object);
			}
		}

	}

}
