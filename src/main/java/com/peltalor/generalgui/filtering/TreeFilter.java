/*
 * Filters the rows of a FilteredSortedListModel by a user's choice of exchanges, commodities and
 * tradables, and remembers that choice and the filter dialog's state in Preferences. The
 * constructor installs the object as the list model's filter, and the list model then asks accepts
 * for each row. A non-modal dialog holding a TreeFilterPanel edits the three sets, and applyFilter
 * refreshes the list and notifies property listeners. For the strategies selector it also listens
 * to each commodity's strategy list at construction and appends newly added entries to the list's
 * source model. Tree insertions let the panel reselect nodes whose commodity or exchange is
 * already chosen.
 */
package com.peltalor.generalgui.filtering;

import com.peltalor.api.Exchange;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.Market;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.selector.PatsTreeNode;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.ActivatableFilter;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

public class TreeFilter implements PreferencesStateful, ActivatableFilter, PropertyChangeListener, ListDataListener, TreeModelListener
{
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	public static final String CLEAR_FILTER_PROPERTY = "clearFilterProperty";
	public static final String FILTER_PROPERTY = "filterProperty";

	private static final String FILTER_NODE = "filter";

	/**
	 * Sub-node names under the "filter" node; each list stores a "count" key plus entries keyed by
	 * the node name and a 1-based index, such as "exchange1" or "exchange2".
	 */
	private static final String EXCHANGE_FILTER_NODE = "exchange";
	private static final String COMMODITY_FILTER_NODE = "commodity";
	private static final String TRADABLE_FILTER_NODE = "tradable";
	private static final String COUNT = "count";
	
	/**
	 * Whether the dialog was showing when state was saved; the X and Y keys hold its screen
	 * position and are written only in that case.
	 */
	private static final String SHOW_FILTER = "showFilter";
	private static final String FILTER_LOCATION_X = "locationX";
	private static final String FILTER_LOCATION_Y = "locationY";

	private static final Icon clearFilterIcon = ImageLoader.loadImageFromBundle(bundle, "ClearFilter_image");
	private static final Icon clearFilterIconInactive = ImageLoader.createDisabledIcon(clearFilterIcon);
	private static final Icon funnelIcon = ImageLoader.loadImageFromBundle(bundle, "Filter_image");

	private BasicAction clearFilterAction;
	private BasicAction strategiesFilterAction;

	/**
	 * The three selection sets; isActive is true when any of them is non-empty, and getters hand
	 * out these same set instances, so callers that change them change the filter directly.
	 */
	private Set<Tradable> tradables = new HashSet<Tradable>();
	private Set<Market> commodities = new HashSet<Market>();
	private Set<Exchange> exchanges = new HashSet<Exchange>();
	private FilteredSortedListModel listModel;
	private List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();
	private TreeFilterPanel filterPanel = null;
	private JDialog dialog = null;
	/**
	 * Where the dialog reopens; set from loaded preferences or on window close, and when null the
	 * dialog is centred on its owner.
	 */
	private Point dialogLocation = null;
	private SelectorTreeModel.SelectorType selectorType;
	/**
	 * Read from preferences in loadState and checked only by showFilterWindow.
	 */
	private boolean showFilter = false;
	
	public TreeFilter(FilteredSortedListModel filterListModel, SelectorTreeModel.SelectorType selectorType)
	{
		listModel = filterListModel;
		this.selectorType = selectorType;
		// Registering here means the list model consults accepts from the start, before any state
		// is loaded.
		listModel.setFilter(this);
		
		updateStrategyListeners(true);
	}
	
