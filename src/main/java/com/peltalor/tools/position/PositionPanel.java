/*
 * Shows a trading account's positions in a Swing panel: a tree filter on the left, a position
 * totals grid at top right, and the fills of the selected position below it. setAccount takes the
 * account's tradable list from the session's order manager. It puts position and fill listeners on
 * each tradable, and also on tradables from open orders and later account totals, and feeds the
 * list through tradableFilterModel into positionTableModel. Table changes only mark a
 * recalculation as pending, and a repeating timer then refreshes the status and PnL labels.
 * Account switches and position-filter changes arrive as property changes from the shared
 * DefaultOrderHandler, while the filtering and suppressFilterEvents flags keep the tree, the
 * filter selector and applyFilters from re-triggering each other.
 */
package com.peltalor.tools.position;

import com.peltalor.api.AccountTotal;
import com.peltalor.api.AccountTotalListener;
import com.peltalor.api.Currency;
import com.peltalor.api.Fill;
import com.peltalor.api.Fill2;
import com.peltalor.api.Order;
import com.peltalor.api.OrderManager;
import com.peltalor.api.PositionUpdateListener;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.PositionChangeEvent;
import com.peltalor.api.PositionEventListener;
import com.peltalor.api.TradableComparator;
import com.peltalor.api.common.StartOfDayTrade;
import com.peltalor.api.model.FillTableModel;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.PositionFilteringComponent;
import com.peltalor.generalgui.ui.comp.TreeFilteringComponent;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.generalgui.ui.tabbing.TabbableComponentAccountListener;
import com.peltalor.generalgui.util.LaunchReportsTask;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DeferredDividerSplitPane;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.tools.position.model.TraderPositionFillTableModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.Filter;
import com.peltalor.util.NamedThreadFactory;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.help.HelpAware;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * One instance receives list, table, tree-change, grid and property events itself; four of the
 * five grid callbacks are empty.
 */
public class PositionPanel extends JPanel implements TabComponentHolder, TabbableComponent.TabEventListener, TabbableComponentAccountListener, GridListener, PreferencesStateful, HelpAware, Disposable, PropertyChangeListener, ChangeListener, ListDataListener, TableModelListener
{

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * PNL_STRING is used as a MessageFormat pattern whose argument 0 receives the converted
	 * profit.
	 */
	private static final String OPEN_STRING = bundle.getString("PositionOpen");
	private static final String FLAT_STRING = bundle.getString("PositionFlat");
	private static final String NONE_STRING = bundle.getString("PositionNone");
	private static final String PNL_STRING = bundle.getString("PositionPNL");
	private static final String ACCOUNT_STRING = bundle.getString("PositionAccount");

	private static final TradableComparator tradableComparator = new TradableComparator();

	/**
	 * Account whose tradables currently carry this panel's listeners; setAccount reassigns it only
	 * at its end, so the removal steps there still see the old account.
	 */
	private AbstractTradable2 account;
	/**
	 * Per-account list from the order manager; intervalAdded and intervalRemoved keep the tree and
	 * the listeners in step with it.
	 */
	private ListModel tradableList;

	private FilteredSortedListModel tradableFilterModel;
	private TradablesSODIntradDayFilter sodIntradayFilter;
	private FilteredSortedListModel fillFilterModel;
	private PositionTotalsTableModel positionTableModel;
	private PositionGrid positionGrid;
	private PositionFillsGrid fillGrid;
	private FillTableModel fillTableModel;

	private TreeFilteringComponent treeFilter;

	private JLabel statusLabel;
	private JLabel pnlLabel;

	private AccountSelectionWidget accountSelector;
	private PositionFilteringComponent positionFilter;

	private JLabel currencyLabel;
	private JComboBox currencyCombo;
	private AbstractButton riskWebReportsButton;

	private static final long TIMER_INTERVAL = 1000;
	/**
	 * Set by tableChanged and cleared by RecalcTimer, so a burst of table events yields one label
	 * refresh per timer tick.
	 */
	private boolean recalcPending = false;
	/**
	 * Created on the first table event and shut down in dispose.
	 */
	private ScheduledExecutorService recalcExecutor;
	/**
	 * Makes setAccount rebuild even when the account is unchanged; set by reloadAccount and
	 * cleared at the end of every setAccount call.
	 */
	private boolean reloadPending;

	private NewOrdersListener newOrdersListener;

	// The set of added position ..
	private Set<Tradable> addedTradables;

	// Order manager and filter manager stuff ..
	private final DefaultOrderHandler orderHandler;

	// Property listener to handle account switch ..
	private final PropertyChangeListener selectionListener;

	// Listener to handle position change events
	private final PositionUpdateListener positionListener;

	// Listener to handle position change events
	private final PositionEventListener fillListener;


	private PositionTool positionTool;

	/**
	 * While true, selectedPositionFilter events reaching selectionListener are ignored, so
	 * stateChanged can reset the filter without running applyFilters.
	 */
	private boolean suppressFilterEvents = false;

	// Set while applyFilters is running, so stateChanged does not reset the filters
	private boolean filtering = false;

	private Component parentComponent;

