/*
 * Holds one leg of a BEP spec: its tradable, volume and price ratios, implied-price flag and
 * trader account. The constants give defaults and allowed ranges for the ratios.
 */
package com.peltalor.api;

public abstract class BEPLegSpec
{
    public final static boolean DEFAULT_IMPLIED_PRICE = false;
    public final static int DEFAULT_VOLUME_RATIO = 1;
    public final static int MIN_VOLUME_RATIO = 1;
    public final static int MAX_VOLUME_RATIO = Integer.MAX_VALUE;
    public final static double DEFAULT_PRICE_RATIO = 1.0;
    public final static double MIN_PRICE_RATIO = 0.01;
    public final static double MAX_PRICE_RATIO = 100000.0;

    protected Tradable tradable;
    /**
     * These fields start at 0 and false rather than at the `DEFAULT_` constants. Apart from
     * `setTraderAccount`, nothing in this class sets them.
     */
    protected int volumeRatio = 0;
    protected double priceRatio = 0;
    protected boolean usesImplied = false; 
    protected TraderAccount traderAccount; // can be null = default.
    
    public Tradable getTradable()
    {
        return tradable;
    }

    public boolean usesImplied()
    {
        return usesImplied;
    }

    public double getPriceRatio()
    {
        return priceRatio;
    }

    public int getVolumeRatio()
    {
        return volumeRatio;
    }
    
    public TraderAccount getTraderAccount()
    {
		return traderAccount;
	}

	public void setTraderAccount(TraderAccount traderAccount)
	{
		this.traderAccount = traderAccount;
	}

	@Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof BEPLegSpec))
            return false;
        BEPLegSpec ls = (BEPLegSpec)obj;

        // The tradables are compared with `equals` and the ratios with exact equality. The
        // accounts are compared by identity, so two distinct account objects never match, while
        // two null accounts do.
        return ls.getTradable().equals(getTradable()) &&
               ls.getVolumeRatio() == getVolumeRatio() &&
               ls.getPriceRatio() == getPriceRatio() &&
               ls.usesImplied() == usesImplied() &&
               ls.getTraderAccount() == getTraderAccount();
    }
}
