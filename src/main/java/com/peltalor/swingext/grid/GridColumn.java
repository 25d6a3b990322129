/*
 * Holds the display and behavior settings of one grid column: which model column it reads, its
 * header and full names, width, alignments, colors, renderer, editor, color rule, format string,
 * fill and visibility flags, editability and an optional filter factory. Every constructor except
 * the no-argument one delegates down a chain. Each shorter form supplies defaults until the
 * longest one assigns the fields. Setters other than setAlignable return this so calls can be
 * chained. The filtered background color comes from the filter factory's highlight color whenever
 * a non-null factory is supplied, and the full name falls back to the header value, which falls
 * back to the model column name.
 */
package com.peltalor.swingext.grid;

import java.awt.Color;

import javax.swing.Icon;

/**
 * Metadata for a column within the Grid.
 */

public class GridColumn
{
	// Unique name used to retrieve this column's value from the TableModel.
	private String tableModelColumnName;

	// The Object used to display this column's header label.
	private Object tableHeaderValue;

	// A more meaningful name, e.g. "Corn" instead of "CC"
	private String fullColumnName;

	// The preferred width of the column.
	private int preferredWidth;

	// Left, Right or Center
	private int alignment;

	// Left, Right or Center
	private int headerAlignment;

	// Color overrides...
	private Color backgroundColor;
	private Color filteredBackgroundColor;
	private Color foregroundColor;

	// Selection color overrides...
	private Color selectedBackgroundColor;
	private Color selectedForegroundColor;

	// The name of a custom renderer for this column
	private String customRenderer;

	// The name of a custom editor for this column
	private String customEditor;

	// A rule that dictates the background and foreground colors for a given cell, if non-null
	private String colorRule;

	// If not null, used to format the field's value e.g. "$#,##0.###"
	private String formattingString;

	// Whether this column fills when its row is selected.
	private boolean fillsWhenSelected;

	// Whether this column fills when its row is focused.
	private boolean fillsWhenFocused;

	// Whether this column fills when its row is active.
	private boolean fillsWhenActive;

	// Whether this column appears initially.
	private boolean isVisible;

	// Whether this column appears even when hidden columns are not requested.
	private boolean alwaysVisible;

	// Whether this column is displayed in the "select columns" dialog.
	private boolean shouldShowInSelectDialog;

	// Whether this column's value may be edited in the grid.
	private boolean isEditable;

	// If specified indicates a factory that will manage cell-value-based filtering for a table.
	private ColActionFilterFactory colActionFilterFactory;

	// Whether the height of this column's cells may be changed.
	private boolean isCellHeightResizable;

	/**
	 * Left false by the no-argument constructor, which never assigns it, but true through every
	 * shorter delegating constructor, since the chain passes true at its end.
	 */
	private boolean isAlignable;

	/**
	 * Defaults chosen here: no color overrides, renderer, editor, color rule or format; fills only
	 * when selected; visible, not always visible, shown in the select dialog and editable; no
	 * filter factory; and, through the rest of the chain, cell height resizable and alignable.
	 */
	public GridColumn(String tableModelColumnName,
			Object tableHeaderValue,
			String fullColumnName,
			int preferredWidth,
			int alignment,
			int headerAlignment)
	{
		// Arguments map positionally in declaration order. The casts mark the four color slots,
		// and the trailing null fills the filter factory slot of the 22-argument constructor.
		this(tableModelColumnName, tableHeaderValue, fullColumnName, preferredWidth, alignment, headerAlignment,
				(Color) null, (Color) null,
				(Color) null, (Color) null,
				null, null,
				null, null,
				true, false, false,
				true, false,
				true, true, null);
	}

	/**
	 * Same defaults as the shortest constructor except that initial visibility is supplied by the
	 * caller.
	 */
	public GridColumn(String tableModelColumnName,
			Object tableHeaderValue,
			String fullColumnName,
			int preferredWidth,
			int alignment,
			int headerAlignment,
			boolean isVisible)
	{
		this(tableModelColumnName, tableHeaderValue, fullColumnName, preferredWidth, alignment, headerAlignment,
				(Color) null, (Color) null,
				(Color) null, (Color) null,
				null, null,
				null, null,
				true, false, false,
				isVisible, false,
				true, true, null);
	}

