/*
 * Renders list items that implement DisplayNamed by their short or full display name, chosen once
 * at construction; any other value keeps the text the default renderer gave it.
 */
package com.peltalor.swingext;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import com.peltalor.util.DisplayNamed;

/**
 * List cell renderer that uses the display name attributes of items to render them
 */
public class DisplayNameCellRenderer extends DefaultListCellRenderer
{
    /**
     * Checked in the constructor, so only 0 or 1 is ever stored here.
     */
    private int renderingOption;
    
    public DisplayNameCellRenderer(int renderingOption)
    {
        // 0 renders short display names, 1 renders full display names
        if (renderingOption != 0 && renderingOption != 1)
            throw new IllegalArgumentException("Illegal renderingOption");
        this.renderingOption = renderingOption;
    }
    
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // The default renderer returns itself after setting colors, border and the value's default
        // text, so the setText call below replaces only that text on the same label.
        JLabel renderer = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof DisplayNamed)
        {
            DisplayNamed displayName = (DisplayNamed)value;
            // With the constructor admitting only 0 or 1, the non-zero branch always means the
            // full display name.
            setText(renderingOption == 0 ? displayName.getShortDisplayName() : displayName.getFullDisplayName());
        }
        return renderer;
    }
}