	/**
	 * Kept in a field so dispose can remove it from positionTool.
	 */
	private PropertyChangeListener currencyPropertyListener;


	public PositionPanel()
	{
		this(null);
	}

	/**
	 * Order matters here. The tradable chain and the fill chain (FillFilter model into
	 * TraderPositionFillTableModel) are built first. initLayout then creates the grids and
	 * selectors, and only after that can positionGrid be listened to and setAccount run, since
	 * setAccount uses accountSelector.
	 */
	public PositionPanel( Component parent )
	{
		super();
		parentComponent = parent;
		this.setName("Position");

		tradableFilterModel = new FilteredSortedListModel(null);
		sodIntradayFilter = new TradablesSODIntradDayFilter();

		// Local-currency and risk report settings are read from the toolbar's Position tool; the
		// cast requires that tool to be a PositionTool.
		positionTool = (PositionTool) ToolBarModel.getInstance().findTool("Position");
		treeFilter = new TreeFilteringComponent();
		// With nothing selected in the tree every tradable passes, so a freshly loaded tree shows
		// all positions.
		treeFilter.setAcceptAllWhenUnselected( true );
		treeFilter.setRootName(bundle.getString("PositionOverall"));

		tradableFilterModel.setFilter(treeFilter);
		tradableFilterModel.setComparator(tradableComparator);
		treeFilter.addChangeListener(this);

		positionTableModel = new PositionTotalsTableModel(tradableFilterModel, null);
		positionTableModel.addTableModelListener(this);

		// The fill grid stays empty until a position row is selected, because its source model
		// starts as null.
		fillFilterModel = new FilteredSortedListModel(null);
		fillFilterModel.setFilter(new FillFilter());
		fillTableModel = new TraderPositionFillTableModel(fillFilterModel);

		reloadPending = false;
		newOrdersListener = new NewOrdersListener();
		addedTradables = new HashSet<Tradable>();

		orderHandler = new DefaultOrderHandler( parentComponent );

		selectionListener = new PropertyChangeListener()
		{
			@Override
			public void propertyChange( PropertyChangeEvent evt )
			{
				// A new account rebuilds the panel and resets the position filter so that
				// everything is shown.
				if ( evt.getPropertyName().equals("selectedAccount"))
				{
					AbstractTradable2 currentAccount = orderHandler.getSelectedAccount();
					setAccount(currentAccount);
					positionFilter.selectAll();
				}
				// Filter changes need to trigger a new filter applied
				else if ( evt.getPropertyName().equals("selectedPositionFilter") && !suppressFilterEvents )
				{
					applyFilters();
				}
			}
		};

		orderHandler.addPropertyChangeListener("selectedAccount", selectionListener);
		orderHandler.addPropertyChangeListener("selectedPositionFilter", selectionListener);

		positionListener = new PositionUpdateListener()
			{
				@Override
				public void positionChanged()
				{
					// Any change repaints every row instead of finding the affected tradable; with
					// three rows this updates rows 0 to 2, and the event also reaches
					// tableChanged, which schedules a label refresh.
					positionTableModel.fireTableRowsUpdated( 0, positionTableModel.getRowCount() -1 );
				}
				public void newFill(Fill fill) {}
			};

		// Refreshes rows the same way positionListener does; the two listeners are always attached
		// and detached in pairs in this class.
		fillListener = new PositionEventListener()
			{
				@Override
				public void positionChanged( PositionChangeEvent evt )
				{ positionTableModel.fireTableRowsUpdated( 0, positionTableModel.getRowCount() -1 ); }
			};

		// These calls must follow initLayout, because positionGrid, accountSelector and
		// positionFilter are created there.
		initLayout();
		positionGrid.addPropertyChangeListener( this );
		SessionContext.getSessionContext().getSession().getOrderManager().addPropertyChangeListener( this );

		// In the session mode that this check selects, the data source's default account is
		// preselected before the first load.
		if ( SessionContext.getSessionContext().isJTrader() )
		{
			orderHandler.setSelectedAccount(SessionContext.getSessionContext().getSession().getDataSource().getDefaultAccount());
		}

		setAccount(orderHandler.getSelectedAccount());
	}

	/**
	 * Re-applies the selected position filter. It clears the tree selection, syncs positionFilter
	 * and the table's intraday/start-of-day display modes, then on the event thread reinstalls
	 * sodIntradayFilter followed by treeFilter and empties the fill grid. filtering stays true
	 * until that deferred task has run, so change events fired along the way do not make
	 * stateChanged reset everything.
	 */
	private void applyFilters()
	{
		filtering = true;

		treeFilter.clearSelection();
		positionFilter.setSelectedFilter(orderHandler.getSelectedPositionFilter());
		positionTableModel.setDisplayModes(positionFilter.isIntraday(), positionFilter.isSodPosition());

		// Deferred with invokeLater, so the new filters take effect after the current event
		// finishes, not before applyFilters returns.
		EventQueue.invokeLater(new Runnable(){
			@Override
			public void run()
			{
				tradableFilterModel.setFilter( sodIntradayFilter );
				tradableFilterModel.setFilter( treeFilter, false );
				// The fill source is dropped because the previously selected row may no longer be
				// visible.
				fillFilterModel.setSourceModel((ListModel) null);

				filtering = false;
			}
		});

	}

