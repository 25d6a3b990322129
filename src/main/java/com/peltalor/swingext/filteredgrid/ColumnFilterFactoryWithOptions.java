package com.peltalor.swingext.filteredgrid;

import com.peltalor.swingext.grid.Grid;
import com.peltalor.util.FilteredSortedListModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Filter factory for a column whose values are chosen from a set of options, shown as check
 * boxes: rows whose value is ticked are kept, and with nothing ticked every row is.
 */
public abstract class ColumnFilterFactoryWithOptions<COLUMNTYPE, ITEM_TYPE> extends GridFilterFactory<COLUMNTYPE, ITEM_TYPE>
{
    public ColumnFilterFactoryWithOptions(Icon icon)
    {
        super(icon);
    }

    /**
     * The title of the column, also the name of its filter in the grid filter.
     */
    protected abstract String getColumnTitle();

    /**
     * The set filter holding the options of the column and the ones chosen.
     */
    protected abstract SetFilter<COLUMNTYPE, ITEM_TYPE> createOptionsFilter();

    @Override
    protected String getFilterName()
    {
        return getColumnTitle();
    }

    @Override
    protected boolean accepts2(FilteredSortedListModel listModel)
    {
        // Creates and registers the column filter if the grid filter has none under the title yet.
        return getOrCreateFilter((GridListFilter) listModel.getFilter()).isFiltered();
    }

    @Override
    public void install(final Grid compositeTable, final JComponent button)
    {
        final GridListFilter listFilter = getGridListFilter(compositeTable.getModel());
        final SetFilter<COLUMNTYPE, ITEM_TYPE> columnFilter = (SetFilter<COLUMNTYPE, ITEM_TYPE>) getOrCreateFilter(listFilter);

        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        // Options in the order of their text, e.g. ALERT before INFO.
        List<COLUMNTYPE> options = new ArrayList<COLUMNTYPE>(columnFilter.getAllPossibleValues());
        // Null gets no check box, and would print as "null" in the sort below.
        options.remove(null);
        Collections.sort(options, (a, b) -> String.valueOf(a).compareTo(String.valueOf(b)));
        for (final COLUMNTYPE option : options)
        {
            // A box starts ticked when its option is already included.
            final JCheckBox box = new JCheckBox(String.valueOf(option), columnFilter.isIncluded(option));
            box.addActionListener(e -> {
                // Each tick changes the set filter and reapplies the grid filter at once, so rows
                // change while the dialog is still open.
                columnFilter.setFiltered(option, box.isSelected());
                listFilter.setFiltered();
                compositeTable.repaint();
            });
            p.add(box);
        }

        showFilterDialog(p, compositeTable, listFilter, columnFilter);

        // Runs only after the modal dialog returns; invokeLater defers the enable until the
        // current event is handled.
        if (button != null)
            SwingUtilities.invokeLater(() -> button.setEnabled(true));
    }
}
