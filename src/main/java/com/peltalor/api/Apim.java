package com.peltalor.api;

/**
 * <p>Apim specifies how an order got created.</p>
 * 
 */
public enum Apim
{ 
	/** The MANUAL parameter */
	MANUAL('M'),
	/** The AUTOMATIC parameter */
	AUTOMATIC('A'),
	/** The GENERATED parameter */
	GENERATED('G');
	
	/** The code of the Apim parameter */
	private char code;
	
	/**
	 * Instantiates a new Apim.
	 *
	 * @param code the code of the Apim parameter
	 */
	Apim(char code)
	{
		this.code = code;
	};
	
	/**
	 * A simple method to get the corresponding Apim object from a code.
	 *
	 * @param code the code
	 * @return the APIM object with code = code
	 */
	public static Apim valueOf(char code)
	{
		// Returns null when no constant has this code.
		for (Apim e:values())
		{
			if (e.code==code)
			{
				return e;
			}
		}
		return null;
	}
	
	/**
	 * Gets the code of the Apim parameter.
	 *
	 * @return the code
	 */
	public char getCode()
	{
		return code;
	}
};
