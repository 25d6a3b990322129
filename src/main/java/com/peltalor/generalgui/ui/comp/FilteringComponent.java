package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Tradable;
import com.peltalor.util.Filter;

import javax.swing.event.ChangeListener;

/**
 * A FilteringComponent is a Filter of Tradables.  To signal to its consumers that it may
 * have changed its filtering criteria, it fires ChangeEvents (using a Swing-style listener
 * interface).
 *
 */
public interface FilteringComponent extends Filter {
	
	/**
	 * Adds a Tradable to the set this filter works over.
	 */
	void addTradable(Tradable t);
	void removeTradable(Tradable t);
	void addChangeListener(ChangeListener l);
}
