package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * This window shows information about the recent prices in a tradable - known as "Last Traded".
 */
public class LastPriceWindow extends JWTWindowPane implements DropTargetListener, PropertyChangeListener {

	private static final long serialVersionUID = -1507758845688554564L;

	private static final Logger logger = Logger.getLogger(LastPriceWindow.class);

	// the actual panel which shows the information
	private LastPricePanel labelPanel;

	// this window can be bound to an OrderHandler
	private OrderHandler orderHandler;

	// the instance of this class
	public static LastPriceWindow INSTANCE;

	private int capacity, graphCapacity;

	private static final String WINDOW_CAPACITY = "capacity";

	private static final String GRAPH_CAPACITY = "gcapacity";

	/**
	 * The default size of this window in pixels (WxH).
	 */
	public static final Dimension WINDOW_SIZE = (IS_4K_DISPLAY) ? new Dimension(480, 550) : new Dimension(250, 300);

	/**
	 * Sets up the price window.
	 */
	public LastPriceWindow() {
		// With no arguments the panel keeps 20 entries and the graph keeps 4000; loadContent may
		// replace both from saved preferences.
		this(20, 4000);
	}

	// storing window per tradable (marketdata)
	private static Map<Tradable,LastPriceWindow> windowMap = new HashMap<>();

