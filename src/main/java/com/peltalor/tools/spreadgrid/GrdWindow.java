/*
 * Hosts a grid tool as a tabbed window. A TabbableComponent holds GrdPanel tabs, each built by the
 * inner GridTabCreator, and every tab shares the window's order handler. Tradables passed to a
 * constructor or pushed later are added to the table of the currently selected tab only. Relevance
 * checks and trading contexts consult that same tab. Docking requests go to the tab component
 * without their name.
 */
package com.peltalor.tools.spreadgrid;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;

public class GrdWindow extends JWTWindowPane implements
		ComponentWhichCanHaveItsTradablesUpdated, DockAreaOwner {
	public static final String HELP_ID = "Grid";
	private final static ResourceBundle bundle = ResourceBundle //$NON-NLS-1$
			.getBundle("com.peltalor.generalgui.ui.ui_resources"); //$NON-NLS-1$
	private TabbableComponent tabs;
	private GrdTool tool;

	public GrdWindow() {
		// Looks up the registered tool by its name in the toolbar model; the cast throws if
		// another tool type is registered under that name.
		this((GrdTool) ToolBarModel.getInstance().findTool(GrdTool.TOOL_NAME));
	}

	@SuppressWarnings("unchecked")
	public GrdWindow(GrdTool tool) {
		this(tool, Collections.EMPTY_LIST);
	}

	public GrdWindow(GrdTool tool, List<Tradable> tradables) {
		super();
		setOrderHandler(new DefaultOrderHandler());
		this.tool = tool;
		// The icon resource key is the tool's window title plus a fixed suffix, resolved through
		// the shared bundle.
		String name = bundle.getString(tool.getWindowTitle() + "_image"); //$NON-NLS-1$
		setIcon2(ImageLoader.loadImage(GrdWindow.class, name));
		setTitle(tool.toString());

		ArrayList<TabbableComponent.TabCreator> creators = new ArrayList<TabbableComponent.TabCreator>();
		creators.add(new GridTabCreator());
		tabs = new TabbableComponent(creators,
				bundle.getString("GridTabTitle"), this);
		// Only the initially selected tab is wired here: it receives tab events and the
		// component's default actions as menu items, while later tabs get their actions in
		// createTab.
		GrdPanel panel = (GrdPanel) tabs.getSelectedHolder();
		tabs.addTabEventListener((TabbableComponent.TabEventListener) panel);
		for (Action action : tabs.getDefaultActions()) {
			panel.addMenuAction((BasicAction) action);
		}
		add(tabs);

		tabs.registerShortcuts();
		// Copied because the parameter may be an immutable list, such as the empty default, while
		// updateTradables takes an ArrayList.
		updateTradables(new ArrayList<Tradable>(tradables));
	}

	@Override
	protected void init() {
	}

	@Override
	public void pack2() {
		// Disposes every tab holder before the window's own pack2 runs.
		for (TabComponentHolder tab : tabs.getTabHolders()) {
			tab.dispose();
		}
		super.pack2();
	}

	@Override
	public boolean addDockable(String name, DockType type,
			DockableManagedWindow component) {
		// The dock name is not forwarded; null is passed instead, and revalidate lays out the new
		// dockable.
		boolean answer = tabs.addDockable(null, type, component);
		revalidate();
		return answer;
	}

	@Override
	public void placeWindow(String name, DockableManagedWindow window,
			boolean bottom) {
		tabs.placeWindow(null, window, bottom);
	}

	@Override
	public TradingContext getTradingContext(final String context,
			final boolean forBulk) {
		GrdPanel panel = (GrdPanel) tabs.getSelectedHolder();
		return new TradingContext(TabbableComponent.findTabbableComponent(this),
				panel.getOrderHandler(), panel.getOrderHandler().getSelectedTradable(),
				forBulk);
	}

	@Override
	public void updateTradable(Tradable tradable) {
		ArrayList<Tradable> list = new ArrayList<Tradable>();
		list.add(tradable);
		updateTradables(list);
	}

	@Override
	public void updateTradables(ArrayList<Tradable> list) {
		// Only the selected tab's table receives the tradables; other tabs are left unchanged.
		GrdPanel panel = (GrdPanel) tabs.getSelectedHolder();
		for (Tradable t : list) {
			panel.getTable().addTradable(t);
		}
	}

	@Override
	protected boolean isTradableRelevant2(Tradable tradable) {
		GrdPanel panel = null;
		// tabs is still null if this is called before the constructor has assigned it, and then no
		// tradable counts as relevant.
		if (tabs != null) {
			panel = (GrdPanel) tabs.getSelectedHolder();
		}
		return panel != null && panel.supportsTradable(tradable);
	}

	@Override
	public String getHelpId() {
		return HELP_ID;
	}

	private class GridTabCreator implements TabbableComponent.TabCreator {
		@Override
		public String getName() {
			return "Add Tab"; //$NON-NLS-1$
		}

		@Override
		public TabComponentHolder createTab(String name) {
			// Created lazily so that every tab shares the window's single order handler.
			if (GrdWindow.this.getOrderHandler() == null) {
				GrdWindow.this.setOrderHandler(new DefaultOrderHandler());
			}

			GrdPanel panel = new GrdPanel(GrdWindow.this, GrdWindow.this.tool,
					GrdWindow.this.getOrderHandler());
			panel.setName(name);
			// tabs is null if this runs before the window constructor has stored the tab
			// component; that constructor then adds the actions to the selected tab itself.
			if (tabs != null) {
				for (Action action : tabs.getDefaultActions()) {
					panel.addMenuAction((BasicAction) action);
				}
			}
			applyFontTreeIfMatching(panel, GUISettings.getGeneralSettings().getFont(),
					GUISettings.getGeneralSettings().getFont());
			return panel;
		}
	}

	@Override
	protected String getDefaultName() {
		return HELP_ID;
	}
}
