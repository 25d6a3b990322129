/*
 * Base Swing panel for one side of an at-best display: subclasses build the header, content and
 * level view, and this class lays them out in a BorderLayout and keeps them in step with a
 * tradable. setTradable moves a property listener to the new tradable, and each property event
 * re-reads the level list through refresh. dispose clears the tradable so the listener is
 * detached.
 */
package com.peltalor.tools.atbest;

import com.peltalor.api.NamedCode;
import com.peltalor.api.Tradable;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

abstract class AtBestPanel extends JPanel implements Disposable {
	/** BID (0) or OFFER (1) **/
	protected int priceType;
	private AtBestCell header;
	private Tradable tradable;
	private final AtBestListener listener = new AtBestListener();

	AtBestPanel(final int priceType) {
		this.priceType = priceType;
		// createHeader and createContent are called from this constructor, so subclass overrides
		// run before the subclass's own field initializers.
		header = createHeader(priceType);
		layoutComponents();
	}
	
	protected abstract JComponent createContent(final int priceType);
	protected abstract JPanel createSidePanel(final int priceType);

	protected abstract AtBestCell createHeader(final int priceType);

	protected abstract boolean isBidSide();

	protected abstract void setLevels(List<NamedCode> levels);
	
	private void layoutComponents() {
		setLayout(new BorderLayout());
		add(createContent(priceType), BorderLayout.CENTER);
		header.setOpaque(true);
		add(header, BorderLayout.NORTH);
		setMinimumSize(new Dimension(50, 0));
	}
	
	private void refresh() {	
		if (tradable != null) {
			// Type 0 reads the tradable's underlyings; any other value reads its dependents.
			setLevels(priceType == 0 ? tradable.getUnderlyings() : tradable.getDependents());
		}
		revalidate();		
	}
	
	public void setTradable(Tradable tradable) {
		// The listener is added and removed for every property.
		if (this.tradable != null) {
			this.tradable.removePropertyChangeListener(listener);
		}
		this.tradable = tradable;
		if (this.tradable != null) {
			this.tradable.addPropertyChangeListener(listener);
		}
		
		header.setTradable(tradable);
        refresh();        
		revalidate();
	}
	
	public void dispose() {
		setTradable((Tradable)null);
	}
	
	private class AtBestListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            refresh();
        }
    }

}
