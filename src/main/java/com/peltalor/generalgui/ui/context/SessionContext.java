/*
 * A single shared context for the trading GUI. setSession must be called exactly once, and before
 * the first getSessionContext, which then creates the one instance on demand. The context builds
 * the contract and tradable models from the session's data source the first time they are asked
 * for. It also keeps one account-group context per component and a set of preload registrations.
 * savePreferences and loadPreferences write and read, under one node, the protection settings, the
 * preload keys, logging, the trade initiators of each toolbar tool, the auto-complete sources and
 * the order export context.
 */
package com.peltalor.generalgui.ui.context;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Market;
import com.peltalor.api.ProtectionSettings;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.InstrumentTableModel;
import com.peltalor.api.model.TradableTreeModel;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.selector.favourites.UserFavourites;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.util.autocomplete.AutoSourceRegistry;
import com.peltalor.util.autocomplete.AutoTextField;
import com.peltalor.util.config.Config;
import com.peltalor.util.dingo.MessageLogger;
import com.peltalor.util.help.HelpManager;

import java.applet.AppletContext;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**  Holds the session-wide models and contexts and saves and loads their preferences.
  */
public class SessionContext {
	private static ResourceBundle bundle =
		ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private static Logger logger = Logger.getLogger(SessionContext.class);

	private static SessionContext sessionContext;
	private static Session session;
	private InstrumentTableModel contractModel;
	private com.peltalor.api.model.TradableTreeModel tradableTreeModel;
	private UserContext userContext;
	private AppletContext appletContext;
	private OrderExportContext orderExportContext;

	private boolean enabled = true;

	/**
	 * Used as a set: each key maps to itself, so registering the same market and type twice stores
	 * it once.
	 */
	private HashMap<String, String> preloadKeys = new HashMap<String, String>();

	public static String FUTURE_PRELOAD = "preload_futures";
	public static String OPTION_PRELOAD = "preload_options";
	public static String STRATEGY_PRELOAD = "preload_strategies";
	public static String STOCK_PRELOAD = "preload_stocks";
	public static String CASH_PRELOAD = "preload_cash";
	public static String PROMPTS_PRELOAD = "preload_prompts";

	/**
	 * The map is static, so its entries are shared by every caller and stay for the life of the
	 * class.
	 */
	private static final Map<Component, TraderAccountGroupContext> mapTraderAccountGroup = new HashMap<Component, TraderAccountGroupContext>();
	private MessageLogger messageLogger;
	private HelpManager helpHandler;

	private UserFavourites userFavourites = new UserFavourites();

	/** sets the Session
	  */
	public static void setSession(Session s) {
		// A second call throws even if it passes the same session.
		if (SessionContext.session != null)
			throw new IllegalStateException(
				"setSession method may only be called once.");

		SessionContext.session = s;
	}

	public static SessionContext getSessionContext() {
		// The instance is created lazily only after a session exists, so the constructor and the
		// getters can read the static session.
		if (session == null)
			throw new IllegalStateException(
				"setSession method must be called before getSessionContext");
		if (sessionContext == null)
			sessionContext = new SessionContext();
		return sessionContext;
	}

	private SessionContext() {
	}

	/** @return the Session
	  */
	public Session getSession() {
		return session;
	}

	public boolean hasSessionFeature() {
		boolean result = false;
		// True only when the session reports feature 4.
		if (getSession().hasFeature(4)) {
			result = true;
		}
		return result;
	}

