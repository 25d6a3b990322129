/*
 * Groups a commodity's weekly options under one tree node. It keeps a filtered, sorted view of the
 * commodity's options model that holds only ExtendedContract entries, ordered by
 * DeliveryMonthComparator. One OptionsCollectionNode child per month is created on the first
 * onLoadChildren call, which also subscribes this node to the view's changes. After that,
 * intervalAdded and intervalRemoved keep the children in step and tell the tree model later on the
 * Swing event thread. In both handlers, months are matched by comparing getLotSize() values and
 * then flush() values.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Contract;
import com.peltalor.api.ExtendedContract;
import com.peltalor.api.Market;
import com.peltalor.api.Option;
import com.peltalor.api.Tradable;
import com.peltalor.util.Filter;
import com.peltalor.util.FilteredSortedListModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreeNode;

/**
 * Collection node containing weekly options collections
 */
public class WeeklyOptionsNode extends BaseOptionsNode implements ListDataListener {

	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	protected static ResourceBundle apiBundle = ResourceBundle.getBundle("com.peltalor.api.common.api_common_resources");

	private String label = bundle.getString("SelectorWeeklyOptions");

	private FilteredSortedListModel optionsList;

	public WeeklyOptionsNode(final PatsTreeNode parent, final Market commodity, final SelectorTreeModel model) {
		super(parent, model);
		this.commodity = commodity;
		// Each node gets its own filtered, sorted view over the commodity's options model.
		optionsList = new FilteredSortedListModel(commodity.getOptionsModel());

		// only show weekly contracts
		optionsList.setFilter(new Filter() {
			@Override
			public boolean accepts(final Object o) {
				// Only ExtendedContract instances pass, which is what lets onLoadChildren cast to
				// ExtendedContract.
				return o instanceof ExtendedContract;
			}
		});
		optionsList.setComparator(new DeliveryMonthComparator());
	}

	@Override
	protected void onLoadChildren() {

		// The loaded guard means the list listener is added only once, and the children are built
		// only once.
		if (!loaded) {
			loaded = true;

			optionsList.addListDataListener(this);

			for (int i = 0; i < optionsList.getSize(); i++) {
				final Contract month = (ExtendedContract) optionsList.getElementAt(i);
				// A month gets a child only when hasMatchingOption accepts its contract months.
				if (hasMatchingOption(month.getContractMonths())) {
					addChild(new OptionsCollectionNode(this, commodity, month, treeModel, Option.OptionType.STANDARD_OPTION, getShortName(month)));
				}
			}
		}

	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}

		if (o instanceof WeeklyOptionsNode) {
			final WeeklyOptionsNode anotherNode = (WeeklyOptionsNode) o;
			// label comes from the same bundle key for every instance, so in practice two nodes
			// are equal when their commodities are equal.
			return anotherNode.commodity.equals(commodity) && label.equalsIgnoreCase(anotherNode.label);
		}

