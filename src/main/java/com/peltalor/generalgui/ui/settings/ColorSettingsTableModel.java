package com.peltalor.generalgui.ui.settings;

import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.util.MutableColor;

import java.awt.Color;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * A table model that represents the colors used in the user interface
 */
public class ColorSettingsTableModel extends AbstractTableModel {
	
	private TradingToolDescriptor tool;
	public static final int CATEGORY_COLUMN_INDEX = 0;
	public static final int DESCRIPTION_COLUMN_INDEX = 1;
	public static final int COLOR_COLUMN_INDEX = 2;
	public static final int RESET_DEFAULTS_COLUMN_INDEX = 3;
	
	/**
	 * create a new colors column table with the specified trading tool
	 * @param tradingTool
	 */
	public ColorSettingsTableModel(TradingToolDescriptor tradingTool){
		tool = tradingTool;
		// A null palette gives an empty table and leaves the cache arrays unallocated, which is
		// safe only because no row index is ever requested.
		GUIColor[] colorPalette = tool.getColorPalette();
		if(colorPalette != null){
			rowCount = colorPalette.length;
			groupCache = new String[rowCount];
			descriptionCache = new String[rowCount];
			overrideColors = new Color[rowCount];
		}else{
			rowCount = 0;
		}
	}
	
	/**
	 * create a new colors column table with all default colors
	 */
	public ColorSettingsTableModel(){
		// With no tool the rows are indexed directly by the global colour index in GUIColors and
		// the display settings.
		rowCount = GUIColors.getColorCount();
		groupCache = new String[rowCount];
		descriptionCache = new String[rowCount];
		overrideColors = new Color[rowCount];
	}
	/**
	 * the resource bundle for internationalized strings
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	private static final int COLUMNS = 4;
	
	/**
	 * The order of the names must match the column index constants 0 to 3.
	 */
	private String[] columnNames = { bundle.getString("SettingsColumnGroup"), bundle.getString("SettingsColumnColor"),
				bundle.getString("SettingsColumnValue"),bundle.getString("SettingsColumnReset") 
			};
			
	private int rowCount;
	private String[] groupCache;
	private String[] descriptionCache;
	/**
	 * A non-null entry is a pending colour not yet committed; null means the row shows its saved
	 * colour.
	 */
	private Color[] overrideColors;
	/**
	 * Set by any pending edit; commit and revert do nothing while it is false.
	 */
	private boolean dirty;
	
	GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
	GUISettings settings = GUISettings.getSettings();
	
	@Override
	public Class getColumnClass(int column){
		
		switch (column) {
			case DESCRIPTION_COLUMN_INDEX:
			case CATEGORY_COLUMN_INDEX: 
				return String.class;
			case COLOR_COLUMN_INDEX:
				return Color.class;
			case RESET_DEFAULTS_COLUMN_INDEX: 
				return Boolean.class;
		}
		return Object.class;
	}
	
	@Override
	public int getColumnCount() {
		return COLUMNS;
	}

	@Override
	public String getColumnName(int column){
		return columnNames[column];
	}
	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public Object getValueAt(int row, int column){
		String value;
		Color color;
		switch (column) {				
			
			case CATEGORY_COLUMN_INDEX: {
				value = groupCache[row];
				if (value == null) {
					// With no tool a group label is shown only on the first row of each group, for
					// example rows with groups A, A, B show A, blank, B.
					if ( tool == null ) {
						String group = GUIColors.getGroup(row);
						String previousGroup = "";
						if (row > 0)
							previousGroup = GUIColors.getGroup(row-1);
						if (!group.equals(previousGroup)){
							value = bundle.getString(group);
						}else{
							value = "";
						}
						groupCache[row] = value;
					}else{
						// Tool categories are read each time and are never cached.
						value = tool.getColorPalette()[row].getCategory();
					}
				}
				return value;
			}
			case DESCRIPTION_COLUMN_INDEX: {
				value = descriptionCache[row];
				if (value == null) {
					if(tool == null){
						value = bundle.getString(GUIColors.getDescription(row));
					}else{
						GUIColor currentColor = tool.getColorPalette()[row]; 
						try{
							// A palette entry's description is first used as a bundle key and
							// falls back to the raw text when the key is missing.
							value = bundle.getString(currentColor.toString());
						}catch(MissingResourceException mre){
							value = currentColor.toString();
						}
					}
					descriptionCache[row] = value;
				}
				return value;
			}
			
			case COLOR_COLUMN_INDEX: {
					if(tool == null){
						color = overrideColors[row];
						return (color != null) ? color : displaySettings.getColorScheme(row);
					}else{
						color = overrideColors[row];
						return (color != null) ? color : tool.getColorPalette()[row].getColor();
					}
				}
			case RESET_DEFAULTS_COLUMN_INDEX: {
				return (isDefaultColor(row)) ? Boolean.TRUE : Boolean.FALSE;
			}			

			default:
				return null;
		}
	}
	