	/**
	 * Background comes before foreground here and in each longer signature; the selected colors
	 * stay null and the other defaults match the shortest constructor.
	 */
	public GridColumn(String tableModelColumnName,
			Object tableHeaderValue,
			String fullColumnName,
			int preferredWidth,
			int alignment,
			int headerAlignment,
			Color backgroundColor,
			Color foregroundColor)
	{
		this(tableModelColumnName, tableHeaderValue, fullColumnName, preferredWidth, alignment, headerAlignment,
				backgroundColor, foregroundColor,
				(Color) null, (Color) null,
				null, null,
				null, null,
				true, false, false,
				true, false,
				true, true, null);
	}

	/**
	 * Adds initial visibility to the color form; everything else defaults as in the shortest
	 * constructor.
	 */
	public GridColumn(String tableModelColumnName,
			Object tableHeaderValue,
			String fullColumnName,
			int preferredWidth,
			int alignment,
			int headerAlignment,
			Color backgroundColor,
			Color foregroundColor,
			boolean isVisible)
	{
		this(tableModelColumnName, tableHeaderValue, fullColumnName, preferredWidth, alignment, headerAlignment,
				backgroundColor, foregroundColor,
				(Color) null, (Color) null,
				null, null,
				null, null,
				true, false, false,
				isVisible, false,
				true, true, null);
	}

	/**
	 * The renderer name is only stored, and getCustomRenderer hands it back unchanged.
	 */
	public GridColumn(String tableModelColumnName,
			Object tableHeaderValue,
			String fullColumnName,
			int preferredWidth,
			int alignment,
			int headerAlignment,
			Color backgroundColor,
			Color foregroundColor,
			boolean isVisible,
			String customRenderer)
	{
		this(tableModelColumnName, tableHeaderValue, fullColumnName, preferredWidth, alignment, headerAlignment,
				backgroundColor, foregroundColor,
				(Color) null, (Color) null,
				customRenderer, null,
				null, null,
				true, false, false,
				isVisible, false,
				true, true, null);
	}

	/**
	 * Full form without a filter factory, which leaves the column unfilterable and its filtered
	 * background color null.
	 */
	public GridColumn(String tableModelColumnName,
			Object tableHeaderValue,
			String fullColumnName,
			int preferredWidth,
			int alignment,
			int headerAlignment,
			Color backgroundColor,
			Color foregroundColor,
			Color selectedBackgroundColor,
			Color selectedForegroundColor,
			String customRenderer,
			String customEditor,
			String colorRule,
			String formattingString,
			boolean fillsWhenSelected,
			boolean fillsWhenFocused,
			boolean fillsWhenActive,
			boolean isVisible,
			boolean alwaysVisible,
			boolean shouldShowInSelectDialog,
			boolean isEditable)
	{
		this(tableModelColumnName, tableHeaderValue, fullColumnName, preferredWidth, alignment, headerAlignment,
				backgroundColor, foregroundColor,
				selectedBackgroundColor, selectedForegroundColor,
				customRenderer, customEditor,
				colorRule, formattingString,
				fillsWhenSelected, fillsWhenFocused, fillsWhenActive, isVisible, alwaysVisible, shouldShowInSelectDialog, isEditable, null);
	}

	public GridColumn(String tableModelColumnName,
			Object tableHeaderValue,
			String fullColumnName,
			int preferredWidth,
			int alignment,
			int headerAlignment,
			Color backgroundColor,
			Color foregroundColor,
			Color selectedBackgroundColor,
			Color selectedForegroundColor,
			String customRenderer,
			String customEditor,
			String colorRule,
			String formattingString,
			boolean fillsWhenSelected,
			boolean fillsWhenFocused,
			boolean fillsWhenActive,
			boolean isVisible,
			boolean alwaysVisible,
			boolean shouldShowInSelectDialog,
			boolean isEditable,
			ColActionFilterFactory colActionFilterFactory)
	{
		// Supplies true for cell height resizing; the next constructor then supplies true for
		// alignability.
		this(tableModelColumnName, tableHeaderValue, fullColumnName, preferredWidth, alignment, headerAlignment,
				backgroundColor, foregroundColor,
				selectedBackgroundColor, selectedForegroundColor,
				customRenderer, customEditor,
				colorRule, formattingString,
				fillsWhenSelected, fillsWhenFocused, fillsWhenActive, isVisible, alwaysVisible, shouldShowInSelectDialog,
				isEditable, colActionFilterFactory, true);
	}

