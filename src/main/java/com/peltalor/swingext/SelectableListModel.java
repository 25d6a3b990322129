/*
 * List model that also keeps one selection, settable by index or by long key, and reports
 * selection changes to registered ListSelectionListeners.
 */
package com.peltalor.swingext;

import javax.swing.ListModel;
import javax.swing.event.ListSelectionListener;

public interface SelectableListModel extends ListModel {
	public Object getSelectedItem();
	public void setSelectedIndex(final int i);
	public int getSelectedIndex();
	public void setSelectedKey(final long key);
	public boolean isKeySelected(final long key);
	public void addSelectionListener(final ListSelectionListener l);
	public void removeSelectionListener(final ListSelectionListener l);
}
