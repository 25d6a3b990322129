package com.peltalor.swingext.filteredgrid;

import com.peltalor.swingext.grid.Grid;
import com.peltalor.util.FilteredSortedListModel;

import java.util.Date;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Filter factory for a column of dates: rows whose date lies in a range from/until are kept.
 */
public abstract class DateFilterFactory<ITEM_TYPE> extends GridFilterFactory<Date, ITEM_TYPE>
{
    public DateFilterFactory(Icon icon)
    {
        super(icon);
    }

    /**
     * The title of the column, also the name of its filter in the grid filter.
     */
    protected abstract String getColumnTitle();

    /**
     * May return null; such rows fail while a bound is set.
     */
    protected abstract Date getColumnValue(ITEM_TYPE f);

    @Override
    protected String getFilterName()
    {
        return getColumnTitle();
    }

    @Override
    protected ColumnFilter<Date, ITEM_TYPE> createFilter()
    {
        // A new range filter on each call; getOrCreateFilter calls this only while nothing is
        // registered under the column title.
        return new DateRangeFilter<ITEM_TYPE>()
        {
            public Date getColumnObject(ITEM_TYPE f)
            {
                return getColumnValue(f);
            }
        };
    }

    @Override
    protected boolean accepts2(FilteredSortedListModel listModel)
    {
        return getOrCreateFilter((GridListFilter) listModel.getFilter()).isFiltered();
    }

    @Override
    public void install(final Grid compositeTable, final JComponent button)
    {
        final GridListFilter listFilter = getGridListFilter(compositeTable.getModel());
        // The cast holds only while nothing but this factory's DateRangeFilter is registered under
        // the same title.
        final DateRangeFilter<ITEM_TYPE> columnFilter = (DateRangeFilter<ITEM_TYPE>) getOrCreateFilter(listFilter);

        // The panel edits the filter itself; updateFilter only reapplies the grid filter and
        // repaints.
        showFilterDialog(new TimeRangePanel(columnFilter) {
            @Override
            public void updateFilter() {
                listFilter.setFiltered();
                compositeTable.repaint();
            }
        }, compositeTable, listFilter, columnFilter);

        // Runs after the modal dialog returns, deferred until the current event is handled.
        if (button != null)
            SwingUtilities.invokeLater(() -> button.setEnabled(true));
    }
}