	/** Set the tab's current account */
	public void setAccount( AbstractTradable2 newAccount )
	{
		// only re-init the account if it has changed from what we already have ..
		if (newAccount != account || reloadPending)
		{
			// Detach from the previous list first, using the old account, since the same listener
			// objects are registered per account.
			if (tradableList != null)
			{
				tradableList.removeListDataListener(this);
				for (int i = 0, count = tradableList.getSize(); i < count; ++i)
				{
					Tradable tradable = (Tradable) tradableList.getElementAt(i);
					if (tradable != null)
					{
						tradable.removeBookRequestListener(account, positionListener);
						tradable.removeBookSubscriber(account, fillListener);
					}
				}
			}

			if (account != null)
				account.removeAccountListener(newOrdersListener);

			// removeAddedTradables also reads the account field, so it must run before account is
			// reassigned below.
			removeAddedTradables();

			if ( accountSelector != null )
			{
				accountSelector.setSelectedAccount(newAccount);
				addPropertyChangeListener("DeactivatedSelectedOrders", accountSelector);
			}

			// A null request falls back to the selector's current account, then to the data
			// source's default account.
			if (newAccount == null)
			 newAccount = accountSelector.getSelectedAccount();

			if (newAccount == null)
				newAccount = SessionContext.getSessionContext().getSession().getDataSource().getDefaultAccount();

			OrderManager orderManager = SessionContext.getSessionContext().getSession().getOrderManager();
			tradableList = orderManager.getOrdersForAccount(newAccount);

			// The tree is rebuilt from scratch for the new list.
			treeFilter.clear();
			int numTradables = tradableList.getSize();

			// Also listens to tradables of open orders that belong to the new account; they are
			// recorded in addedTradables so they can be detached later.
			registerTradables(newAccount, orderManager.getOpenOrders());

			for (int i = 0; i < numTradables; ++i)
			{
				Tradable tradable = (Tradable) tradableList.getElementAt(i);
				if ( tradable != null )
				{
					treeFilter.addTradable( tradable);

					tradable.addBookRequestListener(newAccount, positionListener );
					tradable.addBookSubscriber(newAccount, fillListener );
				}
			}

			tradableFilterModel.setSourceModel(tradableList);
			positionTableModel.setTraderAccount(newAccount);

			if ( tradableList != null )
				tradableList.addListDataListener( this );

			fillFilterModel.setSourceModel((ListModel) null);

			// Assigned last so every removal step above ran with the previous account.
			account = newAccount;

			// Tradables that appear in later account total updates get listeners through
			// NewOrdersListener.
			account.addAccountListener(newOrdersListener);
		}
		// Cleared even when nothing changed, so a forced reload applies only once.
		reloadPending = false;
	}

	/**
	 * Takes this panel's listeners off the tradables it registered for the account's orders.
	 */
	private void removeAddedTradables()
	{
		// Detaches both sets of extra registrations, the tradables gathered by NewOrdersListener
		// and those from registerTradables, each using the current account field.
		newOrdersListener.removeListeners();
		for (Tradable tradable : addedTradables)
		{
			tradable.removeBookRequestListener(account, positionListener);
			tradable.removeBookSubscriber(account, fillListener);
		}
		addedTradables.clear();
	}

	@Override
	public void dispose()
	{
		// Tear-down mirrors construction: stop the label timer, dispose the three models, detach
		// the list, table, grid, tree and property listeners, then remove the tradable listeners.
		if ( recalcExecutor != null )
		{
			recalcExecutor.shutdownNow();
			recalcExecutor = null;
		}
		if ( positionTableModel  != null )
			positionTableModel.dispose();
		if ( tradableFilterModel != null )
			tradableFilterModel.dispose();
		if ( fillFilterModel != null )
			fillFilterModel.dispose();

		if ( tradableList != null )
			tradableList.removeListDataListener( this );

		if ( positionTableModel != null )
			positionTableModel.removeTableModelListener(this);

		positionGrid.removeGridListener(this);
		positionGrid.removePropertyChangeListener( this );
		if ( treeFilter != null )
			treeFilter.removeChangeListener(this);

		if ( tradableList != null )
		{
			int numTradables = tradableList.getSize();

			// Tradable listeners are removed for the selector's current account; with no account
			// selected the loop removes nothing.
			AbstractTradable2 currentAccount = accountSelector.getSelectedAccount();
			for (int i = 0; i < numTradables; ++i)
			{
				Tradable tradable = (Tradable) tradableList.getElementAt(i);
				if ( tradable != null && currentAccount != null )
				{
					tradable.removeBookRequestListener(currentAccount, positionListener );
					tradable.removeBookSubscriber(currentAccount, fillListener );
				}
			}
		}
		removeAddedTradables();

		SessionContext.getSessionContext().getSession().getOrderManager().removePropertyChangeListener( this );

		orderHandler.removePropertyChangeListener("selectedAccount", selectionListener);
		orderHandler.removePropertyChangeListener("selectedPositionFilter", selectionListener);

		positionTool.removePropertyChangeListener(currencyPropertyListener);

		account.removeAccountListener(newOrdersListener);
	}

