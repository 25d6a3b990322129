/*
 * Decides which table rows pass a filter made of criteria, each pairing a model column index, an
 * operator and a filter value, joined as all-must-match or any-may-match. Each operator is a
 * comparator that returns 0 when a cell value passes and -1 when it does not. Two static maps link
 * each operator to a short symbol such as "<" or "%". Those symbols let criteria be written to a
 * Preferences node as numbered children plus a count and an "or" flag, and let a serialized
 * criterion store its operator by symbol. The criteria list is copied into an array on first use,
 * and loading clears that array so it is rebuilt.
 */
package com.peltalor.swingext.table;

import com.peltalor.util.PreferencesStateful;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.table.TableModel;

public class DefaultTableFilter implements RowFilter, PreferencesStateful, Serializable {
	
	/**
	 * This instance has no criteria, so accept returns true for every row.
	 */
	public static final RowFilter INCLUDE_ALL_FILTER = new DefaultTableFilter();

	/**
	 * Each operator is one shared instance whose equals is identity, so the maps find it only by
	 * that exact object.
	 */
	public static final Comparator LESS_COMPARATOR = new Less();
	public static final Comparator LESS_OR_EQUAL_COMPARATOR = new LessEqual();
	public static final Comparator GREATER_COMPARATOR = new Greater();
	public static final Comparator GREATER_OR_EQUAL_COMPARATOR = new GreaterEqual();
	public static final Comparator EQUAL_COMPARATOR = new Equal();
	public static final Comparator NOT_EQUAL_COMPARATOR = new NotEqual();
	public static final Comparator LIKE_COMPARATOR = new Like();
	public static final Comparator LIKE_IGNORE_CASE_COMPARATOR = new LikeIgnoreCase();
	public static final Comparator BEGINS_COMPARATOR = new Begins();
	public static final Comparator BEGINS_IGNORE_CASE_COMPARATOR = new BeginsIgnoreCase();
	
	/**
	 * Maps symbol to operator and is used when loading. Both "==" and "=" give the equal operator.
	 */
	private static final HashMap filterMap = new HashMap(11, 1.0f);
	/**
	 * Maps operator to symbol and is used when saving, so the equal operator is always saved as
	 * "==".
	 */
	private static final HashMap reverseFilterMap = new HashMap(11, 1.0f);
	static {
		filterMap.put("(All)", INCLUDE_ALL_FILTER);// NON-NLS
		filterMap.put("<", LESS_COMPARATOR);// NON-NLS
		filterMap.put("<=", LESS_OR_EQUAL_COMPARATOR);// NON-NLS
		filterMap.put(">", GREATER_COMPARATOR);// NON-NLS
		filterMap.put(">=", GREATER_OR_EQUAL_COMPARATOR);// NON-NLS
		filterMap.put("==", EQUAL_COMPARATOR);// NON-NLS
		filterMap.put("=", EQUAL_COMPARATOR);// NON-NLS
		filterMap.put("!=", NOT_EQUAL_COMPARATOR);// NON-NLS
		filterMap.put("%", LIKE_COMPARATOR);// NON-NLS
		filterMap.put("%%", LIKE_IGNORE_CASE_COMPARATOR);// NON-NLS
		filterMap.put("^", BEGINS_COMPARATOR);// NON-NLS
		filterMap.put("^^", BEGINS_IGNORE_CASE_COMPARATOR);// NON-NLS

		reverseFilterMap.put(INCLUDE_ALL_FILTER, "(All)");// NON-NLS
		reverseFilterMap.put(LESS_COMPARATOR, "<");// NON-NLS
		reverseFilterMap.put(LESS_OR_EQUAL_COMPARATOR, "<=");// NON-NLS
		reverseFilterMap.put(GREATER_COMPARATOR, ">");// NON-NLS
		reverseFilterMap.put(GREATER_OR_EQUAL_COMPARATOR, ">=");// NON-NLS
		reverseFilterMap.put(EQUAL_COMPARATOR, "==");// NON-NLS
		reverseFilterMap.put(NOT_EQUAL_COMPARATOR, "!=");// NON-NLS
		reverseFilterMap.put(LIKE_COMPARATOR, "%");// NON-NLS
		reverseFilterMap.put(LIKE_IGNORE_CASE_COMPARATOR, "%%");// NON-NLS
		reverseFilterMap.put(BEGINS_COMPARATOR, "^");// NON-NLS
		reverseFilterMap.put(BEGINS_IGNORE_CASE_COMPARATOR, "^^");// NON-NLS
	}

	
	/**
	 * Holds criteria in insertion order. The criteria field is its array copy, built lazily and
	 * set back to null when the list is replaced. matchAny selects OR instead of AND.
	 */
	private ArrayList criteriaList = new ArrayList();
	private Criterion[] criteria;
	private boolean matchAny;

