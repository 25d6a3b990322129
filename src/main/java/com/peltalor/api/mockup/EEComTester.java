/*
 * Command-line check that starts a session, walks every exchange and commodity, refreshes each
 * commodity and prints each option it lists, then exits the JVM.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.Tradable;

import javax.swing.ListModel;

class EEComTester {

	public static void main(String args[]) {

		EESession session = new EESession();
		ExchangeList refMgr = session.getDataSource();

		ListModel exchanges = refMgr.getExchanges();
		for (int i = 0; i < exchanges.getSize(); i++) {

			Exchange exchange = (Exchange) exchanges.getElementAt(i);

			ListModel commodities = exchange.getCommodities();

			// Exchanges with no commodity list are skipped.
			if (commodities == null)
				continue;

			for (int j = 0; j < commodities.getSize(); j++) {

				System.out.println("Looking at element " + j);
				EECommodity commodity = (EECommodity) commodities.getElementAt(j);

				commodity.refresh();
				ListModel opts = commodity.getModelByType(Tradable.Type.OPTION);

				if (opts == null || opts.getSize() == 0)
					continue;

				for (int k = 0; k < opts.getSize(); k++) {

					// Each option element must be a MockOption, otherwise the cast throws
					// ClassCastException.
					MockOption f = (MockOption) opts.getElementAt(k);

					System.out.println(" Found opt >" + f + "<");

				}

			}

			// Printed once per exchange, since it sits inside the outer loop.
			System.out.println("FINISHED!!!!");
		}

		// Ends the JVM even if other non-daemon threads are still running.
		System.exit(0);
	}
}
