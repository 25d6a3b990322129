package com.peltalor.generalgui.ui.orders;

import java.util.ResourceBundle;

/**
 * Represents lots type the are at present supported in orders.
 *
 */
public enum LotsType
{

	/**
	 * The qty entered by the user.
	 */
	LOTS_ENTERED ("Entered", 0),
	/**
	 * The entire position as the lots.
	 */
	LOTS_ENTIRE ("Entire", 1),
	/**
	 * The lots needed to flatten the position.
	 */
	LOTS_FLATTEN ("Flatten", 2),
	/**
	 * The contract's default lots.
	 */
	LOTS_CONTRACT_DEFAULT ("ContractDefault", 3);
	
	/**
	 * Display names come from the UI resource bundle, so every key must exist there or toString
	 * fails.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private String key;
	/**
	 * The id is fixed per constant and independent of declaration order.
	 */
	private int id;
	
	private LotsType(String key, int id)
	{
		this.key=key;
		this.id=id;
	}
	
	public int getId()
	{
		return this.id;
	}
	
    @Override
    public String toString()
    {
    	return bundle.getString(key);
    }
}