		return false;
	}

	@Override
	public void load() {
		commodity.reload();
	}

	@Override
	public int count() {
		// The count is delegated to the commodity's hidden count, not taken from the children.
		return commodity.getHiddenCount();
	}

	@Override
	public TreeNode findNode(final Tradable tradable) {
		TreeNode node = null;
		// Asks each child in order and returns the first non-null hit, or null when no child has
		// the tradable. Every child is assumed to be an OptionsCollectionNode.
		for (int i = 0; i < children.size(); i++) {
			final OptionsCollectionNode childNode = (OptionsCollectionNode) children.elementAt(i);
			node = childNode.findNode(tradable);
			if (node != null) {
				break;
			}
		}
		return node;
	}

	@Override
	public String toString() {
		return label;
	}

	@Override
	public void intervalAdded(final ListDataEvent e) {

		final ArrayList<Integer> indices = new ArrayList<Integer>();

		// getIndex1 is inclusive, hence the + 1 in the bound.
		for (int eventIndex = e.getIndex0(); eventIndex < (e.getIndex1() + 1); eventIndex++) {

			final Contract month = (Contract) optionsList.getElementAt(eventIndex);
			if (hasMatchingOption(month.getContractMonths())) {
				// Finds where the new month belongs by scanning for the first child that orders
				// after it. When there are no children yet, the month becomes the first child.
				if (children.isEmpty()) {
					addChild(
							new OptionsCollectionNode(this, commodity, month, treeModel, Option.OptionType.STANDARD_OPTION, getShortName(month)), true);
					indices.add(0);
					continue;
				}
				for (int monthIndex = 0; monthIndex < children.size(); monthIndex++) {
					final OptionsCollectionNode childNode = (OptionsCollectionNode) children.get(monthIndex);
					final Contract childMonth = childNode.getMonth();

					// The difference orders the existing child against the new month. For example,
					// a child lot size of 5 against a new month's 3 gives 2, which is above zero,
					// so the month is inserted at that child's index. Equal lot sizes fall back to
					// the flush() difference.
					int expiryComparison = childMonth.getLotSize() - month.getLotSize();

					if (expiryComparison == 0) {
						final int m = childMonth.flush();
						final int u = month.flush();
						expiryComparison = m - u;
					}

					// A month that matches an existing child on both keys adds nothing, so months
					// are never duplicated.
					if (expiryComparison == 0) {
						break;
					} else if (expiryComparison > 0) {
						addChild(
								new OptionsCollectionNode(this, commodity, month, treeModel, Option.OptionType.STANDARD_OPTION, getShortName(month)), true);
						indices.add(monthIndex);
						break;
					} else if (monthIndex + 1 == children.size()) {
						addChild(
								new OptionsCollectionNode(this, commodity, month, treeModel, Option.OptionType.STANDARD_OPTION, getShortName(month)), true);
						indices.add(monthIndex + 1);
						break;
					}

				}
			}
		}

		// The tree is told only when something was inserted. The indices are sorted ascending
		// before being passed to nodesWereInserted.
		if (!indices.isEmpty()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					Collections.sort(indices);
					treeModel.nodesWereInserted(WeeklyOptionsNode.this, toIntArray(indices));
				}
			});
		}
	}

	@Override
	public void intervalRemoved(final ListDataEvent e) {

		final ArrayList<Integer> indices = new ArrayList<Integer>();
		final ArrayList<OptionsCollectionNode> removedItems = new ArrayList<OptionsCollectionNode>();

		// The removed months are already gone from the list, so a child goes when no month left
		// in the list matches it.
		for (int nodeIndex = 0; nodeIndex < children.size(); nodeIndex++) {
			final OptionsCollectionNode childNode = (OptionsCollectionNode) children.get(nodeIndex);
			final Contract childMonth = childNode.getMonth();
			boolean found = false;
			for (int monthIndex = 0; monthIndex < optionsList.getSize(); monthIndex++) {
				final Contract month = (Contract) optionsList.getElementAt(monthIndex);
				// Uses the same two-key match as intervalAdded.
				int expiryComparison = childMonth.getLotSize() - month.getLotSize();
				if (expiryComparison == 0) {
					final int m = childMonth.flush();
					final int u = month.flush();
					expiryComparison = m - u;
				}
				if (expiryComparison == 0) {
					found = true;
					break;
				}
			}
			if (!found) {
				// The child is removed after the scan, and the tree is told later on the event
				// thread, using the indices it had before removal.
				indices.add(nodeIndex);
				removedItems.add(childNode);
			}
		}
		// The children are removed in one step after the scan, so nodeIndex positions stay valid
		// throughout the scan.
		children.removeAll(removedItems);

		// Posted even when nothing was removed, in which case both arrays are empty.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Collections.sort(indices);
				treeModel.nodesWereRemoved(WeeklyOptionsNode.this, toIntArray(indices), removedItems.toArray(new Object[removedItems.size()]));
			}
		});
	}

	@Override
	public void contentsChanged(final ListDataEvent e) {
		// not required

	}

	/**
	 * Unboxes the list into an int array, keeping the list's order.
	 */
	private int[] toIntArray(final ArrayList<Integer> intList) {
		final int intArray[] = new int[intList.size()];

		for (int i = 0; i < intList.size(); i++) {
			intArray[i] = intList.get(i).intValue();
		}

		return intArray;
	}

	@Override
	protected String getShortName(final Contract contract) {
		// For an ExtendedContract, the WEEKLY_OPTION_CODE text and the strike count are appended,
		// so a strike count of 4 makes the name end in 4. Other contracts keep their short display
		// name unchanged.
		String name = contract.getShortDisplayName();
		if (contract instanceof ExtendedContract) {
			final ExtendedContract ext = (ExtendedContract) contract;
			name = name + apiBundle.getString("WEEKLY_OPTION_CODE") + ext.getStrikeCount();
		}
		return name;
	}

	@Override
	public Comparable getSortKey() {
		// The node sorts by its label.
		return label;
	}
}
