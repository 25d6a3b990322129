package com.peltalor.swingext.table;

import com.peltalor.util.PreferencesStateful;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.table.TableModel;

/**
 * Default implementation of RowComparator, used for comparing rows while sorting.<br>
 * Supports comparing of object-values from different columns, and possible sorting in reverse order.<br>
 * Also supports working with PreferencesStateful objects for storing comparators between sessions.
 * Only comparisons without a custom comparator are stored and restored.<br>
 * 
 */
public class DefaultTableComparator implements RowComparator, PreferencesStateful {
	
	/**
	 * Order of adding is the sort priority: the first comparison decides, and later ones only
	 * break ties.
	 */
	private ArrayList comparisons = new ArrayList();
	
	private ColumnComparison[] sortedComparisons;
	
	private TableModel tableModel;
	
	public DefaultTableComparator() {
	}
	
	/**
	 * Add comparator (in case of null, values will be compared as Comparable objects) for given column index
	 */
	public void addComparison(int index, Comparator comparator, boolean reverse) {
		comparisons.add(new IndexColumnComparison(index, comparator, reverse));
		// Drops the cached array so the next use rebuilds it with the new comparison;
		// comparisons.add alone would not be seen.
		sortedComparisons = null;
	}
	
	/**
	 * Toggle reverse sorting on/off for given column. Does nothing if column is not in comparator's model.
	 * @param columnIndex
	 */
	public void reverseColumn(int columnIndex) {
		ColumnComparison comparison = findComparison(columnIndex);
		if (comparison != null) {
			comparison.reverse();
		}
	}

	/**
	 * Sets the model whose values are compared
	 */
	public void setModel(TableModel tableModel) {
		this.tableModel = tableModel;
	}

	
	/**
	 * Returns sort state of given column.<br>
	 * If column is sorted in reverse order - 2 (descending)
	 * If column is sorted in direct order - 1 (ascending)
	 * If column is not sorted - 0
	 */
	public int getSortState(int columnIndex) {
		
		// lazy initialization
		if (sortedComparisons==null) {
			// The cache is rebuilt only after addComparison or loadState clear it; toggling
			// reverse changes the shared objects, so the cache stays valid.
			sortedComparisons = new ColumnComparison[comparisons.size()];
			comparisons.toArray(sortedComparisons);
		}

		for (int i=0, n=sortedComparisons.length; i < n; i++){
			// The first comparison for the column wins, so a duplicate index added later never
			// shows in the state.
			int sort = sortedComparisons[i].getSortType(columnIndex);
			if (sort != 0){
				return sort;
			}
		}
		return 0;
	}
	

	/**
	 * If Row1 == Row2 -	compareRows(Row1, Row2) = 0<br>
	 * If Row1 > Row2 -	compareRows(Row1, Row2) > 0<br>
	 * If Row1 < Row2 -	compareRows(Row1, Row2) < 0<br>
	 */
	public int compareRows(Integer row1, Integer row2) {
		
		// lazy initialization
		if (sortedComparisons==null) {
			sortedComparisons = new ColumnComparison[comparisons.size()];
			comparisons.toArray(sortedComparisons);
		}
		
		int length = sortedComparisons.length;
		int result;
		for (int i=0; i <length; i++){
			result = sortedComparisons[i].compare(row1, row2);
			if (result != 0){
				return result;
			}
		}
		return 0;
	}
	

	/**
	 * Compare method wrapper for <code>compareRows()</code> for the sake of <code>Comparator</code>.<br>
	 * How it works: Row1==Row2 -	compareRows(Row1, Row2)=0<br>
	 *               Row1>Row2 -	compareRows(Row1, Row2)>0<br>
	 *               Row1<Row2 -	compareRows(Row1, Row2)<0<br>
	 */
	public int compare(Object o1, Object o2) {
		// Both arguments must be Integer row indexes; anything else throws ClassCastException.
		return compareRows((Integer)o1, (Integer)o2);
	}

