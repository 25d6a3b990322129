/*
 * Broadcasts contract dates for tradables as they are added to exchanges in the session's data
 * source. The constructor attaches one shared listener to each exchange's tradable list, and
 * dispose detaches it from each exchange then in the same model. Only additions are acted on: for
 * each added row the publisher builds a contract date, and non-null results are passed to
 * ServerClientThread.broadcast.
 */
package com.peltalor.stas.sessionServer;

import com.peltalor.api.Exchange;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.stas.STASContractDate;
import com.peltalor.stas.ServerClientThread;
import com.peltalor.util.Disposable;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ContractRouter implements Disposable {

	private Session session;
	private ContractAddedListener contractAddedListener = new ContractAddedListener();
	private ReferenceDataPublisher downloader;
	private ListModel exchanges;

	public ContractRouter(StasSessionServer server, ReferenceDataPublisher download) {
		this.downloader = download;
		session = server.getSession();
		// addListeners runs once, here, so an exchange added to this model later gets no listener.
		exchanges = this.session.getDataSource().getExchanges();
		addListeners();
	}

	private void addListeners() {
		for (int i = 0; i < exchanges.getSize(); i++) {
			((Exchange) exchanges.getElementAt(i)).getTradables().addListDataListener(contractAddedListener);
		}
	}

	private void removeListeners() {
		for (int i = 0; i < exchanges.getSize(); i++) {
			((Exchange) exchanges.getElementAt(i)).getTradables().removeListDataListener(contractAddedListener);
		}
	}

	@Override
	public void dispose() {
		removeListeners();
	}

	private class ContractAddedListener implements ListDataListener {
		@Override
		public void intervalAdded(ListDataEvent e) {
			ListModel source = (ListModel) e.getSource();
			// ListDataEvent indices are inclusive: an event with index0 4 and index1 6 handles
			// three tradables, rows 4, 5 and 6.
			for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
				Tradable tradable = (Tradable) source.getElementAt(i);

				final STASContractDate contractDate = downloader.createContractDate(tradable);
				// Tradables for which createContractDate returns null are not broadcast.
				if (contractDate != null) {
					ServerClientThread.broadcast(contractDate, null);
				}
			}
		}

		/**
		 * Removals and changes trigger nothing; only added tradables are broadcast.
		 */
		@Override
		public void intervalRemoved(ListDataEvent e) {
		}

		@Override
		public void contentsChanged(ListDataEvent e) {
		}
	}
}
