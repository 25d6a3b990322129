/*
 * Provides the window that shows live quotes for a set of tradables inside a tabbed contract
 * table. initComponents sets up the order handler, a single Default tab, the size, docking, on-top
 * state, icon and title. Each tab is built on demand by the TabCreator, which creates a
 * LiveQuotesPanel bound to this frame's order handler and to the registered quotes tool. The
 * constructor that takes tradables loads them only after the superclass constructor has run.
 */
package com.peltalor.tools.hotquotes;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.contracttable.ContractTableFrame;
import com.peltalor.generalgui.ui.contracttable.ContractTableTool;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent.TabCreator;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class HotQuotesFrame extends ContractTableFrame {
	public static final String HELP_ID = "LiveQuotes";

    private static final Logger logger = Logger.getLogger(HotQuotesFrame.class);
	private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
	/**
	 * High-resolution displays get a larger starting size, 1600 by 1100 instead of 820 by 550.
	 */
	private static final Dimension DEFAULT_WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1600, 1100) : new Dimension(820, 550);
	
	
	/**
	 * Holds the most recently created tab and is replaced each time createTab runs.
	 */
	private LiveQuotesPanel hotQuotesTab;

    public HotQuotesFrame() {
    	super();
    }
    
    public HotQuotesFrame(ArrayList<Tradable> tradables) {
    	super();
    	updateTradables(tradables);
    }

    @Override
    public String getHelpId() {
    	return HELP_ID;
    }

    @Override
    protected boolean initComponents() {
        try {
            setOrderHandler(new DefaultOrderHandler());
            
    		List<TabCreator> tabCreators = new ArrayList<TabCreator>();
    		tabCreators.add(createTabCreator("Default"));
    		
    		tabbable = new TabbableComponent(tabCreators, "Default", this);
    		tabbable.registerShortcuts();  
    		add(tabbable);

    		applySize(DEFAULT_WINDOW_SIZE);
    		
    	    setDocked(true);
            // Whether the frame stays on top comes from the general settings flag hotQuotesOnTop.
            setFrozen(generalSettings.isNamedFlag("hotQuotesOnTop"));

            // The tool is looked up by its registered name. If the lookup yields nothing or an
            // object of another type, an exception is thrown here, and the catch logs it and
            // returns false.
            ContractTableTool tool = (HotQuotesTool) ToolBarModel.getInstance().findTool(HotQuotesTool.NAME);
            setIcon2(tool.getOverlayIcon().getBaseIcon());
            setTitle(tool.toString());
            
            return true;
        } catch (Exception e) {
            logger.error("Failed to build GUI", e);
            return false;
        }
    }

	@Override
	public void refreshContent() { 
	    updateFrame();
	}

    @Override
    protected String getDefaultName() {
    	return "HotQuotes";
    }
    
   	
	private TabCreator createTabCreator(final String forName) { 
		TabCreator tabCreator =  new TabCreator() {    		
    		private String name = forName;

    		@Override
    		public String getName() {
    			return name;
    		}
    		
    		@Override
    		public TabComponentHolder createTab(String token) {               
    			hotQuotesTab = new LiveQuotesPanel(HotQuotesFrame.this.getOrderHandler(), (HotQuotesTool) ToolBarModel.getInstance().findTool(HotQuotesTool.NAME));
    			hotQuotesTab.setName(token);

    	        // A new tab copies the state of the currently selected quotes tab when there is
    	        // one, so opening a tab duplicates the view the user is on. When tabbable is still
    	        // null, or the selected holder is not a LiveQuotesPanel, the tab keeps its own
    	        // defaults.
    	        if (tabbable != null) {
    	        	TabComponentHolder tch = tabbable.getSelectedHolder();
    	        	if (tch != null && tch instanceof LiveQuotesPanel) {
    	        		LiveQuotesPanel selectedPanel = (LiveQuotesPanel) tch;
    	        		hotQuotesTab.copyFrom(selectedPanel);
    	        	}
    	        }
    			
    			applyFontTreeIfMatching(hotQuotesTab, GUISettings.getGeneralSettings().getFont(), GUISettings.getGeneralSettings().getFont());   
    			return hotQuotesTab;
    		}
    	};
    	return tabCreator;
    }	
}