	private void updateStrategyListeners(boolean add)
	{
		// Only the strategies selector tracks strategy lists, and only for commodities present in
		// the data source at this moment; later exchanges or commodities are not registered. This
		// method is called only from the constructor, with add true.
		if(selectorType == SelectorTreeModel.SelectorType.STRATEGIES)
		{
			ListModel exchangeModel = SessionContext.getSessionContext().getSession().getDataSource().getExchanges();
			if(exchangeModel != null)
			{
				for(int i = 0 ; i < exchangeModel.getSize() ; i++)
				{
					Exchange exchange = (Exchange)exchangeModel.getElementAt(i);
					ListModel commodities = exchange.getCommodities(); 
					if (commodities != null)
					{
						for (int j = 0; j < commodities.getSize(); j++)
						{
							Market commodity = (Market) commodities.getElementAt(j);
							if(add)
							{
								commodity.getModelByType(Tradable.Type.STRATEGY).addListDataListener(this);
							}
							else
							{
								commodity.getModelByType(Tradable.Type.STRATEGY).removeListDataListener(this);
							}
						}
					}		
				}
			}
		}
	}

	/**
	 * @see com.peltalor.util.ActivatableFilter#accepts(java.lang.Object)
	 */
	@Override
	public boolean accepts(Object obj)
	{
		// A row passes when it is a selected tradable, or when no exchange is selected at all, so
		// with an empty exchange set every row passes whatever the other sets hold. Commodities do
		// not take part here; loadState expands them into tradables instead.
		if (tradables.contains(obj) || exchanges.size() == 0)
			return true;
		
		return false;
	}

	/**
	 * @see com.peltalor.util.PreferencesStateful#saveState(java.util.prefs.Preferences)
	 */
	@Override
	public void saveState(Preferences node) throws BackingStoreException
	{
		Preferences filterNode = node.node(FILTER_NODE);
		
		Preferences exchangePref = filterNode.node(EXCHANGE_FILTER_NODE);
		// The stored count is the set size; entries are numbered from 1 as they are written.
		exchangePref.putInt(COUNT, exchanges.size());
		int i = 1;
		for (Exchange ex : exchanges)
		{
			if (ex != null)
				exchangePref.put(EXCHANGE_FILTER_NODE + i++, ex.getName());
		}
		
		i = 1;
		Preferences commodityPref = filterNode.node(COMMODITY_FILTER_NODE);
		commodityPref.putInt(COUNT, commodities.size());
		for (Market comm : commodities)
		{
			if (comm != null)
				commodityPref.put(COMMODITY_FILTER_NODE + i++, comm.getExchange().getName() + "/" + comm.getName());
		}
		
		int tradableIndex = 0;
		Preferences tradablePref = filterNode.node(TRADABLE_FILTER_NODE);
		for (Tradable tr : tradables)
		{
			// Tradables whose commodity is itself saved are left out, because loading that
			// commodity adds all its tradables again. For example, with commodities {C} and
			// tradables {a of C, b of D}, only b's exchange code is written as "tradable1" and
			// count is 1.
			if (tr != null && !commodities.contains(tr.getCommodity2()))
				tradablePref.put(TRADABLE_FILTER_NODE + ++tradableIndex, tr.getExchangeCode());
		}
		// The count is written after the loop because it is the number of entries actually
		// written, not the set size.
		tradablePref.putInt(COUNT, tradableIndex);
		
		if (dialog != null && dialog.isShowing())
		{
			filterNode.putBoolean(SHOW_FILTER, true);
			filterNode.putInt(FILTER_LOCATION_X, dialog.getX());
			filterNode.putInt(FILTER_LOCATION_Y, dialog.getY());
		}
		else
		{
			filterNode.putBoolean(SHOW_FILTER, false);
		}
	}

