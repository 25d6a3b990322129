/*
 * Tree node grouping the options of one contract month and option type, optionally narrowed to one
 * subtype. Its children come from a lazily built filtered, sorted list over the month's contract
 * months, with this node as the filter, so accepts decides which options appear. A bus listener
 * drops the month reference when an expiry event carries this same month object. Counting and
 * loading go through the commodity's hidden count and reload.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Contract;
import com.peltalor.api.Market;
import com.peltalor.api.Option;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.util.Filter;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.interconnect.Bus;

import javax.swing.ListModel;

public class OptionsCollectionNode extends CollectionNode implements Filter {

	private Contract month;
	private Option.OptionType optionType;
	/**
	 * A negative subtype means no subtype filter; accepts checks the subtype only when it is zero
	 * or more.
	 */
	private int subType = -1;
	private FilteredSortedListModel childModel;

	public OptionsCollectionNode(PatsTreeNode parent, Market commodity,
			Contract month, SelectorTreeModel model, Option.OptionType t) {
		this(parent, commodity, month, model, t, month.getShortDisplayName());
	}

	public OptionsCollectionNode(PatsTreeNode parent, Market commodity,
			Contract month, SelectorTreeModel model, Option.OptionType t, int i) {
		this(parent, commodity, month, model, t, month.getShortDisplayName());
		// Set after delegation, because the chained constructor stores -1.
		subType = i;
	}

	public OptionsCollectionNode(PatsTreeNode parent, Market commodity,
			Contract month, SelectorTreeModel model, Option.OptionType t,
			String name) {
		this(parent, commodity, month, model, t, -1, name);
	}

	public OptionsCollectionNode(PatsTreeNode parent, Market commodity,
			final Contract month, SelectorTreeModel model, Option.OptionType t,
			int i, String name) {
		super(parent, commodity, name, model);
		this.month = month;
		this.optionType = t;
		this.subType = i;
		// The comparison is by identity, so only the exact month object held here is cleared, not
		// an equal copy.
		Bus.getInstance().addListener(ExpiryDelegate.class, new Bus.Listener() {
			@Override
			public void grab(Object type, Object obj) {
				if (obj == OptionsCollectionNode.this.month) {
					OptionsCollectionNode.this.month = null;
				}
			}
		});
	}

	@Override
	protected ListModel getListModel() {
		if (childModel == null) {
			// Built once on first request and reused afterwards; the month must still be set at
			// that point, since its contract months seed the list.
			childModel = new FilteredSortedListModel(month.getContractMonths());
			childModel.setFilter(this);
		}
		return childModel;
	}

	@Override
	public void load() {
		if (commodity.getHiddenCount() == 0)
			commodity.reload();
	}

	@Override
	public boolean equals(Object candidate) {
		if (candidate == this) {
			return true;
		}
		if (candidate instanceof OptionsCollectionNode) {
			OptionsCollectionNode ocn = (OptionsCollectionNode) candidate;
			return ocn.commodity.equals(commodity) && ocn.month.equals(month)
					&& ocn.optionType == optionType && ocn.subType == subType;
		}
		return false;
	}

	@Override
	public int count() {
		return commodity.getHiddenCount();
	}

	public Contract getMonth() {
		return month;
	}

	@Override
	public boolean accepts(Object obj) {
		Option option = (Option) obj;
		// Objects the tree model has marked as removed are rejected before any type check.
		if (treeModel.getRemovedObjects().contains(obj)) {
			return false;
		}
		if (subType >= 0) {
			// Search term index 2 is compared, as a prefix, against the option's short display
			// name.
			return option.getOptionType2() == optionType
					&& option.getSubtype() == subType
					&& matchesPrefix(getSearchTerms()[2], option
							.getShortDisplayName());
		} else {
			return option.getOptionType2() == optionType
					&& matchesPrefix(getSearchTerms()[2], option
							.getShortDisplayName());
		}
	}

	public Option.OptionType getOptionType() {
		return optionType;
	}

	public int getSubType() {
		return subType;
	}

	@Override
	public Comparable getSortKey() {
		return month;
	}

}