	public boolean isCellEditable(int row, int column) {
		return column == COLOR_COLUMN_INDEX || column == RESET_DEFAULTS_COLUMN_INDEX;
	}
	/**
	 * apply a color value to this table
	 * @param tool
	 * @param value
	 * @param row
	 * @param column
	 */
	public void applyValue(TradingToolDescriptor tool, Object value,int row, int column){
		GUIColor currentColor = tool.getColorPalette()[row];
		switch (column) {
			case COLOR_COLUMN_INDEX: {
				//important: quality-checks on submitted values
				if (value != null && !(value instanceof Color)) {
					break;
				}

				overrideColors[row] = (Color) value;
				dirty = true;
				fireTableCellUpdated(row, COLOR_COLUMN_INDEX);
				break;
			}
			case RESET_DEFAULTS_COLUMN_INDEX: {
				// The value must be non-null here or equals throws.
				if (value.equals(Boolean.TRUE) && !isDefaultColor(row)) 
				{
					overrideColors[row] = currentColor.getDefaultColor();
					dirty = true;
					fireTableCellUpdated(row, COLOR_COLUMN_INDEX);
				}
				break;
			}
			default:
				break;
		}
	}
	
	
	public void setValueAt(Object value,int row, int column){
		
		if(tool != null){
			applyValue(tool,value,row,column);
		}else{
			if (column == COLOR_COLUMN_INDEX) {
				if (value == null || value instanceof Color) {
					overrideColors[row] = (Color) value;
					dirty = true;
				}
				// The update event is fired even when the value was rejected, so the view
				// re-renders the cell either way.
				fireTableCellUpdated(row, column);
			}			
			else if (column == RESET_DEFAULTS_COLUMN_INDEX && value.equals(Boolean.TRUE) && !isDefaultColor(row)) {
					restoreDefault(row);
			}
		}
	}

	/**
	 * get the color used by this table at the specified row index
	 * @param row the row index for the color 
	 * @return the color specified by the row index
	 */
	public Color getColor(int row) {
		return (Color ) getValueAt(row, COLOR_COLUMN_INDEX);
	}
		
	/**
	 * set a new color for a specified row
	 * @param row the row index to set a new color for 
	 * @param color the color to use for the specified row
	 */
	public void setColor(int row, Color color) {
		setValueAt(color, row, COLOR_COLUMN_INDEX);
	}

	/**
	 * is the color at the row index specified is modified 
	 * @param row the row index to check
	 * @return true if the color at the row index is modified otherwise false
	 */
	public boolean isModified(int row) {
		
		Color overrideColor = overrideColors[row];
		Color previousScheme = (tool != null) ? tool.getColorPalette()[row].getColor() : displaySettings.getColorScheme(row);
		
		// A row counts as modified only if its pending colour differs from the saved colour; an
		// override equal to the saved colour is not a modification.
		return (overrideColor != null && !colorsEqual(overrideColor, previousScheme));
	}
	
