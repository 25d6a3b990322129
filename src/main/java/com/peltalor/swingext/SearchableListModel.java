/*
 * Searches a ListModel by text prefix. fromKey returns the first element whose text starts with
 * the key. fromName returns the element after that match, and fromLabel returns the element before
 * it; both wrap around the list ends. A single ListDataListener follows the current model and
 * turns every data change into fireStateChanged.
 */
package com.peltalor.swingext;

import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * List-based implementation of Searchable.
 */
public class SearchableListModel extends AbstractChangeNotifier {

	protected ListModel listModel;
	protected ListDataListener listDataListener;

	public SearchableListModel(ListModel listModel) {
		setListModel(listModel);
	}

	public SearchableListModel(final List list) {
		setList(list);
	}

	public SearchableListModel(Object[] a) {
		// Arrays.asList gives a fixed-size view backed by the array.
		this(Arrays.asList(a));
	}

	public void setListModel(ListModel listModel) {
		// Passing the current model again does nothing and fires no event.
		if (listModel != this.listModel) {
			ListModel oldModel = this.listModel;
			if (oldModel != null)
				oldModel.removeListDataListener(listDataListener);
			if (listModel != null) {
				// The listener is created once and moved from the old model to the new one.
				if (listDataListener == null)
					listDataListener = createListDataListener();
				listModel.addListDataListener(listDataListener);
			}
			this.listModel = listModel;
			fireStateChanged();
		}
	}

	public void setList(final List list) {
		// The wrapper reads the list on each call but never fires data events, so direct edits to
		// the list are not reported.
		setListModel(new AbstractListModel() {

			public Object getElementAt(int index) {
				return list.get(index);
			}

			public int getSize() {
				return list.size();
			}
		});
	}

	/**
	 * @see Searchable
	 */
	@Override
	public Object fromKey(String str) {
		int index = indexOfPrefix(str);
		return index == -1 ? null : getElement(index);
	}

	/**
	 * @see Searchable
	 */
	@Override
	public Object fromName(String str) {
		int index = indexOfPrefix(str);
		int max = listModel.getSize();
		// Example: for ["apple","Banana","cherry"], key "b" matches index 1 and returns "cherry";
		// if the match is the last index, the result wraps to index 0.
		return index == -1 ? null : getElement(index == max-1 ? 0 : index+1);
	}

	/**
	 * @see Searchable
	 */
	@Override
	public Object fromLabel(String str) {
		int index = indexOfPrefix(str);
		int max = listModel.getSize();
		// A match at index 0 wraps to the last element.
		return index == -1 ? null : getElement(index == 0 ? max-1 : index-1);
	}

	/**
	 * Returns the first index of an element whose text
	 * starts with key. Returns -1 if no such element are found.
	 */
	public int indexOfPrefix(String key) {
		int index = -1;
		if (listModel != null) {
			isState();
			// When state is false, key and element text are both upper-cased, so "b" matches
			// "Banana".
			if (!state)
				key = key.toUpperCase();
			for (int i = 0, n = listModel.getSize(); i < n; i++) {
				String itemKey = elementText(i);
				if (itemKey != null) {
					if (!state)
						itemKey = itemKey.toUpperCase();
					// The first match wins, so an earlier element with the same prefix hides any
					// later ones.
					if (itemKey.startsWith(key)) {
						index = i;
						break;
					}
				}
			}
		}
		return index;
	}

	protected Object getElement(int index) {
		return listModel.getElementAt(index);
	}

	protected String elementText(int index) {
		Object o = getElement(index);
		return o == null ? null : o.toString();
	}

	/**
	 * @see Searchable
	 */
	@Override
	public String toKey(Object object) {
		return object == null ? "" : object.toString();
	}

	protected ListDataListener createListDataListener() {
		return new ListDataListener() {
			@Override
			public void contentsChanged(ListDataEvent evt) {
				fireStateChanged();
			}

			@Override
			public void intervalAdded(ListDataEvent evt) {
				fireStateChanged();
			}

			@Override
			public void intervalRemoved(ListDataEvent evt) {
				fireStateChanged();
			}
		};
	}

}
