/*
 * A column filter over a set of chosen values that also exposes every known value and toggles
 * single values in or out.
 */
package com.peltalor.swingext.filteredgrid;

import java.util.Set;

public interface SetFilter<COLUMNTYPE,TYPE> extends ColumnFilter<COLUMNTYPE, TYPE> {

    boolean isIncluded(COLUMNTYPE value);
    
    Set<COLUMNTYPE> getAllPossibleValues();
    void setFiltered(COLUMNTYPE object, boolean onOff);
	
}