	public GridColumn(String tableModelColumnName,
			Object tableHeaderValue,
			String fullColumnName,
			int preferredWidth,
			int alignment,
			int headerAlignment,
			Color backgroundColor,
			Color foregroundColor,
			Color selectedBackgroundColor,
			Color selectedForegroundColor,
			String customRenderer,
			String customEditor,
			String colorRule,
			String formattingString,
			boolean fillsWhenSelected,
			boolean fillsWhenFocused,
			boolean fillsWhenActive,
			boolean isVisible,
			boolean alwaysVisible,
			boolean shouldShowInSelectDialog,
			boolean isEditable,
			ColActionFilterFactory colActionFilterFactory,
			boolean isCellHeightResizable)
	{
		// Only alignability is defaulted here, to true.
		this(tableModelColumnName, tableHeaderValue, fullColumnName, preferredWidth, alignment, headerAlignment,
				backgroundColor, foregroundColor,
				selectedBackgroundColor, selectedForegroundColor,
				customRenderer, customEditor,
				colorRule, formattingString,
				fillsWhenSelected, fillsWhenFocused, fillsWhenActive, isVisible, alwaysVisible, shouldShowInSelectDialog,
				isEditable, colActionFilterFactory, isCellHeightResizable, true);
	}

	/**
	 * The only constructor that assigns the fields directly; every other constructor except the
	 * no-argument one ends here.
	 */
	public GridColumn(String tableModelColumnName,
			Object tableHeaderValue,
			String fullColumnName,
			int preferredWidth,
			int alignment,
			int headerAlignment,
			Color backgroundColor,
			Color foregroundColor,
			Color selectedBackgroundColor,
			Color selectedForegroundColor,
			String customRenderer,
			String customEditor,
			String colorRule,
			String formattingString,
			boolean fillsWhenSelected,
			boolean fillsWhenFocused,
			boolean fillsWhenActive,
			boolean isVisible,
			boolean alwaysVisible,
			boolean shouldShowInSelectDialog,
			boolean isEditable,
			ColActionFilterFactory colActionFilterFactory,
			boolean isCellHeightResizable,
			boolean isAlignable)
	{
		// Values are stored as given with no checks, so null names, negative widths and any
		// alignment int are accepted.
		this.tableModelColumnName = tableModelColumnName;
		this.tableHeaderValue = tableHeaderValue;
		this.fullColumnName = fullColumnName;
		this.preferredWidth = preferredWidth;
		this.alignment = alignment;
		this.headerAlignment = headerAlignment;
		this.backgroundColor = backgroundColor;
		this.foregroundColor = foregroundColor;
		this.selectedBackgroundColor = selectedBackgroundColor;
		this.selectedForegroundColor = selectedForegroundColor;
		this.customRenderer = customRenderer;
		this.customEditor = customEditor;
		this.colorRule = colorRule;
		this.formattingString = formattingString;
		this.fillsWhenSelected = fillsWhenSelected;
		this.fillsWhenFocused = fillsWhenFocused;
		this.fillsWhenActive = fillsWhenActive;
		this.isVisible = isVisible;
		this.alwaysVisible = alwaysVisible;
		this.shouldShowInSelectDialog = shouldShowInSelectDialog;
		this.isEditable = isEditable;
		this.colActionFilterFactory = colActionFilterFactory;
		// The filtered background color is derived rather than passed in: with a factory it starts
		// as the factory's highlight color, and without one it stays null until
		// setFilteredBackgroundColor is called.
		if (colActionFilterFactory != null)
		{
			// The highlight color is read once and stored; the column does not ask the factory
			// again unless setColActionFilterFactory is called.
			this.filteredBackgroundColor = colActionFilterFactory.getHighlightColor();
		}

		this.isCellHeightResizable = isCellHeightResizable;
		this.isAlignable = isAlignable;
	}

	/**
	 * Like most setters here it returns this, so a column can be built fluently, e.g. new
	 * GridColumn().setTableModelColumnName(name).setPreferredWidth(80).setVisible(true).
	 */
	public GridColumn setAlignment(int alignment)
	{
		this.alignment = alignment;
		return this;
	}

