/*
 * Hosts options panels in tabs, one tab per market, all sharing one order handler. Tradables
 * arrive through the constructor, drag and drop, updateTradable(s) and updateCommodities. Each of
 * these ends in openCommodityTab, which picks or creates the tab for a market, followed by
 * loadTradables, which selects the tradables on the current tab. Property changes from the shared
 * handler and from the panels update the title or trigger a repaint. A bus listener clears the
 * held tradable when the same object is published under ExpiryDelegate; pack2 removes that
 * listener.
 */
package com.peltalor.tools.options;

import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsCommodityUpdated;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.desktop.WindowException;
import com.peltalor.util.Message;
import com.peltalor.util.interconnect.Bus;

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
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * Frame displaying the OptionsPanel.
 * 
 */
public class OptionsFrame extends JWTWindowPane implements
    ComponentWhichCanHaveItsCommodityUpdated, ComponentWhichCanHaveItsTradablesUpdated, DockAreaOwner, DropTargetListener, PropertyChangeListener {
    private static final Logger logger = Logger.getLogger(OptionsFrame.class);

    /**
 * Help id used in help menu
 */
    public static final String HELP_ID = "Options";
    /**
     * IS_4K_DISPLAY is inherited; it chooses between the two fixed window sizes.
     */
    public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1500,1100) : new Dimension(800, 600);
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");


    //maximum number of delivery months loaded when a commodity is opened
    private static final int DEFAULT_DELIVERY_MONTH_SELECTION_LENGTH = 4;
    /**
     * Set from the constructor and shown by setupContent; ExpirationListener clears it.
     */
    private Tradable tradable = null;
    /**
     * Kept in a final field so the same instance registered in the constructor can be removed in
     * pack2.
     */
    private final ExpirationListener expirationListener = new ExpirationListener();
	/**
	 * Passed to every panel that OptionTabCreator makes, and also used by getOrderHandler and
	 * getTradingContext.
	 */
	private OrderHandler optionsOrderHandler;
	private TabbableComponent tabbedComponent;

    public OptionsFrame() throws WindowException { 
    	this(null);
	}
    
    /**
     * The tool check throws before anything is built. The order handler must exist before
     * setupContent, because tab creation hands it to panels and setupContent registers this frame
     * on it.
     */
    public OptionsFrame(Tradable t) throws WindowException {
    	if (!((OptionsTool)ToolBarModel.getInstance().findTool("Options")).isVisibleByDefault()) {
    		throw new WindowException("Options is disabled.");
    	}
    	this.tradable  = t;
    	setTitle(bundle.getString("Options.title"));
    	this.optionsOrderHandler = new DefaultOrderHandler();
        setupContent();
        
//      Use the Options tool's icon for this window
        OverLayedIcon overLay = ToolBarModel.getInstance().findTool("Options").getOverlayIcon();
        // Set after setupContent, so when the tool has an overlay icon it replaces the branding
        // icon set there.
        if (overLay != null) {
                setIcon2(overLay.getBaseIcon());
        	}
        applySize(WINDOW_SIZE);
        Bus.getInstance().addListener(ExpiryDelegate.class, expirationListener);
    }

    @Override
    protected boolean isTradableRelevant2(Tradable trdbl) {
       // No selected tab means no tradable counts as relevant; otherwise the selected panel
       // decides.
       OptionsPanel panel = (OptionsPanel) tabbedComponent.getSelectedHolder();
        if (panel == null) {
        	return false;
        }

        return panel.supportsTradable(trdbl);
    }

    protected void init() {
    }
    
    protected boolean setupContent() {
    	List tabCreators = new ArrayList();
    	tabCreators.add(new OptionTabCreator());
		// The single creator builds the first, empty tab.
		tabbedComponent = new TabbableComponent(tabCreators, bundle.getString("Options.title"), this);
    	
 		OptionsPanel panel = (OptionsPanel) tabbedComponent.getSelectedHolder();
		// The panel of the first tab is also registered for tab events.
		tabbedComponent.addTabEventListener(panel);
 		add(tabbedComponent);
 		tabbedComponent.setTabsVisible(true);
 		super.setIcon2(Branding.getIconImage());
 		
 		List tempList = new ArrayList();
 		tempList.add(tradable);
 		// A null tradable skips showing tradables, leaving the first tab empty.
 		if (tradable != null)
 			this.showTradables(tempList);
 		
 		updateFrame();
 		optionsOrderHandler.addPropertyChangeListener(this);
 		// Constructing the DropTarget attaches it to this frame, with the frame as its listener.
 		new DropTarget (this, this); //Drop target for tradables selected from logged in screens.
        return true;
    }

	private void updateFrame() {
		tabbedComponent.registerShortcuts();
	}

    public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
    }

    public void dragOver(DropTargetDragEvent dropTargetDragEvent) {
    }

    public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {
    }

    public void dragExit(DropTargetEvent dropTargetEvent) {
    }

    public void drop(DropTargetDropEvent dropTargetDropEvent) {
        // The drop is accepted as a copy before its data is read. Empty or null data returns
        // early, and read failures are only logged.
        dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_COPY);

        Transferable transferable = dropTargetDropEvent.getTransferable();
        try {
            ArrayList al = (ArrayList) transferable.getTransferData(TradableListTransferable.PATS_TRADABLE_FLAVOUR);
            if (al == null || al.isEmpty()) {
                return;
            }
            showTradables(al);
        } catch (Exception e) {
            logger.error("Drop failed:", e);
        }

        dropTargetDropEvent.dropComplete(true);
    }


    private void showTradables(List trdbls) {
        // Only the first element chooses the tab, and the whole list is then selected there.
        // Example: [A in market X, B in market Y] opens X's tab, and both A and B go to that tab's
        // panel.
        if (trdbls.size() <= 0) {
            return;
        }
        Tradable trdbl = (Tradable) trdbls.get(0);
        // When the market has no options, openCommodityTab only warns, and the tradables still go
        // to whichever tab is selected.
        openCommodityTab(trdbl.getCommodity2());
        loadTradables(trdbls);
    }

    private void showWarning(String message) {
        MessagePoster.postComponentMessage(message, Message.MessageSeverity.WARN, this);
       
    }


    private void openCommodityTab(Market c) {
    	// A market with an empty option model gets a warning naming it, and no tab is opened or
    	// changed.
    	ListModel optionSet = c.getModelByType(Tradable.Type.OPTION);
    	
    	if (optionSet.getSize() == 0) {
    		this.showWarning(bundle.getString("NoOptions") +" " +c.getName());
    		return;
    	}
    		
        OptionsPanel panel = (OptionsPanel) tabbedComponent.getSelectedHolder().getContentComponent();

        //Default behaviour is to put it on the current tab, unless that already has a commodity
        if (panel.getUnderlying() == null) {
            panel.setName(c.getName());
            tabbedComponent.setTabTitle(panel, c.getName());
            tabbedComponent.selectComponent(panel);
            panel.setUnderlying(c);
            return;
        }

        //If there is already a tab for that commodity then put it on there
        for (Iterator i = tabbedComponent.getTabHolders().iterator(); i.hasNext();) {
            panel = (OptionsPanel) i.next();
            Market underlying = panel.getUnderlying();
            
            if (underlying == null) {
                panel.setName(c.getName());
                tabbedComponent.setTabTitle(panel, c.getName());
                tabbedComponent.selectComponent(panel);
                panel.setUnderlying(c);
                return;
            } else if (underlying.getName().equals(c.getName())) {
                tabbedComponent.selectComponent(panel);
                panel.setUnderlying(c);
                return;
            }
        }
        //Otherwise open a new tab for it
        tabbedComponent.addTab( this.new OptionTabCreator(c));
        tabbedComponent.selectComponent(tabbedComponent.findHolder(c.getName()).getContentComponent());
    }

    private void loadTradables(List trdbls) {
    	// Always targets the selected tab, which openCommodityTab has just chosen.
    	OptionsPanel panel = (OptionsPanel) tabbedComponent.getSelectedHolder().getContentComponent();
    	
    	panel.selectTradables(trdbls);
    }

	@Override
	public void updateTradable(Tradable tradable2) {
        List list = new ArrayList();
        list.add(tradable2);
        showTradables(list);
    }

    @Override
    public void updateTradables(ArrayList tradables) {
        showTradables(tradables);
    }

    @Override
    public void updateCommodities(List commodities) {
        // Example: a market with 6 tradables loads indexes 0 to 3; a market with 3 loads all 3.
        int numberOfDels = DEFAULT_DELIVERY_MONTH_SELECTION_LENGTH;
        for (Iterator i = commodities.iterator(); i.hasNext();) {
           Market com = (Market) i.next();
            openCommodityTab(com);
            List tradables = new ArrayList();
            ListModel model = com.getTradablesModel();
    		for (int index=0;index<model.getSize();index++) {
    			tradables.add((Tradable) model.getElementAt(index));
    		}
            if (tradables.size() >= numberOfDels) {
                // subList is a view over the temporary list, not a copy.
                loadTradables(tradables.subList(0, numberOfDels));
            } else {
                loadTradables(tradables);
            }
        }
    }

  

    /**
     * Without a market the tab is named "Add Tab" and has no underlying; with one it is named
     * after the market and opened on it.
     */
    private class OptionTabCreator implements TabbableComponent.TabCreator {
    	private Market commodity;
		public OptionTabCreator () {
			this(null);
		}
    	public OptionTabCreator (Market commodity) {
    		this.commodity = commodity;
    	}
		public String getName() {
			return commodity == null ? "Add Tab" : commodity.getName();
		}
		public TabComponentHolder createTab(String name) {
	        // Each panel shares the frame's order handler and reports its property changes back to
	        // the frame.
	        OptionsPanel panel = new OptionsPanel(OptionsFrame.this, optionsOrderHandler);
	    	panel.setName(name);
	       	
	    	panel.addPropertyChangeListener(OptionsFrame.this);
	    	if (commodity != null)
	    		panel.setUnderlying(commodity);
			// The same general font is passed for both arguments.
			OptionsFrame.this.applyFontTreeIfMatching(panel, GUISettings.getGeneralSettings().getFont(), GUISettings.getGeneralSettings().getFont()); 
			return panel;
		}
		
	}
    public void propertyChange(PropertyChangeEvent pce) {
        // "selectedTradable" sets the title to the base title plus ": " and the market's full
        // display name, or to the base title alone when nothing is selected.
        if (pce.getPropertyName().equals("selectedTradable")) {
            Tradable trdbl = optionsOrderHandler.getSelectedTradable();
            String title = (trdbl != null) ? ": " + trdbl.getCommodity2().getFullDisplayName() : "";
            setTitle(bundle.getString("Options.title") + title);
        }
        // "IMPLIEDS" only repaints the frame.
        if (pce.getPropertyName().equals("IMPLIEDS")) {
        	repaint();
        }
    }
	@Override
	public boolean addDockable(String tabName, DockType dockType, DockableManagedWindow window) {
		// The tab name is not passed on; null goes to the tabbed component instead.
		return tabbedComponent.addDockable(null, dockType, window);
	}
	@Override
	public void placeWindow(String tabName, DockableManagedWindow window, boolean changeSplit) {
		// The tab name and changeSplit are not passed on; null and true are always used.
		tabbedComponent.placeWindow(null, window, true);
	}
	@Override
	public TradingContext getTradingContext(String type, boolean checkC) {
        // Built from the shared handler's currently selected tradable.
        return new TradingContext(optionsOrderHandler, optionsOrderHandler.getSelectedTradable(), checkC);
    }
	@Override
	public OrderHandler getOrderHandler() {
		return optionsOrderHandler;
	}
	public String getHelpId() {
		return HELP_ID;
	}
	@Override
	protected String getDefaultName() {
		return HELP_ID;
	}

	@Override
	public void pack2() {
		// The bus listener is removed before the window is packed away, so expiry events stop
		// reaching this frame.
		Bus.getInstance().removeListener(expirationListener);
		super.pack2();
	}

	private class ExpirationListener implements Bus.Listener {

		public void grab(Object key, Object value) {
			// Compared by identity, so only the same object clears the field; an equal but
			// distinct tradable does not.
			if (value == tradable) {
				tradable = null;
				logger.debug("Purged tradable from OptionsFrame"+ value);
			}

			
		}
		
	}
}
