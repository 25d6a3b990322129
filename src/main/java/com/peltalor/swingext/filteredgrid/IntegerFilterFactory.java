/*
 * Supplies an inclusive integer range filter for the column named "Total Volume", reading values
 * through getColumnValue. install shows a dialog whose IntegerRangePanel edits the filter and
 * refreshes the list filter and grid on each change. accepts2 reports whether such a filter exists
 * and has a bound set.
 */
package com.peltalor.swingext.filteredgrid;

import com.peltalor.swingext.grid.Grid;
import com.peltalor.util.FilteredSortedListModel;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public abstract class IntegerFilterFactory<ITEM_TYPE> extends GridFilterFactory<Integer, ITEM_TYPE> {

    public IntegerFilterFactory(Icon icon) {
        super(icon);
    }

    @Override
    protected ColumnFilter<Integer, ITEM_TYPE> createFilter() {
        return new IntegerRangeFilter<ITEM_TYPE>()
        {
            public Integer getColumnObject(ITEM_TYPE f) {
                return getColumnValue(f);
            }
        };
    }

    protected abstract Integer getColumnValue(ITEM_TYPE f);

    @Override
	protected String getFilterName() {
        // Key of the filter in GridListFilter, also used in the dialog title.
        return "Total Volume";
    }

    /**
     * False when there is no list filter or nothing is registered under this name; unlike
     * TextFilterFactory, this check never creates a filter.
     */
    @Override
	protected boolean accepts2(FilteredSortedListModel listModel)
    {
        GridListFilter gf = (GridListFilter) listModel.getFilter();
        if (gf==null)
            return false;
     
        ColumnFilter<Integer,ITEM_TYPE> vf = gf.getFilter(getFilterName());
        
        if (vf==null)
        	return false;
        else
        	return vf.isFiltered();
    }

    @Override
    public void install(final Grid compositeTable, JComponent button)
    {
        final GridListFilter listFilter = getGridListFilter(compositeTable.getModel());
        // The cast holds for filters made by createFilter, which getOrCreateFilter uses when no
        // filter is registered.
        final IntegerRangeFilter<ITEM_TYPE> columnFilter = (IntegerRangeFilter<ITEM_TYPE>) getOrCreateFilter(listFilter);

        showFilterDialog(new IntegerRangePanel(columnFilter) {
            @Override
            public void updateFilter() {
                listFilter.setFiltered();
                compositeTable.repaint();
            }
        }, compositeTable, listFilter, columnFilter);

        // Runs after the modal dialog closes and re-enables the button on the event thread.
        if (button!=null)
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    button.setEnabled(true);
                }});
    }

}
