/*
 * Tree node that lazily fills its children from a ListModel of tradables and keeps them in step by
 * listening to that model. The first query of children or count runs init, which loads once,
 * registers the listener and adds a node for each accepted tradable. Later additions arrive
 * through intervalAdded, and removals trigger a sweep of expired children. Subclasses supply the
 * model through getListModel.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Market;
import com.peltalor.api.Tradable;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreeNode;

public abstract class CollectionNode extends AbstractPatsTreeNode implements ListDataListener
{
    protected String name;

    public CollectionNode(PatsTreeNode _Parent, Market _MarketID, String value, SelectorTreeModel _SelectorTreeModel)
    {
        super(_Parent, _SelectorTreeModel);
        this.name = value;
        this.commodity = _MarketID;
    }

    protected void init()
    {
        // The loaded flag makes loading run at most once, which also keeps the listener from being
        // registered twice.
        if (!loaded)
            loadChildren();
    }

    public void loadChildren()
    {
        ListModel model = getListModel();
        if (model != null)
        {
            model.addListDataListener(this);
            for (int i = 0; i < model.getSize(); i++)
            {
                Tradable tradable = (Tradable)model.getElementAt(i);
                if (accepts(tradable))
                    addTradableNode(tradable);
            }
        }
        // Set even when getListModel returns null, so init does not retry a node that has no
        // model.
        loaded = true;
    }

    protected boolean isLoaded()
    {
        init();
        // A loaded node with no children still reports false here, so getChildAt and getChildCount
        // keep calling requestLoad for an empty collection.
        return count() != 0;
    }

    protected abstract ListModel getListModel();

    /**
     * Tells whether a tradable of the list model gets a node: only tradables that match the
     * search terms and are not removed from the tree.
     * @param tradable the tradable
     * @return true if the tradable is shown
     */
    public boolean accepts(Object tradable)
    {
        return isMatchingTradable((Tradable)tradable);
    }

    @Override
    protected void onLoadChildren()
    {
        if (!isLoaded())
        {
            requestLoad();
        }
    }

    public TreeNode getChildAt(int childIndex)
    {
        if (!isLoaded())
        {
            requestLoad();
            return null;
        }
        else
        {
            if (childIndex >= children.size())
            {
                // An index past the last child gives null instead of an exception.
                return null;
            }
            else
            {
                return children.elementAt(childIndex);
            }
        }
    }

    public int getChildCount()
    {
        if (!isLoaded())
        {
            requestLoad();
            return 0;
        }
        else
        {
            return children.size();
        }
    }

    public int getIndex(TreeNode node)
    {
        // Checks the loaded flag directly, unlike getChildCount, so a loaded but empty node
        // answers -1 without requesting a load.
        if (!loaded)
        {
            requestLoad();
            return -1;
        }
        else
        {
            int count = getChildCount();
            for (int i = 0; i < count; i++)
            {
                // Children are matched by identity, not by equals.
                if (children.get(i) == node)
                {
                    return i;
                }
            }
            return -1;
        }
    }

    public String toString()
    {
        return name;
    }

    public void importTradables(TradableListTransferable tltf)
    {
        if (count() == 2)
        {
            super.importTradables(tltf);
        }
    }

    public TreeNode getNodeForTradable(Tradable tradable)
    {
        for (int i = 0; i < children.size(); ++i)
        {
            // Every child must be a TradableTreeNode or this cast fails; the tradable is also
            // matched by identity.
            TradableTreeNode tltn = (TradableTreeNode)children.get(i);

            if (tltn.getTradable() == tradable)
                return tltn;
        }
        return null;
    }

    public void intervalAdded(ListDataEvent e)
    {
        init();
        int start = e.getIndex0();
        // Index1 is inclusive, so one is added: an event with index0 3 and index1 5 reads elements
        // 3, 4 and 5.
        int end = e.getIndex1() + 1;
        for (int k = start; k < end; k++)
        {
            Tradable tradable = (Tradable)getListModel().getElementAt(k);
            if (accepts(tradable))
                addTradable(tradable, true);
        }
    }

    /**
     * Elements changed in place do not update the tree.
     */
    public void contentsChanged(ListDataEvent e)
    {
    }

    public void intervalRemoved(ListDataEvent e)
    {
        int index = e.getIndex0();
        // Apart from this check the event's indexes are not used; expiry alone decides which
        // children are removed.
        if (index >= 0)
        {
            for (int i = children.size() - 1; i >= 0; --i)
            {
                // Every child is checked, from the last one back, and only expired children are removed.
                AbstractPatsTreeNode child = (AbstractPatsTreeNode)children.get(i);

                if (SelectorUtil.isExpired(child))
                    child.removeFromParent();
            }
        }
    }
}
