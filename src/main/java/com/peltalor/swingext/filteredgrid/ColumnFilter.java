/*
 * One column's criterion: it reads an item's column value, tests items, takes or clears values and
 * describes itself as text.
 */
package com.peltalor.swingext.filteredgrid;

public interface ColumnFilter<COLUMNTYPE,TYPE>
{
    boolean accepts(TYPE f);

    void clear();

    boolean isFiltered();

    COLUMNTYPE getColumnObject(TYPE f);

    void addFilterValue(COLUMNTYPE filterValue);

    String getDisplayValue();

}