	/** Property Change listener - handles all properties fired from grids, managers, etc */
	@Override
	public void propertyChange( PropertyChangeEvent evt )
	{
		// Handles font propagation from positionGrid to fillGrid and reconnection notices from the
		// order manager.
		String property = evt.getPropertyName();
		Object source = evt.getSource();
		AbstractTradable2 currentAccount = orderHandler.getSelectedAccount();
		if( source == positionGrid && property.equals("font") )
		{
			Font newFont = positionGrid.getFont();
			if( fillGrid != null )
				fillGrid.setFont( newFont, true );
		}
		else if ( source == positionGrid && property.equals("fontSizes") )
		{
			if ( fillGrid != null )
				fillGrid.setFontSizes( positionGrid.getMinimumFontSize(), positionGrid.getMaximumFontSize());
		}
		else if ( property.equals("Reconnection") && currentAccount != null )
		{
			reloadAccount();
		}
	}

	@Override
	public void contentsChanged( ListDataEvent evt )
	{
		// not implemented functionality of  ListDataListener
	}

	@Override
	public String getHelpId()
	{
		return "Position";
	}

	@Override
	public void intervalAdded( ListDataEvent evt )
	{
		// Adds each inserted tradable, index0 through index1 inclusive, to the tree and attaches
		// listeners for the handler's selected account, then re-applies filters. For example, an
		// insert reported as 4..5 handles two tradables.
		int index0 = evt.getIndex0();
		int index1 = evt.getIndex1();
		AbstractTradable2 currentAccount = orderHandler.getSelectedAccount();
		for (int i = index0; i <= index1; ++i)
		{
			Tradable tradable = (Tradable) tradableList.getElementAt(i);
			treeFilter.addTradable( tradable );

			tradable.addBookRequestListener(currentAccount, positionListener );
			tradable.addBookSubscriber(currentAccount, fillListener );
		}
		applyFilters();
	}

	@Override
	public void intervalRemoved( ListDataEvent evt )
	{
		// Removed elements are no longer in the list, so the tree is rebuilt from all remaining
		// tradables, listeners are attached for this.account, and filters are re-applied.
		treeFilter.clear();

		int numTradables = tradableList.getSize();
		Tradable tradable;
		for (int i = 0; i < numTradables; ++i)
		{
			tradable = (Tradable) tradableList.getElementAt(i);
			if ( tradable != null)
			{
				treeFilter.addTradable( tradable);

				tradable.addBookRequestListener(this.account, positionListener );
				tradable.addBookSubscriber(this.account, fillListener );
			}
		}
		applyFilters();
	}

	@Override
	public void stateChanged( ChangeEvent evt )
	{
		// while applyFilters is running, the selected filter must not be reset here
		if (!filtering) {
			// only if tree selection changes..
			suppressFilterEvents = true;

			// Reset the display modes of the position table model ...
			positionTableModel.setDisplayModes(false, false);
			// Any selectedPositionFilter event from selectAll arrives while suppressFilterEvents
			// is true, so it does not run applyFilters; the table is refreshed through
			// scheduleRefresh instead and the fill grid is emptied.
			positionFilter.selectAll();
			tradableFilterModel.scheduleRefresh();
			fillFilterModel.setSourceModel((ListModel) null);

			suppressFilterEvents = false;
		}
	}

	@Override
	public void tableChanged( TableModelEvent evt )
	{
		if ( recalcExecutor == null )
		{
			// TIMER_INTERVAL is passed for both delay arguments; the timer then keeps running
			// until dispose shuts it down.
			recalcExecutor = NamedThreadFactory.scheduleRepeating(new RecalcTimer(), "PerformRecalcTimer - PositionPanel", TIMER_INTERVAL, TIMER_INTERVAL );
		}
		recalcPending = true;
	}

	@Override
	public JComponent getContentComponent()
	{
		return this;
	}

	@Override
	public void setActions(Action[] actions)
	{
		// Do nothing
	}

	@Override
	public TabbableComponent.TabEventListener getTabEventListener()
	{
		return this;
	}

	@Override
	public void onAccountChanged()
	{
		// Copies the enclosing tab's account into accountSelector; when there is no tab or the tab
		// has no account, the selection is left alone.
		TabbableComponent tcomp = TabbableComponent.findTabbableComponent(this);
		if (tcomp != null)
		{
			AbstractTradable2 tcompAccount = tcomp.getAccount();
			if ( tcompAccount != null)
				accountSelector.setSelectedAccount(tcompAccount);
		}
	}

	@Override
	public void componentActivated(JComponent c, boolean on)
	{
		// On activation of this panel outside the isJTrader mode, the account group's selected
		// account for parentComponent is restored. Deactivation fires DeactivatedSelectedOrders
		// from false to true; the values differ, so the event is always delivered to
		// positionFilter and accountSelector, which listen for it.
		if (on)
		{
			if ( c == this ) {
				AbstractTradable2 lastAccount = null;
				if ( !SessionContext.getSessionContext().isJTrader() ) {
					lastAccount = SessionContext.getSessionContext().getAccountGroupContext(parentComponent).getSelectedAccount();
				}
				if ( lastAccount != null )
					accountSelector.setSelectedAccount(lastAccount);
			}
		}
		else
			firePropertyChange("DeactivatedSelectedOrders", on, !on);
	}


