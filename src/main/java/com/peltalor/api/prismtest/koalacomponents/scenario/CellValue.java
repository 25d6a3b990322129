/*
 * Pairs an instruction string with its context component and a mutable enabled flag.
 */
package com.peltalor.api.prismtest.koalacomponents.scenario;

class CellValue
{
	public final String instruction;
	public final ContextKoalaComponent koalaComponent;
	/**
	 * The only mutable field; every new instance starts enabled.
	 */
	public boolean isEnabled;
	
	public CellValue(String instruction, ContextKoalaComponent kc) 
	{
		this.instruction = instruction;
		this.koalaComponent = kc;
		this.isEnabled = true;
	}
}