	/**
	 * @see com.peltalor.util.PreferencesStateful#loadState(java.util.prefs.Preferences)
	 */
	@Override
	public void loadState(Preferences node) throws BackingStoreException
	{
		// Loaded entries are added to the current sets without clearing them first; names that no
		// longer resolve to an exchange, commodity or tradable are skipped.
		ExchangeList exchangeList = SessionContext.getSessionContext().getSession().getDataSource();
		Preferences filterNode = node.node(FILTER_NODE);

		Preferences ex = filterNode.node(EXCHANGE_FILTER_NODE);
		int exchangeCount = ex.getInt(COUNT, 0);
		for (int i = 1; i <= exchangeCount; i++)
		{
			Exchange e = exchangeList.getExchange(ex.get(EXCHANGE_FILTER_NODE + i, ""));
			if (e != null)
				exchanges.add(e);
		}
		
		Preferences comm = filterNode.node(COMMODITY_FILTER_NODE);
		int commCount = comm.getInt(COUNT, 0);
		for (int i = 1; i <= commCount; i++)
		{
			Market c = findCommodity(comm.get(COMMODITY_FILTER_NODE + i, ""), exchangeList);
			if (c != null)
			{
				commodities.add(c);
				// Restoring a commodity also selects every tradable it currently lists, which
				// makes up for the tradables that saveState leaves out.
				addCommodityTradables(c);
			}
		}

		Preferences tradable = filterNode.node(TRADABLE_FILTER_NODE);
		int tradableCount = tradable.getInt(COUNT, 0);
		for (int i = 1; i <= tradableCount; i++)
		{
			Tradable t = exchangeList.getTradable(tradable.get(TRADABLE_FILTER_NODE + i, ""));
			if (t != null)
				tradables.add(t);
		}
		
		showFilter = filterNode.getBoolean(SHOW_FILTER, false);
		if(showFilter)
			dialogLocation = new Point(filterNode.getInt(FILTER_LOCATION_X, 0), filterNode.getInt(FILTER_LOCATION_Y, 0));
		
		// The list is refreshed and listeners told only when something was restored.
		if (isActive())
			applyFilter();
	}
	
	public void showFilterWindow(Component component)
	{
		// Shows the dialog only when the restored state says it was open, using the window that
		// contains the given component as owner.
		if(showFilter)
		{
			Component windowAncestor = GuiUtils.getWindowAncestor(component);
			if(windowAncestor != null)
			{
				showDialog(windowAncestor, this);
			}
		}
	}

	private void showDialog(Component windowAncestor, TreeFilter filter)
	{
		// The dialog and its panel are built once, on first use; later calls reuse them, re-add
		// the panel, reposition, pack and show.
		synchronized(this)
		{
			// Create the dialog (once) only when necessary
			if(dialog == null)
			{
				String FilterTitle = getFilterTitle();
				// Constructed non-modal, so the owner window stays usable while the filter is
				// open.
				if(windowAncestor instanceof JFrame)
					dialog = new JDialog((JFrame)windowAncestor, FilterTitle, false);
				else if(windowAncestor instanceof JDialog)
					dialog = new JDialog((JDialog)windowAncestor, FilterTitle, false);

				filterPanel = new TreeFilterPanel(filter, selectorType);
				dialog.addWindowListener(windowListener);
			}
			if(dialog != null)
			{
				dialog.add(filterPanel);
				if(dialogLocation == null)
					dialog.setLocationRelativeTo(windowAncestor);
				else
					dialog.setLocation(dialogLocation);
				dialog.pack();
				dialog.setVisible(true);
			}
		}
	}

	private void addCommodityTradables(Market commodity)
	{
		ListModel model = commodity.getTradablesModel();
		for (int i = 0; i < model.getSize(); i++)
		{
			Tradable t = (Tradable)model.getElementAt(i);
			tradables.add(t);
		}
	}
	
