/*
 * Registers the live-quotes tool, which opens HotQuotesFrame windows and seeds them from a trading
 * context, a list or a single tradable. It also supplies the settings screens and the
 * click-to-trade initiators that those frames use. Every window-creating method makes the frame
 * visible before returning it. NAME serves both as the window title and as the key HotQuotesFrame
 * uses to find this tool in the ToolBarModel, since both read the same static field.
 */
package com.peltalor.tools.hotquotes;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.contracttable.ContractTableFrame;
import com.peltalor.generalgui.ui.contracttable.ContractTableTool;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.ColorSettingsScreen;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.settings.TradeInitiatorSettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.hotquotes.initiators.LeftClickHitInitiator;
import com.peltalor.tools.hotquotes.initiators.LeftClickBidPriceInitiator;
import com.peltalor.tools.hotquotes.initiators.LeftClickBidVolumeInitiator;
import com.peltalor.tools.hotquotes.initiators.LeftClickOfferPriceInitiator;
import com.peltalor.tools.hotquotes.initiators.LeftClickOfferVolumeInitiator;
import com.peltalor.tools.hotquotes.initiators.RightClickBidPriceInitiator;
import com.peltalor.tools.hotquotes.initiators.RightClickBidVolumeInitiator;
import com.peltalor.tools.hotquotes.initiators.RightClickOfferPriceInitiator;
import com.peltalor.tools.hotquotes.initiators.RightClickOfferVolumeInitiator;
import com.peltalor.tools.hotquotes.initiators.LeftClickTakeInitiator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ListModel;

public class HotQuotesTool extends ContractTableTool {
	public static String NAME = "HotQuotes";
	
	/**
	 * Ten shared initiators, one per mouse gesture: left and right clicks on the bid or offer
	 * price and volume, plus a left-click hit and a left-click take. getTradeInitiators returns
	 * this same array instance.
	 */
	private static final TradeInitiator[] tradeinitiators = new TradeInitiator[] { LeftClickBidPriceInitiator.INSTANCE, 
	                                                                               LeftClickBidVolumeInitiator.INSTANCE, 
	                                                                               LeftClickOfferPriceInitiator.INSTANCE, 
	                                                                               LeftClickOfferVolumeInitiator.INSTANCE, 
	                                                                               RightClickBidPriceInitiator.INSTANCE, 
	                                                                               RightClickBidVolumeInitiator.INSTANCE, 
	                                                                               RightClickOfferPriceInitiator.INSTANCE, 
	                                                                               RightClickOfferVolumeInitiator.INSTANCE, 
	                                                                               LeftClickHitInitiator.INSTANCE, 
	                                                                               LeftClickTakeInitiator.INSTANCE};
	
	public HotQuotesTool() { 
		super();
		// In JTrader sessions the name gains a JT suffix. Because NAME is static, the change
		// affects the title and the lookup key for every frame.
		if (SessionContext.getSessionContext().isJTrader()) {
			NAME = NAME + "JT"; 
		}
	}

	@Override
	public ManagedWindow createWindow() {
		HotQuotesFrame hotQuotesFrame = new HotQuotesFrame();
		hotQuotesFrame.setVisible(true);
		return hotQuotesFrame;
	}
	
    @Override
    public ManagedWindow createWindowForContext(TradingContext tradingContext) {
    	// Goes through createWindow, so the frame is already visible when the context is applied
    	// to it.
    	ContractTableFrame hotQuotesFrame = (ContractTableFrame)createWindow();
    	
    	// Keep the frame's selected account in line with the session's account group selection.
    	if (tradingContext.getOrderHandler() != null) { 
    		hotQuotesFrame.getOrderHandler().copy(tradingContext.getOrderHandler());
    		
    		AbstractTradable2 contextAccount = hotQuotesFrame.getOrderHandler().getSelectedAccount();
    		AbstractTradable2 contextGroup = SessionContext.getSessionContext().getAccountGroupContext().getSelectedAccount();
    		if (contextAccount != null && contextGroup != null && !contextAccount.equals(contextGroup)) {
    			hotQuotesFrame.getOrderHandler().setSelectedAccount(contextGroup);
    		}
    	}
    	
 		// Context parts are applied in order: the single tradable, then the tradable list, then
 		// the tradables of each market. Each part that is present is passed to the frame, and
 		// absent parts are skipped.
 		if (tradingContext.getTradable() != null) { 
     		hotQuotesFrame.updateTradable(tradingContext.getTradable());
    	}
    	if (tradingContext.getTradables() != null) { 
    		hotQuotesFrame.updateTradables(tradingContext.getTradables());
    	}
    	if (tradingContext.getCommodities() != null) { 
    		Iterator<Market> it = tradingContext.getCommodities().iterator();
            while (it.hasNext()) { 
            	Market commodity = it.next();
            	
            	// Each market's list model is copied element by element into a plain list. For
            	// example, a market with three tradables yields one updateTradables call with a
            	// three-element list.
            	ListModel tradables = commodity.getTradablesModel();

            	ArrayList<Tradable> tradableList = new ArrayList<Tradable>(); 
            	for (int i = 0; i < tradables.getSize(); i++) {
            		Tradable tradable = (Tradable) tradables.getElementAt(i);
            		tradableList.add(tradable);
            	}
            	
           		hotQuotesFrame.updateTradables(tradableList);
           	}
    	}
 		return hotQuotesFrame;
    }
	
    @Override
    public ManagedWindow createWindowForList(ArrayList tradables) {
    	ContractTableFrame hotQuotesFrame = new HotQuotesFrame(tradables);
		hotQuotesFrame.setVisible(true);
		return hotQuotesFrame;
    }

    @Override
    public ManagedWindow createWindowForTradable(Tradable tradable) {
    	// A single tradable is wrapped in a one-element list so it follows the same constructor
    	// path as createWindowForList.
    	ArrayList<Tradable> tdbs = new ArrayList<Tradable>();
    	tdbs.add(tradable);
    	ContractTableFrame hotQuotesFrame = new HotQuotesFrame(tdbs);
		hotQuotesFrame.setVisible(true);
		return hotQuotesFrame;
    }	
	

	@Override
	public List<SettingsScreen> getSettingsScreens() {
		// Built on first request and reused afterwards. The screens appear in this order: trade
		// initiators, colours, then the general HQSettings screen.
		if (settingsScreens == null) {
			settingsScreens = new ArrayList<SettingsScreen>(2);
			settingsScreens.add(new TradeInitiatorSettingsScreen(this));
			settingsScreens.add(new ColorSettingsScreen(this));
			settingsScreens.add(new HQSettings(this));
		}
		return settingsScreens;
	}

	@Override
	public String getWindowTitle() {
		return NAME;
	}
	
	@Override
	public TradeInitiator[] getTradeInitiators() {
		return tradeinitiators;
	}

}
