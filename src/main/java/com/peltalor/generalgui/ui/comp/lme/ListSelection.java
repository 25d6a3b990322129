package com.peltalor.generalgui.ui.comp.lme;

/**
 * An entry of a {@link SelectionList} or a day of the {@link DateSelector} that acts when it is
 * chosen.
 */
interface ListSelection {

	/**
	 * Acts on the choice of this entry.
	 */
	public void select();

	/**
	 * @return true if this entry can be chosen now
	 */
	public boolean isSelectable();

	/**
	 * @return true if choosing this entry completes the selection
	 */
	public boolean isComplete();

	/**
	 * @return true if the object this entry stands for does not exist yet and is created when
	 *         it is chosen
	 */
	public boolean objectNeedsToBeCreated();
}
