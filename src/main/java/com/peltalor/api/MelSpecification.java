/*
 * Holds a named set of MelLeg objects plus pricing choices for one MEL, kept in a Swing list model
 * that a view can read directly. Legs are loaded lazily: the first call to getLeg or
 * getNumberOfLegs asks the MelManager to populate this specification. Whether the MEL is live is
 * not stored here; getActive and setActive defer to the manager.
 */
package com.peltalor.api;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public class MelSpecification
{	
	public static int PRICE_OF_SETTLEMENTS;
	public static int NORMAL_PRICING;
	public static int CASH_PRICING;
	
	private String name;
	private int pricingMode;
	private DefaultListModel legs = new DefaultListModel();
	private MelPricingModel pricingModel = MelPricingModel.LINEAR;
	private boolean settlement = false;
	private int ticks = 1;
	private int clips = 1;
	
	public boolean isUpdated() {
		return false;
	}
	
	private static String generateName() {
		return "MEL " + ++lastCreatedIndex;
	}
	
	public MelSpecification( MelManager melManager, String name, boolean isPopulated )
	{
		this.name = name;
		this.melManager = melManager;
		this.isPopulated = isPopulated;
	}
	
	protected MelManager melManager;

	private boolean isPopulated = false;

	/**
	 * A leg whose Tradable object is already present adds to that leg's ratio instead: an existing
	 * ratio 2 plus a new ratio 3 leaves one leg of ratio 5. Matching is by reference, and addLeg
	 * does not trigger population.
	 */
	public void addLeg( MelLeg leg )
	{
		// strategies of type 45 are not accepted as legs
		if( leg.getTradable() instanceof Strategy )
		{
			Strategy s = (Strategy)leg.getTradable();
			if( s.getStrategyType() == 45 )
				return;
		}
		
		for( int i = 0; i < legs.getSize(); i++ )
		{
			MelLeg existingLeg = getLeg( i );
			if( existingLeg.getTradable() == leg.getTradable() )
			{
				existingLeg.setRatio( existingLeg.getRatio() + leg.getRatio() );
				return;				
			}
		}
		
		legs.addElement( leg );		
	}
	
	public MelLeg getLeg( int i )
	{
		if( !isPopulated )
		{
			// The flag is set before the manager call so a populate that itself reads legs does
			// not populate again.
			isPopulated = true;
			melManager.populateMelSpecification( this );
		}
		return (MelLeg)legs.getElementAt( i );
	}
	
	public int getNumberOfLegs()
	{
		if( !isPopulated )
		{
			isPopulated = true;
			melManager.populateMelSpecification( this );
		}
		return legs.getSize();
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setPricingModel( MelPricingModel model )
	{
		this.pricingModel = model;	
	}
	
	public MelPricingModel getPricingModel()
	{
		return pricingModel;
	}

	public boolean isPricedOfSettlement() {
		return settlement;
	}

	public void setSettlementPricing(boolean flag) {
		settlement = flag;
	}
	
	public int getTicks()
	{
		return ticks;
	}
	
	public int getClips()
	{
		return clips;
	}
	
	public void setClips(int clips)
	{
		this.clips = clips;
	}

	public void setTicks( int i )
	{
		ticks = i;
	}
	
	public void setName( String name )
	{
		this.name = name;
	}

	private static int lastCreatedIndex;

	/**
	 * Only a change of state reaches the manager; asking for the state it already has does
	 * nothing.
	 */
	public void setActive( boolean active )
	{
		boolean isActive = getActive();
		if( !isActive && active )
			melManager.createMel( this );
		else if( !active && isActive )
			melManager.removeMel( this );
	}

	public MelSpecification cloneSpec()
	{
		// The clone is marked populated so it never asks the manager to load legs, and each copied
		// leg passes through addLeg again.
		MelSpecification spec = new MelSpecification( melManager, melManager.generateName(), true );
		for( int i = 0; i < getNumberOfLegs(); i++ )
		{
			spec.addLeg( getLeg( i ).cloneLeg() );
		}
		return spec;
	}

	public boolean getActive()
	{
		return melManager.isActive( this );
	}

	public ListModel getLegs()
	{
		return legs;
	}

	public void removeLeg( int i )
	{
		if( i >= 0 && i < legs.getSize() )
			legs.remove( i );
	}
}