	/**
	 * Two comparators are equal if and only if they are the same object. 
	 */
	public boolean equals(Object obj) {
		return obj == this;
	}

	/**
	 * Find comparison object for given column index
	 */
	private ColumnComparison findComparison(int columnIndex) {
		
		// lazy initialization
		if (sortedComparisons==null) {
			sortedComparisons = new ColumnComparison[comparisons.size()];
			comparisons.toArray(sortedComparisons);
		}
		
		for (int i=0, n=sortedComparisons.length; i < n; i++){
			if (sortedComparisons[i].appliesTo(columnIndex)){
				return sortedComparisons[i];
			}
		}
		return null;
	}
	
	
	/**
	 * Abstract super class for comparator objects
	 */
	private static abstract class ColumnComparison {
		
		protected Comparator comparator;
		
		protected boolean reverse;
		
		ColumnComparison(Comparator comparator, boolean reverse) {
			this.comparator = comparator;
			this.reverse = reverse;
		};
		
		/**
		 * Returns true if this comparison applies to given column
		 */
		abstract boolean appliesTo(int index);

		/**
		 * Get sort type if this comparison applies to given column
		 */
		abstract int getSortType(int columnIndex);
		
		/**
		 * Retrieve values of <code>row1</code> and <code>row2</code>, and compare them.
		 */
		abstract int compare(Integer row1, Integer row2);
		
		/**
		 * Save comparator state in <code>preferencesNode</code>
		 */
		abstract void saveState(Preferences preferencesNode) throws BackingStoreException;

		/**
		 * Load comparator state from <code>preferencesNode</code>
		 */
		abstract void loadState(Preferences preferencesNode) throws BackingStoreException;

		/**
		 * Toggle reverse sorting on/off
		 */
		void reverse() {this.reverse = !this.reverse;}

		/**
		 * Compare objects A and B.<br>
		 * If A == B -	compareValues(A, B) = 0<br>
		 * If A > B -	compareValues(A, B) > 0<br>
		 * If A < B -	compareValues(A, B) < 0<br>
		 */
		int compareValues(Object obj1, Object obj2) {
			// Identity check first also makes two nulls equal without reaching the null-unsafe
			// branches below.
			if (obj1 == obj2) {
				return 0;
			}

			int result;
			try {
				if (comparator != null) {
					result = comparator.compare(obj1, obj2);
				} else if (obj1 instanceof Comparable) {
					// A null obj2 or a mismatched type usually throws here, and the catch below
					// falls back to identity ordering.
					result = ((Comparable)obj1).compareTo(obj2);
				} else if ((obj1 instanceof Boolean) && (obj2 instanceof Boolean)) {
					boolean b = ((Boolean)obj1).booleanValue();
					// Orders true before false: with obj1 true and obj2 false the result is -1.
					result = (b == (((Boolean)obj2).booleanValue())) ? 0 : b ? -1: 1;
				} else {
					// Identity-hash order keeps unrelated objects apart but is arbitrary, and the
					// subtraction can overflow for large hash values.
					result = obj1.equals(obj2) ? 0 : System.identityHashCode(obj1) - System.identityHashCode(obj2);
				}
			} catch (Throwable t) {
				// fall back to object identity comparison
				result = obj1.equals(obj2) ? 0 : System.identityHashCode(obj1) - System.identityHashCode(obj2);
			}

			// Reverse negates after the fallback too, so an exception-derived order also flips.
			return reverse ? -result : result;
		}//compareValues
		
	}

	/**
	 * Comparison belonging to column with a given index 
	 */
	private class IndexColumnComparison extends ColumnComparison {
		
		private int index;

		IndexColumnComparison(int index, Comparator comparator, boolean reverse) {
			super(comparator, reverse);
			this.index = index;
		}
		
		int compare(Integer row1, Integer row2) {
			try {
				return compareValues(tableModel.getValueAt(row1.intValue(), index), tableModel.getValueAt(row2.intValue(), index));
			} catch (Throwable t) {
				// A failing lookup, such as a row or column out of range, makes row1 sort first,
				// or last when reversed, rather than aborting the sort.
				return reverse ? 1 : -1;
			}
		}
	
