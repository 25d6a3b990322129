/*
 * Cell renderer that formats Integer values with FixAlgoUtil.formatSliceTime and passes any other
 * value to the base renderer unchanged.
 */
package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.FixAlgoUtil;
import com.peltalor.swingext.tree.BaseTreeCellRenderer;

public class MinuteTimeTableCellRenderer extends BaseTreeCellRenderer
{

	@Override
	protected void setValue(Object value)
	{
		if( value instanceof Integer )
		{
			value = FixAlgoUtil.formatSliceTime(((Integer)value).intValue());
		}
			
		super.setValue(value);
	}

}