	/**
	 * Runs on the executor's thread at each tick; refreshLabels runs only if a table event arrived
	 * since the last tick, and the flag is cleared either way.
	 */
	private class RecalcTimer implements Runnable
	{
		@Override
		public void run()
		{
			if ( recalcPending )
			{
				refreshLabels();
			}
			recalcPending = false;
		}
	}

	@Override
	public void gridActiveCellChanged( GridEvent evt )
	{
		// unimplemented.
	}

	@Override
	public void gridCellClicked( GridEvent evt )
	{
		// unimplemented.
	}

	@Override
	public void gridCellDoubleClicked( GridEvent evt )
	{
		// unimplemented.
	}

	@Override
	public void gridFocusCellChanged( GridEvent evt )
	{
		// unimplemented.
	}

	@Override
	public void gridRowSelectionChanged( GridEvent evt )
	{
		// Shows the fills of the first selected row, whose tradable's book model for the selected
		// account becomes the fill filter's source. An empty selection leaves the fill grid as it
		// is, and a row without a tradable clears it.
		int[] selectedRows = positionGrid.getSelectedRows();
		ListModel model = null;
		AbstractTradable2 currentAccount = orderHandler.getSelectedAccount();
		if (selectedRows.length > 0)
		{
			Tradable tableTradable = positionTableModel.getTradableAt(selectedRows[0]);
			if (tableTradable != null)
				model = tableTradable.getBookModel(currentAccount);
			fillFilterModel.setSourceModel(model);
		}
	}

	// From PreferencesStateful ..
	@Override
	public void loadState( Preferences state ) throws BackingStoreException
	{
		// Restores the account, the position filter and the local currency by name. An unmatched
		// currency name, or local currency being disabled, leaves the combo unchanged.
		String selectedAccountName = state.get("selectedAccount", null);
		if ( selectedAccountName != null )
		{
			AbstractTradable2 account = SessionContext.getSessionContext().getSession().getDataSource().getAccount(selectedAccountName);
			orderHandler.setSelectedAccount(account);
		}

		// Without a saved filter, the bundle's PositionAllParentheses text is selected.
		String selectedFilterName = state.get("selectedPositionFilter", PositionPanel.bundle.getString("PositionAllParentheses") );
		orderHandler.setSelectedPositionFilter(selectedFilterName);

		String selectedCurrencyName = state.get("selectedLocalCurrency", null);
		if (selectedCurrencyName != null && this.positionTool.isLocalCurrencyEnabled())
		{
			ListModel model = SessionContext.getSessionContext().getSession().getDataSource().getCurrencies();
			for (int i = 0; i < model.getSize(); i++)
			{
				Currency currency = (Currency) model.getElementAt( i );
				if ( currency.getName().equals( selectedCurrencyName ))
				{
					currencyCombo.setSelectedItem(currency);
					break;
				}
			}
		}
	}

	@Override
	public void saveState( Preferences state ) throws BackingStoreException
	{
		// Writes the names that loadState reads back. An empty string is stored when no account is
		// selected or when the blank currency entry is selected. A blank filter removes its key,
		// so loading falls back to the default filter.
		AbstractTradable2 currentAccount = orderHandler.getSelectedAccount();
		state.put("selectedAccount", currentAccount == null ? "" : currentAccount.getName() );

		String selectedFilter = orderHandler.getSelectedPositionFilter();
		if ( selectedFilter != null && selectedFilter.trim().length() > 0 )
			state.put("selectedPositionFilter", selectedFilter );
		else
			state.remove("selectedPositionFilter" );

		String selectedCrccyName = "";
		Object selectedCrcy = currencyCombo.getSelectedItem();
		if ( selectedCrcy != null && selectedCrcy instanceof Currency )
		{
			Currency theCrcy = (Currency) selectedCrcy;
			selectedCrccyName = theCrcy.getName();
		}
		state.put("selectedLocalCurrency", selectedCrccyName );
	}

	protected void initLayout()
	{
		// Tree filter on the left, positions above fills on the right. refreshLabels must follow
		// buildPositionPanel, which creates the labels, the currency combo and positionGrid;
		// buildFillsPanel comes after it because it copies positionGrid's font.
		setLayout( new BorderLayout() );

		//split everything into filtered tree left, positions - fills right
		DeferredDividerSplitPane leftRightSplit = new DeferredDividerSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		leftRightSplit.setOneTouchExpandable(true);
		// A resize weight of 0.5 shares extra space evenly between the two sides.
		leftRightSplit.setResizeWeight(0.5);
		leftRightSplit.setDividerLocation(0.15);
		leftRightSplit.setName("LEFTRIGHT_SPLITTER");

		//split positions - fills up and down
		DeferredDividerSplitPane topBottomSplit = new DeferredDividerSplitPane(JSplitPane.VERTICAL_SPLIT);
		topBottomSplit.setOneTouchExpandable(true);
		topBottomSplit.setResizeWeight(0.5);
		topBottomSplit.setDividerLocation(0.5);
		topBottomSplit.setName("TOPBOTTOM_SPLITTER");

		//do both panels
		JPanel positionPnl = buildPositionPanel();
		refreshLabels();
		JPanel fillPnl = buildFillsPanel();

		//and add them together
		topBottomSplit.setTopComponent(positionPnl);
		topBottomSplit.setBottomComponent(fillPnl);

		add(leftRightSplit, BorderLayout.CENTER);
		//and both components to the splitter
		leftRightSplit.setLeftComponent(treeFilter);
		leftRightSplit.setRightComponent(topBottomSplit);
	}

