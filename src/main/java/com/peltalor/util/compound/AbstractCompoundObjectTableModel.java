package com.peltalor.util.compound;

import com.peltalor.swingext.grid.ResizableRowTableModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.NamedThreadFactory;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.logging.Debug;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

/**
 * An abstract class to model a compound object. This wraps ListModel attached to a 
 * compound object and provides an interface to render the object in a simple infinitely
 * nested model.
 */
public abstract class AbstractCompoundObjectTableModel<CLICK_HANDLER>
	extends AbstractTableModel
	implements ResizableRowTableModel,
				  PreferencesStateful,
				  Disposable,
				  PropertyChangeListener,
				  ListDataListener
{
	/** copyright statement */
	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2006";

	private final static Logger logger = Logger.getLogger(AbstractCompoundObjectTableModel.class);

	public static final int MAX_ROWS = 10000;
	private static final String ROW_HEIGHT_KEY_SUFFIX = "_ROW_HEIGHT_";
	private static final String ROW_DRILL_DOWN_SUFFIX = "_ROW_DRILL_DOWN_";

	/** The source list model */
	private ListModel sourceModel;

	/** The column info containing a ColumnInfo object for each column */
	private ArrayList<ColumnInfo<CLICK_HANDLER>> columns = new ArrayList<ColumnInfo<CLICK_HANDLER>>();

	/** Indicates if the columns extend over two rows */
	protected boolean twoLineMode;

	/** The row entry list. This may not necessarily correspond
	  * directly to the source list model. */
	protected ArrayList<TableRowEntry> rows;

	/** The number of levels of a drill down, including the drill down entry itself */
	private int drillDownDepth = 5;

	/** Expansion states of removed objects, restored when they are added again */
	private Map<CompoundObject, Boolean> savedExpansions;

	/** Row heights of removed objects, restored when they are added again */
	private Map<CompoundObject, Integer> savedRowHeights;

	/** The number of columns passed to the constructor */
	public int columnCount;

	public static class ColumnInfo<CLICK_HANDLER>
	{
		public static final int NO_TICKER = 0;
		public static final int PRICE_TICKER = 1;
		public static final int VOLUME_TICKER = 2;

		public String name;
		public Class  clazz;
		public CLICK_HANDLER rightClick;
		public CLICK_HANDLER leftClick;

		/**
		 * set name
		 */
		public ColumnInfo setName(String name)
		{
			this.name = name;
			return this;
		}

		/**
		 * set class
		 */
		public ColumnInfo<CLICK_HANDLER> setClass(Class clazz)
		{
			this.clazz = clazz;
			return this;
		}

		/**
		 * set left click
		 */
		public ColumnInfo setLeftClick(CLICK_HANDLER leftClick)
		{
			this.leftClick = leftClick;
			return this;
		}

		/**
		 * set right click
		 */
		public ColumnInfo setRightClick(CLICK_HANDLER rightClick)
		{
			this.rightClick = rightClick;
			return this;
		}

		/**
		 * set ticker type. @see ColumnInfo.PRICE_TICKER etc
		 */
		public ColumnInfo setTicker(int ticker)
		{
			this.ticker = ticker;
			return this;
		}

		/**
		 *  whether this column is a ticker, 0=not a ticker, 1=price ticker, 2= volume ticker
		 */
		public int ticker = NO_TICKER;


		/**
		 * @param name. The name of the column
		*/
		public ColumnInfo(String name)
		{
			setName(name);
		}

		/**
		 * @param name. The name of the column
		 * @param clazz. The class of the data in the column
		 */
		public ColumnInfo(String name, Class clazz, CLICK_HANDLER left, CLICK_HANDLER right)
		{
			this.name = name;
			this.clazz = clazz;
			this.leftClick = left;
			this.rightClick = right;
		}

		/**
		 * @param name. The name of the column
		 * @param clazz. The class of the data in the column
		 * @param tickerType Indicates whether this column contains a price or a volume value
		 */
		public ColumnInfo(String name, Class clazz, CLICK_HANDLER left, CLICK_HANDLER right, int tickerType)
		{
			this.name = name;
			this.clazz = clazz;
			this.leftClick = left;
			this.rightClick = right;
			this.ticker = tickerType;
		}
	}

	/**
	  * This class represents a table row in the grid.
	  * Independent entries allow us to faithfully determine
	  * the alternating line color.
	  */
	public final class TableRowEntry
	{
		/**
		  * indicates whether this row is part of a single entry.
		  */
		public static final int SINGLE_ENTRY = 0;

		/**
		  * indicates whether this row is part of a compound set
		  */
		public static final int COMPOUND_ENTRY = 1;

		/**
		  * indicates that the row is a child of a compound entry
		  */
		public static final int CHILD_ENTRY = 2;

		/**
		  * indicates that the row is a blank line.
		  */
		public static final int BLANK_ENTRY = 3;

		/**
		  * The color of odd single entries
		  */
		public static final int SINGLE_ODD_COLOR = 0;

		/**
		  * The color of even single entries
		  */
		public static final int SINGLE_EVEN_COLOR = 1;

		/**
		  * The color of odd compound entries
		  */
		public static final int COMPOUND_ODD_COLOR = 2;

		/**
		  * The color of even compound entries
		  */
		public static final int COMPOUND_EVEN_COLOR = 3;

		/**
		  * The color of odd child entries
		  */
		public static final int CHILD_ODD_COLOR = 4;

		/**
		  * The color of even child entries
		  */
		public static final int CHILD_EVEN_COLOR = 5;

		/**
		  * The color of blank line entries
		  */
		public static final int BLANK_LINE_COLOR = 6;

		/** The color of a flashing row */
		public static final int FLASH = 7;

		/** The title of the row */
		public String title;
		
		/** The object the row represents */
		protected CompoundObject object;

		/** The index of the row as it is in the list model. */
		public int listIndex;

		/** The index of the row in the table. */
		public int rowIndex;

		/** If this row represents a child the following field
		  * will determine which index. */
		protected int subObjectIndex;

		/** indicates which level of compound entry this is. */
		protected int compoundEntryLevel = 0;

		/** indicates whether this entry represents a SINGLE,
		  * COMPOUND or CHILD object */
		protected int entryType;

		/** indicates the color of the entry. This is
		  * determined by entryType and whether the entry is odd
		  * or even */
		protected int colorType;

		/** indicates whether the object is compound */
		protected boolean isCompound;

		/** indicates whether the object is expanded */
		public boolean isExpanded;

		/** indicates whether or not the row is drilled down */
		public boolean isDrilledDown;

		/** Integer indicating whether or not this entry represent the start of a
		  * drill down of if it is part of a continuing drill down. This is
		  * independent of whether or not it is drilled down */
		public int drillDownIndex;

		/** how tall should this row be ? */
		private int rowHeight;

		/**
		 * allow to set isCompound from outside
		 */
		public void setCompound(boolean compound)
		{
			this.isCompound = compound;
		}


		/**
		 * Construct a table row entry with the default row height.
		 */
		public TableRowEntry(CompoundObject object,
									int listIndex,
									int subObjectIndex,
									int entryType,
									int colorType,
									boolean isCompound,
									int compoundEntryLevel,	
									boolean isExpanded)
		{
			this(object, listIndex, subObjectIndex,
					entryType, colorType, isCompound,
					compoundEntryLevel, isExpanded, 0);
		}


		/**
		  * Construct a table row entry.
		  * @param object The object to which this row corresponds.
		  * @param listIndex This is the index in the underlying list model.
		  * @param subObjectIndex This is the index to the sub object (if it is a child).
		  * @param entryType indicates the entry type (COMPOUND, CHILD or BLANK)
		  */
		public TableRowEntry(CompoundObject object,
									int listIndex,
									int subObjectIndex,
									int entryType,
									int colorType,
									boolean isCompound,
									int compoundEntryLevel,
									boolean isExpanded,
									int rowHeight)
		{

			this.object = object;
			this.listIndex = listIndex;
			this.subObjectIndex = subObjectIndex;
			this.entryType = entryType;
			this.colorType = colorType;
			this.isCompound = isCompound;
			this.isExpanded = isExpanded;
			this.drillDownIndex = 0;
			// This zero is overwritten on the next line.
			this.compoundEntryLevel = 0;
			this.compoundEntryLevel = compoundEntryLevel;
			this.rowHeight = rowHeight;
		}

		public TableRowEntry(CompoundObject object,
									int listIndex,
									int subObjectIndex,
									int entryType,
									int colorType,
									boolean isCompound,
									boolean isExpanded)
		{
			this(object,
					listIndex,
					subObjectIndex,
					entryType,
					colorType,
					isCompound,
					0,
					isExpanded);
		} // end constructor

		public CompoundObject getObject()
		{
			return object;
		}

		public TableRowEntry getCopy()
		{
			final TableRowEntry newEntry = new TableRowEntry(
															object,
															listIndex,
															subObjectIndex,
															entryType,
															colorType,
															isCompound,
															isExpanded);
			newEntry.setRowHeight(getRowHeight());
			return newEntry;
		}

		/**
		  * Is this a compound or child entry, or part of
		  * a single entry ?
		  */
		public int getEntryType()
		{
			return entryType;
		}

		/**
		 * allow to set entry type from outside
		 */
		public void setEntryType(int entryType)
		{
			this.entryType = entryType;
		}

		public int getColorType()
		{
			return colorType;
		}

		public boolean isCompound()
		{
			// A row that is part of a continuing drill-down never counts as compound, so it cannot
			// be expanded by itself.
			return isCompound && (drillDownIndex == 0);
		}

		public int getCompoundEntryLevel()
		{
			return compoundEntryLevel;
		}

		public boolean isExpanded()
		{
			return isExpanded;
		}

		public int getDrilldownIndex()
		{
			return drillDownIndex;
		}

		public int getRowHeight()
		{
			return rowHeight;
		}

		public void setRowHeight(int rowHeight)
		{
			this.rowHeight = rowHeight;
		}

		public void clear()
		{
			object = null;
		}


		/** Get the index of the head row. This relies on the
		   * row indexes being updated . */
		public int getHeadRowIndex()
		{
			// This linear scan returns the first row whose listIndex matches, which is the head
			// row because children and drill-down rows share the head's listIndex.
			final int size = rows.size();

			for (int r = 0;
					 r < size;
					 r ++)
			{
				TableRowEntry compare = rows.get(r);
				if (compare.listIndex == listIndex)
				{
					return r;
				}
			}

			// If no row matches, the stored rowIndex is returned, which is valid only if
			// updateRowIndices has run.
			return rowIndex;
		}

	} // end inner class

	/**
	 * Returns the key under which the state of this object is saved. This should identify the
	 * object in a persistent way - ID's and so on can change depending on the value of the object, which results in
	 * the mapping between the object and it's stored state info either being lost or getting mixed between objects.
	 */
	public abstract String getStateKey(Object object);

	public AbstractCompoundObjectTableModel(ListModel listModel,
												ColumnInfo<CLICK_HANDLER>[] columnInfos,
												boolean twoLine)
	{

		sourceModel = listModel;

		if (columnInfos == null)
		{
			return;
		}

		for (ColumnInfo<?> i:columnInfos)
		{
			this.columns.add((ColumnInfo<CLICK_HANDLER>)i);
		}

		columnCount = columnInfos.length;

		twoLineMode = twoLine;
		rows = new ArrayList<TableRowEntry>();
		savedExpansions = new HashMap<CompoundObject, Boolean>();
		savedRowHeights = new HashMap<CompoundObject, Integer>();

		populate();

		// now listen to changes
		listModel.addListDataListener(this);

	} // end constructor


	@Override
	public int getRowCount()
	{
		return rows.size();
	} // end method

	@Override
	public int getColumnCount()
	{
		return columns.size();
	} // end getColumnCount

	protected ColumnInfo<CLICK_HANDLER> getColumnInfo(int index)
	{

		if (index < 0)
		{
			return null;
		}

		return columns.get(index);
	} // end getColumnInfo


	@Override
	public String getColumnName(int index)
	{

		ColumnInfo<CLICK_HANDLER> info = getColumnInfo(index);
		return info.name;
	} // end method


	@Override
	public Class getColumnClass(int index)
	{
		ColumnInfo<CLICK_HANDLER> info = getColumnInfo(index);

		if (info == null)
		{
			return String.class;
		}
		else
		{
			return info.clazz;
		}
	}


	public void setExpanded(int rowIndex, boolean clicked)
	{
		// get correct index
		rowIndex &= (twoLineMode) ? (~1) : (~0);

		// data is located
		TableRowEntry entry = getEntry(rowIndex);
		if (entry.isCompound() && (entry.isExpanded != clicked))
		{
			final int subs;
			if (clicked)
			{
				subs = expandEntry(rowIndex);
				fireTableRowsUpdated(rowIndex,rowIndex);
				// In two-line mode children start after both head lines. subs counts table rows
				// added, including duplicate lines, so the last child row is subs-1 rows after the first.
				fireTableRowsInserted(twoLineMode ? rowIndex+2 : rowIndex+1,
											twoLineMode ? rowIndex + subs + 1 : rowIndex + subs);

			} // end if
			else
			{
				subs = collapseEntry(rowIndex);
				fireTableRowsUpdated(rowIndex,rowIndex);
				fireTableRowsDeleted(twoLineMode ? rowIndex+2 : rowIndex+1,
											twoLineMode ? rowIndex + subs + 1 : rowIndex + subs);

			}

			/* After insertions or deletions we may have to update indexes */
			updateRowIndices();
		}

	} // end method

	/**
	 * This should be called after insertions/deletions.
	 */
	private void updateRowIndices()
	{
		/* Update the row indexes */
		for (int i = 0;
			 i < rows.size();
			 i ++)
		{
			TableRowEntry entry = rows.get(i);
			entry.rowIndex = i;
		}
	} // end updateRowIndices


	public void setDrilledDown(int rowIndex, boolean clicked)
	{
		// get correct index
		rowIndex &= (twoLineMode) ? (~1) : (~0);

		// data is located
		TableRowEntry entry = getEntry(rowIndex);
		if ((entry.isDrilledDown != clicked)
			 &&
			 (entry.drillDownIndex == 0))
		{
			if (clicked)
			{
				drillDown(rowIndex);

				fireTableRowsUpdated(rowIndex,rowIndex);

			} // end if
			else
			{
				int removed = collapseDrillDown(rowIndex);
				fireTableRowsUpdated(rowIndex,rowIndex);

				// The end of this range uses the count returned by collapseDrillDown.
				fireTableRowsDeleted(
							twoLineMode ? rowIndex+2 : rowIndex+1,
							(twoLineMode ? rowIndex+1 : rowIndex) + removed);
			}

			/* After insertions or deletions we may have to update indexes */
			updateRowIndices();
		}

	} // end method


	public boolean isExpanded(int index)
	{
		TableRowEntry entry = getEntry(index);
		return entry.isExpanded;
	} // end method

	public boolean isDrilledDown(int index)
	{
		TableRowEntry entry = getEntry(index);
		return entry.isDrilledDown;
	} // end method

	public int getDrillDownIndex(int index)
	{
		TableRowEntry entry = getEntry(index);
		return entry.drillDownIndex;
	} // end method


	public boolean isCompound(int index)
	{
		TableRowEntry entry = getEntry(index);
		return entry.isCompound();
	} // end method


	@Override
	public boolean isHalfSpeedResize()
	{
		return twoLineMode;
	} // end method

	public CompoundObject getObjectAt(int index)
	{
		if ((index < rows.size()) &&
			 (index >= 0))
		{
			return rows.get(index).object;
		}
		return null;
	} // end method

	/**
	 * Utility method to find the row index for a list index
	 */
	public int findRowIndex(int listIndex)
	{
		final int size = rows.size();
		TableRowEntry entry;
		for (int row = 0;
			 row < size;
			 row++)
		{
			entry = rows.get(row);
			if (entry.listIndex == listIndex)
			{
				return row;
			}
		}

		// indicate not found
		return -1;
	}


	public int getListIndexAt(int row)
	{
		if (row < rows.size())
		{
			return(rows.get(row).listIndex);
		}
		else
		{
			if (rows.size() == 0)
			{
				return 0;
			}
			else
			{
				return (rows.get(rows.size()-1).listIndex + 1);
			}
		}
	} // end method

	public TableRowEntry getEntry(int index)
	{
		try
		{
			int n = rows.size();
			// A negative index is not checked here; it reaches rows.get, which throws
			// IndexOutOfBoundsException rather than the exception caught below.
			if (n > 0 && index < n)
			{
				return rows.get(index);
			} // end if
			// is ok to return null no rows
			return null;
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			// this might happen in a race condition
			return null;
		} // end catch
	} // end method

	/**
	 * This method is intended to preserve the state of the book when there are multiple
	 * models looking at the same set of objects. e.g. when paninating between pricedepth
	 * and stacked depth.
	 */
	public void synchronize(AbstractCompoundObjectTableModel model)
	{
		if (sourceModel != model.sourceModel)
		{
			throw new IllegalArgumentException("synchronize method for an inappropriate model");
		}

		// subclasses will have protected field of the right type, so we need
		// have no fear of class cast exceptions

		// we can't assume all entries are compound and will never be drilled down
		// or appear in pairs

		int rowStep = (twoLineMode ? 2 : 1);
		int otherRowStep = (model.twoLineMode ? 2 : 1);

		int size = rows.size();
		TableRowEntry entry, otherEntry;

		// collapse any drill downs in the other model
		ArrayList otherRows = model.rows;
		// All drill-downs in the other model are collapsed first so that both lists hold
		// comparable rows before they are walked in step.
		for (int i=0;
			 i< otherRows.size();
			 i+=otherRowStep)
		{
			otherEntry = (TableRowEntry) otherRows.get(i);
			if (otherEntry.isDrilledDown)
			{
				model.collapseDrillDown(i);
			}
		}

		// iterate through both lists in step, comparing corresponding entries
		int j=0;
		for (int i=0;
			 (i< size && j<otherRows.size());
			 i+=rowStep, j+=otherRowStep)
		{
			// Only look at zero drilldown index entries
			// 1. From no drilldown --> to drilldown = drilldown
			// 2. From drilldown --> no drilldown = collapse drilldown

			entry = rows.get(i);
			otherEntry = (TableRowEntry) otherRows.get(j);

			if (
					(entry.getDrilldownIndex() == 0) &&
					entry.isDrilledDown && !otherEntry.isDrilledDown)
			{
				model.drillDown(j);
			}
			else if ( (otherEntry.getDrilldownIndex() == 0) &&
					otherEntry.isDrilledDown && !entry.isDrilledDown)
			{
				model.collapseDrillDown(j);
			}

			// sync the collapse/expand state of compound entries
			if (entry.isCompound)
			{
				if (otherEntry.isCompound)
				{
					// if they are expanded, sync them
					if (entry.isExpanded != otherEntry.isExpanded)
					{
						model.setExpanded(j, entry.isExpanded);
					}
				}
				else
				{
					// A compound entry here paired with a non-compound entry there means the two
					// lists are out of step.
					throw new IllegalStateException("sync: error at index "+i);
				}
			}
		} // end for


	} // end synchronize


	/**
	 * Called when an object joins the list; does nothing unless a subclass has objects to take up.
	 */
	protected void onObjectAdded(Object object)
	{
	}

	/**
	 * Called when a row entry is added; does nothing unless a subclass follows its rows.
	 */
	protected void onEntryAdded(TableRowEntry entry)
	{
	}

	/**
	 * Called when a row entry is removed; does nothing unless a subclass follows its rows.
	 */
	protected void onEntryRemoved(TableRowEntry entry)
	{
	}

	/**
	 * Called when an object leaves the list; does nothing unless a subclass has objects to let go.
	 */
	protected void onObjectRemoved(Object object)
	{
	}

	@Override
	public void intervalAdded(final ListDataEvent event)
	{
		int start = event.getIndex0();
		int finish = event.getIndex1();

		// The bounds are inclusive, and each addition shifts later list indices, so ascending
		// order puts each new object at its own source index.
		for (int i=start;i<=finish;i++)
		{
			addEntry(i, false, true);
		}

		// Saved expansions are cleared after each add or remove event, so only state saved within
		// the same removal batch is restored.
		savedExpansions.clear();
	}

	@Override
	public void intervalRemoved(ListDataEvent event)
	{
		savedExpansions.clear();

		// remove the entries in reverse order
		int start = event.getIndex0();
		int finish = event.getIndex1();
		// Removing from the end first keeps the lower indices valid, because removeEntry
		// decrements the list index of later rows.
		for (int i=finish;i>=start;i--)
		{
			removeEntry(i, true);
		}
	}

	public synchronized void setRows(
						ArrayList<AbstractCompoundObjectTableModel<CLICK_HANDLER>.TableRowEntry> setRows)
	{
		rows = setRows;
	}

	public synchronized ArrayList<TableRowEntry> getRowsCopy()
	{
		ArrayList<TableRowEntry> newList = new ArrayList<TableRowEntry>();
		TableRowEntry copy;
		for (TableRowEntry entry : rows)
		{
			copy = entry.getCopy();
			newList.add(copy);
		}
		return newList;
	}

	/**
	 * Fires an update for the rows of the list entries whose contents have changed.
	 * @param evt
	 */
	@Override
	public void contentsChanged(final ListDataEvent evt)
	{
		synchronized (this)
		{
			final int index0 = evt.getIndex0();
			final int index1 = evt.getIndex1();

			final int row0 = findRowIndex(index0);
			final int row1 = findRowIndex(index1);

			// findRowIndex returns -1 when the index is not found, which this converts to 0; it
			// never returns the other negative values this expression allows for.
			final int start = ((row0<0) ? (-row0-1) : row0);
			final int finish = ((row1<0) ? (-row1-1) : row1);

			fireTableRowsUpdated(start, finish);
		}
	}

	/**
	 * Updates the rows of a compound object whose properties have changed.
	 */
	@Override
	public synchronized void propertyChange(final PropertyChangeEvent evt)
	{
		Object source = evt.getSource();
		if (source instanceof CompoundObject)
		{
			// Work is deferred to the event thread, and the row lookup happens there against the
			// rows as they are at that time.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{

					TableRowEntry entry;
					for (int i=0;i<rows.size();i++)
					{
						entry = rows.get(i);

						if (entry.object==source)
						{
							// if it is a change in subobjects and the entry is expanded,
							// collapse and re-expand it to rebuild the sub object rows

							if ((evt.getPropertyName().equals("subObjects")) && (entry.isExpanded))
							{
								//now force shut
								setExpanded(i, false);

								// now REEXPAND
								setExpanded(i, true);

							}


							// update the compound state
							final CompoundObject co = (CompoundObject)source;
							entry.setCompound(co.isCompound());

							// but only if compound
							if (co.isCompound())
							{
								entry.setEntryType(TableRowEntry.COMPOUND_ENTRY);
							}

							fireTableRowsUpdated(
								i,
								twoLineMode ? i+1 : i);

						} // end if object found
					} // end for
				} // end run
			}); // end anonymous class
		} // end if source CompoundObject
	} // end propertyChange


	// AbstractCompoundObjectTableModel uses ListModel as its model for synchronising
	public ListModel getListModel()
	{
		return sourceModel;
	}

	protected void populate()
	{
		int size = sourceModel.getSize();
		for (int i=0;i<size;i++)
		{
			addEntry(i, true, false);
		} // end for

		// For an empty source model this fires an insert of 0..-1.
		fireTableRowsInserted(0, size-1);
	} // end method

	/**
	  * Add a particular entry to the table model. The state (expansion etc.)
	  * for the object should be restored here if it has been seen before.
	  */
	// PRE : index is a valid index for sourceModel
	protected synchronized TableRowEntry addEntry(
											int index,
											boolean atStart,
											boolean sendEvents)
	{

		// Reaching MAX_ROWS only logs a message; the entry is still added.
		int rowCount = (twoLineMode ? rows.size() / 2 : rows.size());

		// check maximum rows
		if (rowCount >= MAX_ROWS)
		{
			Debug.info("AbstractCompoundObjectTableModel."
			+"addEntry: Maximum rows reached ("+MAX_ROWS+")", this);

		} // end if

		// populate appends to the end, while live inserts search for the first row whose listIndex
		// is at or above the new index.
		int addIndex = atStart ? rows.size() : findInsertIndex(index);

		CompoundObject object
		= (CompoundObject)sourceModel.getElementAt(index);

		TableRowEntry entry;
		int colorType = TableRowEntry.BLANK_LINE_COLOR;
		int type = TableRowEntry.BLANK_ENTRY;
		boolean isCompound = false;

		// Entries with a null object or a sub-object count of -999 stay blank: no listener is
		// attached and onObjectAdded is not called.
		if ((object != null) && (-999 != object.getSubObjectCount()))
		{
			isCompound = object.isCompound();

			type = isCompound ? TableRowEntry.COMPOUND_ENTRY :
									  TableRowEntry.SINGLE_ENTRY;


			colorType =  TableRowEntry.SINGLE_ODD_COLOR;

			if (twoLineMode)
			{
				// Colour parity counts logical rows, so in two-line mode addIndex 6 gives pair 3
				// (odd) and addIndex 4 gives pair 2 (even).
				if ((addIndex / 2) % 2 == 0)
				{
					colorType = isCompound ? TableRowEntry.COMPOUND_EVEN_COLOR :
											 TableRowEntry.SINGLE_EVEN_COLOR;
				} // end if
			} // end if
			else
			{
				if (addIndex % 2 == 0)
				{
					colorType = isCompound ? TableRowEntry.COMPOUND_EVEN_COLOR :
											 TableRowEntry.SINGLE_EVEN_COLOR;
				} // end if
			} // end else

			object.addPropertyChangeListener(this);
			onObjectAdded(object);

		} // end if


		// The saved expansion is read here, but it is applied only after the entry is inserted and
		// the row indices are renumbered, because expandEntry locates the row by its index.
		Boolean saveState = savedExpansions.get(object);
		boolean expand = (saveState != null) && saveState.booleanValue();

		entry = new TableRowEntry(object, index,
									 -1, type, colorType, isCompound,
									 false);

		// set the height of the row to the previousy set height
		Integer savedHeight = savedRowHeights.get(object);

		if (savedHeight != null)
		{
			entry.setRowHeight(savedHeight.intValue());
		}


		int rowsAdded = 1;
		rows.add(addIndex, entry);
		if (twoLineMode)
		{
			// In two-line mode the same entry object is inserted twice, so both table rows share
			// one TableRowEntry and any change to it shows on both lines.
			rows.add(addIndex, entry);
			rowsAdded = 2;
		}
		onEntryAdded(entry);

		// change the colors for the pre-existing rows
		boolean colorChange = false;
		int size = rows.size();
		// Only the first row of each pair is visited in two-line mode, because both rows of a pair
		// are the same object and would otherwise have their list index bumped twice.
		for (int i=addIndex+rowsAdded;
			 i<size;
			 i+=(twoLineMode ? 2 : 1))
		{

			entry = rows.get(i);

			// adjust the list indexes regardless
			++ entry.listIndex;

			// alternate the odd and even colors for compound rows
			int evenIndex = i/(twoLineMode ? 2 : 1);

			if (entry.entryType == TableRowEntry.COMPOUND_ENTRY)
			{
				entry.colorType = (evenIndex % 2 == 0) ? TableRowEntry.COMPOUND_EVEN_COLOR :
																	  TableRowEntry.COMPOUND_ODD_COLOR;
				colorChange = true;
			}
			else if (entry.entryType == TableRowEntry.SINGLE_ENTRY)
			{
				// alternate the odd and even colors for single rows
				entry.colorType = (evenIndex % 2 == 0) ? TableRowEntry.SINGLE_EVEN_COLOR :
																	  TableRowEntry.SINGLE_ODD_COLOR;
				colorChange = true;
			} // end if


		} // end for

		// Row indices must be current before expandEntry runs and before listeners see the insert
		// event.
		updateRowIndices();

		// we may be inserting an expanded state
		if (isCompound && expand)
		{
			int subObjCount = expandEntry(addIndex);
			rowsAdded += subObjCount;
		} // end if

		// A single insert event covers the head row or rows and any restored child rows; for
		// example, two-line mode with two children gives rows addIndex..addIndex+3.
		fireTableRowsInserted(addIndex, addIndex+rowsAdded-1);
		if (colorChange)
		{
			int startUpdate = addIndex + rowsAdded;
			int finishUpdate = rows.size() - 1;
			if (startUpdate <= finishUpdate)
			{
				fireTableRowsUpdated(startUpdate, finishUpdate);
			}
		} // end if

		return entry;

	} // end method


	// PRE : index is a valid index in the sourceModel
	protected synchronized void removeEntry(int index, boolean updateUI )
	{
		// remove the entry specified by index. We first find
		// the corresponding row indexes.
		int rowIndex = findRowIndex(index);

		if (rowIndex < 0)
		{
			return;
		}

		TableRowEntry entry = rows.get(rowIndex);

		// remove the child entries first if expanded
		int removeCount = 1;

		// kill drilled down entries
		removeCount += collapseDrillDown(rowIndex);

		boolean isExpanded = entry.isExpanded;
		if (isExpanded)
		{
			int collapseCount = collapseEntry(rowIndex);
			removeCount += collapseCount;
		} // end if


		CompoundObject object = entry.object;

		// State is kept only when shouldSaveState returns false, so with the default true nothing
		// is saved for re-adding.
		if ((object != null) && !shouldSaveState(object))
		{

			// if the object must be removed because the state data does not fit
			// for this column view, just store the expansion state.
			// but don't store drill downs because these are
			// only for column views when the state matches.

			savedExpansions.put(object, isExpanded ? Boolean.TRUE : Boolean.FALSE);

			// Save the row height state for an object
			savedRowHeights.put(object, entry.getRowHeight());

		} // end if

		rows.remove(rowIndex);
		if (twoLineMode)
		{
			// In two-line mode the second line now sits at the same index, so it is removed from
			// there again.
			rows.remove(rowIndex);
			++removeCount;
		}

		if (object != null)
		{
			object.removePropertyChangeListener(this);
			onObjectRemoved(object);
			onEntryRemoved(entry);
		} // end if


		updateRowIndices();

		// renumber color z-order for pre-existing rows
		boolean colorChange = false;
		int size = rows.size();
		// After removal the row at rowIndex is the first line of the next pair; starting one later
		// in two-line mode lands on its second line, which is the same shared entry, so each pair
		// is still adjusted once.
		for (int i=rowIndex+(twoLineMode ? 1 : 0);
			 i<size;
			 i+=(twoLineMode ? 2 : 1))
		{
			entry = rows.get(i);

			// adjust the list indexes regardless
			-- entry.listIndex;

			// alternate the odd and even colors for compound rows
			int evenIndex = i / (twoLineMode ? 2 : 1);

			if (entry.entryType == TableRowEntry.SINGLE_ENTRY)
			{
				// alternate the odd and even colors for single rows
				entry.colorType = (evenIndex % 2 == 0) ? TableRowEntry.SINGLE_EVEN_COLOR :
																	  TableRowEntry.SINGLE_ODD_COLOR;
				colorChange = true;
			} // end if

			// if compound, update the color
			if (entry.entryType == TableRowEntry.COMPOUND_ENTRY)
			{
				entry.colorType = (evenIndex % 2 == 0) ? TableRowEntry.COMPOUND_EVEN_COLOR :
																	  TableRowEntry.COMPOUND_ODD_COLOR;
				colorChange = true;
			} // end if


		} // end for

		// refresh the changes if required
		if (updateUI)
		{
			// Nothing is fired when updateUI is false; dispose relies on this to tear down rows
			// without table events.
			fireTableRowsDeleted(rowIndex, rowIndex + removeCount - 1);
			if (colorChange)
			{
				int finish = rows.size() - 1;
				if (finish >= rowIndex)
				{
					fireTableRowsUpdated(rowIndex, finish);
				}
			} // end if

		} // end if

	} // end removeEntry



	/**
	 * This method should be overridden if the presence of the state
	 * of this object is dependent upon the type of columns that are
	 * being displayed in the table. For example, a set of operation
	 * columns might be employed and this would be represented by
	 * a set of columns operations.<i>&lt;num&gt;</i> for operation
	 * numbers. Another set of columns ProductColumns might be employed
	 * etc.
	 */
	protected boolean shouldSaveState(CompoundObject object)
	{
		return true;
	} // end shouldSaveState

	/** The there may be multiple entries in the underlying
	  * model for compound object depending on the number
	  * of levels of drill downs chosen. Returns the number of rows
	  * inserted; none unless a subclass drills down. */
	protected int drillDown(int row)
	{
		return 0;
	}

	protected int expandEntry(int row)
	{
		int subsAdded = 0;

		// get the correct index
		TableRowEntry entry = getEntry(row);

		if (entry.isCompound() && !entry.isExpanded)
		{
			entry.isExpanded = true;
			CompoundObject object = entry.getObject();
			int listIndex = entry.listIndex;

			List subObjects = object.getSubObjects();
			int size = subObjects.size();

			// add below or after row entries
			int rowSeparation = twoLineMode ? 2 : 1;
			// insert the children below the drill down entries, if any
			int start = 0;
			if (entry.isDrilledDown)
			{
				// When the head is drilled down, children go below the drill-down rows. The offset
				// is doubled in two-line mode, so a depth of 5 (span 4) skips 3 or 6 rows.
				start = twoLineMode ? 2*(getDrillDownSpan()-1) :
											 (getDrillDownSpan()-1);
			}

			int childRow = row + rowSeparation;

			for (int i=0;i<size;i++,
				childRow += rowSeparation)
			{
				CompoundObject subObject
				= (CompoundObject)subObjects.get(i);

				boolean isSubObjectCompound = subObject.isCompound();

				TableRowEntry newEntry;
				int compoundEntryLevel = 1 + entry.getCompoundEntryLevel();
				newEntry = new TableRowEntry(subObject,
													  listIndex,
													  i,
													  isSubObjectCompound ?
													  TableRowEntry.COMPOUND_ENTRY :
													  TableRowEntry.CHILD_ENTRY,
													  (i%2 == 0) ?
													  TableRowEntry.CHILD_EVEN_COLOR :
													  TableRowEntry.CHILD_ODD_COLOR,
													  isSubObjectCompound,
													  compoundEntryLevel,
													  false);
				beforeChildAdded(newEntry);
				// Each child is inserted at an increasing position, so children keep the order of
				// getSubObjects.
				rows.add((childRow+start),newEntry);
				++ subsAdded;

				if (twoLineMode)
				{
					// The second line shares the same entry object, just as head rows do in
					// addEntry.
					rows.add((childRow+start+1),newEntry);
					++ subsAdded;
				}

				subObject.addPropertyChangeListener(this);

				// call back if we need to
				afterChildAdded(newEntry);
				onEntryAdded(newEntry);

			} // end for

		} // end if

		return subsAdded;

	} // end expandEntry

	/**
	 * do something with this child row *before* it has
	 * been added to the table model.
	 * (and *before* the properties are set)
	 **/
	protected  void beforeChildAdded(TableRowEntry entry)
	{

	} // end beforeChildAdded


	/**
	 * do something with this child row *after* it has
	 * been added to the table model.
	 * (and after the properties are set)
	 **/
	protected  void afterChildAdded(TableRowEntry entry)
	{

	} // end afterChildAdded


	/**
	 * do something with this entry *after* it has
	 * been removed from the table model.
	 **/
	protected  void onChildRemoved(TableRowEntry entry)
	{

	} // end childRemoved

	protected int collapseDrillDown(int rowIndex)
	{
		int subsRemoved = 0;

		TableRowEntry entry = getEntry(rowIndex);

		if (entry.isDrilledDown)
		{

			entry.isDrilledDown = false;
			int length = rows.size();
			int end = length - 1;
			CompoundObject object;

			// the first drill down row follows the head row (or both lines in two line mode)
			int listIndex = entry.listIndex;
			int deleteIndex = rowIndex + (twoLineMode ? 2 : 1);

			// now collapse the list
			while (deleteIndex <= end)
			{
				entry = getEntry(deleteIndex);
				// Only consecutive rows of the same list index that have a non-zero drill-down
				// index are removed; the first other row stops the scan.
				if ((entry.listIndex == listIndex)
					 &&
					 (entry.drillDownIndex > 0))
				{
					++ subsRemoved;
					rows.remove(deleteIndex);
					-- end;

					object = entry.object;

					// don't listen for changes for this object
					if (object != null)
					{
						object.removePropertyChangeListener(this);
						onObjectRemoved(object);
						onEntryRemoved(entry);
					} // end if

				} // end if
				else
				{
					// we have completed the collapse of all drill down rows
					break;
				} // end else

			} // end while

		} // end if

		return subsRemoved;

	} // end collapseDrillDown


	/**
	  * By default, this will be the depth minus 1,
	  * because there will be an entry for the drill down,
	  * but that is not a functional DrillDownEntry */
	protected int getDrillDownSpan()
	{
		return drillDownDepth-1;
	} // end getDrillDownSpan



	protected int collapseEntry(int row)
	{
		int subsRemoved = 0;

		// get the correct index
		TableRowEntry entry = getEntry(row);

		// sub objects below this entry, only collected for nested entries
		List subObjectPathOfEntry = null;

		if (entry.getCompoundEntryLevel() > 0)
		{
			// For nested entries, descendants are tracked by object identity so that removal stops
			// at rows of siblings that share the same listIndex. Top-level entries instead remove
			// every following row with their listIndex.
			subObjectPathOfEntry = new ArrayList(entry.getObject().getSubObjects().size());

			Iterator i = entry.getObject().getSubObjects().iterator();

			while (i.hasNext())
			{
				subObjectPathOfEntry.add(i.next());
			}
		}

		if (entry.isExpanded)
		{
			entry.isExpanded = false;
			int length = rows.size();
			int end = length - 1;
			CompoundObject object;

			// the first child row follows the head row (or both lines in two line mode)
			int listIndex = entry.listIndex;
			int deleteIndex = row + (twoLineMode ? 2 : 1);

			// skip collapse of drilled down entries
			while (deleteIndex<=end)
			{
				entry = getEntry(deleteIndex);
				if ((entry.drillDownIndex != 0) &&
					 (entry.listIndex == listIndex))
				{
					++ deleteIndex;
				}
				else
				{
					break;
				} // end if

			} // end while

			// now collapse the list
			while (deleteIndex <= end)
			{
				entry = getEntry(deleteIndex);
				if ((entry.listIndex == listIndex)
					 &&
					 (subObjectPathOfEntry==null ||
					 	subObjectPathOfEntry.contains(entry.getObject())))
				{

					List subObjects = entry.getObject().getSubObjects();
					// Sub-objects of each removed child join the path, so grandchildren further
					// down are removed too.
					if ((subObjectPathOfEntry != null) &&
						 (subObjects != null) &&
						 (subObjects.size()>0))
					{
						Iterator i = subObjects.iterator();
						while (i.hasNext())
						{
							subObjectPathOfEntry.add(i.next());
						}
					} // end if

					++ subsRemoved;
					// deleteIndex is not advanced after a removal, because the next row shifts
					// into this position.
					rows.remove(deleteIndex);

					onChildRemoved(entry);

					-- end;

					// don't listen for changes for this object
					object = entry.object;
					if (object != null)
					{
						object.removePropertyChangeListener(this);
						onObjectRemoved(object);
					} // end if

				} // end if
				else
				{
					// we have completed the collapse of all subobjects
					break;
				} // end else

			} // end while

		} // end if

		return subsRemoved;

	} // end collapseEntry




	/**
	 * Find the insert index for an entry with the given
	 * list index. If no drill down entries exist this will be
	 * the list index itself, otherwise it will be relative to
	 * the set of entries with the initial list index.
	 */
	protected synchronized int findInsertIndex(int listIndex)
	{
		final int size = rows.size();
		TableRowEntry entry;
		for (int i=0;i<size;i++)
		{
			entry = rows.get(i);
			// Returning the first row whose list index is at least listIndex inserts before that
			// object's head, so the new object takes its position and the old one shifts down.
			if (entry.listIndex >= listIndex)
			{
				return i;
			} // end if
		} // end for

		return size;
	} // end findInsertIndex


	/**
	 * ResizableRowTableModel interface methods
	 **/
	@Override
	public boolean isRowResizable(int row)
	{
		boolean resizable = false;
		TableRowEntry entry= getEntry(row);

		if (entry != null)
		{
			// only single and compound entries can be resized
			int type = entry.getEntryType();
			if ((type==TableRowEntry.COMPOUND_ENTRY) ||
				 (type==TableRowEntry.SINGLE_ENTRY))
			{
				if (isHalfSpeedResize())
				{
					// In two-line mode only the odd (second) line of a pair reports itself as
					// resizable.
					resizable = ((row % 2)==1);
				} // end if
				else
				{
					resizable=true;
				} // end else
			} // end if

		} // end if

		return resizable;

	} // end isRowResizable


	@Override
	public void setRowHeight(int row, int rowHeight)
	{
		TableRowEntry entry = getEntry(row);
		if (entry != null)
		{
			entry.setRowHeight(rowHeight);
			fireTableRowsUpdated(row, row);
		}
	} // end setRowHeight


	@Override
	public int getRowHeight(int row)
	{
		int result = -1;
		TableRowEntry entry = getEntry(row);
		if (entry != null)
		{
			result = entry.getRowHeight();
		}

		return result;
	} // end getRowHeight



	/**
	 * PreferencesStateful interface methods
	 **/
	@Override
	public void saveState(Preferences preferences) throws BackingStoreException
	{

		// only modified states are saved: row heights greater than zero,
		// expanded entries and drilled down entries

		int rowCount = getRowCount();
		int increment = twoLineMode ? 2 : 1;

		Preferences titles = preferences.node("titles");
		titles.clear();
		
		TableRowEntry entry = null;
		for (int i=0;i<rowCount;i+=increment)
		{
			entry = rows.get(i);

			// Keys use the row position; the stored value carries the state key, and loadState
			// matches on that value.
			String keyForRow = String.valueOf(i);

			if (entry.getObject() != null)
			{
				String bookName = getStateKey(entry.object);

				if (entry.getRowHeight() > 0)
				{
					// only record row height changes in the row height field for the first
					// row, not the following row
					int headIndex = entry.getHeadRowIndex();
					// Since both lines of a pair are the same entry, rowIndex equals the head
					// index here, so the two-line test never matches.
					if ((!twoLineMode && headIndex==entry.rowIndex) ||
						 (twoLineMode && ((entry.rowIndex-1)==headIndex)))
					{
						// The value has the form height + suffix + state key, which loadState
						// splits on the suffix into [height, key].
						preferences.put(
							keyForRow+ROW_HEIGHT_KEY_SUFFIX, entry.getRowHeight()+ROW_HEIGHT_KEY_SUFFIX+bookName);
					} // end if
				} // end if

				// The state is keyed by the object's state key rather than by the row,
				// so that it can be matched to the objects when it is loaded.
				if (entry.isExpanded)
				{
					preferences.put(keyForRow, bookName);
				}

				if (entry.isDrilledDown)
				{
					// drill downs of child entries are not saved
					if (entry.entryType != TableRowEntry.CHILD_ENTRY)
					{
						// The value has the form state key + suffix + "true", and loadState keeps
						// only the part before the suffix.
						preferences.put(keyForRow+ROW_DRILL_DOWN_SUFFIX, bookName+ROW_DRILL_DOWN_SUFFIX+"true");
					} // end if

				} // end if
			}
			// save the titles
			if (entry.title != null && !entry.title.isEmpty() && (entry.getEntryType() != TableRowEntry.BLANK_ENTRY)) {
				titles.put(keyForRow, entry.title);
			}
		} // end for

	} // end saveState


	/** load the expansion, row heights and drilldowns
		* from a preferences node */
	@Override
	public void loadState(Preferences preferences)
		throws BackingStoreException
	{

		// Keys can arrive in any order, so each kind of field merges into a per-key record
		// "height,expanded,drilled[,title]" built from the earlier fields.
		String[] keys = preferences.keys();

		String DELIMITER = ",";

		HashMap<String, String> bookProperties = new HashMap<String, String>();
		String bookName = "";

		for (String key : keys)
		{
			int rowHeight = 0;
			boolean expanded = false;
			boolean drilledDown = false;
			String title = null;
			
			String dValue = null;

			// drilldown field
			if (key.contains(ROW_DRILL_DOWN_SUFFIX))
			{
				drilledDown = true;
				// The key in use stays in the loop-wide bookName until another record sets it.
				bookName = preferences.get(key, null)
					.split(ROW_DRILL_DOWN_SUFFIX)[0];
				dValue = bookProperties.get(bookName);
				if (dValue != null)
				{
					String[] vString = dValue.split(DELIMITER);
					rowHeight =  Integer.parseInt(vString[0]);
					expanded = Boolean.parseBoolean(vString[1]);
					if (vString.length>3)
						title = vString[3];
				} // end if
			} // end if
			// row height field
			else if (key.contains(ROW_HEIGHT_KEY_SUFFIX))
			{
				String[] values = preferences.get(key, null).split(ROW_HEIGHT_KEY_SUFFIX);
				bookName = values[1];
				rowHeight = Integer.parseInt(values[0]);
				dValue = bookProperties.get(bookName);
				if (dValue != null)
				{
					String[] vString = dValue.split(DELIMITER);
					expanded = Boolean.parseBoolean(vString[1]);
					drilledDown = Boolean.parseBoolean(vString[2]);
					if (vString.length>3)
						title = vString[3];
				} // end if
			} // end if
			else
			{
				// expansion field
				String objectString = preferences.get(key, null);
				bookName =  objectString;
				expanded = true;
				dValue = bookProperties.get(bookName);
				if (dValue != null)
				{
					String[] vString = dValue.split(DELIMITER);
					rowHeight =  Integer.parseInt(vString[0]);
					drilledDown = Boolean.parseBoolean(vString[2]);
					if (vString.length>3)
						title = vString[3];
				} // end if
			} // end else


			// A title containing the delimiter is cut at the first comma when read back.
			String value = ""+rowHeight+DELIMITER+expanded+DELIMITER+drilledDown+(title==null?"":DELIMITER+title);
			bookProperties.put(bookName, value);

		} // end for

		for (int i=0;i<getRowCount();i++)
		{
			final TableRowEntry entry = getEntry(i);
			if (entry != null)
			{

				// get the correct keys
				String id = getStateKey(entry.object);

				final String value = bookProperties.get(id);

				if (value != null)
				{
					String[] vString = value.split(DELIMITER);

					int row = Integer.parseInt(vString[0]);
					boolean expanding = Boolean.parseBoolean(vString[1]);
					boolean drilling = Boolean.parseBoolean(vString[2]);
					if (vString.length>3)
						entry.title = vString[3]; //title string
					
					// row height will only appear in the first block, but if
					// the second row is selected, we should affect the second
					// row anyway.

					int headIndex = entry.getHeadRowIndex();
					if ((!twoLineMode && headIndex==entry.rowIndex) ||
						 (twoLineMode && (entry.rowIndex % 2==1 && ((entry.rowIndex-1)==headIndex))))
					{
						entry.setRowHeight(row);
					} // end if

					// setExpanded can insert rows while this loop runs; the row count is read on
					// each pass, so rows pushed later are still visited.
					setExpanded(entry.rowIndex, expanding);
					// The drill-down is deferred to the event thread and reads entry.rowIndex at
					// that time, after later expansions may have moved it.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							setDrilledDown(entry.rowIndex, drilling);
						}
					});

				} // end if

			} // end if

		} // end for

		loadTitles(preferences);
		
	} // end loadState
	
	private void loadTitles(Preferences preferences) throws BackingStoreException {
		String titlesNode = "titles";
		Preferences titles = preferences.node(titlesNode);
		String[] savedTitles = titles.keys();
		
		for (String savedRow : savedTitles) {
			// Title keys are row positions written by saveState, so a non-numeric key throws
			// NumberFormatException.
			int entryIndex = Integer.parseInt(savedRow);
			TableRowEntry entry = getEntry(entryIndex);
			// search backwards past blank entries, stopping at the first row
			while ((entry==null || entry.getEntryType()==TableRowEntry.BLANK_ENTRY) && entryIndex>0) {
				entryIndex--;
				entry = getEntry(entryIndex);
			}
			loadTitle(preferences,savedRow,entry);
		}
	}
	protected void loadTitle(Preferences preferences, String keyForRow, TableRowEntry entry) {
		if (entry!=null && entry.getEntryType()!=TableRowEntry.BLANK_ENTRY) {
			entry.title = preferences.node("titles").get(keyForRow, null);			
		}
	}


	public boolean isCellHighlighted(int row,int column)
	{
		return false;
	}


	public boolean isRowSelectable(int row)
	{
		return false;
	}


	/** Releases the listener, the row entries and the row flash timer. */
	@Override
	public void dispose()
	{

		// remove ourselves as a listener from the source model
		if (sourceModel != null)
		{
			sourceModel.removeListDataListener(this);
		} // end if

		// clear up row entries
		if (rows != null && rows.size() > 0)
		{
			// removeEntry is told the head's list index; each call removes at least one row, so
			// the loop ends.
			while (rows.size() > 0)
			{
				removeEntry(rows.get(0).listIndex, false);
			} // end while
		} // end if


		//  kill the row flash timer if its alive
		if (this.flashTimer != null)
		{
			this.flashTimer.dispose();
			this.flashTimer = null;
		}

		} // end dispose

		protected void startFlash(int delay, int numberOfFlashes)
		{
			// An existing timer is kept, and its delay and count are not changed here; updateFlash
			// changes them.
			if (this.flashTimer == null)
			{
				this.flashTimer = new RowFlashTimer(delay, numberOfFlashes);
			}
		}


		protected void updateFlash(int delay, int numberOfFlashes)
		{
			if (this.flashTimer != null)
			{
				// update the number
				if (this.flashTimer.getCurrentNumberOfFlashes() != numberOfFlashes)
				{
					this.flashTimer.setCurrentNumberOfFlashes(numberOfFlashes);
				}

				// reset the timer using the new delay
				this.flashTimer.resetTimer(delay);
			}
		}

		protected void addToFlash(TableRowEntry tre)
		{
			if (this.flashTimer != null)
			{
				this.flashTimer.add(tre);
			}
		}

		protected void flashRow(final Object object)
		{
			if (!(object instanceof CompoundObject))
			{
				return;
			}

			SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						int size = rows.size();
						TableRowEntry entry;
						for (int i=0;i<size;i++)
						{
							try
							{
								entry = rows.get(i);

								if (entry.object==object)
								{
									if (flashTimer !=null)
									{
										addToFlash(entry);
									}
								}
							} // end if row found
							catch (IndexOutOfBoundsException e)
							{
								logger.error(e.getLocalizedMessage(), e);
							} // end catch

						} // end for
				 } // end run
			}
			); // end invokeLater
		} // end flashRow



		class TREStorageObject
		{
			static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2006";

			/** The table row entry to flash */
			TableRowEntry tre;

			/** The current flash count */
			int currentCount;

			/** Store original colortype so we can flash by setting the color type */
			private int origianlState;

			public TREStorageObject(TableRowEntry tre, int startVal)
			{
				this.tre = tre;
				this.origianlState = tre.getColorType();

				this.currentCount = startVal;
			}

			int getOriginalState()
			{
				return this.origianlState;
			}

			private TREStorageObject getDeepClone()
			{
				TREStorageObject trso = new TREStorageObject(
					this.tre.getCopy(), this.currentCount);
				trso.origianlState = this.origianlState;
				return trso;
			}
		}

		/** A Timer to make a row flash the specified number of times */
		protected RowFlashTimer flashTimer = null;

		/** Flash a row */
		public class RowFlashTimer implements Disposable
		{
			static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2006";

			/** The timer */
			private ScheduledExecutorService timer;

			private String name = "[ACOTM] row flash timer";

			/** Indicates the number of times we want it to flash */
			private int numberOfFlashes;
			private int delay;

			/** The storage structure that holds the TableRowEntry */
			private final List<TREStorageObject> storage;

			private boolean currentlyFlashing = false;

			/** a flag to say if we have restarted the timer for this object,
			 * so that it is only restarted once. */
			private boolean threadRestarted = false;

			protected RowFlashTimer(int delay, int numberOfFlashes)
			{
				this.storage = Collections.synchronizedList(new LinkedList<TREStorageObject>());
				// Each flash is a change of colour and back again, so the count is doubled; for
				// example, 3 flashes take 6 timer ticks.
				this.numberOfFlashes = numberOfFlashes*2; // If we are flashing then we must invert the colortype twice if we want to return to the original state.

				// cancel
				if (numberOfFlashes == 0)
				{
					// The timer field is always null at this point in the constructor, so only the
					// storage is cleared.
					if (timer != null)
					{
						timer.shutdownNow();
					}
					synchronized (this.storage)
					{
						this.storage.clear();
					}
				}
				else
				{
					// create a timer
					this.startTheTimer(delay);
				}
			}

			protected int getCurrentNumberOfFlashes()
			{
				return this.numberOfFlashes;
			}

			protected void setCurrentNumberOfFlashes(int numberOfFlashes)
			{
				int oldVal = this.numberOfFlashes;
				this.numberOfFlashes = numberOfFlashes * 2;  // If we are flashing then we must invert the colortype twice if we want to return to the original state.

				if ((this.storage == null) || (this.storage.size() < 1))
				{
					return;
				}
				else
				{
					synchronized (this.storage)
					{
						int diff;
						if (!this.currentlyFlashing)
						{
							// Existing counters shift by the change in ticks. While mid-flash one
							// tick is already spent, so for example going from 6 to 10 ticks adds
							// 3 rather than 4.
							diff = this.numberOfFlashes - oldVal;
						}
						else
						{
							diff = (this.numberOfFlashes - 1) - oldVal;
						}
						for (TREStorageObject dt: this.storage)
						{
							dt.currentCount = diff + dt.currentCount;
						}
					}
					this.updateTheRowFlashState();
				}
			}

		/**
		 * Returns the list of TREStorageObjects to be flashed
		 */
			protected List<TREStorageObject> getList()
			{
				if (this.storage == null)
				{
					return null;
				}
				else
				{
					synchronized (this.storage)
					{
						return this.storage;
					}
				}
			}

			/**
			 * Returns a deep clone of the storage list, so that callers can use it
			 * without synchronising on the storage list.
			 */
			protected List<TREStorageObject> getCloneOfTheList()
			{
				List<TREStorageObject> clone = new LinkedList<TREStorageObject>();
				synchronized (this.storage)
				{
					for (TREStorageObject d: this.storage)
					{
						clone.add(d.getDeepClone());
					}
				}
				return clone;
			}

			/**
			 * Get the delay
			 */
			protected int getTheDelay()
			{
				return this.delay;
			}

			protected void resetTimer(int delay)
			{
				try
				{
					this.startTheTimer(delay);
				}
				catch (Exception e)
				{
					if (!this.threadRestarted)
					{
						logger.error("The timer thread inside the orderbook (to do flashing) has broken, attempting to restart the thread", e);
						this.startTheTimer(delay);
						this.threadRestarted = true;
					}
					else
					{
						logger.error("The timer thread inside the orderbook (to do flashing) has broken, unable to restart it.", e);

						// the thread still failed to restart. Dispose of this instance of the timer
						flashTimer.cancel();

						flashTimer = null; // assignment of null now redundant because cancel clears up it's own use of the ref
					}
				}
			}

			/**
			 * Cancel the timer
			 */
			public void cancel()
			{
				if (this.storage != null)
				{
					this.storage.clear();
					synchronized (this.storage)
					{
						this.storage.clear();
					}
				}
				if (timer != null)
				{
					timer.shutdownNow();
				}
				// Clearing the outer field lets startFlash create a new timer later.
				flashTimer = null; // null reference to this object
			}

			/**
			 * From the delay in ms from which this repeats.
			 */
			private void startTheTimer(int delay)
			{
				this.delay = delay;
				if (timer != null)
				{
					timer.shutdownNow();
				}

				// The task is scheduled through NamedThreadFactory with no initial delay and
				// repeats every delay milliseconds; any earlier executor is shut down first, so
				// only one runs.
				timer = NamedThreadFactory
					.scheduleRepeating(new RowFlashTimerTask(),
						"Timer - RowFlashTimer", 0L, delay);
			}

			/**
			 * Add a new tableRowEntry to the storage
			 */
			public void add(TableRowEntry tre)
			{
				synchronized (this.storage)
				{
					for (int i = 0;
						i < this.storage.size();
						i++)
					{
						// Entries are matched by object identity. A re-added object restarts its
						// count but keeps its first original colour, so it does not come back as
						// FLASH.
						if (this.storage.get(i).tre.object == tre.object)
						{
							TREStorageObject old = this.storage.get(i);
							this.storage.remove(old);

							int diff = this.numberOfFlashes;
							TREStorageObject replacement = null;
							if (!this.currentlyFlashing)
							{
								replacement = new TREStorageObject(tre, diff);
							}
							else
							{
								diff = diff - 1;
								replacement = new TREStorageObject(tre, diff);
							}
							replacement.origianlState = old.getOriginalState();
							this.storage.add(replacement);
							return;
						}
					}

					// With no rows pending, the phase resets, so a new row starts on the off half
					// of the cycle.
					if (this.storage.size() == 0)
					{
						this.currentlyFlashing = false;
					}

					TREStorageObject tso;
					if (!this.currentlyFlashing)
					{
						tso = new TREStorageObject(tre, this.numberOfFlashes);
					}
					else
					{
						// While mid-flash, one tick is already under way, so the count starts one
						// lower to end on the original colour.
						tso = new TREStorageObject(tre, this.numberOfFlashes - 1);
					}
					this.storage.add(tso);
				}
			}

			protected void updateTheRowFlashCount(int numberOfFlashes)
			{
				this.setCurrentNumberOfFlashes(numberOfFlashes);
			}

			/** Update the status of the entries. */
			private void updateTheRowFlashState()
			{
        if (this.storage == null)
        {
          return; // not yet constructed.
        }
				synchronized (this.storage)
				{
					// if no entries to flash quit now
					if (this.storage.size() == 0)
					{
						return;
					}

					// if the top of the list needs to be removed do that first
					// Check that the head is not null
					while ((this.storage.size() > 0) &&
						(this.storage.get(0) != null) && (this.storage.get(0).currentCount < 1))
					{
						TREStorageObject s = this.storage.remove(0);

						// The original colour is restored before the refresh event, so the last
						// repaint shows the normal colour.
						s.tre.colorType = s.getOriginalState();
						fireRowEvent(s.tre);
					}

					// As we have completed a period we must switch between flashing and not - this is also when
					// we will take the oppurtunity to decrement the count
					// invert the colorType
					this.currentlyFlashing = !this.currentlyFlashing;

					for (TREStorageObject tso : this.storage)
					{
						// decrement the count
						tso.currentCount--;

						// switch the colors
						if (this.currentlyFlashing)
						{
							tso.tre.colorType = TableRowEntry.FLASH;
						}
						else
						{
							tso.tre.colorType = tso.getOriginalState();
						}
						fireRowEvent(tso.tre);
					}

				} // end synchronized(this.storage)
			}

			protected void fireRowEvent(final TableRowEntry tre)
			{
				SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							int size = rows.size();
							for (int row=0;row<size;row++)
							{
								try
								{
									// The row is found by object identity on the event thread,
									// because row positions may have changed since the tick.
									if (rows.get(row).object==tre.object)
									{
										fireTableRowsUpdated(row, (twoLineMode ? row+1 : row));
										return;
									}
								} // end if row found
								catch (IndexOutOfBoundsException e)
								{
									logger.error(e.getLocalizedMessage(), e);
								} // end catch

							} // end for
						 } // end run
					}
					); // end invokeLater
			} // end fireRowEvent

			@Override
			public void dispose()
			{
				this.cancel();
			}


			/**
			 * The RowFlashTimerTask repeats at the timer delay
			 * and updates the status of the rows
			 */
			private class RowFlashTimerTask
				extends TimerTask
			{
				static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2006";

				public void run()
				{
					updateTheRowFlashState();
				}
			}
		}

		/** Returns the index of the row for a specific object */
	  public Integer getRowIndexOf(CompoundObject object) {
	  	for (TableRowEntry entry : rows) {
	  		if (entry.getObject()==object) return entry.rowIndex;
	  	}
	  	return null;
	  }
	  
	  /**Returns the title of a particular row*/
	  public String getTitle(int row) {
	  	TableRowEntry entry = getEntry(row);
	  	return entry == null ? null : entry.title;
	  }

	  /**Assigns a new title to an existing row*/
	  public void setTitle(int row, String title) {
	  	TableRowEntry entry = getEntry(row);
	  	if (entry != null) entry.title = title;
	  }
} // end class