	public DefaultTableFilter() {
	}
	
	public boolean accept(TableModel tableModel, int row) {
		int i, length;

		// lazy initialization
		if (criteria==null) {
			criteria = new Criterion[criteriaList.size()];
			criteriaList.toArray(criteria);
		}
		
		length = criteria.length;
		// With no criteria, every row passes in either mode.
		if (length == 0) {
			return true;// this is to accept all records unless otherwise specified
		}
		
		// Both loops stop at the first deciding criterion. With matchAny set, a row that meets the
		// first criterion is never tested against the second.
		if (matchAny) {// match any criterion
			for (i=0; i<length; i++) {
				if (criteria[i].meetsCriterion(tableModel, row)) {
					return true;
				}
			}
			return false;
		} else {// match all criteria
			for (i=0; i<length; i++) {
				if (!criteria[i].meetsCriterion(tableModel, row)) {
					return false;
				}
			}
			return true;
		}
		
	}
	
	// ================ Implemented as described in PreferenceStateful ===============

	public void saveState(Preferences node) throws BackingStoreException {

		// lazy initialization
		if (criteria==null) {
			criteria = new Criterion[criteriaList.size()];
			criteriaList.toArray(criteria);
		}

		// count grows only when a criterion is written. A skipped criterion writes nothing, so the
		// next one reuses its child number, and saved children stay numbered 0 to count-1.
		int count = 0;
		for (int i=0, n=criteria.length; i < n; i++){
			if (criteria[i].saveState(node.node(String.valueOf(count)))){
				count++;
			}
		}
		node.putInt("count", count);// NON-NLS
		// The "or" key holds matchAny.
		node.putBoolean("or", matchAny);// NON-NLS
	}

	
	public void loadState(Preferences node) throws BackingStoreException {
		// The old criteria are cleared first, so a node with a count of 0 yields an empty filter
		// that accepts every row.
		criteriaList.clear();
		criteria=null;
		
		int length = node.getInt("count", 0);// NON-NLS
		matchAny = node.getBoolean("or", false);// NON-NLS
		
		for (int i=0; i<length; i++){
			String name = String.valueOf(i);
			// Missing children are skipped, and children whose loadState fails are dropped, so the
			// loaded list can be shorter than count.
			if(node.nodeExists(name)){
				Preferences sub = node.node(name);
				// This is a placeholder. Its fields are set only if loadState succeeds.
				Criterion comp = new Criterion(-1,null,null);
				if (comp.loadState(sub)){
					criteriaList.add(comp);
				}
			}
		}//for
	}
	
	// ============= filter comparators =============
	
	private static class Less implements Comparator {
		Less(){};

		public int compare(Object obj1, Object obj2) {
			try {
				// The criterion passes (returns 0) when obj1, the cell value, is below obj2, the
				// filter value. Cell 3 against 5 gives compareTo -1, which is not >= 0, so the
				// result is 0. A null filter value passes everything. A null or non-Comparable
				// cell, or mismatched types, throws and gives -1.
				return ((obj2 != null) && (((Comparable)obj1).compareTo(obj2) >= 0)) ? -1 : 0;
			} catch (Throwable e) {
				return -1;
			}
		}

		/** Equal only to itself. */
		public boolean equals(Object obj) {
			return obj == this;
		}

		/** This means less */
		public String toString() {
			return "<";// NON-NLS
		}
	}

	private static class LessEqual implements Comparator {
		LessEqual(){}

		public int compare(Object obj1, Object obj2) {
			try {
				// This fails only when the cell is strictly greater, so 5 against 5 passes.
				return ((obj2 != null) && (((Comparable)obj1).compareTo(obj2) > 0)) ? -1 : 0;
			} catch (Throwable e) {
				return -1;
			}
		}

		/** Equal only to itself. */
		public boolean equals(Object obj) {
			return obj == this;
		}

		/** This means less or equal */
		public String toString() {
			return "<=";// NON-NLS
		}
	}

	private static class Greater implements Comparator {
		Greater(){}

		public int compare(Object obj1, Object obj2) {
			try {
				// This passes only when compareTo is positive, so 5 against 5 fails.
				return ((obj2 != null) && (((Comparable)obj1).compareTo(obj2) <= 0)) ? -1 : 0;
			} catch (Throwable e) {
				return -1;
			}
		}