	private void refreshLabels()
	{
		// Status is NONE for an empty table, FLAT when the model reports flat, otherwise OPEN.
		// Labels are updated only when their text changes, so a timer tick with no change does not
		// touch them.
		boolean isFlat = positionTableModel.isFlat();

		String label;

		if(positionTableModel.isEmpty())
			label = NONE_STRING;
		else if(isFlat)
			label = FLAT_STRING;
		else
			label = OPEN_STRING;

		if ( ! label.equals( this.statusLabel.getText() ) )
			statusLabel.setText(label);
		
		// Profit is converted with the combo's exchange rate before formatting.
		double pnl = convertToSelectedCurrency(positionTableModel.getTotalProfit());
		String pnlText = MessageFormat.format(PNL_STRING, new Object[]{pnl});
		if (this.positionTool.isLocalCurrencyEnabled())
		{
			String currenySuffix = getCurrencySuffix();
			if (!currenySuffix.equals("")){
				// The currency suffix goes before the first colon. For example, formatted text
				// "Total: 150" with a currency named EUR becomes "Total (EUR): 150"; text without
				// a colon is left unchanged.
				int keyIndex = pnlText.indexOf(":");
				if (keyIndex!=-1){
					//insert the currency sufix before the ":"
					String part1 = pnlText.substring(0, keyIndex);
					String part2 = pnlText.substring(keyIndex, pnlText.length());
					pnlText = part1 + currenySuffix + part2;
				}
			}
		}
		if ( ! pnlText.equals( this.pnlLabel.getText() ) )
			pnlLabel.setText(pnlText);
	}

	private String getCurrencySuffix()
	{
		// Returns an empty string when local currency is off or when the blank combo entry is
		// selected.
		if (this.positionTool.isLocalCurrencyEnabled()){
			Object selectedCrcy = currencyCombo.getSelectedItem();
			if ( selectedCrcy instanceof Currency ){
				return " (" + ((Currency) selectedCrcy).getName() + ")";
			}
		}
		return "";
	}

	private double convertToSelectedCurrency( double usdAmount )
	{
		// Multiplies by the selected currency's exchange rate; the blank entry is a String, so the
		// amount passes through unchanged. For example, 200 at rate 0.9 gives 180.
		double total = usdAmount;
		Object selected = this.currencyCombo.getSelectedItem();
		if (selected instanceof Currency){
			Currency selectedCurrency = (Currency) selected;
			total = selectedCurrency.getExchangeRate() * usdAmount;
		}
		return total;
	}