	/**
	 * clear the color preference at the indicated row
	 * @param row the row to clear the color for
	 */
	public void clearOverride(int row) {
		if (overrideColors[row] != null) {
			// Clearing does not change the dirty flag, so a later commit still scans every row.
			overrideColors[row] = null;
			fireTableCellUpdated(row, COLOR_COLUMN_INDEX);
		}
	}
	
	/**
	 * is the value at this row the default select value
	 * @param row the row to check the default value for
	 * @return true if the row contains the default value otherwise false
	 */
	public boolean isDefaultColor(int row) {
		Color currentColor = getColor(row);
		Color defaultColor = getDefaultColor(row);
		
		return colorsEqual(currentColor, defaultColor);
	}
	/**
	 * return the default color for the provided index
	 * @param row the row to get the default color for
	 * @return the default color of the requested row
	 */
	private Color getDefaultColor(int row){
		// With a tool the default comes from the palette entry, otherwise from the display
		// settings' default for that index.
		return ((tool != null) ? tool.getColorPalette()[row].getDefaultColor() : displaySettings.getDefaultColor(row));
	}
	
	/**
	 * does any row differ from its default color
	 * @return true if any color differs from its default otherwise false
	 */
	public boolean hasChanges(){
		
		Color currentColor;
		for (int i=0; i<rowCount; i++) {
			Color defaultColor = getDefaultColor(i);
			currentColor = getColor(i);
			if(!colorsEqual(currentColor, (defaultColor))){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * restores a color to it's default value at the indicated row
	 * @param row to the row to restore the default value for
	 */
	public void restoreDefault(int row){
		Color currentColor = getColor(row);
		Color defaultColor = getDefaultColor(row);
		if (!colorsEqual(currentColor, (defaultColor))){
			dirty = true;
			overrideColors[row] = getDefaultColor(row);
			fireTableCellUpdated(row, COLOR_COLUMN_INDEX);
		}
	}
	
	/**
	 * restor all values to their irginal default settings
	 */
	public void resetAllToDefaults(){
		Color currentColor;
		Color defaultColor;
		boolean reset = false;
		for (int i=0; i<rowCount; i++) {
			defaultColor = getDefaultColor(i);
			currentColor = getColor(i);
			if (!colorsEqual(currentColor, (defaultColor))) 
			{
				dirty = true;
				reset = true;
				// Defaults are stored as pending overrides and only become saved on commit.
				overrideColors[i] = getDefaultColor(i);
			}
		}
		if (reset) {
			fireTableDataChanged();
		}
	}
	/**
	 * commit pending color changes to the settings
	 */
	public void commit(){
		if (!dirty) {
			return;
		}
		
		Color currentColor;
		for (int i=0; i<rowCount; i++) {
			currentColor = overrideColors[i];
			
			if (currentColor != null) {
				// Overrides are cleared while committing so the table then reads the newly saved
				// colours.
				overrideColors[i] = null;
				if(tool != null){
					if (colorsEqual(currentColor, (getDefaultColor(i)))) {
						// A colour equal to the default is stored through resetToDefault rather
						// than setColor.
						tool.getColorPalette()[i].resetToDefault();
					}
					else{
						tool.getColorPalette()[i].setColor(currentColor);
					}
				}else{
					displaySettings.setColor(i, currentColor);
				}
			}
		}
		dirty = false;
	}
	
	public void revert(){
		if (dirty) {
			for (int i=0; i<rowCount; i++) {
				overrideColors[i] = null;
			}
			dirty = false;
			// One data-changed event covers all cleared rows.
			fireTableDataChanged();
		}
	}
	
	private boolean colorsEqual(Color c1, Color c2) {
		// When either colour is a MutableColor its own equals is used, so that side decides the
		// comparison; two nulls count as equal, and one null against a colour does not.
		return (c1 == c2 || ((c1 instanceof MutableColor) ? c1.equals(c2) :
								((c2 instanceof MutableColor) ? c2.equals(c1) :
									((c1 != null) ? c1.equals(c2) : false))));
	}
	
}
