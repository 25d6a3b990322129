/*
 * Tool for strategy contract tables. It opens StrategiesFrame windows that start empty, come from
 * a list or a single tradable, or are built from a trading context. It also builds its settings
 * screens lazily and exposes a fixed set of eight trade initiators. For a context, it creates the
 * frame, copies the context's order handler, and switches the account to the session's selected
 * account when the two differ. It then passes the single tradable, the tradable list and each
 * market's tradables to the frame, in that order.
 */
package com.peltalor.tools.strategies;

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
import com.peltalor.tools.strategies.initiators.LeftClickBidPriceInitiator;
import com.peltalor.tools.strategies.initiators.LeftClickBidVolumeInitiator;
import com.peltalor.tools.strategies.initiators.LeftClickOfferPriceInitiator;
import com.peltalor.tools.strategies.initiators.LeftClickOfferVolumeInitiator;
import com.peltalor.tools.strategies.initiators.RightClickBidPriceInitiator;
import com.peltalor.tools.strategies.initiators.RightClickBidVolumeInitiator;
import com.peltalor.tools.strategies.initiators.RightClickOfferPriceInitiator;
import com.peltalor.tools.strategies.initiators.RightClickOfferVolumeInitiator;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

public class StrategiesTool extends ContractTableTool {
	/**
	 * StrategiesFrame looks this tool up in ToolBarModel both through NAME and through the literal
	 * "Strategies", so the two must stay equal.
	 */
	public static String NAME = "Strategies";

	/**
	 * Covers left and right clicks on bid and offer, for both price and volume: 2 × 2 × 2 = 8
	 * shared instances.
	 */
	private final static TradeInitiator[] tradeinitiators = {LeftClickBidPriceInitiator.INSTANCE,
			LeftClickBidVolumeInitiator.INSTANCE, LeftClickOfferPriceInitiator.INSTANCE,
			LeftClickOfferVolumeInitiator.INSTANCE, RightClickBidPriceInitiator.INSTANCE,
			RightClickBidVolumeInitiator.INSTANCE, RightClickOfferPriceInitiator.INSTANCE,
			RightClickOfferVolumeInitiator.INSTANCE};

	public StrategiesTool() {
		super(false);
	}

	public ManagedWindow createWindow() {
		StrategiesFrame _frame = new StrategiesFrame();
		_frame.setVisible(true);
		return _frame;
	}

	public ManagedWindow createWindowForContext(TradingContext context) {
		// The cast holds because createWindow always returns a StrategiesFrame.
		final ContractTableFrame frame = (ContractTableFrame) createWindow();

		if (context.getOrderHandler() != null) {
			frame.getOrderHandler().copy(context.getOrderHandler());

			// The account is replaced only when both accounts are non-null and unequal. If the
			// copied handler has no account, the session's account is not applied.
			final AbstractTradable2 handleracc = frame.getOrderHandler().getSelectedAccount();
			final AbstractTradable2 favacc = SessionContext.getSessionContext()
					.getAccountGroupContext().getSelectedAccount();
			if (handleracc != null && favacc != null && !handleracc.equals(favacc)) {
				frame.getOrderHandler().setSelectedAccount(favacc);
			}
		}
		if (context.getTradable() != null) {
			frame.updateTradable(context.getTradable());
		}
		if (context.getTradables() != null) {
			frame.updateTradables(context.getTradables());
		}
		// Each market's tradables model is copied into a list element by element. A non-Tradable
		// element would throw ClassCastException.
		if (context.getCommodities() != null) {
			for (Market m : context.getCommodities()) {
				ListModel model = m.getTradablesModel();
				ArrayList list = new ArrayList();
				for (int i = 0; i < model.getSize(); i++) {
					list.add((Tradable) model.getElementAt(i));
				}
				// updateTradables is called once per market.
				frame.updateTradables(list);
			}
		}
		return frame;
	}

	public ManagedWindow createWindowForList(ArrayList list) {
		// A null list gives an empty frame, because the frame constructor skips updateTradables on
		// null.
		final ContractTableFrame frame = new StrategiesFrame(list);
		frame.setVisible(true);
		return frame;
	}

	public ManagedWindow createWindowForTradable(Tradable Tradable) {
		final ArrayList list = new ArrayList();
		list.add(Tradable);
		final ContractTableFrame frame = new StrategiesFrame(list);
		frame.setVisible(true);
		return frame;
	}

	public List<SettingsScreen> getSettingsScreens() {
		// Built on the first call and cached in the inherited settingsScreens field. The screens
		// come in this order: trade initiators, colors, then general strategy settings.
		if (settingsScreens == null) {
			settingsScreens = new ArrayList(2);
			settingsScreens.add(new TradeInitiatorSettingsScreen(this));
			settingsScreens.add(new ColorSettingsScreen(this));
			settingsScreens.add(new StrategiesSettings(this));
		}

		return settingsScreens;
	}

	public String getWindowTitle() {
		return NAME;
	}

	@Override
	public boolean isVisibleByDefault() {
		// Checked against the current session on every call, so the answer follows the session's
		// feature set.
		SessionContext sc = SessionContext.getSessionContext();
		return sc.getSession().hasFeature(30);
	}

	/**
	 * This returns the list of Trade Initiators available to this tool.
	 * @return All of the trade initiators of this tool
	 */
	public TradeInitiator[] getTradeInitiators() {
		// Returns the shared static array itself, not a copy.
		return tradeinitiators;
	}
}
