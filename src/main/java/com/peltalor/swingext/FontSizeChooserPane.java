package com.peltalor.swingext;

import java.awt.Font;

import javax.swing.JComponent;

/**
 * Font chooser pane panel that only sets the font size, but leaves name and style
 * untouched.
 */
public class FontSizeChooserPane extends FontDialogPane<JComponent>
{
    private static final int MIN_FONT_SIZE = 8;
    private static final int MAX_FONT_SIZE = 25;
    private        JComponent target;

    @Override
    protected void applyFont(JComponent target)
    {
    	this.target = target;
    	fontPanel.setDefaultFont(DEFAULT_FONT);
        fontPanel.setMinimumFontSize(MIN_FONT_SIZE);
        fontPanel.setMaximumFontSize(MAX_FONT_SIZE);
        Font currentFont = target.getFont();
        // The last argument tells the panel whether the target currently uses the default font.
        fontPanel.setSelectedFont(currentFont, MIN_FONT_SIZE, MAX_FONT_SIZE, DEFAULT_FONT.equals(currentFont));
    }

    @Override
    protected void applyChanges()
    {
    	Font font = target.getFont();
        // Only the size is taken from the panel; name and style come from the target's current font
        // unchanged.
        target.setFont(font.deriveFont((float)fontPanel.getSelectedFontSize()));
    }
}
