/*
 * Builds one window that holds a fixed set of trading tabs (quotes, grid, status, positions,
 * reports, accounts, options, strategies), some of them present only when the session has the
 * matching feature. Each tab creator builds its panel once, on first request, and hands back that
 * same instance afterwards. Tradables pushed into the window, whether single, as lists or as whole
 * markets, are routed to the tab that is selected at that moment, with special handling for the
 * grid, options and strategies tabs. Docking and trading-context requests go to the tab named by
 * the target id, or to the selected tab. Tradables dropped on the window reach the options tab
 * only while that tab is showing.
 */
package com.peltalor.tools.newwindow;

import com.peltalor.api.Market;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.contracttable.ContractTablePanel;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeActionExtension;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsCommodityUpdated;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.shared.dock.OrderHandlingDockable;
import com.peltalor.generalgui.ui.shared.dock.TradingDockable;
import com.peltalor.generalgui.ui.tabbing.AbstractTabCreator;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.generalgui.ui.tabbing.TabbableComponentAccountListener;
import com.peltalor.generalgui.ui.tabbing.TradingTabComponentHolder;
import com.peltalor.generalgui.util.NewWindowShortCutHandler;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.tools.accounts.AccountGroup;
import com.peltalor.tools.hotquotes.HotQuotesTool;
import com.peltalor.tools.hotquotes.LiveQuotesPanel;
import com.peltalor.tools.options.OptionsPanel;
import com.peltalor.tools.position.PositionPanel;
import com.peltalor.tools.reports.ReportPanel;
import com.peltalor.tools.spreadgrid.GrdPanel;
import com.peltalor.tools.spreadgrid.GrdTool;
import com.peltalor.tools.status.StatusPanel;
import com.peltalor.tools.status.StatusTool;
import com.peltalor.tools.strategies.StrategiesPanel;
import com.peltalor.tools.strategies.StrategiesTool;
import com.peltalor.util.Message;
import com.peltalor.util.help.HelpManager;
import com.peltalor.util.Disposable;

