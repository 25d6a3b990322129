/*
 * The private constructor allows only the two shared instances, compared by identity; toString
 * gives the label.
 */
package com.peltalor.api;

public class MelPricingModel 
{
	public static MelPricingModel WEIGTHED  = new MelPricingModel( "Weighted" );
	public static MelPricingModel LINEAR = new MelPricingModel( "linear" );
	
	private String name;
	
	private MelPricingModel( String name )
	{
		this.name = name;
	}
	
	public String toString() {
		return name;
	}
}