	public GridColumn setAlwaysVisible(boolean alwaysVisible)
	{
		this.alwaysVisible = alwaysVisible;
		return this;
	}

	/**
	 * Color setters accept null, which the matching getter then returns unchanged.
	 */
	public GridColumn setBackgroundColor(Color backgroundColor)
	{
		this.backgroundColor = backgroundColor;
		return this;
	}

	/**
	 * Also refreshes the filtered background color from a non-null factory, overwriting any value
	 * set through setFilteredBackgroundColor; passing null makes isFilterable false but keeps the
	 * previous filtered color.
	 */
	public GridColumn setColActionFilterFactory(ColActionFilterFactory colActionFilterFactory)
	{
		this.colActionFilterFactory = colActionFilterFactory;
		if (colActionFilterFactory != null)
		{
			this.filteredBackgroundColor = colActionFilterFactory.getHighlightColor();
		}

		return this;
	}

	public GridColumn setColorRule(String colorRule)
	{
		this.colorRule = colorRule;
		return this;
	}

	public GridColumn setCustomEditor(String customEditor)
	{
		this.customEditor = customEditor;
		return this;
	}

	public GridColumn setCustomRenderer(String customRenderer)
	{
		this.customRenderer = customRenderer;
		return this;
	}

	public GridColumn setFillsWhenActive(boolean fillsWhenActive)
	{
		this.fillsWhenActive = fillsWhenActive;
		return this;
	}

	public GridColumn setFillsWhenFocused(boolean fillsWhenFocused)
	{
		this.fillsWhenFocused = fillsWhenFocused;
		return this;
	}

	public GridColumn setFillsWhenSelected(boolean fillsWhenSelected)
	{
		this.fillsWhenSelected = fillsWhenSelected;
		return this;
	}

	/**
	 * This is a background color set by the filter
	 *
	 * @see ColActionFilterFactory
	 */
	public GridColumn setFilteredBackgroundColor(Color filteredBackgroundColor)
	{
		// A later call to setColActionFilterFactory with a non-null factory replaces this value
		// with that factory's highlight color.
		this.filteredBackgroundColor = filteredBackgroundColor;
		return this;
	}

	public GridColumn setForegroundColor(Color foregroundColor)
	{
		this.foregroundColor = foregroundColor;
		return this;
	}

	public GridColumn setFormattingString(String formattingString)
	{
		this.formattingString = formattingString;
		return this;
	}

	public GridColumn setFullColumnName(String fullColumnName)
	{
		this.fullColumnName = fullColumnName;
		return this;
	}

	public GridColumn setHeaderAlignment(int headerAlignment)
	{
		this.headerAlignment = headerAlignment;
		return this;
	}

	public GridColumn setEditable(boolean isEditable)
	{
		this.isEditable = isEditable;
		return this;
	}

	/**
	 * Sets the flag that isInitiallyVisible reports.
	 */
	public GridColumn setVisible(boolean visible)
	{
		this.isVisible = visible;
		return this;
	}

	public GridColumn setPreferredWidth(int preferredWidth)
	{
		this.preferredWidth = preferredWidth;
		return this;
	}

	public GridColumn setSelectedBackgroundColor(Color selectedBackgroundColor)
	{
		this.selectedBackgroundColor = selectedBackgroundColor;
		return this;
	}

	public GridColumn setSelectedForegroundColor(Color selectedForegroundColor)
	{
		this.selectedForegroundColor = selectedForegroundColor;
		return this;
	}

	public GridColumn setShouldShowInSelectDialog(boolean shouldShowInSelectDialog)
	{
		this.shouldShowInSelectDialog = shouldShowInSelectDialog;
		return this;
	}

	public GridColumn setTableHeaderValue(Object tableHeaderValue)
	{
		this.tableHeaderValue = tableHeaderValue;
		return this;
	}

	public GridColumn setTableModelColumnName(String tableModelColumnName)
	{
		this.tableModelColumnName = tableModelColumnName;
		return this;
	}