	private Market findCommodity(String name, ExchangeList exchangeList)
	{
		// Splits at the first slash; for "EX/Gold" i is 2, giving exchange "EX" and commodity
		// "Gold". A name without a slash yields null.
		int i = name.indexOf('/');
		if (i == -1)
			return null;
		Exchange e = exchangeList.getExchange(name.substring(0, i));
		if (e != null)
			return e.getCommodity(name.substring(i + 1, name.length()));
		return null;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		listeners.add(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		listeners.remove(listener);
	}
	
	private void firePropertyChange(String propertyName, Object before, Object after)
	{
		for (PropertyChangeListener listener : listeners)
		{
			// A new event is built for each listener; the old and new values are always false and
			// true, so every call announces a change.
			listener.propertyChange(new PropertyChangeEvent(this, propertyName, before, after));
		}
	}

	public BasicAction getClearFilterAction(FilteredSortedListModel listModel)
	{
		// Created once on first request; later calls return that action even if a different list
		// model is passed.
		if (clearFilterAction == null)
			clearFilterAction = new ClearFilterAction(this, listModel);
		return clearFilterAction;
	}

	public BasicAction getStrategiesFilterAction(FilteredSortedListModel listModel)
	{
		if(strategiesFilterAction == null)
			strategiesFilterAction = new StrategiesFilterAction(this, listModel);
		return strategiesFilterAction;
	}

	public void clearFilters()
	{
		tradables.clear();
		commodities.clear();
		exchanges.clear();
	}

	/**
	 * Counts the commodity and tradable sets too, unlike accepts, so it decides whether the clear
	 * action is enabled.
	 */
	@Override
	public boolean isActive()
	{
		return tradables.size() > 0 || commodities.size() > 0 || exchanges.size() > 0;
	}

	public void setCommodities(Collection<Market> commodities2)
	{
		commodities.clear();
		commodities.addAll(commodities2);
	}

	public Set<Market> getCommodities2()
	{
		return commodities;
	}

	public void setExchanges(Collection<Exchange> exchanges2)
	{
		exchanges.clear();
		exchanges.addAll(exchanges2);
	}

	public Set<Tradable> getTradables()
	{
		return tradables;	
	}

	public void setTradables(Collection<Tradable> tradables2)
	{
		tradables.clear();
		tradables.addAll(tradables2);
	}

	public void applyFilter()
	{
		// The refresh is scheduled by the list model rather than run here; afterwards the clear
		// action's enabled state follows isActive and FILTER_PROPERTY is fired.
		listModel.scheduleRefresh();
		updateActions();
	}

	private void updateActions()
	{
		clearFilterAction.setEnabled(isActive());
		firePropertyChange(FILTER_PROPERTY, false, true);
	}

	@Override
	public void treeNodesChanged(TreeModelEvent e)
	{
	}

	@Override
	public void treeNodesInserted(TreeModelEvent e)
	{
		updateNodes(e);
	}
	
	/**
	 * For each newly inserted node whose commodity, or that commodity's exchange, is selected, the
	 * panel reselects it and applies the filter; before the dialog's panel exists nothing is done.
	 */
	private void updateNodes(TreeModelEvent event)
	{
		Object [] nodes = event.getChildren();
		if(nodes != null)
		{
			for(int i = 0 ; i < nodes.length ; i++)
			{
				Object obj = nodes[i];
				if(obj instanceof PatsTreeNode)
				{
					PatsTreeNode node = (PatsTreeNode)obj;
					Market commodity = node.getCommodity();
					if(commodity != null)
					{
						if(filterPanel != null && (commodities.contains(commodity) || exchanges.contains(commodity.getExchange())))
						{
							filterPanel.selectAndApply(node);
						}
					}
				}
			}
		}
	}

	@Override
	public void treeNodesRemoved(TreeModelEvent e)
	{}

	@Override
	public void treeStructureChanged(TreeModelEvent e)
	{}

	@Override
	public void intervalAdded(ListDataEvent e)
	{
		Object source = e.getSource();
		if(source instanceof ListModel)
		{
			ListModel model = (ListModel)source;
			int start = e.getIndex0();
			// index1 is inclusive, so one is added; for index0 3 and index1 5 the loop visits 3, 4
			// and 5.
			int end = e.getIndex1() + 1;
			for(int i = start ; i < end; i++)
			{
				Object object = model.getElementAt(i);
				// The all selector appends any Tradable and the strategies selector only Strategy
				// objects; other selector types ignore the event.
				if(selectorType == SelectorTreeModel.SelectorType.ALL)
				{
					if(object instanceof Tradable)
						addToListModel((Tradable)object);
				}
				else if(selectorType == SelectorTreeModel.SelectorType.STRATEGIES)
				{
					if(object instanceof Strategy)
						addToListModel((Strategy)object);
				}
			}
		}	
	}

	private void addToListModel(Tradable tradable)
	{
		// The list model's source must be a DefaultListModel, otherwise the cast throws
		// ClassCastException.
		DefaultListModel model = (DefaultListModel)listModel.getSourceModel();
		model.addElement(tradable);
	}
	
	@Override
	public void intervalRemoved(ListDataEvent e)
	{}

	@Override
	public void contentsChanged(ListDataEvent e)
	{}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// The property name is compared ignoring case; the dialog is only hidden, not disposed, so
		// it can be shown again with its panel.
		if("DeactivatedSelectedOrders".equalsIgnoreCase(evt.getPropertyName()))
		{
			if(dialog != null)
				dialog.setVisible(false);
		}
	}

