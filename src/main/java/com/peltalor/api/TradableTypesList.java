/*
 * A list model of TradableType entries built once from a commodity. It holds FUTURE, OPTION and
 * STRATEGY in that order, each only when the commodity has tradables of that type, and the
 * listener callbacks do nothing.
 */
package com.peltalor.api;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import com.peltalor.api.Tradable.Type;

class TradableTypesList extends DefaultListModel implements ListDataListener {

	private Commodity commodity;

	TradableTypesList(Commodity commodity) {
		this.commodity = commodity;
		addNode(Type.FUTURE, commodity.getTradables(Type.FUTURE));
		addNode(Type.OPTION, commodity.getTradables(Type.OPTION));
		addNode(Type.STRATEGY, commodity.getTradables(Type.STRATEGY));
	}

	/**
	 * The list must be non-null; an empty one adds nothing.
	 */
	public void addNode(Type type, ListModel list) {
		if (list.getSize() > 0)
			addElement(new TradableType(type, commodity));
	}

	public void intervalAdded(ListDataEvent listDataEvent) { }

	public void intervalRemoved(ListDataEvent listDataEvent) { }

	public void contentsChanged(ListDataEvent listDataEvent) { }
}
