/*
 * Supplies a wildcard text filter for a column: the typed text, split at each *, becomes a regular
 * expression that must match the whole column text. install opens a dialog with a text field. Each
 * edit in that field sets or clears the filter, refreshes the list filter and repaints the grid.
 * accepts2 reports whether a pattern is set, and registers the filter if it is missing.
 */
package com.peltalor.swingext.filteredgrid;

import com.peltalor.swingext.grid.Grid;
import com.peltalor.util.FilteredSortedListModel;

import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class TextFilterFactory<ITEM_TYPE> extends GridFilterFactory<String, ITEM_TYPE>
{
    public TextFilterFactory(Icon icon)
    {
        super(icon);
    }
    
    abstract protected String getColumnValue(ITEM_TYPE i);

    /**
     * Held by the factory, not by a filter, so every filter this factory creates reads and writes
     * this one pattern.
     */
    Pattern pattern;
    
    @Override
	protected ColumnFilter<String, ITEM_TYPE> createFilter()
    {
        return new ColumnFilter<String, ITEM_TYPE>() {
            
            public String value;
            
            public boolean accepts(ITEM_TYPE f)
            {
                if (pattern==null)
                {
                    return true;
                }
                else
                {
                    // Line breaks become spaces because . does not match them without DOTALL, and
                    // matches requires the whole text to fit the pattern.
                    String coltext = getColumnValue(f).replace("\n", " ");
                    
                    return pattern.matcher(coltext).matches();
                }
            }
            
            public void clear()
            {
                pattern=null;
                value = null;
            }
            
            public boolean isFiltered()
            {
                return pattern!=null;
            }
            
            public String getColumnObject(ITEM_TYPE f)
            {
                return getColumnValue(f);
            }
            
            public void addFilterValue(String filterValue)
            {
                value = filterValue;
                // Each piece between stars is quoted literally and joined by .*, with .* at both
                // ends. For example, "ab*c" gives .*\Qab\E.*\Qc\E.*, which matches any text with
                // ab followed later by c.
                String[] split = filterValue.split("\\*");
                StringBuilder sb = new StringBuilder();
                sb.append(".*");
                for (String s : split)
                {
                    sb.append(Pattern.quote(s));
                    sb.append(".*");
                }
                pattern = Pattern.compile(sb.toString());                
            }

            public String getDisplayValue()
            {
                return value;
            }
            
        };
    }

    @Override
	protected boolean accepts2(FilteredSortedListModel listModel)
    {
        // Registers the column filter as a side effect when it is missing, so even a status query
        // creates it.
        return getOrCreateFilter((GridListFilter) listModel.getFilter()).isFiltered();
    }

    @Override
    public void install(final Grid compositeTable, JComponent button)
    {
        final GridListFilter listFilter = getGridListFilter(compositeTable
                .getModel());
        // Fetched, not created, so install expects the filter to exist already, e.g. after
        // accepts2.
        final ColumnFilter<String, ITEM_TYPE> columnFilter = listFilter.getFilter(getFilterName());

        JPanel p = new JPanel();
        // Starts with the current text; a null display value leaves the field empty.
        final JTextField tf = new JTextField(columnFilter.getDisplayValue());
        tf.setColumns(15);

        tf.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e)
            {
                update();
            }

            // Runs on each insert, removal or attribute change, so the list is filtered while the
            // user types; blank or space-only text clears the filter.
            private void update()
            {
                String s = tf.getText().trim();
                if (s.length() == 0)
                {
                    columnFilter.clear();
                }
                else
                {
                    columnFilter.addFilterValue(s);
                }
                listFilter.setFiltered();
                compositeTable.repaint();
            }

            public void removeUpdate(DocumentEvent e)
            {
                update();
            }

            public void changedUpdate(DocumentEvent e)
            {
                update();
            }

        });

        p.add(tf);

        // The dialog's Clear button resets this filter; OK keeps whatever was typed.
        showFilterDialog(p, compositeTable, listFilter, columnFilter);

        if (button != null)
            SwingUtilities.invokeLater(new Runnable() {
        public void run()
        {
            button.setEnabled(true);
        }
    });

}

@Override
protected void clearFilter(GridListFilter filter) {
    super.clearFilter(filter);

}


}
