/*
 * Lets a font dialog edit one TimerPanel's font. applyFont makes the component the target and
 * loads its font into the panel, and applyChanges writes the chosen font back at the chosen size.
 * Call applyFont or setTarget before applyChanges, because target starts null.
 */
package com.peltalor.swingext;

import java.awt.Component;
import java.awt.Font;

public class FontTargetPane extends FontDialogPane
{
	private static final long serialVersionUID  = 3979820387689504504L;
	private TimerPanel target = null;

	protected void setTarget(TimerPanel newTarget)
	{
		Font initialFont = newTarget.getFont();
		Font previousFont = getChosenFont();
		target = newTarget;

		fontPanel.setDefaultFont(previousFont);
		// True when the target's font matches the previously chosen font
		boolean wasFontChanged =
			(initialFont != null
			 && previousFont != null
			 && initialFont.getStyle() == previousFont.getStyle()
			 && initialFont.getSize() == previousFont.getSize()
			 && initialFont.getName().equalsIgnoreCase(previousFont.getName()));

		fontPanel.setSelectedFont(newTarget.getFont(), -1, -1, wasFontChanged);
	}

	/**
	 * Applies the selected font and size to the target.
	 */
	@Override
	protected void applyChanges()
	{
		Font font = fontPanel.getSelectedFont();
		// The size is taken from the panel separately from the font and is applied with
		// deriveFont.
		target.setFont(font.deriveFont((float) fontPanel.getSelectedFontSize()));
	}

	@Override
	protected void applyFont(Component comp)
	{
		// The cast throws ClassCastException for any component that is not a TimerPanel.
		setTarget((TimerPanel) comp);
	}
}
