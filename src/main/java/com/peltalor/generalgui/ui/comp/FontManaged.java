package com.peltalor.generalgui.ui.comp;

/**
 * A component that keeps its font size within a range of its own and may set the fonts of its
 * children itself.
 */
public interface FontManaged {

	/**
	 * @return true if this component sets the fonts of its children itself
	 */
	public boolean managesChildFonts();

	/**
	 * @return the smallest font size this component takes
	 */
	public int getMinimumFontSize();

	/**
	 * @return the largest font size this component takes, 0 or less for no limit
	 */
	public int getMaximumFontSize();
}
