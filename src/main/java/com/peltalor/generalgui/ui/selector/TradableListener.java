/*
 * Redraws a tradable's node in the selector tree when the tradable's shortDisplayName changes.
 * Tree nodes register it on their tradables through the model's getTradableListener. The lookup
 * and the nodeChanged call are posted to the Swing event thread, so the change may be fired from
 * any thread.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Tradable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

class TradableListener implements PropertyChangeListener {

	private SelectorTreeModel selectorModel;

	public TradableListener(final SelectorTreeModel model) {
		this.selectorModel = model;
	}

	@Override
	public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
		// Other property names, and sources that are not Tradable, are ignored.
		if ("shortDisplayName".equals(propertyChangeEvent.getPropertyName())) {
			final Object source = propertyChangeEvent.getSource();
			if (source instanceof Tradable) {
				final Tradable tradable = (Tradable) source;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// The node is looked up when the runnable runs, not when the event fires.
						final TreeNode node = selectorModel.getNodeFor(tradable);
						selectorModel.nodeChanged(node);
					}
				});
			}
		}
	}

}
