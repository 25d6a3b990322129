package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.listener.TableRowEntryEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

@SuppressWarnings("serial")
public abstract class AbstractExchangeNode extends AbstractPatsTreeNode
{
	
	/** The exchange for this ExchangeTreeNode. */
	protected final Exchange exchange;
	
	/**
	 * Constructs an exchange tree node from the specified arguments.
	 * @param parent the parent node.
	 * @param exchangearg The exchange for this exchange node.
	 * @param model The tree model to which this exchange node belongs.
	 */
	public AbstractExchangeNode(TreeNode parent, Exchange exchangearg, SelectorTreeModel model)
	{
		super(parent, model);
		exchange = exchangearg;
	}
	
	/** Obtains the exchange for this node. */
	public Exchange getExchange()
	{
		return exchange;
	}
	
	/**
	 * Obtains the key data used to determine the sort ordering within the node's <code>TreeModel</code>.
	 * @return key data for sorting.
	 */
	public Comparable getSortKey()
	{
		// Nodes sort by their exchange, which must therefore be Comparable.
		return exchange;
	}
	
	public void onRowEntryAdded(TableRowEntryEvent rentry)
	{
		Object obj = rentry.getRowEntry();
		if (rentry.isTradable())
		{
			addTradable((Tradable)obj);
		}
		else
		{
			addEntry((Market)obj);
		}
	}
	
	public void onRowEntryRemoved(TableRowEntryEvent rentry)
	{
		Object obj = rentry.getRowEntry();
		if (rentry.isTradable())
		{
			Tradable tg = (Tradable)obj;
			// A removed tradable updates the entry of its second commodity.
			updateEntry(tg, tg.getCommodity2());
		}
		else
		{
			// A null tradable means a market entry itself was removed.
			updateEntry(null, (Market)obj);
		}
	}
	
	/**
	 * This method is triggered when a tradable has been added.
	 * @param tg The tradable which has been added.
	 */
	protected abstract void addTradable(Tradable tg);
	
	/**
	 * This method is triggered when a market entry has been added.
	 * @param item The market entry which has been added.
	 */
	protected abstract void addEntry(Market item);
	
	/**
	 * This method is triggered when a row entry has been removed.
	 * @param tg The tradable which has been removed, or <code>null</code>.
	 * @param dce The market entry to be removed.
	 */
	protected abstract void updateEntry(Tradable tg, Market dce);
	
	/**
	 * Locates the tree node for the specified commodity.
	 * @param c The instrument to be matched.
	 * @return the commodity tree node for the specified instrument or <code>null</code>.
	 */
	protected TradableTreeNode findTradableNode(Tradable c)
	{
		TradableTreeNode ctn = null;
		if (children != null)
		{
			for (int i = 0; i < children.size(); i++)
			{
				Object obj = children.elementAt(i);
				if (obj instanceof TradableTreeNode)
				{
					TradableTreeNode temp = (TradableTreeNode)obj;
					// Matches by identity, not equals, so only the same tradable instance is
					// found.
					if (temp.getTradable() == c)
					{
						return temp;
					}
				}
			}
		}
		// Always null here; a match returns inside the loop.
		return ctn;
	}
	
	/** @see com.peltalor.generalgui.ui.selector.AbstractPatsTreeNode#findNode(com.peltalor.api.Tradable) */
	protected TreeNode findNode(Tradable c)
	{
		return findTradableNode(c);
	}
	
	protected class ExchangeListener implements PropertyChangeListener
	{
		/** @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent) */
		public void propertyChange(PropertyChangeEvent pce)
		{
			// Only connectivity status changes repaint the node, and the tree model is updated on
			// the Swing event thread because the event may come from another thread.
			if ("connectivityStatus".equals(pce.getPropertyName()))
			{
				Runnable runner = new Runnable() {
					public void run()
					{
						treeModel.nodeChanged(AbstractExchangeNode.this);
					}
				};
				SwingUtilities.invokeLater(runner);
			}
		}
	}
}
