/*
 * Static entry points that log user actions to the session's MessageLogger: opening a screen,
 * starting the application, placing an order and an info message. Each does nothing when the
 * session has no logger. Otherwise it builds the matching log item and writes it with logTo. An
 * IOException from the write is caught and dropped, so a failed write does not reach the caller.
 */
package com.peltalor.generalgui.dingostuff;

import com.peltalor.api.OrderSpecification;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.util.dingo.MessageLogger;

import java.io.IOException;

public class ProMarkDingoLogger {

	public static void logOpenScreen(TradingContext tradingContext, TradingToolDescriptor ttd) {
		MessageLogger ml = SessionContext.getSessionContext().getMessageLogger();
		if (ml != null) {
			OpenTradingScreenItem ent = new OpenTradingScreenItem(tradingContext, ttd, null);
			try {
				ent.logTo(ml);
			} catch (IOException e) {}
		}
	}

	public static void logStartProMark() {
		MessageLogger ml = SessionContext.getSessionContext().getMessageLogger();
		if (ml == null)
			return;
		StartProMark sp = new StartProMark();
		try {
			sp.logTo(ml);
		} catch (IOException e) {}
	}

	public static void logPlaceOrder(OrderSpecification o) {
		MessageLogger ml = SessionContext.getSessionContext().getMessageLogger();
		if (ml == null)
			return;
		PlaceOrderLogItem poi = new PlaceOrderLogItem(o);
		try {
			poi.logTo(ml);
		} catch (IOException e) {}
	}

	public static void logInfoMessage(String s) {
		MessageLogger ml = SessionContext.getSessionContext().getMessageLogger();
		if (ml == null)
			return;
		InfoMessageLogItem iml = new InfoMessageLogItem(s, null);
		try {
			iml.logTo(ml);
		} catch (IOException e) {}
	}

}
