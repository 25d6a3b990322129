/*
 * Abstract test contract that sorts, names and registers itself through the session's reference
 * data, while its trading, subscription and listener calls are empty stubs. compareTo ranks by
 * commodity, then by expiry date when both contracts have one, then by the date string. The
 * display name is derived from the commodity and the short name until setFullDisplayName stores
 * one and updates the reference data manager's lookups.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.Side;
import com.peltalor.api.Contract;
import com.peltalor.api.RFQ;
import com.peltalor.api.StatusListener;
import com.peltalor.api.CommodityTradable;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.QuoteEntry;

import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.List;

abstract class TestContract extends TestTradable implements CommodityTradable
{
    protected int deliveryMonth;
    protected int deliveryYear;
    private String date;
    
    public TestContract( final String id, final TestSession session )
    {
        super( id, session );
    }
    
    public String getDate( )
    {
        return date;
    }
    
    public void setDate( String d ){ date=d;}
    
    public int compareTo(Tradable t)
    {
        int comp=0;
        // The argument is cast before the identity check, so any Tradable passed here must be a
        // CommodityTradable.
        CommodityTradable contract = (CommodityTradable)t;

        if( t == this )
            comp=0;

        else
        {
            comp = getCommodity2().compareTo( contract.getCommodity2() );
            if ( comp == 0 )
            {
                final Date myExpiry = getExpiryDate();
                final Date theOtherExpiry = contract.getExpiryDate();
                
                // If either expiry is missing, comp stays 0 and the comparison falls through to
                // the date strings.
                if ( myExpiry != null && theOtherExpiry != null )
                {
                    comp = myExpiry.compareTo( theOtherExpiry );
                }
            }
            if ( comp == 0 )
            {
                // Dates are compared as strings, so the order is lexicographic, and this
                // contract's date must be set whenever this tie-break is reached.
                comp = getDate().compareTo( contract.getDate() );
            }
        }
        return comp;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
    }

    /**
     * Null until setFullDisplayName is called; while it is null, the name is rebuilt on each
     * getFullDisplayName call.
     */
    private String fullDisplayName = null;
    public String getFullDisplayName()
    {
        if (fullDisplayName == null)
        {
            // The derived name is not stored, so it follows later changes to the data source's
            // show-exchange-names setting; commodity name "X" and short name "Z" give "X/Z".
            if (session.getDataSource().isShowExchangeNames())                
                return getCommodity2().getFullDisplayName() + "/" + getShortDisplayName();
            else
                return getCommodity2().getShortDisplayName() + "/" + getShortDisplayName();
        }
        return fullDisplayName;
    }
    
    public void setFullDisplayName(String name) {
        // The old name must be read before the field is assigned; otherwise replaceTradable would
        // be handed the new name as the old one.
        String old = getFullDisplayName();
        fullDisplayName = name;
        // The session's data source must be a TestRefDataManager, or this cast throws.
        TestRefDataManager mgr = (TestRefDataManager)session.getDataSource();
        mgr.addFullTranslation(getCode(), name);
        mgr.replaceTradable(name, old, this);
    }
    
    public void addPropertyChangeListener(String name, PropertyChangeListener l) {
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
    }

    public void removePropertyChangeListener(String name, PropertyChangeListener l) {
    }

    public String getCode()
    {
        return getRawName();
    }
    
    public int getRfqPriceCode(RFQ.Type type, RFQ.Side side)
    {
        return 0;
    }

    public boolean isDrillable()
    {
        return true;
    }
    
    /**
     * The test contract has no last trade date.
     * 
     * @return Date always null
     */
    public Date getLastTradeDate()
    {
        return null;
    }
    
    public int getDeliveryYear()
    {
        return deliveryYear;
    }
    
	public Contract getContractMonths()
    {
		// Builds a new delivery month on each call from the stored year and month, with the
		// commodity cast to TestCommodity.
		return new TestDeliveryMonth( (TestCommodity)getCommodity2(), deliveryYear, deliveryMonth );
	}
	
	/**
	 * Block trades, depth subscriptions and depth listeners are accepted and discarded here;
	 * nothing is published or stored.
	 */
	public void publishBlockTrade( final BlockTradeVolume bt )
    {
        
    }

    public void subscribeOne(final Side buySell,
            final String price, final int position,
            final QuoteEntry co_)
    {
    }

    public void subscribeWithLimit(final Side buySell,
            final String price, final int position,
            final int volume, final String firmID)
    {
    }

    public void unsubscribeWithLimit(final Side buySell,
            final String price, final int position,
            final int value, final String firmID)
    {
    }

    public void subscribeAll(final Side buySell,
            final String price, final List<QuoteEntry> orderGroup)
    {
    }

    public void cancelSubscription(final Side buySell,
            final String price, final int position)
    {
    }

    public void clearSubscriptions(final Side buySell)
    {
    }

    public QuoteEntry getPrice5(final Side buySell,
            final int depth)
    {
        return null;
    }

    public void addDepthListener(
            final StatusListener col)
    {
    }

    public void removeDepthListener(
            final StatusListener col)
    {
    }
}
