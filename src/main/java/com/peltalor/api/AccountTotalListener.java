package com.peltalor.api;

/** account total listener interface. */
public interface AccountTotalListener {

	/** called when a position event occurs */
	public void accountTotalPositionChanged(AccountTotal position);
}
