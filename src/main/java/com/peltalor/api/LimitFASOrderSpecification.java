/*
 * Order specification whose volume is split into a main part and a hidden part, both kept for
 * later reads.
 */
package com.peltalor.api;

import java.util.Date;

public class LimitFASOrderSpecification extends ExtendedOrderSpecification 
{
	private int mainVolume;
	private int hiddenVolume;
	
	public LimitFASOrderSpecification( Side buySell,
                Tradable tradable,
                TraderAccount traderAccount,
                OrderType orderType,
                Price price,
                Price stopPrice,
                boolean allOrNone,
                int TIF,
                Date goodTillDate,
                String customerOrderReference, int mainVolume, int hiddenVolume )
	{
		// The parent gets the sum of both parts, so mainVolume 10 and hiddenVolume 5 give a total
		// volume of 15.
		super( buySell, tradable, traderAccount, orderType, price, stopPrice, mainVolume + hiddenVolume, allOrNone,
				TIF, goodTillDate, customerOrderReference ); 
		this.mainVolume = mainVolume;
		this.hiddenVolume = hiddenVolume;
	}
	
	public int getMainVolume()
	{
		return this.mainVolume;
	}
	
	public int getHiddenVolume()
	{
		return this.hiddenVolume; 
		
	}
}
