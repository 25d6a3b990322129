/*
 * Account-like tradable whose value is the sum of getBidPrice over the book views that each
 * tradable in the order manager's account model holds for this account, so an empty model gives 0.
 * Scale is fixed at 1000 and getExchange returns null.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.BuyingPower;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Session;

import javax.swing.ListModel;

public class TestPosition extends AbstractTradable2 {

	private TestSession session;
	
	public TestPosition(Session session, String name, String symbol, boolean spot) {
		super(name, name, symbol, spot);
		// Any Session other than a TestSession fails this cast with ClassCastException at
		// construction.
		this.session = (TestSession) session;
	}

	@Override
	public int getScale() {
		return 1000;
	}

	@Override
	public BuyingPower getExchange() {
		return null;
	}

	@Override
	public double getValue() {
		double value = 0;
		TestOrderManager ordMgr = (TestOrderManager) session.getOrderManager();
		ListModel model = ordMgr.accountModel(this);
		for (int i = 0; i < model.getSize(); ++i) {
			TestTradable option = (TestTradable) model.getElementAt(i);
			TestTraderPosition pos = (TestTraderPosition) option.getBookView(this);
			double profitLoss = pos.getBidPrice();
			value += profitLoss;
		}
		return value;
	}

}