	/**
	 * Sets up the price window.
	 *
	 * @param capacity the capacity of the price panel
	 * @param graphCapacity the capacity of the graph
	 */
	public LastPriceWindow(int capacity, int graphCapacity) {
		// Both capacities must be set before initLayout, because initLayout builds the panel from
		// them.
		this.capacity = capacity;
		this.graphCapacity = graphCapacity;

		initLayout();

		// set default size
		applySize(WINDOW_SIZE);

		// a window listener to take care of removal off the order listener
		addListener3(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent we) {
				if (logger.isDebugEnabled())
					logger.debug("Disposing off LastPriceWindow");

				// labelPanel is always set by the time this runs, since initLayout assigns it in
				// the constructor.
				labelPanel.dispose();

				// orderHandler stays null unless setOrderHandler was called, so a window opened by
				// drop or by tradable has nothing to unbind.
				if (orderHandler != null) {
					orderHandler.removePropertyChangeListener(LastPriceWindow.this);
					orderHandler.dispose();
				}
			}

			@Override
			public void windowClosed(WindowEvent windowEvent) {
				// Clearing the shared instance makes the next getInstance build a fresh window
				// instead of returning a closed one.
				INSTANCE = null;
			}
		});

		// The drop target is created with this window as its own listener, so drop() below
		// receives tradables dragged onto it.
		new DropTarget(this, this);
	}

	@Override
	protected boolean isTradableRelevant2(Tradable tradable) {
		// Compares by reference, so only the exact Tradable object shown counts as relevant, not
		// an equal copy.
		return tradable == labelPanel.getTradable();
	}

	/**
	 * Binds this window to an order handler.
	 *
	 * @param handler
	 */
	@Override
	public void setOrderHandler(OrderHandler handler) {
		if (orderHandler != null) {
			orderHandler.removePropertyChangeListener("selectedTradable", this);
			orderHandler.dispose();
		}
		orderHandler = handler;
		// The handler's current selection is shown first; later changes arrive through
		// propertyChange.
		showTradable(handler.getSelectedTradable());

	 	// Add ourselves as listener, so we are informed, if the selected tradable changes
		handler.addPropertyChangeListener("selectedTradable", this);
	}

	/**
	 * @return The only instance of the Last Price Window
	 */
	public static LastPriceWindow getInstance() {
		// Lazily creates one shared window; every tool entry point goes through here, so they all
		// reuse the same window.
		if (INSTANCE == null) {
			INSTANCE = new LastPriceWindow();
		}

		return INSTANCE;
	}

	protected boolean initLayout() {
		setLayout(new BorderLayout());

		// The same capacities are passed again on every showTradable, so changing them later takes
		// effect on the next update.
		labelPanel = new LastPricePanel(capacity, graphCapacity);
		add(labelPanel, BorderLayout.CENTER);

		// set the icon of this window correctly - from toolbar
		OverLayedIcon icon = ToolBarModel.getInstance().findTool(LastTradedTool.NAME).getOverlayIcon();
		if (icon != null) {
			setIcon2(icon.getBaseIcon());
		}
		
		return true;
	}

	/**
	 * Shows the given tradable.
	 *
	 * @param tradable
	 */
	public void showTradable(Tradable tradable) {
		// A null tradable is passed through to the panel and gives the title "-".
		labelPanel.setTradable(tradable, capacity, graphCapacity);

		if (tradable != null) {
			setTitle(tradable.getFullDisplayName());
		} else {
			setTitle("-");
		}
	}

	// drag and drop support
	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void drop(DropTargetDropEvent event) {
		// The drop is accepted before the data is read, and dropComplete(true) is reported even
		// when reading fails and is only logged.
		event.acceptDrop(DnDConstants.ACTION_COPY);

		Transferable transferable = event.getTransferable();
		DataFlavor flavor = TradableListTransferable.PATS_TRADABLE_FLAVOUR;

		try {
			Object data = transferable.getTransferData(flavor);

			// the dropped data is a list of tradables
			ArrayList<Tradable> tradableList = (ArrayList<Tradable>) data;

			// only the first dropped tradable is shown
			if (tradableList.size() > 0) {
				// If the list is empty nothing changes, but the window still repaints.
				Tradable tradable = tradableList.get(0);
				showTradable(tradable);
			}
			repaint();
		} catch (Exception e) {
			logger.error("Error dropping tradables", e);
		}

		// Inform that the drop is complete
		event.dropComplete(true);
	}


	/**
	 * Called off the OrderHandler. We use it to update ourselves if the tradable we
	 * are supposed to show changes.
	 *
	 * @param evt
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only "selectedTradable" changes are acted on; the new value may be null, which clears
		// the display.
		if (evt.getPropertyName().equals("selectedTradable")) {
			showTradable((Tradable) evt.getNewValue());
		}
	}

	@Override
	public String getHelpId() {
		return "LastPriceWindow"; //NON-NLS
	}

	@Override
	protected String getDefaultName() {
	    return LastTradedTool.NAME;
	}

	@Override
	protected void loadContent(Preferences preferences) throws BackingStoreException {
		super.loadContent(preferences);

	    // The tradable is stored by exchange code in saveContent and looked up again through the
	    // session's data source.
	    String tradableCode = preferences.get("selectedTradable", null);
	    if (tradableCode != null) {
		    Tradable tradable = SessionContext.getSessionContext().getSession().getDataSource().getTradable(tradableCode);
		    // Capacities are restored only when a tradable was saved; otherwise the current values
		    // stay.
		    capacity = preferences.getInt(WINDOW_CAPACITY, capacity);
		    graphCapacity = preferences.getInt(GRAPH_CAPACITY, graphCapacity);
		    showTradable(tradable);
		    // The looked-up tradable may be null if the code no longer resolves, and is still used
		    // as the map key.
		    windowMap.put(tradable, this);
	    }

    }

	@Override
	protected void saveContent(Preferences preferences) throws BackingStoreException {
		super.saveContent(preferences);

		// Save the tradable with the last price panel
		Tradable tradable = labelPanel.getTradable();

		preferences.putInt(WINDOW_CAPACITY, capacity);
		preferences.putInt(GRAPH_CAPACITY, graphCapacity);
		if (tradable == null) {
		    // Removing the key keeps loadContent from restoring a stale tradable.
		    preferences.remove("selectedTradable");
		} else {
		    preferences.put("selectedTradable", tradable.getExchangeCode());
		}
    }

	public static Map<Tradable, LastPriceWindow> getWindowMap() {
		return windowMap;
	}

	/**
	 * Removes this window from the windowMap.
	 */
	@Override
	public boolean tryClose(boolean keepOnDesktop) {
		// Uses the tradable shown now, so an entry made under an earlier tradable in loadContent
		// is left in the map.
		windowMap.remove(labelPanel.getTradable());
		return super.tryClose(keepOnDesktop);
	}

}
