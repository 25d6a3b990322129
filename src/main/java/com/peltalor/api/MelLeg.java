/*
 * One leg of a MelSpecification: a tradable with ratio and weight that default to 1 and an int
 * order type that defaults to 2.
 */
package com.peltalor.api;

public class MelLeg 
{
	private Tradable tradable;
	private int ratio = 1;
	private double weight = 1.0;
	private int orderType = 2;
	
	public MelLeg( Tradable tradable )
	{
		 this.tradable = tradable;
	}
	
	public Tradable getTradable()
	{
		return tradable;
	}
	
	public int getRatio()
	{
		return ratio;
	}
	
	public double getWeight()
	{
		return weight;
	}
	
	public void setRatio( int ratio )
	{
		this.ratio = ratio;
	}
	
	public void setWeight( double weight )
	{
		this.weight = weight;
	}

	public void setOrderType(int ot) {
		orderType = ot;
	}
	
	public int getOrderType() {
		return orderType;
	}
	
	/**
	 * The copy shares this leg's Tradable object, which matters because MelSpecification.addLeg
	 * merges legs by tradable identity.
	 */
	public MelLeg cloneLeg()
	{
		MelLeg copy = new MelLeg( tradable );
		copy.setRatio( getRatio() );
		copy.setWeight( getWeight() );
		return copy;
	}
}
