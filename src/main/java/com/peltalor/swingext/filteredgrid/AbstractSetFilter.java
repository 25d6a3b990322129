/*
 * Keeps a set of chosen column values and accepts an item when its column value is among them, or
 * any item while none is chosen. Subclasses supply getColumnObject. The possibleOptions set holds
 * the values offered for choosing, while setFiltered, addFilterValue and clear edit the chosen set
 * that accepts, isFiltered and getDisplayValue read.
 */
package com.peltalor.swingext.filteredgrid;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractSetFilter<ColumnType, ObjectType> implements
        SetFilter<ColumnType, ObjectType>
{
    /**
     * Starts empty and receives a copy of the constructor's values; subclasses may add to it.
     */
    protected Set<ColumnType> possibleOptions = new HashSet<ColumnType>();
    private Set<ColumnType> filtered = new HashSet<ColumnType>();

    public AbstractSetFilter(Collection<ColumnType> possibleOptions_)
    {
        // A null collection leaves the options empty.
        if (possibleOptions_ != null)
        {
            this.possibleOptions.addAll(possibleOptions_);
        }

    }

    public boolean accepts(ObjectType f)
    {
        ColumnType col = getColumnObject(f);

        // An empty selection means no restriction, so every item passes.
        if (filtered.isEmpty())
            return true;

        return filtered.contains(col);
    }

    public void clear()
    {
        this.filtered.clear();
    }

    public boolean isFiltered()
    {
        return !filtered.isEmpty();
    }

    public void addFilterValue(ColumnType value)
    {
        setFiltered(value, true);
    }

    public void setFiltered(ColumnType object, boolean onOff)
    {
        // Null values are ignored, so null can never become a chosen value.
        if (object == null)
        {
            return;
        }

        if (onOff)
        {
            filtered.add(object);
        }
        else
        {
            filtered.remove(object);
        }
    }

    public boolean isIncluded(ColumnType value)
    {
        return this.filtered.contains(value);
    }

    @Override
	public Set<ColumnType> getAllPossibleValues()
    {
        // Returns the field itself, so callers see values added later.
        return possibleOptions;
    }

    public String getDisplayValue()
    {
        if (!isFiltered())
        {
            return null;
        }

        StringBuilder v = new StringBuilder();
        boolean first = true;

        // Joins chosen values with " / " in the set's iteration order, so {A, B} gives "A / B" or
        // "B / A".
        for (Object o : filtered)
        {
            if (!first)
            {
                v.append(" / ");
            }
            v.append(o);
            first = false;
        }

        return v.toString();
    }

}
