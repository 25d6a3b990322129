package com.peltalor.generalgui.ui.comp;

/**
 * A ticket component that takes part in the tab order of an amendable ticket.
 */
public interface AmendableComponent {

	/**
	 * @return the position of this component in the tab order, or -1 to keep it out of it
	 */
	public int getTabOrder();
}