import java.awt.Dimension;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class ProMarkTabbedWindow extends JWTWindowPane implements ComponentWhichCanHaveItsCommodityUpdated,ComponentWhichCanHaveItsTradablesUpdated, DockAreaOwner, Disposable, DropTargetListener, PropertyChangeListener {
	private static final Logger logger = Logger.getLogger(ProMarkTabbedWindow.class);
	
	/**
	 * Default size applied in initialize; the larger size is used when IS_4K_DISPLAY is set.
	 */
	public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1600,1100) : new Dimension(750, 550);
	
    /**
     * Set once in initialize, which the constructor always runs; the selected holder of this
     * component decides where updates, drops and dock requests go.
     */
    private TabbableComponent tabbedPane;
    /**
     * Supplies the tab titles and the warning texts; the options tab title also serves as the key
     * that drop() matches on.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private NewWindowShortCutHandler shortCutHandler;
    
    
    public ProMarkTabbedWindow() {
    	this.initialize();
    }

    
	/**
	 * Steps run in this order: size, tab list, tab component, first-tab selection, help listener,
	 * drop target, icon and title, account listeners, shortcut handler. The list order becomes the
	 * tab order, and tab 0 is always the hot quotes tab.
	 */
	protected boolean initialize() {
		applySize(WINDOW_SIZE);
		List<TabbableComponent.TabCreator> tabs = new LinkedList<TabbableComponent.TabCreator>();

		Session session = SessionContext.getSessionContext().getSession();
		tabs.add(new HotQuotesTabCreator());
		// Optional tabs are added only when the session reports the feature, so the indexes of
		// later tabs shift; for example, without the grid tab the status tab moves from index 2 to
		// index 1.
		if (session.hasFeature(37)) {
			tabs.add(new GridTabCreator());
		}
			PositionTabCreator positionTab = new PositionTabCreator();
			tabs.add(new StatusTabCreator());
			tabs.add(positionTab);
		if (session.hasFeature(38)) {
			tabs.add(new ReportsTabCreator());
		}
		tabs.add(new AccountsGroupTabCreator());
		if (session.hasFeature(30)) {
			tabs.add(new OptionTabCreator());
		}
		tabs.add(new StrategiesTabCreator());

		tabbedPane = new TabbableComponent(tabs, null, this, false);
		tabbedPane.setTabsVisible(true);
		tabbedPane.selectTab(0);
		// On activation of a HelpAware tab, its help id is shown on the tradable panel and, when a
		// help manager exists, registered as this window's component help; deactivation does
		// nothing.
		tabbedPane.addTabEventListener(new TabbableComponent.TabEventListener() {
			@Override
			public void componentActivated(JComponent component, boolean becomesActive) {
				if (becomesActive && component instanceof com.peltalor.util.help.HelpAware) {
					getTradablePanel().showHelp(((com.peltalor.util.help.HelpAware) component).getHelpId());
					HelpManager helpManager = SessionContext.getSessionContext().getHelpHandler();
					if (helpManager != null)
						helpManager.enableComponentHelp(ProMarkTabbedWindow.this, ((com.peltalor.util.help.HelpAware) component).getHelpId());
				}
			}
		});

		add(tabbedPane);
		// Registers this window as its own drop listener, so drops arrive at drop() below.
		new DropTarget(this, this);

		
		// The toolbar model must hold a NewWindowTool under TOOL_NAME, because the cast result is
		// used straight away for the icon and the title.
		NewWindowTool tool = (NewWindowTool) ToolBarModel.getInstance().findTool(NewWindowTool.TOOL_NAME);
		this.setIcon2(tool.getOverlayIcon().getBaseIcon());
    
		setTitle(tool.toString());
		// Only creators whose panel is already built return a non-null panel here; each such panel
		// is cast to TabbableComponentAccountListener and registered with the tab component that
		// contains it.
		for (int k = 0; k < tabs.size(); k++) {
			JPanel panel = ((AbstractTabCreator) tabs.get(k)).getPanel();
			if (panel != null) {
				TabbableComponent.findTabbableComponent(panel).addAccountListener((TabbableComponentAccountListener) panel);

			}
		}

		shortCutHandler = new NewWindowShortCutHandler(tabbedPane);

		return true;
	}
	
	
	@Override
	public void updateCommodities(List<Market> commodities){
		for(int i=0;i<commodities.size();i++){
	    
			ListModel model = commodities.get(i).getTradablesModel();
			ArrayList<Tradable>tradables = new ArrayList<Tradable>();
			for(int j=0;j< model.getSize();j++){
				tradables.add((Tradable)model.getElementAt(j));
			}
			updateTradables(tradables);
		}
	}
	
	@Override
	public void updateTradable(Tradable tradable){
		ArrayList<Tradable>tempList = new ArrayList<Tradable>(1);
		tempList.add(tradable);
		
		updateTradables(tempList);
	}
	
	@Override
	public Object getAttribute(boolean persist) {
		return getTradingContext(tabbedPane.getSelectedHolder().getName(), persist);
	}
	
	@Override
	public void updateTradables(ArrayList<Tradable> tradables){
		
		TabComponentHolder tab = tabbedPane.getSelectedHolder();
		if (tab instanceof GrdPanel) {
			GrdPanel grd = (GrdPanel)tab;
			for (Iterator i = tradables.iterator(); i.hasNext();) {
				Tradable tradable = (Tradable)i.next();
				grd.getTable().addTradable(tradable);
			}
		} else if (tab instanceof OptionsPanel) {
			addTradablesToOptions(tradables);
		} else if (tab instanceof StrategiesPanel) {
			addStrategies((StrategiesPanel)tab, tradables);		
		} else if (tab instanceof ComponentWhichCanHaveItsTradablesUpdated) {
			ComponentWhichCanHaveItsTradablesUpdated updatableTab = (ComponentWhichCanHaveItsTradablesUpdated) tab;
			updatableTab.updateTradables(tradables);
		}
		
	}
	
	@Override
	public void dispose() {
		super.pack2();
		shortCutHandler.dispose();
	}

	private class GridTabCreator extends AbstractTabCreator {
		private GrdPanel gridPanel;

		@Override
		public String getName() {
			// The resource key is the tool name with TabTitle appended; the strategies and hot
			// quotes creators build their keys the same way.
			return bundle.getString(GrdTool.TOOL_NAME + "TabTitle");
		}

		@Override
		public TabComponentHolder createTab(String name) {
			if (gridPanel == null) {
				// The grid panel gets its own DefaultOrderHandler bound to this window, plus the
				// grid tool found in the toolbar model.
				gridPanel = new GrdPanel(ProMarkTabbedWindow.this, (GrdTool)ToolBarModel.getInstance().findTool(GrdTool.TOOL_NAME), new DefaultOrderHandler(ProMarkTabbedWindow.this));
				gridPanel.setName(name);			
			}
			return gridPanel;
		}

		@Override
		public JPanel getPanel() {
			return gridPanel;
		}
	}

	private class StatusTabCreator extends AbstractTabCreator {
		private StatusPanel statusPanel;

		@Override
		public String getName() {
		    return bundle.getString(StatusTool.TOOL_NAME + "TabTitle");
		}

		@Override
		public TabComponentHolder createTab(String name) {
			if (statusPanel == null) {
				statusPanel = new StatusPanel(ProMarkTabbedWindow.this);
				statusPanel.setName(name);			
			}
			return statusPanel;
		}

		@Override
		public JPanel getPanel() {
			return statusPanel;
		}
	}

	private class PositionTabCreator extends AbstractTabCreator {
		PositionPanel positionPanel;

		@Override
		public String getName() {
			return bundle.getString("PositionTabTitle");
		}

		@Override
		public TabComponentHolder createTab(String name) {
			if (positionPanel == null) {
				positionPanel = new PositionPanel(ProMarkTabbedWindow.this);
				positionPanel.setName(name);
			}
			return positionPanel;
		}

		@Override
		public JPanel getPanel() {
			return positionPanel;
		}
	}
	
	/**
	 * Does not override getPanel, so the account-listener loop in initialize uses the
	 * AbstractTabCreator version for this tab.
	 */
	private class ReportsTabCreator extends AbstractTabCreator {
		ReportPanel reportPanel;

		@Override
		public String getName() {
			return bundle.getString("ReportsTabTitle");
		}

		@Override
		public TabComponentHolder createTab(String name) {
			if (reportPanel == null) {
				reportPanel = new ReportPanel();
				reportPanel.setName(name);			
			}
			return reportPanel;
		}
	}

	/**
	 * Also leaves getPanel to AbstractTabCreator; the tab name is passed both to the constructor
	 * and to setName.
	 */
	private class AccountsGroupTabCreator extends AbstractTabCreator {
		AccountGroup accountGroup;

		@Override
		public String getName() {
			return bundle.getString("AccountsTabTitle");
		}

		@Override
		public TabComponentHolder createTab(String name) {
			if (accountGroup == null) {
				accountGroup = new AccountGroup(ProMarkTabbedWindow.this, name, true);
				accountGroup.setName(name);
			}
			return accountGroup;
		}
	}

	private class OptionTabCreator extends AbstractTabCreator {
		OptionsPanel optionsPanel;

		@Override
		public String getName() {
		    return bundle.getString("OptionsTabTitle");
		}

		@Override
		public TabComponentHolder createTab(String name) {
			if (optionsPanel == null) {
				optionsPanel = new OptionsPanel(ProMarkTabbedWindow.this, new DefaultOrderHandler(ProMarkTabbedWindow.this));
				optionsPanel.setName(name);
				optionsPanel.addPropertyChangeListener(ProMarkTabbedWindow.this);
			}
			return optionsPanel;
		}

		@Override
		public JPanel getPanel() {
			return optionsPanel;
		}
	}

	private class HotQuotesTabCreator extends AbstractTabCreator {
		private LiveQuotesPanel hotQuotesPanel;

		@Override
		public String getName() {
		    return bundle.getString(HotQuotesTool.NAME + "TabTitle");
		}

		@Override
		public TabComponentHolder createTab(String name) {
			if (hotQuotesPanel == null) {
				hotQuotesPanel = new LiveQuotesPanel(new DefaultOrderHandler(ProMarkTabbedWindow.this), (HotQuotesTool)ToolBarModel.getInstance().findTool(HotQuotesTool.NAME));
				hotQuotesPanel.setName(name);
			}
			return hotQuotesPanel;
		}

		@Override
		public JPanel getPanel() {
			return hotQuotesPanel;
		}
	}

	private class StrategiesTabCreator extends AbstractTabCreator {
		/**
		 * Declared as ContractTablePanel but always holds a StrategiesPanel, so the instanceof
		 * StrategiesPanel check in updateTradables matches this tab.
		 */
		private ContractTablePanel strategiesPanel;

		@Override
		public String getName() {
		    return bundle.getString(StrategiesTool.NAME + "TabTitle");
		}

		@Override
		public TabComponentHolder createTab(String name) {
			if (strategiesPanel == null) {
				strategiesPanel = new StrategiesPanel(new DefaultOrderHandler(ProMarkTabbedWindow.this), (StrategiesTool)ToolBarModel.getInstance().findTool(StrategiesTool.NAME));
				strategiesPanel.setName(name);
			}
			return strategiesPanel;
		}

		@Override
		public JPanel getPanel() {
			return strategiesPanel;
		}
	}


	@Override
	public int getIndex() {
		return tabbedPane.getSelectedIndex();
	}
	
	@Override
	public OrderHandler getOrderHandler(int orderHandlingType) {
		OrderHandler tabHandler = tabbedPane.getTradingHandler(orderHandlingType);
		return tabHandler != null ? tabHandler : orderHandler; 
	}


	@Override
	public boolean addDockable(String targetId, DockType pos, DockableManagedWindow dock) {
		TabComponentHolder holder = findTabHolder(targetId);
		if (dock instanceof TradingDockable) {
			if (!tabbedPane.canDockTrading(holder, (TradingDockable)dock))
				return false;
		}
		if (dock instanceof OrderHandlingDockable) {
			if (!tabbedPane.canDockOrder(holder, (OrderHandlingDockable)dock))
				return false;
		}

		// The dock is nested into the tab and gets a callback only if the tab is a
		// TimerPanel; true is still returned when it is not.
		if (holder instanceof TimerPanel) {
			dock.setDockingCallback((TimerPanel)holder);
			((DockAreaOwner)holder).addDockable(null, pos, dock);
		}
		// Trade action extensions attach only to TimerPanel tabs; placeWindow detaches them again.
		if (dock instanceof TradeActionExtension) {
			if (holder instanceof TimerPanel) {
				((TradeActionExtension)dock).attachTo((TimerPanel)holder);
			}
		}
		return true;
	}


	@Override
	public void placeWindow(String targetId, DockableManagedWindow dock, boolean fromDocking) {
		TabComponentHolder holder = findTabHolder(targetId);
		if (holder instanceof DockAreaOwner) {
			((DockAreaOwner)holder).placeWindow(null, dock, fromDocking);
		}
			if (dock instanceof TradeActionExtension) {
				if (holder instanceof TimerPanel) {
					((TradeActionExtension)dock).detachFrom((TimerPanel)holder);
				}
			}
	}


	@Override
	public TradingContext getTradingContext(String targetId, boolean addHandler) {
		TabComponentHolder holder = findTabHolder(targetId);
		if (holder instanceof DockAreaOwner) {
			return ((DockAreaOwner)holder).getTradingContext(targetId, addHandler);
		}
		return null;
	}

	/**
	 * When no holder matches the id, the selected tab is used, so requests for an unknown id act
	 * on whichever tab is showing.
	 */
	private TabComponentHolder findTabHolder(String targetId) {
		TabComponentHolder holder = tabbedPane.findHolder(targetId);
		if (holder == null) {
			holder = tabbedPane.getSelectedHolder();
		}
		return holder;
	}
	
	@Override
	protected boolean isTradableRelevant2(Tradable tradable) {
		TabComponentHolder holder = tabbedPane.getSelectedHolder();
		if (holder instanceof TradingTabComponentHolder) {
			return ((TradingTabComponentHolder)holder).supportsTradable(tradable);
		}
		return false;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
	}


	@Override
	public void dragExit(DropTargetEvent dte) {
	}


	@Override
	public void dragOver(DropTargetDragEvent dtde) {
	}


	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}


	@Override
	public void drop(DropTargetDropEvent event) {
		TabComponentHolder tab = tabbedPane.getSelectedHolder();
		
		// Compares against the localized tab title, ignoring case, so the resource value for
		// OptionsTabTitle ties this check to the name the options creator gives its tab.
		if(!bundle.getString("OptionsTabTitle").equalsIgnoreCase(tab.getName())){
			return;
		}

		event.acceptDrop(DnDConstants.ACTION_COPY);
		Transferable tr = event.getTransferable();

		try {
			ArrayList source = (ArrayList)tr.getTransferData(TradableListTransferable.PATS_TRADABLE_FLAVOUR);
			if (source == null || source.isEmpty()) {
				return;
			}
			addTradablesToOptions(source);
		} catch (Exception e) {
			logger.error("Drop failed:", e);
		}
		event.dropComplete(true);
	}


	/**
	 * Only the first tradable's market is used as the underlying, but the whole list is passed on;
	 * an empty list does nothing.
	 */
	private void addTradablesToOptions(List<Tradable> source) {
		// displays warning as well
		if(source.size() > 0 ){
			addOptionsForCommodity(source, source.get(0).getCommodity2());
		}
	}

	/**
	 * Works on a copy so that entries can be removed while the original list is iterated. Null
	 * entries are neither checked nor removed. For example, [strategy S, future F, null] passes
	 * [S, null] on and posts one warning for F.
	 */
	private void addStrategies(StrategiesPanel strategiesPanel, List tradables) {
		ArrayList strategies = new ArrayList(tradables);
		for (Iterator i = tradables.iterator(); i.hasNext();) {
			Tradable tradable = (Tradable) i.next();
			if (tradable != null) {
				if (tradable.getTradableType() != Tradable.Type.STRATEGY) {
					// skip non-strategies
					strategies.remove(tradable);
					showWarning(tradable.getFullDisplayName() + "(" + strategiesPanel.getName() + "): " + bundle.getString("NotStrategy"));
				}
			}
		}
		strategiesPanel.updateTradables(strategies);
	}


	/**
	 * Posts the text as a warning message tied to this window.
	 */
	private void showWarning(String originalMessage) {
		MessagePoster.postComponentMessage(
						originalMessage,
						Message.MessageSeverity.WARN,
						this);
		
	}

	/**
	 * Assumes the options tab is selected, because its content is cast to OptionsPanel. There are
	 * three outcomes: when the panel's current underlying has no contracts, it takes the new
	 * market; when it is the same market object, the tradables are added; when it is any other
	 * market, a MultipleCommodities warning is shown and nothing is added.
	 */
	private void addOptionsForCommodity(List tradables, Market commodity) {
		ListModel options = commodity.getModelByType(Tradable.Type.OPTION);
		if (options.getSize() == 0) {
			// displays warning as well
			showWarning(bundle.getString("NoOptions") + " " + commodity.getName());
			return;
		}
		
		OptionsPanel optionsPanel = (OptionsPanel)tabbedPane.getSelectedHolder().getContentComponent();
		Market currentCommodity = optionsPanel.getUnderlying();

		// the options panel shows no contracts yet
		if (hasNoContracts(currentCommodity)) {
			tabbedPane.selectComponent(optionsPanel); // bring it to the front
			optionsPanel.setUnderlying(commodity);
			addToOptionsPanel(tradables);							
		} else if (currentCommodity == commodity) {
			addToOptionsPanel(tradables);			
		} else {
			showWarning(bundle.getString("MultipleCommodities"));
		} 
	}


	/**
	 * A null market, a null options model or an empty options model all count as having no
	 * contracts.
	 */
	private boolean hasNoContracts(Market commodity) {
		if (commodity != null) {
			ListModel optionModel = commodity.getOptionsModel();
			return (optionModel == null || optionModel.getSize() == 0);
		} else {
			return true;
		}
	}

	private void addToOptionsPanel(List tradables) {
		// Reads the selected holder again, so the options tab must still be the selected one when
		// this runs.
		OptionsPanel optionsPanel = (OptionsPanel)tabbedPane.getSelectedHolder().getContentComponent();
		optionsPanel.selectTradables(tradables);
	}

    @Override
    protected String getDefaultName(){
                
        return NewWindowTool.TOOL_NAME;
    }
	
    @Override
    public java.awt.Component getComponent(){
        
        TabComponentHolder tab = tabbedPane.getSelectedHolder();
        
        if(tab instanceof StatusPanel){
            StatusPanel sp = (StatusPanel)tab;
            return sp.getAmendButton();
        }
        
        return null;
    }
}
