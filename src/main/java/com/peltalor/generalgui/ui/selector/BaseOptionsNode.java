/*
 * Groups options under collection nodes, one for each matching contract, option type and sub type.
 * addOption looks for a matching child with findCollectionNode and creates one with
 * createCollectionNode when none matches. It then adds the node and hands it the option.
 * Subclasses can change the option type and display name through getOptionType and getShortName,
 * and subType is passed on to each created collection.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Contract;
import com.peltalor.api.Option;
import com.peltalor.api.Tradable;

import javax.swing.tree.TreeNode;

public abstract class BaseOptionsNode extends BaseParentTreeNode
{
    /**
     * Stays -1 when the two-argument constructor is used, and is passed unchanged to every
     * collection node this node creates.
     */
    protected int subType = -1;

    protected BaseOptionsNode(PatsTreeNode a_Parent, SelectorTreeModel _SelectorTreeModel)
    {
        super(a_Parent, _SelectorTreeModel);
    }

    protected BaseOptionsNode(PatsTreeNode a_Parent, SelectorTreeModel _SelectorTreeModel, int subType)
    {
        super(a_Parent, _SelectorTreeModel);
        this.subType = subType;
    }

    // Finds the existing collection node matching the option's market, contract, option type and sub type
    protected OptionsCollectionNode findCollectionNode(Tradable tradable)
    {
        // Any tradable that is not an Option fails this cast with a ClassCastException, here and
        // in addOption.
        Option opt = (Option)tradable;
        int quickType = opt.getSubtype();
        Option.OptionType optionType = opt.getOptionType2();
        Contract m_future = opt.getContract();

        for (TreeNode node : children)
        {
            if ((node instanceof OptionsCollectionNode) && ((OptionsCollectionNode)node).commodity.equals(commodity)
                && ((OptionsCollectionNode)node).getMonth().equals(m_future) && ((OptionsCollectionNode)node).getOptionType() == optionType
                && (((OptionsCollectionNode)node).getSubType() < 0 || ((OptionsCollectionNode)node).getSubType() == quickType))
            {
                return (OptionsCollectionNode)node;
            }
        }
        return null;
    }

    public void addOption(Tradable tradable)
    {
        OptionsCollectionNode node = findCollectionNode(tradable);
        if (node == null)
        {
            // A new collection is built only when no child matches all four keys; it takes the
            // option's contract, this node's option type and sub type.
            node = (OptionsCollectionNode)createCollectionNode(((Option)tradable).getContract());
        }
        addChild(node, true);
        node.addTradable(tradable, true);
    }

    protected TreeNode createCollectionNode(Contract future)
    {
        return new OptionsCollectionNode(this, commodity, future, treeModel, getOptionType(), subType, getShortName(future));
    }

    protected String getShortName(Contract contract)
    {
        return contract.getShortDisplayName();
    }

    protected Option.OptionType getOptionType()
    {
        return Option.OptionType.STANDARD_OPTION;
    }
}