	public boolean isJTrader() {
		return Config.isJTrader();
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public AppletContext getAppletContext() {
		return this.appletContext;
	}

	public void setMessageLogger(MessageLogger mlog) {
		messageLogger = mlog;
	}

	public UserContext getUserContext() {
		return userContext;
	}

	public void setUserContext(UserContext userContext) {
		// This may be set only once; setting it again throws, even with the same object.
		if (this.userContext != null) {
			throw new IllegalStateException("Can only call setUserContext once");
		}
		this.userContext = userContext;
	}

	public OrderExportContext getOrderExportContext() {
		return orderExportContext;
	}

	public void setOrderExportContext(OrderExportContext
									  orderExportContext) {
		this.orderExportContext = orderExportContext;
	}

	/** @return the TableModel used to store contracts
	  */
	public InstrumentTableModel getContractModel() {
		// Built once from the data source's accounts; later calls return the same model.
		if (contractModel == null) {
			contractModel = new InstrumentTableModel(session.getDataSource().
				getAccounts());
		}
		return contractModel;
	}

	/** @return the TreeModel used to store contracts
	  */
	public TradableTreeModel getTradableTreeModel() {
		// Built once with a root label from the resource bundle and the exchange list current at
		// that time.
		if (tradableTreeModel == null) {
			ListModel exchanges = session.getDataSource().getExchanges();
			tradableTreeModel = new TradableTreeModel(bundle.getString(
				"TradableTreeRoot"));
			tradableTreeModel.setExchanges(exchanges);
		}
		return tradableTreeModel;
	}

	public UserFavourites getUserFavourites() {
		return userFavourites;
	}

	public void registerPreload(Market im, Tradable.Type type) {
		if (im == null)
			return;

		// The stored key has the form "exchange/market@preloadKey", for example
		// "E/M@preload_futures" for a FUTURE type. This is the form that PreloadWaitFrame splits
		// on "@" and "/". A type with no matching case stores only "E/M".
		String key = im.getExchange().getName() + "/" + im.getName();
		String newKey = key;
		switch (type) {
			case CASH:
				newKey = key + "@" + CASH_PRELOAD;
				break;
			case DAILY_PROMPTS:
				newKey = key + "@" + PROMPTS_PRELOAD;
				break;
			case FUTURE:
				newKey = key + "@" + FUTURE_PRELOAD;
				break;
			case OPTION:
				newKey = key + "@" + OPTION_PRELOAD;
				break;
			case STOCK:
				newKey = key + "@" + STOCK_PRELOAD;
				break;
			case STRATEGY:
				newKey = key + "@" + STRATEGY_PRELOAD;
				break;
		}
		preloadKeys.put(newKey, newKey);

	}

	public void savePreferences(Preferences uPrefs) {
		// Each section has its own try block, so a storage failure in one section is logged and
		// the later sections are still saved.
		try {
			ProtectionSettings.getDefault().saveState(uPrefs.
				node("defaultProtectionSpecification"));
		}
		catch (BackingStoreException ex) {
			logger.error("Failed to save defualt protection specification", ex);
		}

		int i = 0;
		// Preload keys are stored directly on uPrefs under the keys "0", "1", and so on, in the
		// map's iteration order. Other sections use child nodes, which keys() on this node does
		// not list.
		for (String val : preloadKeys.values()) {
			uPrefs.put("" + i, val);
			i++;
		}

		Preferences loggingPrefs = uPrefs.node("logging");
		try {
			MessageLogger.save(loggingPrefs);
		}

		catch (BackingStoreException ex) {
			logger.error("Failed to save LogNode setting", ex);
		}

		Preferences iniNode = uPrefs.node("TradeInitiators");

		ToolBarModel tbm = ToolBarModel.getInstance();

		// Toolbar entries that are neither a TradingTool nor a TradingToolDescriptor are skipped.
		// All initiators of one tool save into the same child node, named by the tool's window
		// title.
		for (int j = 0; j < tbm.getSize(); j++) {
			TradeInitiator[] tInis = null;
			Preferences child = null;
			if (tbm.getElementAt(j) instanceof TradingTool) {
				TradingTool tt = (TradingTool) tbm.getElementAt(j);
				tInis = tt.getInitiators();
				child = iniNode.node(tt.getWindowTitle());
			}
			else if (tbm.getElementAt(j) instanceof TradingToolDescriptor) {
				TradingToolDescriptor td = (TradingToolDescriptor) tbm.
					getElementAt(j);
				tInis = td.getTradeInitiators();
				child = iniNode.node(td.getWindowTitle());
			}

			if (tInis != null && child != null) {
				for (int k = 0; k < tInis.length; k++) {
					tInis[k].saveState(child);
				}
			}

		}

		try {
			AutoSourceRegistry asr = AutoSourceRegistry.getInstance();
			asr.saveState(uPrefs);
		}
		catch (BackingStoreException ex) {
			logger.error("Failed to save auto-complete sources");
		}

		try {
			// This relies on setOrderExportContext having been called. It comes last, so every
			// earlier section has already been written.
			this.orderExportContext.saveState(uPrefs);
		}
		catch (BackingStoreException ex) {
			ex.printStackTrace();
		}
	}

	public void loadPreferences(Preferences uPrefs) {
		// Unlike saving, loading runs in one try block, so a BackingStoreException stops every
		// step after the one that failed.
		try {
			ProtectionSettings.getDefault().loadState(uPrefs.
				node("defaultProtectionSpecification"));

			String[] keys = uPrefs.keys();
			String[] required = new String[keys.length];

			for (int i = 0; i < keys.length; i++) {
				required[i] = uPrefs.get(keys[i],"");
			}

			Preferences iniNode = uPrefs.node("TradeInitiators");

			ToolBarModel tbm = ToolBarModel.getInstance();

			// This mirrors the save loop, so each initiator reads from the node named by its
			// tool's window title.
			for (int j = 0; j < tbm.getSize(); j++) {
				TradeInitiator[] tInis = null;
				Preferences child = null;
				if (tbm.getElementAt(j) instanceof TradingTool) {
					TradingTool tt = (TradingTool) tbm.getElementAt(j);
					tInis = tt.getInitiators();
					child = iniNode.node(tt.getWindowTitle());
				}
				else {
					TradingToolDescriptor td = (TradingToolDescriptor) tbm.
						getElementAt(j);
					tInis = td.getTradeInitiators();
					child = iniNode.node(td.getWindowTitle());
				}

				if (tInis != null && child != null) {
					for (int k = 0; k < tInis.length; k++) {
						tInis[k].loadState(child);
					}
				}
			}

			AutoSourceRegistry asr = AutoSourceRegistry.getInstance();
			asr.loadState(uPrefs);
			// The auto-complete switch follows the general GUI setting once the sources are
			// loaded.
			if(GUISettings.getGeneralSettings().isEnableAutoComplete())
					AutoTextField.setAutoComplete(true);
			else
			AutoTextField.setAutoComplete(false);

			this.orderExportContext.loadState(uPrefs);
			MessageLogger.load(uPrefs.node("logging"));
		}
		catch (BackingStoreException ex) {
			logger.warn("could not load settings ", ex);
		}

	}

	public TraderAccountGroupContext getAccountGroupContext() {
		return getAccountGroupContext((Component) null);
	}

	public TraderAccountGroupContext getAccountGroupContext(Component
		compContext) {
		// Outside JTrader mode every component shares the single null-keyed context.
		if (!isJTrader())
			compContext = null;
		TraderAccountGroupContext rval = mapTraderAccountGroup.get(compContext);
		if (rval == null) {
			rval = new TraderAccountGroupContext();
			mapTraderAccountGroup.put(compContext, rval);
		}
		// A new context, or one that has lost its selection, selects the first entry of its
		// account list.
		if (rval.getSelectedAccount() == null) {
			AbstractTradable2 accountTemp = (AbstractTradable2) rval.accountList.
				getElementAt(0);
			rval.setSelectedAccount(accountTemp);
		}
		return rval;
	}

	public MessageLogger getMessageLogger() {
		return messageLogger;
	}

	public HelpManager getHelpHandler() {
		return helpHandler;
	}

	public void setHelpHandler(HelpManager helpHandler) {
		this.helpHandler = helpHandler;
	}
}
