package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.OrderException;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.eetrader.ui.toolbar.WindowFactory;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.eetrader.ui.toolbar.WindowFontUpdater;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.SetTradableNameDialog;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.selector.favourites.ChangeFavouritesNameDialog;
import com.peltalor.generalgui.ui.selector.favourites.FavouritesNode;
import com.peltalor.generalgui.ui.shared.Filterable;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.DesktopException;
import com.peltalor.util.MutableDisplayName;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public abstract class AbstractContextMenu extends JPopupMenu
{
	Logger logger = Logger.getLogger(AbstractContextMenu.class);
	
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private JMenu filterMenu;
	private JMenu sendToMenu;
	private JMenu newWindowMenu;
	private JMenu floatableMenu;
	
	private JMenuItem removeFavouritesItem;
	private JMenuItem setNameItem;
	
	/** The currently selected nodes. */
	protected List selection;
	/** The tree path of the currently selected node. */
	protected TreePath path;
	
	protected OrderHandler orderHandler;
	protected ManagedWindow activeWindow;
	/**
	 * Call back for handling the new window menu.
	 */
	private ActionListener newMenuListener = new NewMenuActionListener();
	
	/**
	 * Call back for handling floating menu.
	 */
	private ActionListener floatingMenuListener = new FloatingMenuActionListener();
	
	private boolean changeNameEnabled;

	/**
	 * Constructs a menu for including in the selector. These items vary according
	 * to whether filtering and opening new windows are to be enabled.
	 * @param filterMenuEnabled Flag to indicate whether the filter menu item is enabled.
	 * @param sendToMenuEnabled flag to indicate whether the send to menu is enabled
	 * @param floatableMenuEnabled flag to indicate whether the float menu is enabled
	 * @param newWindowMenuEnabled flag if it is possible to open new Windows
	 * @param changeNameMenuItemEnabled flag if the set name menu item is enabled.
	 */
	protected AbstractContextMenu(boolean filterMenuEnabled, boolean sendToMenuEnabled, final boolean floatableMenuEnabled, boolean newWindowMenuEnabled, boolean changeNameMenuItemEnabled)
	{
		// Menus are built before changeNameEnabled is stored; buildMenus does not read that field,
		// so the order is harmless.
		buildMenus(filterMenuEnabled, sendToMenuEnabled, floatableMenuEnabled, newWindowMenuEnabled, changeNameMenuItemEnabled);
		this.changeNameEnabled = changeNameMenuItemEnabled;
	}
	
	/**
	 * Obtains the resource bundle used by this menu.
	 * @return the resource bundle for the menu.
	 */
	public ResourceBundle getResourceBundle()
	{
		return bundle;
	}
	
	/**
	 * @see javax.swing.JComponent#setVisible(boolean)
	 */
	public void setVisible(boolean b)
	{
		super.setVisible(b);
	}
	
	/**
	 * Sets the current tree path and selection during a trigger event.
	 * @param path  The current tree path.
	 * @param selection the current selection.
	 */
	public void setSelectionPath(TreePath path, List selection)
	{
		this.selection = selection;
		this.path = path;
		if (filterMenu != null)
		{
			buildFilterItems();
		}
		if (sendToMenu != null)
		{
			// Despite its name, buildFilterMenu builds the Send To menu, so it runs only when that
			// menu exists.
			buildFilterMenu();
		}
		if (newWindowMenu != null)
		{
			buildNewWindowMenu();
		}
		// These two items are removed and re-added on every selection change, so they appear only
		// for paths that need them.
		updateRemoveFavouritesItem();
		updateSetNameItem();
		
	}
	
	public void setSelection(List selection)
	{
		// With a null path, only the set name item can appear, and only if change name is enabled.
		setSelectionPath(null, selection);
	}
	
	public abstract void applyFilter(Filterable filterable);
	
	/**
	 * Triggered when the <code>Send To</code> menu item is selected.
	 * 
	 * @param window The window to which to relay the data.
	 */
	public abstract void sendTo(ManagedWindow window);
	
	/**
	 * Triggered when an entry in this menu's <code>Open New Window</code> menu is
	 * selected.
	 * 
	 * @param descriptor The descriptor for the selected item.
	 */
	public abstract void onNewMenuCommand(TradingToolDescriptor descriptor);
	
	/**
	 * Build the <code>Send To</code> menu.
	 */
	public abstract void buildFilterMenu();
	
	public abstract void buildNewWindowMenu();
	
	/**
	 * Build the <code>Float</code> menu.
	 */
	protected void buildFloatableMenu()
	{
		//Invisible menu if we haven't got an order handler registered
		if(orderHandler == null)
		{
			return;
		}
		// Reusing the existing menu keeps its place in the popup; only its items are replaced.
		if(floatableMenu != null)
		{
			floatableMenu.removeAll();
		}
		else
		{
			floatableMenu = new JMenu(bundle.getString("SelectorFloatableMenu"));
		}
		List tools = ToolBarModel.getInstance().getSortedTools();
		for(Iterator toolit = tools.iterator(); toolit.hasNext();)
		{
			Object tool = toolit.next();
			if(tool instanceof TradingToolDescriptor)
			{
				TradingToolDescriptor titem = (TradingToolDescriptor) tool;
				addFloatableItem(titem);
			}
		}
	}
	
	/** Sets up the filter items after the filter menu has been set up. */
	private void buildFilterItems()
	{
		filterMenu.removeAll();
		BaseDesktop activeDesktop = DesktopController.getInstance().getActiveDesktop();
		if (activeDesktop == null)
		{
			return;
		}
		Iterator iter = activeDesktop.windowIterator();
		while (iter.hasNext())
		{
			Object w = iter.next();
			if (w instanceof Filterable && w instanceof ManagedWindow)
			{
				filterMenu.add(new WindowFilterAction((ManagedWindow) w));
			}
		}
	}
	
	/**
	 * Constructs the appropriate menu items according to the boolean arguments.
	 * 
	 * @param filterEnabled true if the Filter menu item is to be included.
	 * @param sendEnabled flag if send to menu is enabled
	 * @param floatableEnabled flag if the float menu is enabled
	 * @param newWindowEnabled true if the New Window menu is enabled.
	 * @param changeNameMenuItemEnabled flag if the set name menu item is enabled
	 */
	private void buildMenus(boolean filterEnabled, boolean sendEnabled, boolean floatableEnabled, boolean newWindowEnabled, boolean changeNameMenuItemEnabled)
	{
		
		if (newWindowEnabled)
		{
			newWindowMenu = new JMenu(bundle.getString("SelectorNewWindow"));
			add(newWindowMenu);
		}
		if (sendEnabled)
		{
			sendToMenu = new JMenu(bundle.getString("SelectorSendTo"));
			add(sendToMenu);
		}
		if(floatableEnabled)
		{
			floatableMenu = new JMenu(bundle.getString("SelectorFloatableMenu"));
			add(floatableMenu);
		}
		/* Don't show the filter options if we're in jtrader mode. */		
		if (filterEnabled && !SessionContext.getSessionContext().isJTrader())
		{
			filterMenu = new JMenu(bundle.getString("SelectorFilter"));
			add(filterMenu);
		}
	
		// Created once but not added here; updateSetNameItem adds it per selection.
		setNameItem = new JMenuItem(bundle.getString("SelectorSetName"));
		setNameItem.addActionListener(new ChangeNameActionListener());
		
		// Set up the remove favourite node item.
		String label = bundle.getString("SelectorRemoveFavourites");
		removeFavouritesItem = new JMenuItem(label);
		// Removing a favourite uses the node at the end of the path when the item is clicked, not
		// when the menu was built.
		removeFavouritesItem.setAction(new BasicAction(label)
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (path != null)
				{
					SessionContext.getSessionContext().getUserFavourites().remove((PatsTreeNode)path.getLastPathComponent());
				}
			}
		});
		
	}

	/**
	 * Appends a new defined window (as returned by a trading tool) to the list of defined windows held on this
	 * menu's <code>Open New Window</code> menu.
	 * 
	 * @param tding The window to add to the the list of defined windows held on this
	 *        menu's <code>Open New Window</code> menu.
	 */
	protected void addNewWindowItem(TradingToolDescriptor tding)
	{
		// The window title is the action command, and the listener matches it against the toolbar
		// tools to find the tool again, so two tools with the same title resolve to the first one
		// found.
		JMenuItem mitem = new JMenuItem(tding.getShortName());
		mitem.setActionCommand(tding.getWindowTitle());
		mitem.addActionListener(newMenuListener);
		newWindowMenu.add(mitem);
	}
	
	/**
	 * Appends a new floatable alias to the menu that allows us to float the alias.
	 * @param alias the alias to add
	 */
	protected void addFloatableItem(TradingToolDescriptor alias)
	{
		JMenuItem mitem = new JMenuItem(alias.getShortName());
		mitem.setActionCommand(alias.getWindowTitle());
		mitem.addActionListener(floatingMenuListener);
		floatableMenu.add(mitem);
	}
	
	/**
	 * Appends a new defined window (as returned by a trading tool) to the list of defined windows held on this
	 * menu's <code>Open New Window</code> menu.
	 * 
	 * @param tool The window to add to the the list of defined windows held on this
	 *        menu's <code>Open New Window</code> menu.
	 */
	protected void addDefinedWindowItem(TradingTool tool)
	{
		JMenuItem mitem = new JMenuItem(tool.getShortName());
		mitem.setActionCommand(tool.getWindowTitle());
		mitem.addActionListener(newMenuListener);
		newWindowMenu.add(mitem);
	}
	
	/** Appends the specified window to the list on the <code>Send To</code> menu. */
	protected void addSendToItem(ManagedWindow win)
	{
		JMenuItem mitem = new JMenuItem(win.getTitle());
		mitem.setAction(new SendToMenuAction(win));
		sendToMenu.add(mitem);
	}
	
	/** Appends the 'Send To favourites item to the list on the <code>Send To</code> menu. */
	protected void addFavouritesItem()
	{
		String label = bundle.getString("SelectorFavourites");
		JMenuItem mitem = new JMenuItem(label);
		mitem.setAction(new BasicAction(label)
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (path != null)
				{
					SessionContext.getSessionContext().getUserFavourites().add((PatsTreeNode)path.getLastPathComponent(), null);
				}
			}
		});
                        
		sendToMenu.add(mitem);
		
		boolean enabled = true;
		// Requires a non-null path, unlike the action above, which checks for null.
		PatsTreeNode node = (PatsTreeNode)path.getLastPathComponent();
		// Disabled for the favourites node itself and for nodes already in favourites, so nothing
		// is added twice.
		if (SelectorUtil.isFavouritesNode(node))
		{
			enabled = false;
		}
		else if (SessionContext.getSessionContext().getUserFavourites().contains(node))
		{
			enabled = false;
		}
		mitem.setEnabled(enabled);
	}
	
	protected void updateRemoveFavouritesItem()
	{
		remove(removeFavouritesItem);
		if (path != null && path.getLastPathComponent() instanceof FavouritesNode)
		{
			add(removeFavouritesItem);
		}
	}
	
	/**
	 * Provide the set name entry on the pop up menu.
	 */
	protected void updateSetNameItem()
	{
		remove(setNameItem);
		if (path != null)
		{
			// Favourites nodes can always be renamed; other nodes only when change name is
			// enabled.
			if ((PatsTreeNode)path.getLastPathComponent() instanceof FavouritesNode)
			{
				add(setNameItem);
			}
			else if(changeNameEnabled)
			{
				add(setNameItem);
			}
		}
		else if(changeNameEnabled)
		{
			add(setNameItem);
		}
	}
	
	/** Removes all entries from the <code>Send To</code> menu. */
	protected void clearSendToMenu()
	{
		sendToMenu.removeAll();
	}
	
	/** Removes all of the entries from the New Window menu. */
	protected void clearNewWindowMenu()
	{
		newWindowMenu.removeAll();
	}
	
	/**
	 * Opens the specified window on the desktop. If no desktop is active, a default desktop is created.
	 * 
	 * @param defdtool the tool to open on the desktop.
	 */
	private void openDefinedWindow(TradingTool defdtool)
	{
		// selection must be an ArrayList here or the cast fails. A null result from buildItems
		// means nothing is opened.
		Object[] objs = defdtool.buildItems((ArrayList) selection);
		DesktopController controller = DesktopController.getInstance();
		if (objs != null)
		{
			BaseDesktop desktop = controller.getActiveDesktop();
			if (desktop == null)
			{
				/* Create a new desktop if none exists. */
				desktop = controller.createDefaultDesktop();
				controller.setActiveDesktop(desktop);
			}
			desktop.setActive(true);
			ManagedWindow w = null;
			try
			{	
				// objs[0] holds constructor parameter types and objs[1] the matching arguments.
				w = desktop.addWindow(defdtool.getKey(), (Class[])objs[0], (Object[])objs[1]);
			}
			catch (DesktopException f)
			{
				logger.error("Failed to add defined window ", f);				
			}
			// If adding failed, w is null and activateWindow returns at once.
			activateWindow(w);
		}

	}
	
	/**
	 * Activates the specified window on the current active desktop.
	 * 
	 */
	protected void activateWindow(ManagedWindow w)
	{
		if (w == null)
			return;
		DesktopController controller = DesktopController.getInstance();
		BaseDesktop desktop = controller.getActiveDesktop();
		if (desktop == null)
		{
			/* Create a new desktop if none exists. */
			desktop = controller.createDefaultDesktop();
			controller.setActiveDesktop(desktop);
		}
		// A TradeAction executes against the desktop before it is added to it.
		if(w instanceof TradeAction)
		{
			try
			{
				((TradeAction)w).execute(desktop);
			} catch (OrderException e)
			{
				logger.error("Error activating TradeAction ", e);
			}
		}
		desktop.setActive(true);
		// The window is added again even though openDefinedWindow already added it via addWindow.
		desktop.addWindow(w);
	}
	
	/** Class representing a dynamic menu entry for applying a filter to the screen. */
	private final class WindowFilterAction extends BasicAction
	{

		/** The Filterable to apply. */
		private ManagedWindow window;
		
		/**
		 * Constucts an instance of this class for the specified window.
		 * @param windowArg The window whose title names the menu entry.
		 */
		public WindowFilterAction(ManagedWindow windowArg)
		{
			super(windowArg.getTitle());
			this.window = windowArg;
		}
		
		/** Applies the current filter. */
		public void actionPerformed(ActionEvent e)
		{
			applyFilter((Filterable)window);
		}
	}
	
	/** Handles sending to a managed window. */
	private class SendToMenuAction extends BasicAction
	{
		private ManagedWindow mw;
		
		public SendToMenuAction(ManagedWindow mw)
		{
			super(mw.getTitle());
			this.mw = mw;
		}
		
		public void actionPerformed(ActionEvent ae)
		{
			sendTo(mw);
		}
	}
	
	/**
	 * Call back for creating a floating window
	 */
	private class FloatingMenuActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			String com = e.getActionCommand();
			List tools = ToolBarModel.getInstance().getSortedTools();
			for(Iterator iter = tools.iterator(); iter.hasNext();)
			{
				//Only activate if we've got a factory and an alias
				Object toolset = iter.next();
				// Only tools that are both a factory and a descriptor can be floated; other
				// entries are skipped.
				if(toolset instanceof WindowFactory && toolset instanceof TradingToolDescriptor)
				{
					WindowFactory tool = (WindowFactory)toolset;
					TradingToolDescriptor talias = (TradingToolDescriptor)toolset;
					if(talias.getWindowTitle().equals(com))
					{
						// The created window must be a HelpEnabledWindowPane or the cast fails.
						WindowFontUpdater.refreshWindow((HelpEnabledWindowPane)tool.create(orderHandler, activeWindow));
						return;
					}
				}
			}
			//If we get here we've got a problem
			logger.info("Unknown action command: " + com);
		}
	}
	
	/** Call back for opening menu items. */
	private class NewMenuActionListener implements ActionListener
	{
		/** @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) */
		public void actionPerformed(ActionEvent e)
		{
			String com = e.getActionCommand();
			// Unlike the float listener, this searches toolbar tools rather than sorted tools, and
			// an unmatched command is ignored without logging.
			List tooldings = ToolBarModel.getInstance().getToolbarTools();
			for (Iterator iter = tooldings.iterator(); iter.hasNext();)
			{
				Object toolset = iter.next();
				if (toolset instanceof TradingToolDescriptor)
				{
					TradingToolDescriptor tding = (TradingToolDescriptor)toolset;
					if (tding.getWindowTitle().equals(com))
					{
						onNewMenuCommand(tding);
						return;
					}
				}
				else if(toolset instanceof TradingTool)
				{
					TradingTool tool = (TradingTool)toolset;
					if(tool.getWindowTitle().equals(com))
					{
						openDefinedWindow(tool);
						return;
					}
				}
			}
		}

	}
	
	private class ChangeNameActionListener implements ActionListener
	{
		/** @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) */
		public void actionPerformed(ActionEvent e)
		{
			if (path != null && path.getLastPathComponent() instanceof FavouritesNode)
			{
				new ChangeFavouritesNameDialog((FavouritesNode)path.getLastPathComponent()).setVisible(true);
			}
			else
			{
				// An empty selection does nothing; otherwise only the first selected item is
				// renamed and must be a MutableDisplayName.
				if(selection.size() == 0)
					return;
				final MutableDisplayName tableable = (MutableDisplayName)selection.get(0);
				new SetTradableNameDialog(tableable).setVisible(true);
			}
		}
	}
	
	private class PurgeActionListener implements ActionListener
	{
		/** @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) */
		public void actionPerformed(ActionEvent e)
		{
			SessionContext.getSessionContext().getSession().refreshSettings();
			((JMenuItem)e.getSource()).setEnabled(false);
		}
	}
}
