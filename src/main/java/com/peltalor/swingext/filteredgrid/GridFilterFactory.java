/*
 * Base for factories that attach one named column filter to a grid's GridListFilter and expose it
 * through an action, a status text and a modal dialog. getListModel finds the list model behind a
 * table model, and getOrCreateFilter looks up or registers the column filter under getFilterName.
 * Each change to a column filter is followed by setFiltered on the list filter, which refreshes
 * its state.
 */
package com.peltalor.swingext.filteredgrid;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.table.FilteredSortedTableModel;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.TableModel;

public abstract class GridFilterFactory<COLUMNTYPE,ITEM_TYPE> extends ColActionFilterFactory<ITEM_TYPE>
{
	private Icon icon;
	private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.swingext.grid.grid_resources");
	private static final ResourceBundle swingExtBundle = ResourceBundle.getBundle("com.peltalor.swingext.swingext_resources");

	public GridFilterFactory(Icon icon)
	{
		this.icon = icon;
	}


	public BasicAction[] getActions(TableModel model) {
		return new BasicAction[0];

	}

	@Override
	public BasicAction getAction(TableModel model)
	{
		final FilteredSortedListModel listModel = getListModel(model);
		// Clears this factory's column filter on the list model captured here, and is enabled only
		// while accepts2 reports the filter active.
		BasicAction a = new BasicAction("Clear Filter")
		{
			public void actionPerformed(ActionEvent ae)
			{
				configure(listModel);
			}
		};

		a.setEnabled(accepts2(getListModel(model)));
		return a;
	}

	private FilteredSortedListModel getListModel(TableModel model)
	{
		// Unwraps one FilteredSortedTableModel layer. Only a compound object model yields a list
		// model; any other model gives null.
		if (model instanceof FilteredSortedTableModel)
		{
			model = ((FilteredSortedTableModel) model).getModel();
		}

		if (model instanceof AbstractCompoundObjectTableModel)
		{
			return (FilteredSortedListModel) ((AbstractCompoundObjectTableModel) model).getListModel();
		}
		else
		{
			return null;
		}
	}


	protected void configure(FilteredSortedListModel listModel) {
		// The filter is set back on the list model after the clear; when there is no list filter,
		// null is set again.
		GridListFilter filter = (GridListFilter) listModel.getFilter();
		if (filter != null)
		{
			clearFilter(filter);
		}
		listModel.setFilter(filter);
	}

	protected void clearFilter(GridListFilter filter) {
		// Clears only the column filter under this factory's name, then has the list filter
		// recompute its state.
		filter.getFilter(getFilterName()).clear();

		filter.setFiltered();
	}

	protected GridListFilter getGridListFilter(TableModel model)
	{
		FilteredSortedListModel listModel = getListModel(model);
		if (listModel == null)
		{
			return null;
		}
		else
		{
			return (GridListFilter) listModel.getFilter();
		}
	}

	public boolean isActive(TableModel model) {
		return accepts2(getListModel(model));
	}

	public String getFilterDisplayValue(TableModel model)
	{
		// Null when the model has no list filter, when no column filter is registered under this
		// name, or when that filter has nothing set.
		GridListFilter listFilter = getGridListFilter(model);
		if (listFilter == null)
		{
			return null;
		}
		else
		{
			ColumnFilter filter = listFilter.getFilter(getFilterName());
			if (filter != null)
			{
				return filter.getDisplayValue();
			}
		}

		return null;
	}

	protected abstract ColumnFilter<COLUMNTYPE,ITEM_TYPE> createFilter();

	/** Returns the named column filter, creating and registering it if absent. */
	public ColumnFilter<COLUMNTYPE,ITEM_TYPE> getOrCreateFilter(GridListFilter filter) {

		ColumnFilter<COLUMNTYPE,ITEM_TYPE> f = filter.getFilter(getFilterName());
		if (f == null)
		{
			f = createFilter();

			filter.setFilter(getFilterName(), f);
		}

		return f;
	}

	protected abstract String getFilterName();

	@Override
	public FilterDisplay getDisplay()
	{
		return FilterDisplay.POPUP_FILTER_SELECTION;
	}

	@SuppressWarnings("unchecked")
	public void applyFilter(TableModel tableModel, ITEM_TYPE object)
	{
		GridListFilter filter = getGridListFilter(tableModel);
		ColumnFilter<COLUMNTYPE, ITEM_TYPE> columnFilter = getOrCreateFilter(filter);
		// Uses the given item's own column value: range filters take it as their lower bound, and
		// set filters add it to the choice.
		columnFilter.addFilterValue(columnFilter.getColumnObject(object));
		filter.setFiltered();
	}
	
	
	protected void showFilterDialog(JPanel p, JComponent parent, GridListFilter listFilter, ColumnFilter<COLUMNTYPE,ITEM_TYPE> columnFilter)
	{
		p.setBorder(null);
		// Blocks until the dialog is closed; choice 0 is OK and 1 is Clear. The panels write
		// changes into the filter as they happen, so OK or closing the dialog keeps them, and only
		// Clear resets this column.
		int result = JOptionPane.showOptionDialog(parent, p, resourceBundle.getString("Filter")+" "+getFilterName(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, icon, new String[]{
				swingExtBundle.getString("OK"), swingExtBundle.getString("Clear")}, new String[]{"A", "B", "C"});

		if (result==1)
		{
			columnFilter.clear();
			listFilter.setFiltered();
		}
	}

}
