/*
 * Backs a Swing table that lists the legs of one template, one row per TemplateLeg, in five fixed
 * columns: contract, volume ratio, price ratio, implied-price flag and trader account. Column
 * headers and initial widths are read once from a resource bundle when the class loads. setLegs
 * swaps in the caller's list as it is, and getValueAt and setValueAt then read and write those leg
 * objects directly. Rows whose leg is read-only are reported as disabled, and their cells cannot
 * be edited.
 */
package com.peltalor.tools.bep.templatemanager.models;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.generalgui.ui.editing.DoubleTextEditor;
import com.peltalor.generalgui.ui.editing.IntegerTextEditor;
import com.peltalor.generalgui.ui.synthtemplates.AbstractLegTableModel;
import com.peltalor.tools.bep.AccountCellEditor2;
import com.peltalor.tools.bep.templatemanager.TemplateLeg;

import java.util.Collections;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.table.TableCellEditor;

import org.apache.log4j.Logger;

/**
 * Model for the table showing strategy legs.
 * 
 */
public class LegTableModel extends AbstractLegTableModel
{
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private static final Logger logger = Logger.getLogger(LegTableModel.class);

	/**
	 * Keys are in column order and must match the COL_* indices and COL_CLASSES.
	 */
	private static final String COL_STRINGS[] = new String[] { "LegTableColContract", "LegTableColVolumeRatio", "LegTableColPriceRatio",
			"LegTableColImpliedPrices", "LegTableColTraderAccount" };

	private static String[] loadColumnNames()
	{
		String ret[] = new String[COL_STRINGS.length];
		// Each index is filled on its own, so running the loop backwards gives the same result.
		for (int i = COL_STRINGS.length - 1; i >= 0; i--)
		{
			try
			{
				ret[i] = bundle.getString(COL_STRINGS[i]);
			}
			catch (MissingResourceException e)
			{
				// Falls back to the key itself so that a header is never null.
				ret[i] = COL_STRINGS[i];
				logger.error("Column name string missing for " + COL_STRINGS[i], e);
			}
		}
		return ret;
	}

	/**
	 * Static fields are set up in source order, so this must stay below bundle, logger and
	 * COL_STRINGS.
	 */
	private static final String[] COL_NAMES = loadColumnNames();

	private static final Class[] COL_CLASSES = { String.class, // contract name
			Integer.class, // volume ratio
			Double.class, // price ratio
			Boolean.class, // uses implied price
			AbstractTradable2.class };// trader account

	/**
	 * Filled by the static block below; a column with no width given stays 0.
	 */
	private static final int[] COL_WIDTHS;

	public static final int COL_CONTRACT = 0;
	public static final int COL_VOLUME_RATIO = 1;
	public static final int COL_PRICE_RATIO = 2;
	public static final int COL_IMPLIED_PRICES = 3;
	public static final int COL_ACCOUNT = 4;

	private List<TemplateLeg> legs = Collections.emptyList();

	/**
	 * Load column initial widths from resource bundle.
	 */
	static
	{
		// Sized from COL_NAMES, so this block must follow that field.
		COL_WIDTHS = new int[COL_NAMES.length];
		try
		{
			String wstring = bundle.getString("BEPLegTableColumnsInitialWidths");
			StringTokenizer toks = new StringTokenizer(wstring);
			int width;
			// Tokens are split on whitespace, so "120 40 40 -5" gives {120, 40, 40, 0, 0}. Extra
			// tokens past the fifth raise an index exception, which the handler below catches.
			int n = toks.countTokens();
			for (int i = 0; i < n; i++)
			{
				width = Integer.parseInt(toks.nextToken());
				// A negative width is clamped to 0.
				COL_WIDTHS[i] = (width < 0) ? 0 : width;
			}
		}
		catch (MissingResourceException e)
		{

			logger.warn("Cannot find initial column widths ", e);
		}
		catch (RuntimeException e)
		{
			logger.warn("Invalid property values");
			logger.debug(e);
		}
	}

	/**
	 * The list is stored without a copy, so later removals and edits change the caller's list and
	 * its legs.
	 */
	public void setLegs(List<TemplateLeg> newLegs) throws IllegalArgumentException
	{
		if (newLegs == null)
		{
			throw new IllegalArgumentException("null is not an acceptable value");
		}
		this.legs = newLegs;
		fireDataChanged();
	}

