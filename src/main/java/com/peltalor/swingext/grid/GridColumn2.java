/*
 * Table column that carries a grid column definition, its CellStyle, an optional CellColorProvider
 * and a customizer; the header text and starting alignment come from the definition. It records
 * its own preferred width and whether the last width change made the column wider, which
 * GridTable.columnMarginChanged reads to decide whether to restore its auto-resize mode.
 */
package com.peltalor.swingext.grid;

import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.table.ColumnSizer;
import com.peltalor.util.ActivatableFilter;

import java.awt.Color;
import java.awt.Font;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * A table column that combines a column definition, a cell style and an optional cell colour provider. A column
 * equals a string that is the definition's table model column name.
 */
public class GridColumn2 extends TableColumn {

	protected GridColumn definition;
	protected CellStyle style;
	protected CellColorProvider cellDecorator;
	private ActivatableFilter customizer;
	protected int alignment;
	protected int preferredWidth;

	protected boolean resizable;
	protected boolean widened;

	protected Color highlightColor;
	protected Color fillColor;

	public GridColumn2(GridColumn definition, CellStyle style, boolean resizable) {
		this.definition = definition;
		this.style = style;
		this.resizable = resizable;
		this.alignment = definition.getAlignment();
		// Leading and trailing are resolved once, here, to left or right according to the
		// orientation at construction time; other alignment values are kept as given.
		switch (alignment) {
		case SwingConstants.LEADING:
			alignment = GuiUtils.isLeftToRight() ? SwingConstants.LEFT : SwingConstants.RIGHT;
			break;
		case SwingConstants.TRAILING:
			alignment = GuiUtils.isLeftToRight() ? SwingConstants.RIGHT : SwingConstants.LEFT;
			break;
		}
	}

	public GridColumn getDefinition() {
		return definition;
	}

	public ActivatableFilter getCustomizer() {
		return customizer;
	}

	public void setCustomizer(ActivatableFilter customizer) {
		this.customizer = customizer;
	}

	public CellStyle getStyle() {
		return style;
	}

	@Override
	public void setPreferredWidth(int newWidth) {
		// This field hides TableColumn's own, so it keeps the requested width even when the
		// superclass clamps it to the minimum or maximum width.
		preferredWidth = newWidth;
		super.setPreferredWidth(newWidth);
	}

	public boolean isColumnResizable() {
		return resizable;
	}

	@Override
	public Object getHeaderValue() {
		return definition.getTableHeaderValue();
	}

	public boolean isWidened() {
		return widened;
	}

	public int fitWidthToFont(Font font) {
		// The definition's width counts characters; e.g. 12 characters at an average of 6.5 pixels
		// gives ceil(78.0) = 78.
		setPreferredWidth((int) Math.ceil(definition.getPreferredWidth() * ColumnSizer.getAverageCharWidth(font)));
		return preferredWidth;
	}

	public CellColorProvider getCellDecorator() {
		return cellDecorator;
	}

	public void setCellDecorator(CellColorProvider colorProvider) {
		this.cellDecorator = colorProvider;
	}

	@Override
	public void setWidth(int newWidth) {
		// Compared before super updates width; e.g. going from 80 to 100 sets widened, and going
		// from 100 to 80 clears it.
		widened = (newWidth > width);
		super.setWidth(newWidth);
	}

	@Override
	public boolean equals(Object obj) {
		// Besides itself, the column matches a String equal to its definition's table model column
		// name, e.g. "price".
		return (obj == this) || (obj instanceof String && obj.equals(definition.getTableModelColumnName()));
	}

	public void setHighlightColor(Color highlightColor) {
		this.highlightColor = highlightColor;
	}

	public Color getHighlightColor() {
		return highlightColor;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}
}