		/** Equal only to itself. */
		public boolean equals(Object obj) {
			return obj == this;
		}

		/** This means greater */
		public String toString() {
			return ">";// NON-NLS
		}
	}
	
	private static class GreaterEqual implements Comparator {
		GreaterEqual(){}

		public int compare(Object obj1, Object obj2) {
			try {
				// This fails only when the cell is strictly below the filter value.
				return ((obj2 != null) && (((Comparable)obj1).compareTo(obj2) < 0)) ? -1 : 0;
			} catch (Throwable e) {
				return -1;
			}
		}

		/** Equal only to itself. */
		public boolean equals(Object obj) {
			return obj == this;
		}

		/** This means greater or equal */
		public String toString() {
			return ">=";// NON-NLS
		}
	}
	
	private static class Equal implements Comparator {
		Equal(){};

		public int compare(Object obj1, Object obj2) {
			try {
				// Equality is judged by compareTo, not equals.
				return (obj2 != null && (((Comparable)obj1).compareTo(obj2) != 0)) ? -1 : 0;
			} catch (Throwable e) {
				return -1;
			}
		}

		/** Equal only to itself. */
		public boolean equals(Object obj) {
			return obj == this;
		}

		/** This means equal */
		public String toString() {
			return "==";// NON-NLS
		}
	}
	
	private static class NotEqual implements Comparator {
		
		NotEqual(){};

		public int compare(Object obj1, Object obj2) {
			try {
				// This fails when compareTo reports equal, and passes otherwise.
				return (obj2 != null && (((Comparable)obj1).compareTo(obj2) == 0)) ? -1 : 0;
			} catch (Throwable e) {
				return -1;
			}
		}

		/** Equal only to itself. */
		public boolean equals(Object obj) {
			return obj == this;
		}

		/** This means not equal */
		public String toString() {
			return "!=";// NON-NLS
		}
	}

	private static class Like implements Comparator {
		Like(){};

		public int compare(Object obj1, Object obj2) {
			// The cell becomes text, with a null cell becoming "null". It passes when that text
			// contains the filter text anywhere: "apple" with "pp" gives index 1, so the result is
			// 0.
			String s1 = String.valueOf(obj1);
			String s2 = String.valueOf(obj2);
			return (obj2 != null && s1.indexOf(s2) == -1) ? -1 : 0;
		}

		/** Equal only to itself. */
		public boolean equals(Object obj) {
			return obj == this;
		}

		/** This means like */
		public String toString() {
			return "%";// NON-NLS
		}
	}

	private static class LikeIgnoreCase implements Comparator {
		LikeIgnoreCase(){};

		public int compare(Object obj1, Object obj2) {
			// Both sides are upper-cased with the default locale before the contains test.
			String s1 = String.valueOf(obj1).toUpperCase();
			String s2 = String.valueOf(obj2).toUpperCase();
			return (obj2 != null && s1.indexOf(s2) == -1) ? -1 : 0;
		}

		/** Equal only to itself. */
		public boolean equals(Object obj) {
			return obj == this;
		}

		/** This means like, ignoring case */
		public String toString() {
			return "%%";// NON-NLS
		}
	}

	private static class Begins implements Comparator {
		Begins(){};
		
		public int compare(Object obj1, Object obj2) {
			String s1 = String.valueOf(obj1);
			String s2 = String.valueOf(obj2);
			// This passes when the cell's text starts with the filter's text. A null filter value
			// passes every cell.
			return (obj2 != null && !s1.startsWith(s2)) ? -1 : 0;
		}

		/** Equal only to itself. */
		public boolean equals(Object obj) {
			return obj == this;
		}

		/** This means begins with */
		public String toString() {
			return "^";// NON-NLS
		}
	}

	private static class BeginsIgnoreCase implements Comparator {
		BeginsIgnoreCase(){};

		public int compare(Object obj1, Object obj2) {
			// Both sides are upper-cased before the prefix test.
			String s1 = String.valueOf(obj1).toUpperCase();
			String s2 = String.valueOf(obj2).toUpperCase();
			return (obj2 != null && !s1.startsWith(s2)) ? -1 : 0;
		}

		/** Equal only to itself. */
		public boolean equals(Object obj) {
			return obj == this;
		}

		/** This means begins with, ignoring case */
		public String toString() {
			return "^^";// NON-NLS
		}
	}
	
	// ============= internal criterion class =============
	
