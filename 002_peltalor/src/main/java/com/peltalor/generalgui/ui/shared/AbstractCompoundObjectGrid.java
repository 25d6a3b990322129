package com.peltalor.generalgui.ui.shared;

import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

/**
 * A grid showing an AbstractCompoundObjectTableModel: rows of compound objects which can be
 * expanded into their sub objects.
 */
public abstract class AbstractCompoundObjectGrid extends Grid
{
	public AbstractCompoundObjectGrid(CellStyle gridDefinition, AbstractCompoundObjectTableModel model)
	{
		super(gridDefinition, model);
	}

	public AbstractCompoundObjectTableModel getCompoundModel()
	{
		return (AbstractCompoundObjectTableModel) getModel();
	}
}
