/*
 * Captures which trading tool window was opened and on what: tool name, exchange codes, purpose,
 * lots and account. These come either from a live TradingContext or from a parsed log string.
 * toLogString writes them as key=value fields, each ended by the char 1, and parseLogString reads
 * that form back. open reopens the tool on replay, rebuilding a context from the saved codes.
 */
package com.peltalor.generalgui.dingostuff;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.OrderException;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.dingo.DingoAnnotation;

import java.util.ArrayList;
import java.util.List;
import java.util.Iterator;

public class ScreenActivation {
	private String toolName;
	private String[] tradeCodes;
	private String purpose;
	private int lots = 0;
	private String accountName;

	public ScreenActivation(String fromLogFile) {
		parseLogString(fromLogFile);
	}

	void parseLogString(String logMessage) {
		String[] tokens = logMessage.split("" + (char) 1);
		for (String token : tokens) {
			String[] widgetName = token.split("=");
			if (widgetName[0].equals("TA"))
				accountName = widgetName[1];
			if (widgetName[0].equals("CD"))
				tradeCodes = widgetName[1].split(",");
			if (widgetName[0].equals("PURPOSE"))
				purpose = widgetName[1];
			if (widgetName[0].equals("LTS"))
				lots = Integer.parseInt(widgetName[1]);
			if (widgetName[0].equals("TOOL"))
				toolName = widgetName[1];

		}
	}

	public ScreenActivation(TradingContext context, TradingToolDescriptor tool) {

		this.toolName = tool.getWindowTitle();
		// A list of tradables takes precedence over the single tradable; with neither, tradeCodes
		// stays null and open creates the window without a context.
		List tradables = context.getTradables();
		if (tradables != null) {
			int i = 0;
			tradeCodes = new String[tradables.size()];
			for (Iterator iter = tradables.iterator(); iter.hasNext();) {
				Tradable tradable = (Tradable) iter.next();
				tradeCodes[i++] = tradable.getExchangeCode();
			}
		} else if (context.getTradable() != null)
			tradeCodes = new String[] { context.getTradable().getExchangeCode() };
		if (context.getPurpose() != null)
			purpose = context.getPurpose().toString();

		if (context.getOrderHandler() != null) {
			lots = context.getOrderHandler().getLots();
			AbstractTradable2 account = context.getOrderHandler().getSelectedAccount();
			// With no account chosen in the handler, the session's default account is recorded
			// instead.
			if (account == null)
				account = SessionContext.getSessionContext().getSession().getDataSource()
						.getDefaultAccount();
			if (account != null)
				accountName = account.toString();

		}

	}

	void open() {
		ExchangeList exchangeList = SessionContext.getSessionContext().getSession().getDataSource();
		TradingToolDescriptor tool = (TradingToolDescriptor) ToolBarModel.getInstance().findTool(
				toolName);

		ManagedWindow window = null;

		TradingContext context = null;
		// Each code is resolved through the exchange list. Lots and account are restored only for
		// a single tradable, because a multi-tradable context gets no order handler here.
		if (tradeCodes != null) {
			ArrayList<Tradable> tradables = new ArrayList();
			for (String code : tradeCodes)
				tradables.add(exchangeList.getTradable(code));

			if (tradables.size() > 1)
				context = new TradingContext(tradables);
			else if (tradables.size() == 1) {
				OrderHandler orderHandler = new DefaultOrderHandler();
				orderHandler.setLots(lots);
				orderHandler.setSelectedAccount(exchangeList.getAccount(accountName));
				Tradable tradable = tradables.get(0);
				context = new TradingContext(orderHandler, tradable, tool.isPinned());
			}
		}
		// Also reached when tradeCodes is empty, since no branch above then builds a context.
		if (context == null)
			window = tool.createWindow();
		else
			window = tool.createWindowForContext(context);

		DesktopController desktopController = DesktopController.getInstance();
		BaseDesktop desktop = desktopController.getActiveDesktop();
		// Replay may start with no active desktop, so a default one is made and activated to
		// receive the window.
		if (desktop == null) {
			desktop = desktopController.createDefaultDesktop();
			desktopController.setActiveDesktop(desktop);
		}
		// A window that is a TradeAction runs against the desktop first; an OrderException is
		// printed and the window is still added.
		if (window instanceof TradeAction)
			try {
				((TradeAction) window).execute(desktop);
			} catch (OrderException e) {
				e.printStackTrace();
			}
		desktop.setActive(true);
		desktop.addWindow(window);
	}

	public String getToolName() {
		return toolName;
	}

	@Override
	public String toString() {
		return "Open " + toolName;
	}

	@DingoAnnotation(hidden = true)
	String toLogString() {
		// Fields go out in the order TA, CD, LTS, TOOL, PURPOSE. For account X, codes A and B,
		// lots 2 and tool T the result is TA=X, CD=A,B, LTS=2, TOOL=T, each followed by the char
		// 1.
		StringBuilder result = new StringBuilder();
		if (accountName != null && !accountName.isEmpty())
			result.append("TA").append("=").append(accountName).append((char) 1);
		if (tradeCodes != null && tradeCodes.length > 0) {
			result.append("CD").append("=").append(tradeCodes[0]);
			for (int i = 1; i < tradeCodes.length; i++) {
				result.append(",");
				result.append(tradeCodes[i]);
			}
			result.append((char) 1);
		}
		// Zero lots are left out, which parseLogString reads back as its default 0.
		if (lots != 0)
			result.append("LTS").append("=").append(lots).append((char) 1);
		if (toolName != null && !toolName.isEmpty())
			result.append("TOOL").append("=").append(toolName).append((char) 1);
		if (purpose != null)
			result.append("PURPOSE").append("=").append(purpose).append((char) 1);

		return result.toString();
	}
}
