/*
 * Holds the display settings shared by a set of grid columns: label, normal, alternate and
 * selected colours, fonts, padding, row span, minimum width, tooltip and column flags such as
 * sortable, frozen, visible and edit-on-focus. The shorter constructors chain into the full
 * constructor, which fills in defaults for missing values, while the no-argument constructor
 * assigns every field itself. Renderers read the style through its getters, and StyledCellRenderer
 * uses the state mask to decide which rows take the alternate colours. Chaining setters and
 * withColumnSpecs let a style be adjusted after construction or copied for another set of columns.
 */
package com.peltalor.swingext.grid;

import java.awt.Color;
import java.awt.Font;

import com.peltalor.util.Filter;

/**
 * <H>
 * CellStyle</H>
 * <br>
 * This bean holds a style for a grid cell, namely the colours, fonts, padding, row span, minimum width and display
 * flags of the columns using it.
 */
public class CellStyle implements Cloneable {
	// the display label for the style
	private String label;

	// default background colour for cells
	private Color backgroundColor;

	// alternate background colour for cells
	private Color alternateBackgroundColor;

	// default foreground colour (text) for cells
	private Color foregroundColor;

	// alternate foreground colour (text) for cells
	private Color alternateForegroundColor;

	// row mask selecting the alternate colours
	private int stateMask;

	// background colour of a selected cell
	private Color selectedBackgroundColor;

	// foreground colour of a selected cell
	private Color selectedForegroundColor;

	// default font for cells
	private Font font;

	// alternate font for cells
	private Font secondaryFont;

	// cell padding
	private int padding;

	// row span
	private int rowSpan;

	// edit on focus
	private boolean editOnFocus;

	// whether or not to make column sortable
	private boolean sortable;

	// whether or not to wrap text in this column
	private boolean wrapText;

	// whether or not to set a column frozen
	private boolean frozen;

	// whether or not the column is grouped
	private boolean grouped;

	// whether or not the column is visible
	private boolean visible;

	// minimum width
	private int minWidth;

	// tooltip
	private String tooltip;

	// columns using this style
	private GridColumn columnSpecs[];

	/**
	 * Set only through the full constructor; the chained constructors supply 1 and the no-argument
	 * constructor supplies 0.
	 */
	private int displayOrder;

	/**
	 * Filter supplied through the full constructor; every other constructor leaves it null.
	 */
	private Filter editorFactory = null;

	/**
	 * Starts false in every constructor and changes only through setLocked.
	 */
	private boolean locked;

	// number of columns of check boxes in the column select dialog
	private int selectDialogColumnCount = 1;

	public CellStyle(String label, GridColumn[] columnSpecs) {
		// Passes no colours or fonts, so the style ends up with a white background, black text and
		// null fonts.
		this(label, (Color) null, (Color) null, (Font) null, null, columnSpecs);
	}

	public CellStyle(String label, Color backgroundColor, Color foregroundColor, GridColumn[] columnSpecs) {
		// Fonts stay null; the colours are passed through and are still replaced by white or black
		// when null.
		this(label, backgroundColor, foregroundColor, null, null, columnSpecs);
	}

	public CellStyle(String label, Color backgroundColor, Color foregroundColor, Font font, Font secondaryFont,
	        GridColumn[] columnSpecs) {
		// Defaults are no alternate or selected colours, a mask of 0 so no row alternates, not
		// editable on focus, not frozen, sortable or wrapped, but visible and grouped, zero
		// minimum width and padding, a one-row span and no tooltip.
		this(label, backgroundColor, foregroundColor, null, null, 0, font, secondaryFont, false, false, false, false,
		        true, true, 0, 0, 1, null, null, null, columnSpecs);
	}

	public CellStyle(String label, Color backgroundColor, Color foregroundColor, Color alternateBackgroundColor,
	        Color alternateForegroundColor, int stateMask, Font font, Font secondaryFont, boolean editOnFocus,
	        boolean frozen, boolean sortable, boolean wrapText, boolean visible, boolean grouped, int minWidth,
	        int padding, int rowSpan, Color selectedForegroundColor, Color selectedBackgroundColor, String tooltip,
	        GridColumn[] columnSpecs) {
		// Chains with display order 1 and no editor factory.
		this(label, backgroundColor, foregroundColor, alternateBackgroundColor, alternateForegroundColor, stateMask,
		        font, secondaryFont, editOnFocus, frozen, sortable, wrapText, visible, grouped, minWidth, padding,
		        rowSpan, selectedForegroundColor, selectedBackgroundColor, tooltip, columnSpecs, 1, null);
	}

	public CellStyle(String label, Color backgroundColor, Color foregroundColor, Color alternateBackgroundColor,
	        Color alternateForegroundColor, int stateMask, Font font, Font secondaryFont, boolean editOnFocus,
	        boolean frozen, boolean sortable, boolean wrapText, boolean visible, boolean grouped, int minWidth,
	        int padding, int rowSpan, Color selectedForegroundColor, Color selectedBackgroundColor, String tooltip,
	        GridColumn[] columnSpecs, int displayOrder) {
		this(label, backgroundColor, foregroundColor, alternateBackgroundColor, alternateForegroundColor, stateMask,
		        font, secondaryFont, editOnFocus, frozen, sortable, wrapText, visible, grouped, minWidth, padding,
		        rowSpan, selectedForegroundColor, selectedBackgroundColor, tooltip, columnSpecs, 1, null);
	}

