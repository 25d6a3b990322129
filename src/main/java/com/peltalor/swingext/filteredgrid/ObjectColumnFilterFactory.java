/*
 * Builds set filters that read the column through getColumnValue and, through
 * PossibleOptionsFilter, collect their offered options from the rows they test.
 */
package com.peltalor.swingext.filteredgrid;

import javax.swing.Icon;

public abstract class ObjectColumnFilterFactory<COLUMNTYPE,ITEM_TYPE> extends ColumnFilterFactoryWithOptions<COLUMNTYPE, ITEM_TYPE>
{
    public ObjectColumnFilterFactory(Icon icon)
    {
        super(icon);
    }

    protected abstract COLUMNTYPE getColumnValue(ITEM_TYPE record);

    protected SetFilter<COLUMNTYPE,ITEM_TYPE> createOptionsFilter()
    {
        return new PossibleOptionsFilter<COLUMNTYPE,ITEM_TYPE>() {

            public COLUMNTYPE getColumnObject(ITEM_TYPE object) {
                return getColumnValue(object);
            }
        };
    }


    /**
     * The column filter registered for this factory is this same options filter.
     */
    protected ColumnFilter createFilter() {
        return createOptionsFilter();
    }

}