	private static class Criterion implements Serializable { 
		/**
		 * The operator is transient. writeObject stores its symbol instead, and readObject looks
		 * that symbol up again.
		 */
		private transient Comparator comparator;
		private int columnIndex;// column index in model
		private Object value;
	
		Criterion(int position, Comparator comp, Object val) {
			comparator = comp;
			columnIndex = position;
			value = val;
		}
	
		/**
		 * The criterion passes when the operator returns 0. Any exception, including one from a
		 * null comparator, counts as a failure.
		 */
		boolean meetsCriterion(Object compareValue) {
			try {
				return comparator.compare(compareValue, value) == 0;
			} catch (Throwable t) {
				return false;
			}
		}

		/**
		 * Exceptions from the model, such as a column index out of range, also fail the row.
		 */
		boolean meetsCriterion(TableModel tableModel, int row) {
			try {
				return meetsCriterion(tableModel.getValueAt(row, columnIndex));
			} catch (Throwable t) {
				return false;
			}
		}
		
		/**
		 * Save object state
		 */
		boolean saveState(Preferences node) throws BackingStoreException {
			// Only operators with a symbol can be saved. A value that is not null, String,
			// Boolean, Integer, Double, Long or Float is also skipped. In both cases nothing is
			// written and false is returned.
			String filter = (String)reverseFilterMap.get(comparator);
			if (filter != null) {
				String type = null;
				String savedValue = null;
				// For example, Integer 42 is saved with type "I" and value "42". A null value is
				// saved as type "N" with no value key.
				if (value == null) {
					type = "N";// NON-NLS
				} else if (value instanceof String) {
					type = "S";// NON-NLS
					savedValue = (String)value;
				} else if (value instanceof Boolean) {
					type = "B";// NON-NLS
					savedValue = value.toString();
				} else if (value instanceof Integer) {
					type = "I";// NON-NLS
					savedValue = ((Integer)value).toString();
				} else if (value instanceof Double) {
					type = "D";// NON-NLS
					savedValue = ((Double)value).toString();
				} else if (value instanceof Long) {
					type = "L";// NON-NLS
					savedValue = ((Long)value).toString();
				} else if (value instanceof Float) {
					type = "F";// NON-NLS
					savedValue = ((Float)value).toString();
				}
				
				if(type != null) {
					node.put("name", filter);// NON-NLS
					node.putInt("index", columnIndex);// NON-NLS
					node.put("type", type);// NON-NLS
					if(savedValue != null) {
						node.put("value", savedValue);// NON-NLS
					}
					return true;
				}
			}
			
			return false;
		}	
		
		/**
		 * Load object state
		 */
		boolean loadState(Preferences node) throws BackingStoreException {
			// Loading requires an index of at least 0 and a known symbol. Both "=" and "==" are
			// accepted.
			int idx = node.getInt("index", -1);// NON-NLS
			String name = node.get("name", "");// NON-NLS
			Comparator compare = (Comparator)filterMap.get(name);
			if (idx>=0 && compare!=null){
				
				String type = node.get("type", null);// NON-NLS
				String val = node.get("value", null);// NON-NLS
				
				Object value = null;
				// A missing type, an unknown type letter or an unparsable number rejects the whole
				// criterion.
				if (type != null) {
					try {
						switch (type.charAt(0)) {
							case 'N':// NON-NLS// null type
								break;
							case 'B':// NON-NLS// Boolean
								value = Boolean.valueOf(val);
								break;
							case 'D':// NON-NLS// Double
								// For example, type "D" with value "2.5" gives Double 2.5.
								value = Double.valueOf(val);
								break;
							case 'F':// NON-NLS// Float
								value = Float.valueOf(val);
								break;
							case 'I':// NON-NLS// Integer
								value = Integer.valueOf(val);
								break;
							case 'L':// NON-NLS// Long
								value = Long.valueOf(val);
								break;
							case 'S':// NON-NLS// String
								value = val;
								break;
							default:// unknown type
								return false;
						}
					} catch (Throwable t) {
						// in case of illegal format
						return false;
					}
					
					// Fields are assigned only after parsing succeeds, so a failed load leaves the
					// placeholder unchanged.
					this.columnIndex = idx;
					this.comparator = compare;
					this.value = value;
					return true;
				}
			}//if
			return false;
		}

		/**
		 * The symbol is written after the default fields, and readObject must read them in the
		 * same order.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			out.writeObject(reverseFilterMap.get(comparator));
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			// An operator without a symbol is written as null and comes back as null, so the
			// criterion then meets no row.
			comparator = (Comparator)filterMap.get(in.readObject());
		}
	}//inner class Criterion
	
}
