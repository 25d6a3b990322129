package com.peltalor.tools.strategy;

import com.peltalor.strategy.LegContract;
import com.peltalor.strategy.Strategy2;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a strategy by its display name and greys it out when it does not exactly match the legs
 * currently held by the list model.
 */
public class StrategyListCellRenderer extends DefaultListCellRenderer
{
	@Override
	@SuppressWarnings("unchecked")
	public Component getListCellRendererComponent(JList list,
			Object value,            // value to display
			int index,               // cell index
			boolean isSelected,      // is the cell selected
			boolean cellHasFocus)    // the list and the cell have the focus
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		if(value instanceof Strategy2) {
			Strategy2 s = (Strategy2) value;

			setText(s.getDisplayName());

			// This cast assumes the list is backed by a StrategyListModel. Any other model throws
			// ClassCastException.
			List<LegContract> legs = ((StrategyListModel) list.getModel()).getStrategies();

			// Strategies that don't match the current legs are greyed out
			if(legs!=null && !legs.isEmpty()) {
				if(s.matchesExactly(legs))
					setForeground(list.getForeground());
				else
					setForeground(Color.GRAY);
			}

		}

		return this;
	}
}