	private JPanel buildPositionPanel()
	{
		//Options panel should contain: the account label, account selector combo box, and PNL label
		JPanel contentPanel = new JPanel( new BorderLayout() );
		// Creates positionGrid, the status and PnL labels, and the currency, filter and account
		// widgets that the rest of the panel relies on, and lays them out in a header row above
		// the grid.
		positionGrid = new PositionGrid( positionTableModel );
		positionGrid.addGridListener( this );
		positionGrid.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		contentPanel.add( positionGrid, BorderLayout.CENTER );

		//build label panel...
		JPanel labelPanel = new JPanel( new GridLayout(2, 1) );
		statusLabel = new JLabel();
		pnlLabel = new JLabel();

		labelPanel.add(statusLabel);
		labelPanel.add(pnlLabel);

		this.currencyLabel = new JLabel( bundle.getString( "PositionCurrency" ));
		this.currencyLabel.setVisible(positionTool.isLocalCurrencyEnabled());

		this.currencyCombo = new JComboBox( buildCurrencyModel());
		this.currencyCombo.setVisible(positionTool.isLocalCurrencyEnabled());
		this.currencyCombo.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent evt )
			{
				// The chosen currency becomes the table model's quote source; the blank entry sets
				// it to null.
				Object selected = currencyCombo.getSelectedItem();
				if (selected instanceof Currency){
					positionTableModel.setQuoteSource((Currency) selected);
				}else{
					positionTableModel.setQuoteSource((Currency) null);
				}
			}
		});
		this.riskWebReportsButton = ButtonUtils.createToolBarButton(new LaunchRiskWebReportsAction());
		// The reports button is added hidden; only its enabled state follows the tool's risk
		// report setting.
		this.riskWebReportsButton.setVisible(false);
		this.riskWebReportsButton.setEnabled(this.positionTool.isRiskWebReportEnabled());

		currencyPropertyListener = new PropertyChangeListener()
		{
			@Override
			public void propertyChange( PropertyChangeEvent evt )
			{
				if (evt.getPropertyName().equals("LOCAL_CURRENCY_PROPERTY_CHANGE"))
				{
					currencyLabel.setVisible(positionTool.isLocalCurrencyEnabled());
					if (!positionTool.isLocalCurrencyEnabled())
					{
						// Index 0 is the blank entry from buildCurrencyModel, so turning local
						// currency off also clears the quote source through the combo's action
						// listener.
						currencyCombo.setSelectedIndex(0);
						currencyCombo.setVisible(false);
					}
					else
					{
						currencyCombo.setVisible( true );
					}
				}else if (evt.getPropertyName().equals("RISK_WEB_REPORT_PROPERTY_CHANGE"))
				{
					riskWebReportsButton.setEnabled(positionTool.isRiskWebReportEnabled());
				}
			}
		};
		positionTool.addPropertyChangeListener( currencyPropertyListener );

		// positionFilter and accountSelector both drive the shared orderHandler, whose property
		// events reach selectionListener.
		positionFilter = new PositionFilteringComponent(bundle.getString("POSITION_FILTERING_TITLE"), orderHandler);
		this.addPropertyChangeListener("DeactivatedSelectedOrders", positionFilter);

		accountSelector = new AccountSelectionWidget(ACCOUNT_STRING, orderHandler );
		this.addPropertyChangeListener("DeactivatedSelectedOrders", accountSelector);
		JLabel accountLabel = new JLabel(accountSelector.getTitle());

		JPanel hdrPanel = new JPanel(new GridBagLayout());
		contentPanel.add(hdrPanel, BorderLayout.NORTH);
		hdrPanel.putClientProperty("DisplayActionTextProperty", Boolean.FALSE);

		GridBagConstraints gbc = new GridBagConstraints();

		// Column 0 holds the two labels across three rows and takes all spare width; every other
		// control sits in row 1, one column further right each, anchored east.
		gbc.gridx=0;
		gbc.gridy=0;
		gbc.gridwidth=1;
		gbc.gridheight=3;
		gbc.anchor=GridBagConstraints.WEST;
		gbc.weightx=1.0;
		gbc.weighty=1.0;

		hdrPanel.add(labelPanel, gbc);

		gbc.gridx=1;
		gbc.gridy=1;
		gbc.gridheight=1;
		gbc.weightx=0;
		gbc.weighty=0;
		gbc.anchor=GridBagConstraints.EAST;
		gbc.fill=GridBagConstraints.NONE;
		gbc.insets = new Insets(3,3,3,3);

		hdrPanel.add(riskWebReportsButton, gbc);

		gbc.gridx=gbc.gridx+1;
		hdrPanel.add(currencyLabel, gbc);

		gbc.gridx=gbc.gridx+1;
		hdrPanel.add(currencyCombo, gbc);

		gbc.gridx=gbc.gridx+1;
		hdrPanel.add(positionFilter, gbc);

		gbc.gridx=gbc.gridx+1;
		gbc.insets = new Insets(0,3,0,0);
		hdrPanel.add(accountLabel, gbc);

		gbc.gridx=gbc.gridx+1;
		gbc.insets = new Insets(3,0,3,3);
		hdrPanel.add(accountSelector, gbc);

		gbc.gridx=gbc.gridx+1;
		// The grid's font action adds its own button at the last column.
		AbstractButton mb =
				positionGrid.getAction("SetFontAction").addTo(hdrPanel, gbc);
		ButtonUtils.withToolBarIcon(mb, mb.getIcon());
		return contentPanel;
	}

	private class LaunchRiskWebReportsAction extends BasicAction{
		LaunchRiskWebReportsAction()
		{
			super
			(
					null,
					null,
					ImageLoader.loadImageFromBundle(bundle,"RiskWebReports_image"),
					bundle.getString("PositionRiskWebReportsSettingTitle")
			);

			setProxyEnabled( false );

		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			Session theSession = SessionContext.getSessionContext().getSession();
			// Starts a report task with the tool's tab name and the session's user name and id.
			new LaunchReportsTask( positionTool.getTabName(), theSession.getUserName2(), theSession.getSessionId()).start();
		}

	}

	private ComboBoxModel buildCurrencyModel()
	{
		// The first entry is an empty String that means no conversion; the currencies are read
		// from the data source once, when the panel is built.
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		model.addElement("");

		ListModel currencies = SessionContext.getSessionContext().getSession().getDataSource().getCurrencies();
		for ( int i = 0; i < currencies.getSize(); i++ )
		{
			model.addElement( (Currency) currencies.getElementAt( i ));
		}
		return model;
	}

	private JPanel buildFillsPanel()
	{
		JPanel contentPanel = new JPanel( new BorderLayout() );
		JLabel fillsLabel = new JLabel(bundle.getString("PositionFills"));
		fillGrid = new PositionFillsGrid(fillTableModel);
		fillGrid.setFont( positionGrid.getFont() );
		contentPanel.add( fillsLabel, BorderLayout.NORTH );
		contentPanel.add( fillGrid, BorderLayout.CENTER );
		return contentPanel;
	}

	/**
	 * Filter class for Fills.
	 */
	private class FillFilter implements Filter
	{
		@Override
		public boolean accepts( Object obj )
		{
			// Only Fill2 entries whose trader account is the same object as the selected account
			// pass. Intraday mode then drops start-of-day trades, start-of-day mode keeps only
			// those, and otherwise every matching fill passes.
			if ( obj instanceof Fill2 )
			{
				Fill2 fill = (Fill2) obj;

				boolean accepted = fill.getTraderAccount() == orderHandler.getSelectedAccount();

				if ( positionFilter.isIntraday() )
					accepted &=  ! (fill instanceof StartOfDayTrade );
				else if ( positionFilter.isSodPosition() )
					accepted &=  (fill instanceof StartOfDayTrade );

				return accepted;
			}
			return false;
		}
	}


	public void reloadAccount()
	{
		// Force the account to be reloaded even if it has not changed.
		reloadPending = true;
		setAccount(orderHandler.getSelectedAccount());
	}

	void applyTradableFilter(ArrayList<Tradable> acceptables)
	{
		// The new filter replaces the current tradable filter and stays in place until
		// applyFilters installs sodIntradayFilter and treeFilter again.
		tradableFilterModel.setFilter(new TradablesFilter(acceptables));
	}

	/**
	 * Reads positionFilter's mode at each call. Intraday keeps tradables with any book entry that
	 * is not a start-of-day trade; start-of-day keeps those with at least one. Otherwise all
	 * tradables pass, and objects that are not tradables never do.
	 */
	class TradablesSODIntradDayFilter implements Filter
	{
		@Override
		public boolean accepts( Object obj )
		{
			if ( obj instanceof Tradable )
			{
				if ( positionFilter.isIntraday() )
				{
					if ( hasOrdinaryOrders((Tradable) obj) )
						return true;
				}
				else if ( positionFilter.isSodPosition() )
				{

					if ( hasSpecialOrders((Tradable) obj) )
						return true;
				}
				else
					return true;
			}
			return false;
		}
	}
	
	class TradablesFilter implements Filter
	{
		Set<Tradable> acceptables;

		TradablesFilter(ArrayList<Tradable> acceptables)
		{
			// A TreeSet with natural ordering, so membership is decided by compareTo rather than
			// equals.
			this.acceptables = new TreeSet<Tradable>(acceptables);
		}

		@Override
		public boolean accepts(Object obj) {
			if ( obj instanceof Tradable )
			{
				Tradable tradable = (Tradable) obj;
				return acceptables.contains(tradable);
			}
			return false;
		}
	}

	private void registerTradables( AbstractTradable2 selectedAccount, ListModel orderManagerModel )
	{
		// For an empty model the end index is -1, so nothing is registered.
		registerTradableRange(selectedAccount, orderManagerModel, 0, orderManagerModel.getSize() - 1);
	}

	private void registerTradableRange( AbstractTradable2 selectedAccount, ListModel orderManagerModel, int i0, int i1 )
	{
		// Attaches listeners for each order in i0..i1 inclusive whose trader account is the same
		// object as selectedAccount, and records its tradable in addedTradables, a set that keeps
		// one entry per tradable.
		for ( int i = i0; i <= i1; ++i )
		{
			Order order = (Order) orderManagerModel.getElementAt( i );
			if ( order.getOrderInfo().getTraderAccount() == selectedAccount )
			{
				order.getTradable().addBookRequestListener(
					selectedAccount,
					positionListener );

				order.getTradable().addBookSubscriber(
					selectedAccount,
					fillListener );
				addedTradables.add( order.getTradable() );
			}
		}
	}

	private boolean hasOrdinaryOrders(Tradable tradable)
	{
		// Checks the book for the account field, not for the handler's selection; an empty book
		// gives false here and in hasSpecialOrders.
		ListModel orders = tradable.getBookModel(account);
		int size = orders.getSize();
		for (int i=0; i < size; i++){
			if (!(orders.getElementAt(i) instanceof StartOfDayTrade)){
				return true;
			}
		}
		return false;
	}

	private boolean hasSpecialOrders(Tradable tradable)
	{
		ListModel orders = tradable.getBookModel(account);
		int size = orders.getSize();
		for (int i=0; i < size; i++){
			if (orders.getElementAt(i) instanceof StartOfDayTrade){
				return true;
			}
		}
		return false;
	}


	/**
	 * Attaches listeners to tradables that show up in account total updates after setAccount, and
	 * remembers each one so removeListeners can detach it. Both methods use the account field, so
	 * removal has to happen before that field changes.
	 */
	private class NewOrdersListener implements AccountTotalListener{
		private Set<Tradable> tradableSet = new HashSet<Tradable>();

		@Override
		public void accountTotalPositionChanged(AccountTotal newAccountTotal) {
			if ( newAccountTotal.getTradable() != null )
			{
				newAccountTotal.getTradable().addBookRequestListener(
						account,
						positionListener );

				newAccountTotal.getTradable().addBookSubscriber(
						account,
						fillListener );
				tradableSet.add(newAccountTotal.getTradable());
			}
		}

		public void removeListeners(){
			for (Tradable t:tradableSet){
				t.removeBookRequestListener(account, positionListener);
				t.removeBookSubscriber(account, fillListener);
			}
			tradableSet.clear();
		}

	}
	
}
