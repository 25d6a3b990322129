/*
 * Tree node listing, for one commodity, the contract months that have overnight options, each as
 * an OptionsCollectionNode child. Children are built once from the commodity's options model,
 * after which the node listens to that model and keeps its child list in step as entries are added
 * or removed. Months are ordered and matched by lot size, then by flush(). The child list is
 * changed on the calling thread, while the matching tree-model notifications are posted to the
 * Swing event thread with invokeLater.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Contract;
import com.peltalor.api.Market;
import com.peltalor.api.Option;
import com.peltalor.api.Tradable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreeNode;

public class OvernightOptionsNode extends BaseOptionsNode implements
		ListDataListener {

	private static ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private String label = bundle.getString("SelectorOvernightOptions");

	public OvernightOptionsNode(PatsTreeNode parent, Market commodity,
			SelectorTreeModel model) {
		super(parent, model);
		this.commodity = commodity;
	}

	public OvernightOptionsNode(PatsTreeNode parent, Market commodity,
			SelectorTreeModel model, int i) {
		super(parent, model, i);
		this.commodity = commodity;
	}

	@Override
	protected void onLoadChildren() {
		if (!loaded) {

			ListModel model = getSourceModel();
			// The listener is added only when a source model exists.
			if (model != null) {
				model.addListDataListener(this);
				// The TreeSet orders months by their natural ordering and drops any that compare
				// equal before children are created.
				TreeSet datelist = new TreeSet();
				for (int i = 0; i < model.getSize(); i++) {
					datelist.add(model.getElementAt(i));
				}
				Iterator dates = datelist.iterator();
				while (dates.hasNext()) {
					Contract month = (Contract) dates.next();
					if (hasOptionOfType(Option.OptionType.OVERNIGHT_OPTION, month)) {
						// A non-negative subType is passed on so each child also filters by that
						// subtype.
						addChild(subType < 0 ? (TreeNode) new OptionsCollectionNode(
								this, commodity, month, this.treeModel,
								Option.OptionType.OVERNIGHT_OPTION)
								: (TreeNode) new OptionsCollectionNode(this,
										commodity, month, this.treeModel,
										Option.OptionType.OVERNIGHT_OPTION,
										subType));
					}
				}
			}

			// Marked loaded even when there is no source model, so a later call does not try
			// again.
			loaded = true;
		}
	}

	@Override
	protected Option.OptionType getOptionType() {
		return Option.OptionType.OVERNIGHT_OPTION;
	}

	@Override
	public boolean equals(Object candidate) {
		if (this == candidate) {
			return true;
		}
		if (candidate instanceof OvernightOptionsNode) {
			OvernightOptionsNode oon = (OvernightOptionsNode) candidate;
			return oon.commodity.equals(commodity) && oon.subType == subType;
		}
		return false;
	}

	@Override
	public void load() {
		commodity.reload();
	}

	@Override
	public int count() {
		return commodity.getHiddenCount();
	}

	@Override
	public TreeNode getNodeForTradable(Tradable t) {
		TreeNode ret = null;
		// Asks each month child in order and returns the first node found, or null if no child
		// holds the tradable.
		for (int i = 0; i < children.size(); i++) {
			ret = ((OptionsCollectionNode) children.get(i))
					.getNodeForTradable(t);
			if (ret != null) {
				break;
			}
		}
		return ret;
	}

	@Override
	public String toString() {
		return label;
	}

	protected ListModel getSourceModel() {
		return commodity.getOptionsModel();
	}

	// caution - inner class
	@Override
	public void intervalAdded(ListDataEvent e) {
		final ArrayList indices = new ArrayList();
		int j;
		// Index1 is inclusive, hence the +1; every added entry in the interval is examined.
		for (j = e.getIndex0(); j < e.getIndex1() + 1; j++) {
			Contract month = (Contract) getSourceModel().getElementAt(j);
			if (hasOptionOfType(Option.OptionType.OVERNIGHT_OPTION, month)) {
				// With no children the month is added as the first child.
				if (children.size() == 0) {
					addChild(createCollectionNode(month), true);
					indices.add(Integer.valueOf(0));
					continue;
				}
				for (int i = 0; i < children.size(); i++) {
					Contract candidate = ((OptionsCollectionNode) children
							.get(i)).getMonth();
					// Children are compared by lot size, then by flush(); a positive diff means
					// the existing child sorts after the new month. Example: child lot sizes 1 and
					// 5, new month lot 3: at i=0 diff is -2 and the child is not last, at i=1 diff
					// is 2, so index 1 is recorded.
					int diff = candidate.getLotSize() - month.getLotSize();
					if (diff == 0) {
						diff = candidate.flush() - month.flush();
					}
					boolean shouldInsert = false;
					if (diff != 0) {
						shouldInsert = diff > 0;
						if (shouldInsert) {
							addChild(createCollectionNode(month), true);
							indices.add(Integer.valueOf(i));
							break;
						} else {
							// insert at end
							if (i + 1 == children.size()) {
								addChild(createCollectionNode(month), true);
								indices.add(Integer.valueOf(i + 1));
								break;
							}
						}
					} else {
						// month already present
						break;
					}
				}
			}
		}
		// Nothing is posted when no month was inserted; the runnable captures the indices list, so
		// it must not change after this point.
		if (!indices.isEmpty()) {
			Runnable updater = new Runnable() {
				@Override
				public void run() {
					treeModel.nodesWereInserted(OvernightOptionsNode.this,
							toIntArray(indices));
				}
			};
			SwingUtilities.invokeLater(updater);
		}
	}

	// caution - inner class
	@Override
	public void intervalRemoved(ListDataEvent e) {
		final ArrayList indices = new ArrayList();
		final ArrayList removedItems = new ArrayList();
		ListModel source = getSourceModel();
		for (int i = 0; i < children.size(); i++) {
			OptionsCollectionNode ourVersion = (OptionsCollectionNode) children
					.get(i);
			Contract ourMonth = ourVersion.getMonth();
			boolean found = false;
			// A child survives if any source entry has the same lot size and flush() value.
			for (int j = 0; j < source.getSize(); j++) {
				found = false;
				Contract month = (Contract) source.getElementAt(j);
				int diff = ourMonth.getLotSize() - month.getLotSize();
				if (diff == 0) {
					diff = ourMonth.flush() - month.flush();
				}
				if (diff == 0) {
					found = true;
					break;
				}
			}
			if (!found) {
				// index in the child list as it was before any removal
				indices.add(Integer.valueOf(i + removedItems.size()));
				removedItems.add(ourVersion);
				children.remove(ourVersion);
				// Steps back so the element shifted into slot i is checked next. Example: children
				// A, B, C with A and C gone: A gets index 0, B stays, and C, now at slot 1, gets 1
				// + 1 = 2.
				i--;
			}
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {
				treeModel.nodesWereRemoved(OvernightOptionsNode.this,
						toIntArray(indices), removedItems.toArray(new Object[0]));
			}
		};
		SwingUtilities.invokeLater(r);
	}

	@Override
	public void contentsChanged(ListDataEvent e) {
	}

	/**
	 * Unboxes the collected Integer indices into the int array that the tree-model notifications
	 * take.
	 */
	private int[] toIntArray(ArrayList list) {
		int[] ret = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ret[i] = ((Integer) list.get(i)).intValue();
		}
		return ret;
	}

	@Override
	public Comparable getSortKey() {
		return label;
	}
}