		int getSortType(int columnIndex) {
			// 2 means descending and 1 ascending, matching getSortState.
			return (columnIndex==index) ? ( reverse ? 2 : 1 ) : 0;  
		}
	
		boolean appliesTo(int columnIndex) {
			return columnIndex == index;
		}
		
		void saveState(Preferences node) throws BackingStoreException {
			node.putInt("index", index);// NON-NLS
			node.putBoolean("reverse", reverse);// NON-NLS
		}

		void loadState(Preferences node) throws BackingStoreException {
			index = node.getInt("index", 0);// NON-NLS
			reverse = node.getBoolean("reverse", false);// NON-NLS
		}

	}

	/**
	 * Comparison belonging to column with a given name 
	 */
	private class NameColumnComparison extends ColumnComparison {
		private String name;
		
		NameColumnComparison(String name, Comparator comparator, boolean reverse) {
			super(comparator, reverse);
			this.name = name;
		}
		
		int compare(Integer row1, Integer row2) {
			try {
				// The name is resolved on every comparison, so the comparison follows the column
				// even if the model reorders columns.
				int index = ColumnSizer.findColumnIndex(tableModel, name);
				return compareValues(tableModel.getValueAt(row1.intValue(), index), tableModel.getValueAt(row2.intValue(), index));
			} catch (Throwable t) {
				return reverse ? 1 : -1;
			}
		}

		int getSortType(int columnIndex) {
			return (columnIndex==ColumnSizer.findColumnIndex(tableModel, name)) ? ( reverse ? 2 : 1 ) : 0;  
		}
	
		boolean appliesTo(int index) {
			return index==ColumnSizer.findColumnIndex(tableModel, name);
		}

		void saveState(Preferences node) throws BackingStoreException {
			node.put("name", name);
			node.putBoolean("reverse", reverse);
		}

		void loadState(Preferences node) throws BackingStoreException {
			this.name = node.get("name", null);
			this.reverse = node.getBoolean("reverse", false);
		}
		
	}
	
	
	// ================ Implemented as described in PreferenceStateful ===============

	
	public void saveState(Preferences node) throws BackingStoreException {

		// lazy initialization
		if (sortedComparisons==null) {
			sortedComparisons = new ColumnComparison[comparisons.size()];
			comparisons.toArray(sortedComparisons);
		}
		
		int count = 0;
		for (int i=0, n=sortedComparisons.length; i < n; i++){
			ColumnComparison comp = sortedComparisons[i];
			// Comparisons with a custom comparator are skipped, because a Comparator object cannot
			// be written to preferences.
			if (comp.comparator == null){// as told in description
				// Child nodes are numbered densely from 0 by saved count, not by list position, so
				// loadState can iterate 0..count-1.
				comp.saveState(node.node(String.valueOf(count)));
				count++;
			}
		}
		node.putInt("count", count);
	}

	
	public void loadState(Preferences node) throws BackingStoreException {
		comparisons.clear();
		sortedComparisons = null;
		
		int length = node.getInt("count", 0);// NON-NLS
		
		for (int i=0; i<length; i++){
			String name = String.valueOf(i);
			if(node.nodeExists(name)){
				Preferences sub = node.node(name);

				ColumnComparison comp = null;
				// Whichever key is present decides the subclass; a node with neither is silently
				// dropped.
				if (sub.get("index", null)!=null){// NON-NLS
					// The placeholder index and null name are overwritten by loadState just below.
					comp = new IndexColumnComparison(-1,null,false);
					comp.loadState(sub);
					comparisons.add(comp);
				} else if (sub.get("name", null)!=null){// NON-NLS
					comp = new NameColumnComparison(null,null,false);
					comp.loadState(sub);
					comparisons.add(comp);
				}
			}
		}//for
	}

}