	/**
	 * get the leg at the given index in the table. Return null if index is
	 * outside range of the table.
	 * 
	 * 
	 */
	TemplateLeg getLeg(int ind)
	{
		// Any out-of-range index, including a negative one, returns null instead of throwing.
		if (ind < 0 || ind >= getRowCount())
		{
			return null;
		}
		else
		{
			return legs.get(ind);
		}
	}

	void removeLeg(int i)
	{
		if (i < 0 || i >= getRowCount())
		{
			logger.warn("No selection or index out of bounds, this should no be possible. Actions for delete should listen for selections and enable/disble accordingly.\n Row count: "
					+ getRowCount() + ", row index: " + i);
			return;
		}
		// Removes the leg from the list that was passed to setLegs.
		legs.remove(i);
		fireRowsDeleted(i, i);
	}

	@Override
	public boolean isRowEnabled(int row)
	{
		// The null check also disables any row index outside the table.
		return getLeg(row) != null && !getLeg(row).isReadOnly();
	}

	/**
	 * Get the preferred column width for presentation, as loaded from the
	 * resource bundle.
	 * 
	 * @param col
	 *            The column index.
	 * @return The preferred width, or 0 for an unknown column.
	 */
	@Override
	public int getPreferredWidth(int col)
	{
		// An unknown column gets 0, the same value as a column with no configured width.
		if (col < 0 || col >= COL_WIDTHS.length)
		{
			return 0;
		}
		return COL_WIDTHS[col];
	}

	/**
	 * Get the editor for the given column index.
	 * 
	 * @param col
	 *            The column index.
	 */
	@Override
	public TableCellEditor getColumnEditor(int col)
	{
		switch (col)
		{
			case COL_VOLUME_RATIO:
				// A volume ratio must be at least 1.
				return new IntegerTextEditor(1, Integer.MAX_VALUE);
			case COL_PRICE_RATIO:
				return new DoubleTextEditor(0.01, 100000, 1);
			case COL_ACCOUNT:
				return new AccountCellEditor2();
		}
		return null;
	}

	@Override
	public int getRowCount()
	{
		return legs.size();
	}

	@Override
	public int getColumnCount()
	{
		return COL_NAMES.length;
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		return (columnIndex >= 0 && columnIndex < getColumnCount()) ? COL_NAMES[columnIndex] : "";
	}

	@Override
	public Class getColumnClass(int columnIndex)
	{
		// There is no bounds check, so an index outside 0–4 throws.
		return COL_CLASSES[columnIndex];
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Unlike getValueAt, rowIndex must be a valid row here, or list.get throws.
		TemplateLeg leg = legs.get(rowIndex);
		// The contract column is never editable; the other four are editable unless the leg is
		// read-only.
		switch (columnIndex)
		{
			case COL_VOLUME_RATIO:
				return !leg.isReadOnly();
			case COL_PRICE_RATIO:
				return !leg.isReadOnly();
			case COL_IMPLIED_PRICES:
				return !leg.isReadOnly();
			case COL_ACCOUNT:
				return !leg.isReadOnly();
			default:
				return false;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		if (rowIndex < 0 || rowIndex >= legs.size())
		{
			return null;
		}
		TemplateLeg leg = legs.get(rowIndex);
		switch (columnIndex)
		{
			case COL_CONTRACT:
				return leg.getDisplayName();
			case COL_VOLUME_RATIO:
				return leg.getVolumeRatio();
			case COL_PRICE_RATIO:
				return leg.getPriceRatio();
			case COL_IMPLIED_PRICES:
				return leg.getUsesImplied();
			case COL_ACCOUNT:
				return leg.getTraderAccount();
			default:
				return null;
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		// Writes to the contract column or to a read-only leg are dropped without firing any
		// event.
		if (!isCellEditable(rowIndex, columnIndex))
		{
			return;
		}
		TemplateLeg leg = legs.get(rowIndex);
		switch (columnIndex)
		{
			case COL_VOLUME_RATIO:
				// Each cast expects the value type declared for that column in COL_CLASSES.
				leg.setVolumeRatio((Integer) aValue);
				break;
			case COL_PRICE_RATIO:
				leg.setPriceRatio((Double) aValue);
				break;
			case COL_IMPLIED_PRICES:
				leg.setUsesImplied((Boolean) aValue);
				break;
			case COL_ACCOUNT:
				leg.setTraderAccount((AbstractTradable2) aValue);
				break;
		}
		// Fired after every accepted write, even when the new value equals the old one.
		fireCellUpdated(rowIndex, columnIndex);
	}
}
