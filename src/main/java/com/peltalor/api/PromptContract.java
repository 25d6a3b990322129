package com.peltalor.api;

/**
 * Specialisation of <code>CommodityTradables</code> which have an associated prompt number. <br>
 */
public interface PromptContract extends CommodityTradable {
	
	/**
	 * Prompt type codes; getAlternatePrompt switches between the standard and the rolling form.
	 */
	public final static int STANDARD_PROMPTS_TYPE = 0;
	public final static int ROLLING_PROMPTS_TYPE = 1;
	
	/**
	 * Queries whether this instance is the same as the other provided instance.
	 * 
	 * @param other the insrument to compare with
	 * @return true if the instance are the same, false otherwise
	 */
	public boolean isSameAs(PromptContract other);
	
	
	/**
	 * Return the 'alternate' prompt to this tradable i.e.
	 * the rolling if the prompt contract is a standard contract
	 * or the standard if the prompt contract is a rolling contract.
	 * 
	 * @return the alternate prompt instance
	 */
	public PromptContract getAlternatePrompt();
}