	public CellStyle(String label, Color backgroundColor, Color foregroundColor, Color alternateBackgroundColor,
	        Color alternateForegroundColor, int stateMask, Font font, Font secondaryFont, boolean editOnFocus,
	        boolean frozen, boolean sortable, boolean wrapText, boolean visible, boolean grouped, int minWidth,
	        int padding, int rowSpan, Color selectedForegroundColor, Color selectedBackgroundColor, String tooltip,
	        GridColumn[] columnSpecs, int displayOrder, Filter editorFactory) {

		this.label = label;
		// Null colours fall back to a white background and black text.
		this.backgroundColor = (backgroundColor == null) ? Color.white : backgroundColor;
		this.foregroundColor = (foregroundColor == null) ? Color.black : foregroundColor;
		// Without an alternate colour, alternate rows use the background argument as passed in;
		// the alternate foreground and the secondary font below follow the same rule.
		this.alternateBackgroundColor = (alternateBackgroundColor == null) ? backgroundColor
		        : alternateBackgroundColor;
		this.alternateForegroundColor = (alternateForegroundColor == null) ? foregroundColor
		        : alternateForegroundColor;
		this.stateMask = stateMask;
		this.font = font;
		this.secondaryFont = secondaryFont == null ? font : secondaryFont;
		this.editOnFocus = editOnFocus;
		this.frozen = frozen;
		this.sortable = sortable;
		this.wrapText = wrapText;
		this.visible = visible;
		this.minWidth = minWidth;
		this.grouped = grouped;
		this.padding = padding;
		this.rowSpan = rowSpan;
		this.selectedForegroundColor = selectedForegroundColor;
		this.selectedBackgroundColor = selectedBackgroundColor;
		this.tooltip = tooltip;
		this.columnSpecs = columnSpecs;
		this.displayOrder = displayOrder;
		this.editorFactory = editorFactory;
		this.locked = false;
	}

	/**
	 * Unlike the chaining constructors, this one leaves the style invisible and not grouped, and
	 * its alternate colours equal the normal ones.
	 */
	public CellStyle() {
		this.label = null;
		this.backgroundColor = Color.white;
		this.foregroundColor = Color.black;
		this.alternateBackgroundColor = Color.white;
		this.alternateForegroundColor = Color.black;
		this.stateMask = 0;
		this.font = null;
		this.secondaryFont = null;
		this.editOnFocus = false;
		this.frozen = false;
		this.sortable = false;
		this.wrapText = false;
		this.visible = false;
		this.grouped = false;
		this.minWidth = 0;
		this.padding = 0;
		this.rowSpan = 1;
		this.selectedForegroundColor = null;
		this.selectedBackgroundColor = null;
		this.tooltip = null;
		this.columnSpecs = null;
		this.displayOrder = 0;
		this.editorFactory = null;
		this.locked = false;
	}

	// retrievers from here

	public String getLabel() {
		return label;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public Color getAlternateBackgroundColor() {
		return alternateBackgroundColor;
	}

	public Color getForegroundColor() {
		return foregroundColor;
	}

	public Color getAlternateForegroundColor() {
		return alternateForegroundColor;
	}

	/**
	 * Bit mask tested against row indices: a row whose index shares any bit with it takes the
	 * alternate colours in StyledCellRenderer.
	 */
	public int getStateMask() {
		return stateMask;
	}

	public Font getFont() {

		return font;
	}

	public Font getSecondaryFont() {
		return secondaryFont;
	}

	public int getPadding() {
		return padding;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public Color getSelectedBackgroundColor() {
		return selectedBackgroundColor;
	}

	public Color getSelectedForegroundColor() {
		return selectedForegroundColor;
	}

	public boolean isEditOnFocus() {
		return editOnFocus;
	}

	public boolean isSortable() {
		return sortable;
	}

	public boolean isWrapText() {
		return wrapText;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isGrouped() {
		return grouped;
	}

	public int getMinWidth() {
		return minWidth;
	}

	public boolean isFrozen() {
		return frozen;
	}

	public String getTooltip() {
		return tooltip;
	}

	public GridColumn[] getColumnSpecs() {
		// Returns the stored array itself, so changes to its elements show up in this style.
		return columnSpecs;
	}

	/**
	 * Object.clone makes a shallow copy, so colours, fonts and the editor factory are shared and
	 * only the column array reference differs; the original keeps its own array. The declared
	 * CloneNotSupportedException cannot arise because this class implements Cloneable.
	 */
	public CellStyle withColumnSpecs(GridColumn[] newSpecs) throws CloneNotSupportedException {
		CellStyle newStyle = (CellStyle) super.clone();
		newStyle.columnSpecs = newSpecs;
		return newStyle;
	}

	// all setters from here

	public CellStyle setTooltip(String tooltip) {
		this.tooltip = tooltip;
		return this;
	}

	/**
	 * Like the other setters apart from setLocked, this returns the same style so calls can chain,
	 * e.g. style.setLabel(name).setSortable(true); the array is kept by reference, not copied.
	 */
	public CellStyle setColumnSpecs(GridColumn[] columnSpecs) {
		this.columnSpecs = columnSpecs;
		return this;
	}

	public CellStyle setFont(Font font) {
		this.font = font;
		return this;
	}

	public CellStyle setSelectedForegroundColor(Color selectedForegroundColor) {
		this.selectedForegroundColor = selectedForegroundColor;
		return this;
	}

	public CellStyle setFrozen(boolean b) {
		this.frozen = b;
		return this;
	}

	public CellStyle setEditOnFocus(boolean b) {
		this.editOnFocus = b;
		return this;
	}

	public CellStyle setLabel(String stylename) {
		this.label = stylename;
		return this;
	}

	public CellStyle setSortable(boolean sortable) {
		this.sortable = sortable;
		return this;
	}

	public CellStyle setVisible(boolean green) {
		this.visible = green;
		return this;
	}

	public int getSelectDialogColumnCount() {
		// Stays at its initial value of 1, as nothing in this class assigns it.
		return selectDialogColumnCount;
	}

	public void setLocked(boolean b) {
		this.locked = b;
	}

}
