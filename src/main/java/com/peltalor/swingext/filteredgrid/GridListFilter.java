/*
 * Combines named column filters into one list filter: an item passes only if it is non-null,
 * alwaysExclude does not reject it, and every column filter accepts it. setFiltered is the refresh
 * step after any change. It recomputes isFiltered, updates the clear action's icon and enabled
 * state, sets this filter on the list model again and schedules the header label. The header
 * label, FilterText, listens to the list model and shows the text with the visible and total row
 * counts.
 */
package com.peltalor.swingext.filteredgrid;

import com.peltalor.swingext.BasicAction;
import com.peltalor.util.Disposable;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.Filter;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public abstract class GridListFilter<ITEM_TYPE>  implements Disposable, Filter
{
	protected abstract boolean alwaysExclude(ITEM_TYPE t);
    /**
     * Keyed by each factory's getFilterName; a second put under the same name replaces the earlier
     * filter.
     */
    private Map<String, ColumnFilter<?,ITEM_TYPE>> namedFilters = new HashMap<String, ColumnFilter<?,ITEM_TYPE>>();
    private ClearFilterAction clearFilerAction = new ClearFilterAction();

    private FilteredSortedListModel listModel;
    protected boolean isFiltered = false;

    private int smallestVolume = -1;

    private FilterText filterTextComponent;
	private String text;

    public boolean isFiltered()
    {
        return isFiltered;
    }

    public void setFiltered()
    {
        // Becomes true once any column filter reports itself filtered. It must be computed before
        // updateEnabledState, which reads it.
        isFiltered = false;
        for (ColumnFilter filter : namedFilters.values())
        {
            if (filter.isFiltered())
            {
                isFiltered = true;
                break;
            }
        }
        clearFilerAction.updateEnabledState();
        listModel.setFilter(this);

        filterTextComponent.updateText();
    }


    public GridListFilter(FilteredSortedListModel listModel, String text)
    {
		// text and listModel are assigned before FilterText is built, because its label text is
		// read from both.
		this.text = text;
        this.listModel = listModel;
        filterTextComponent = new FilterText(listModel);
    }

    @Override
    @SuppressWarnings("unchecked")
	public boolean accepts(Object obj)
    {
    	ITEM_TYPE item = (ITEM_TYPE) obj;
        if (item == null)
            return false;

        if (alwaysExclude(item))
        	return false;
        
        // With no column filters registered, every non-null item that alwaysExclude does not
        // reject passes.
        for (ColumnFilter<?,ITEM_TYPE> f : namedFilters.values())
        {
        	if (!f.accepts(item))
        	{
        		return false;
        	}
        }
        return true;
    }

    /** Need to clear column filters individually!! */
    public void clearAllFilters()
    {
        for (ColumnFilter filter : namedFilters.values())
        {
            filter.clear();
        }
        setFiltered();
    }


    public BasicAction getClearFilterAction()
    {
        return clearFilerAction;
    }

    private class ClearFilterAction extends BasicAction
    {
        ClearFilterAction()
        {
            updateEnabledState();
        }

        public void actionPerformed(ActionEvent e)
        {
            clearAllFilters();
        }

        /**
         * Swaps between the active and inactive clear icons and disables the action while nothing
         * is filtered.
         */
        void updateEnabledState()
        {
            boolean filtered = isFiltered();

            if (filtered)
                putValue(Action.SMALL_ICON, getClearFilterIcon());
            else
                putValue(Action.SMALL_ICON, getClearFilterInactiveIcon());

            setEnabled(filtered);
        }
    }
    
    protected abstract Icon getClearFilterInactiveIcon();

    protected abstract Icon getClearFilterIcon();

    /**
     * Gives for example "Orders (12 of 40)" when 12 of 40 source rows remain, or "Orders (40)"
     * when no rows are hidden.
     */
    private String getFilterText()
    {
        StringBuilder sb = new StringBuilder();

        sb.append(text);
        sb.append(" (");
        sb.append(listModel.getSize());

        if (listModel.getSourceModel().getSize() > listModel.getSize())
        {
            sb.append(" of ");
            sb.append(listModel.getSourceModel().getSize());
        }
        sb.append(")");

        return sb.toString();
    }

    public JComponent getHeaderText()
    {
        return filterTextComponent;
    }

    public Integer getSmallestVolume()
    {
        return smallestVolume;
    }

    private class FilterText extends JLabel implements Disposable, ListDataListener
    {
        FilterText(ListModel measure)
        {
            measure.addListDataListener(this);
            updateText();
            setFont(getFont().deriveFont(14.0f));
        }

        private void updateText()
        {
            // Deferred to the event dispatch thread, so the counts are read once the change that
            // fired the event has been handled.
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    String t = getFilterText();
                    setText(t);
                    repaint();
                }
            });
        }

        public void intervalAdded(ListDataEvent e)
        {
            updateText();
        }

        public void intervalRemoved(ListDataEvent e)
        {
            updateText();
        }

        public void contentsChanged(ListDataEvent e)
        {
            updateText();
        }

        public void dispose()
        {
            // Removes the listener added in the constructor, whose model is the outer listModel.
            listModel.removeListDataListener(this);
        }


    }

    public void dispose()
    {
     
    }
    
    public ColumnFilter<?,ITEM_TYPE> getFilter(String name)
    {
        return namedFilters.get(name);
    }

    /**
     * Replaces any filter under the same name and refreshes the state at once.
     */
    public void setFilter(String name, ColumnFilter<?,ITEM_TYPE> f)
    {
        namedFilters.put(name, f);
        setFiltered();
    }

}