	/**
	 * Unlike the delegating constructors, everything starts off or null here except
	 * shouldShowInSelectDialog. The column is not visible, not editable and has no fill flags,
	 * with width and alignments 0. isCellHeightResizable and isAlignable keep Java's default of
	 * false.
	 */
	public GridColumn()
	{
		this.tableModelColumnName = null;
		this.tableHeaderValue = null;
		this.fullColumnName = null;
		this.preferredWidth = 0;
		this.alignment = 0;
		this.headerAlignment = 0;
		this.backgroundColor = null;
		this.foregroundColor = null;
		this.selectedBackgroundColor = null;
		this.selectedForegroundColor = null;
		this.customRenderer = null;
		this.customEditor = null;
		this.colorRule = null;
		this.formattingString = null;
		this.fillsWhenSelected = false;
		this.fillsWhenFocused = false;
		this.fillsWhenActive = false;
		this.isVisible = false;
		this.alwaysVisible = false;
		this.shouldShowInSelectDialog = true;
		this.isEditable = false;
		this.colActionFilterFactory = null;
		this.filteredBackgroundColor = null;
	}

	public String getTableModelColumnName()
	{
		return this.tableModelColumnName;
	}

	public Object getTableHeaderValue()
	{
		// A null header value falls back to the model column name, so a column built with only a
		// model name still has a header label.
		return this.tableHeaderValue == null ? this.tableModelColumnName : this.tableHeaderValue;
	}

	public String getFullColumnName()
	{
		// Without a full name, the header value is used as text, except that an Icon header falls
		// back to the model column name. For example, model name "CC" with header "Corn" gives
		// "Corn", with an Icon header gives "CC", and with no header also gives "CC" through
		// getTableHeaderValue.
		if (this.fullColumnName == null)
		{
			Object headerValue = getTableHeaderValue();

			// String.valueOf turns a null value into the text "null", which is what results when
			// the header value and the model column name are both null.
			return headerValue instanceof Icon ? this.tableModelColumnName : String.valueOf(headerValue);
		}

		return this.fullColumnName;
	}

	public int getPreferredWidth()
	{
		return this.preferredWidth;
	}

	public int getAlignment()
	{
		return this.alignment;
	}

	public int getHeaderAlignment()
	{
		return this.headerAlignment;
	}

	public boolean getFillsWhenSelected()
	{
		return this.fillsWhenSelected;
	}

	public boolean getFillsWhenFocused()
	{
		return this.fillsWhenFocused;
	}

	public boolean getFillsWhenActive()
	{
		return this.fillsWhenActive;
	}

	public Color getBackgroundColor()
	{
		return this.backgroundColor;
	}

	/**
	 * This is a background color set by the filter
	 *
	 * @see ColActionFilterFactory
	 */
	public Color getFilteredBackgroundColor()
	{
		// Null unless a filter factory was supplied or setFilteredBackgroundColor was called.
		return this.filteredBackgroundColor;
	}

	public Color getForegroundColor()
	{
		return this.foregroundColor;
	}

	public Color getSelectedBackgroundColor()
	{
		return this.selectedBackgroundColor;
	}

	public Color getSelectedForegroundColor()
	{
		return this.selectedForegroundColor;
	}

	public String getCustomRenderer()
	{
		return this.customRenderer;
	}

	public String getCustomEditor()
	{
		return this.customEditor;
	}

	public String getColorRule()
	{
		return this.colorRule;
	}

	public String getFormattingString()
	{
		return this.formattingString;
	}

	/**
	 * Reports the field set by the isVisible constructor argument and by setVisible.
	 */
	public boolean isInitiallyVisible()
	{
		return this.isVisible;
	}

	public boolean isAlwaysVisible()
	{
		return this.alwaysVisible;
	}

	public boolean shouldShowInSelectDialog()
	{
		return this.shouldShowInSelectDialog;
	}

	public boolean isEditable()
	{
		return this.isEditable;
	}

	/**
	 * True exactly when a filter factory is set; the filtered background color may still be
	 * non-null after the factory is cleared.
	 */
	public boolean isFilterable()
	{
		return this.colActionFilterFactory != null;
	}

	public ColActionFilterFactory getColActionFilterFactory()
	{
		return this.colActionFilterFactory;
	}

	public boolean isCellHeightResizable()
	{
		return this.isCellHeightResizable;
	}

	public boolean isAlignable()
	{
		return isAlignable;
	}

	/**
	 * Unlike the other setters it returns void, so it cannot end a fluent chain.
	 */
	public void setAlignable(boolean alignable)
	{
		isAlignable = alignable;
	}
}
