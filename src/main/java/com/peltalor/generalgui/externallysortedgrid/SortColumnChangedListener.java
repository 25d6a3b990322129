/*
 * The grid calls the single method for columns with no prior direction and the multi method
 * otherwise.
 */
package com.peltalor.generalgui.externallysortedgrid;

import java.util.EventListener;

public interface SortColumnChangedListener extends EventListener
{
    void onSingleColumnSortChanged(SortColumnChangedEvent e);

    void onMultiColumnSortChanged(SortColumnChangedEvent e);
}