	/**
	 * Empties all three selection sets, reinstalls the filter on the list model, repaints the
	 * source's window and fires FILTER_PROPERTY followed by CLEAR_FILTER_PROPERTY.
	 */
	private class ClearFilterAction extends BasicAction
	{
		private TreeFilter filter;
		private FilteredSortedListModel listModel;

		public ClearFilterAction(TreeFilter filter, FilteredSortedListModel listModel)
		{
			super(null, "ClearCompletedError", clearFilterIcon);

			putValue("SwingLargeIconKey", clearFilterIcon);
			putValue(SMALL_ICON, clearFilterIcon);

			this.filter = filter;
			this.listModel = listModel;

			// Starts disabled when no selection exists.
			setEnabled(filter.isActive());
		}

		@Override
		public void setEnabled(boolean yes)
		{
			// Both icon keys swap to the greyed copy of the icon when disabled, so the button's
			// look matches its state.
			putValue("SwingLargeIconKey", yes ? clearFilterIcon : clearFilterIconInactive);
			putValue(SMALL_ICON, yes ? clearFilterIcon : clearFilterIconInactive);
			super.setEnabled(yes);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			filter.clearFilters();
			// Setting the same filter again makes the list model re-evaluate rows against the now
			// empty sets.
			listModel.setFilter(filter);
	
			Component c = GuiUtils.getWindowAncestor((Component)e.getSource());
			if (c != null)
				c.repaint();
	
			// isActive is now false, so this disables the action itself before listeners hear of
			// the change.
			updateActions();
			firePropertyChange(CLEAR_FILTER_PROPERTY, false, true);
		}
	}
	
	private class StrategiesFilterAction extends BasicAction
	{
		private TreeFilter filter;
		private FilteredSortedListModel listModel;

		public StrategiesFilterAction(TreeFilter filter, FilteredSortedListModel listModel)
		{
			super(null, "StrategiesFilterError", funnelIcon);

			putValue("SwingLargeIconKey", funnelIcon);
			putValue(SMALL_ICON, funnelIcon);

			this.filter = filter;
			this.listModel = listModel;

			setEnabled(true);
		}

		@Override
		public void setEnabled(boolean yes)
		{
			super.setEnabled(yes);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			Component c = GuiUtils.getWindowAncestor((Component)e.getSource());
			// Opens the filter dialog owned by the window that holds the button that fired the
			// action.
			showDialog(c, filter);
		}
	}
	
	private WindowListener windowListener = new WindowAdapter()
	{
		@Override
		public void windowClosing(WindowEvent e)
		{
			// Applies the panel's pending choice before the window closes, and keeps the position
			// so the next showDialog reopens it in the same place.
			if(filterPanel != null)
				filterPanel.applyFilter();
			dialogLocation = dialog.getLocation();
		}
	};

	private String getFilterTitle()
	{
		String title = "";
		// Selector types other than strategies and all get an empty title.
		if(selectorType == SelectorTreeModel.SelectorType.STRATEGIES)
			title = bundle.getString("StrategiesFilter");
		else if(selectorType == SelectorTreeModel.SelectorType.ALL)
			title = bundle.getString("TradablesFilter");
		
		return title;
	}

	/**
	 * Null until the dialog is first shown.
	 */
	public JDialog getDialog()
	{
		return dialog;
	}
}
