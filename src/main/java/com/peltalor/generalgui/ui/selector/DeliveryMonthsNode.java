/*
 * A delivery-months node for a commodity whose children load once on first use and are shown only
 * while the commodity's hidden count is non-zero. When that count is zero, getChildAt and
 * getChildCount ask the commodity to reload and report no children. The node listens to the
 * commodity's property changes to refresh cachedCount.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Market;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.tree.TreeNode;

public class DeliveryMonthsNode extends BaseDeliveryMonthsNode implements PropertyChangeListener {
	protected String displayName;
	/**
	 * Set from count() in the constructor and on every property change; nothing in this class
	 * reads it.
	 */
	int cachedCount = 0;

	public DeliveryMonthsNode(PatsTreeNode parent, Market commodity, String name, SelectorTreeModel treeModel) {
		super(parent, treeModel, commodity);
		this.displayName = name;
		commodity.addPropertyChangeListener(this);
		cachedCount = count();
	}

	protected void init() {
		if (!loaded) {
			onLoadChildren();
			loaded = true;
		}
	}

    /**
     * init runs first, so children are loaded even when the count then turns out to be zero.
     */
    protected boolean hasTradables() {
        init();
        return count() != 0;
    }

    public TreeNode getChildAt(int i) {
        if(!hasTradables()) {
            load();
            return null;
        }
        return i >= children.size() ? null : children.elementAt(i);
    }

    public int getChildCount() {
        if(!hasTradables()) {
            load();
            return 0;
        }
        return children.size();
    }

	/**
	 * Before loading, a lookup triggers a reload and answers -1. After loading, the scan is
	 * bounded by getChildCount, which is 0 while the count is zero, so every node then gets -1.
	 */
	public int getIndex(TreeNode node) {
		if (!loaded) {
			load();
			return -1;
		}
		for (int i = 0; i < getChildCount(); i++) {
			if (children.get(i) == node)
				return i;
		}
		return -1;
	}

	/**
	 * Asking for the label forces the children to load.
	 */
	public String toString() {
		init();
		return displayName;
	}

	public Comparable getSortKey() {
		return displayName;
	}

	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		cachedCount = count();	
	}

	public void load() {
		commodity.reload();
	}

	public int count() {
		return commodity.getHiddenCount();
	}
}
