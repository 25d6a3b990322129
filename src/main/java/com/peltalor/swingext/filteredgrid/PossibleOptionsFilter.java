/*
 * A set filter that starts with no options and adds each tested item's column value to them before
 * applying the choice.
 */
package com.peltalor.swingext.filteredgrid;

public abstract class PossibleOptionsFilter<ColumnType, ObjectType>
        extends AbstractSetFilter<ColumnType, ObjectType>
{

    public PossibleOptionsFilter()
    {
        super(null);
    }

    public boolean accepts(ObjectType f)
    {
        ColumnType co = getColumnObject(f);
        possibleOptions.add(co);
        
        return super.accepts(f);
    }

}
