package com.peltalor.generalgui.ui.comp;

/**
 * Marks a component whose font, and the fonts of its children, are never changed from outside.
 */
public interface FontUnchangeableComponent {
}
