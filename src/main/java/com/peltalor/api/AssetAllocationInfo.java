package com.peltalor.api;

public class AssetAllocationInfo
{
	/** The ITM sequence field. */
	public final static String ITM_SEQUENCE = "1003";
	
	/** The matching itm sequence field. */
	public final static String MATCHING_ITM_SEQUENCE = "1042";
	
	/** The matching code field. */
	public final static String MATCHING_CODE = "880";
	
	/** The component leg key field. */
	public final static String COMPONENT_LEG_KEY = "654";
	
	/** The ITM sequence. */
	private String ITMSequence;
	
	/** The matching ITM sequence. */
	private String matchingITMSequence;
	
	/** The matching code. */
	private String matchingCode;
	
	/** The compnent leg key. */
	private String componentLegKey;
	
	/** This field is used to specify the customer reference info associated to the asset order. */
	private String customerReference;

	/**
	 * Gets the ITM sequence.
	 *
	 * @return the ITM sequence
	 */
	public String getITMSequence()
	{
		return ITMSequence;
	}

	/**
	 * Sets the ITM sequence.
	 *
	 * @param sequence the new ITM sequence
	 */
	public void setITMSequence(String sequence)
	{
		ITMSequence = sequence;
	}

	/**
	 * Gets the matching ITM sequence.
	 *
	 * @return the matching ITM sequence
	 */
	public String getMatchingITMSequence()
	{
		return matchingITMSequence;
	}

	/**
	 * Sets the matching ITM sequence.
	 *
	 * @param matchingSequence the new matching ITM sequence
	 */
	public void setMatchingITMSequence(String matchingSequence)
	{
		matchingITMSequence = matchingSequence;
	}

	/**
	 * Gets the matching code.
	 *
	 * @return the matching code
	 */
	public String getMatchingCode()
	{
		return matchingCode;
	}

	/**
	 * Sets the matching code.
	 *
	 * @param matchingCode the new matching code
	 */
	public void setMatchingCode(String matchingCode)
	{
		this.matchingCode = matchingCode;
	}

	/**
	 * Gets the component leg key.
	 *
	 * @return the component leg key
	 */
	public String getComponentLegKey()
	{
		return componentLegKey;
	}

	/**
	 * Sets the component leg key.
	 *
	 * @param componentLegKey the new component leg key
	 */
	public void setComponentLegKey(String componentLegKey)
	{
		this.componentLegKey = componentLegKey;
	}
	
	/**
	 * Returns the customer reference field.
	 *
	 * @return the customer reference field
	 */
	public String getCustomerReference()
	{
		return customerReference;
	}
	
	/**
	 * Sets the customer reference field.
	 *
	 * @param customerReference the new customer reference field
	 */
	public void setCustomerReference(String customerReference)
	{
		this.customerReference = customerReference;
	}
}
