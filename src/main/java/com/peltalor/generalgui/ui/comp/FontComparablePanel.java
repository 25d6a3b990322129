package com.peltalor.generalgui.ui.comp;

/**
 * Marks a panel whose font, and the fonts of its children, are changed only when its current
 * font matches the font being replaced.
 */
public interface FontComparablePanel {
}
