package com.peltalor.api.prismtest;

import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.Side;
import com.peltalor.api.Contract;
import com.peltalor.api.CounterpartyOrderListener;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.CounterpartyOrder;

import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.List;

abstract class TestContract extends TestTradable implements Contract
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
    
    /**
     * Orders by commodity, then by expiry date when both are present, then by the date string. A
     * null date string throws when the earlier keys are equal.
     */
    public int compareTo(Tradable t)
    {
        int comp=0;
        Contract contract = (Contract)t;

        if( t == this )
            comp=0;

        else
        {
            comp = getCommodity().compareTo( contract.getCommodity() );
            if ( comp == 0 )
            {
                final Date myExpiry = getExpiryDate();
                final Date theOtherExpiry = contract.getExpiryDate();
                
                if ( myExpiry != null && theOtherExpiry != null )
                {
                    comp = myExpiry.compareTo( theOtherExpiry );
                }
            }
            if ( comp == 0 )
            {
                comp = getDate().compareTo( contract.getDate() );
            }
        }
        return comp;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
    }

    private String fullDisplayName = null;
    public String getFullDisplayName()
    {
        // Until a name is set explicitly, the name is derived each call, prefixed by the
        // commodity's full name or short name depending on whether exchange names are shown.
        if (fullDisplayName == null)
        {
            if (session.getRefDataManager().exchangeNamesShown())                
                return getCommodity().getFullDisplayName() + "/" + getShortDisplayName();
            else
                return getCommodity().getShortDisplayName() + "/" + getShortDisplayName();
        }
        return fullDisplayName;
    }
    
    public void setFullDisplayName(String name) {
        // The previous name is read before overwriting so the manager can move the mapping from
        // the old name to the new one.
        String old = getFullDisplayName();
        fullDisplayName = name;
        TestRefDataManager mgr = (TestRefDataManager)session.getRefDataManager();
        mgr.addFullTranslation(getCode(), name);
        mgr.mapTradableOnFullDisplayName(name, old, this);
    }
    
    public void addPropertyChangeListener(String name, PropertyChangeListener l) {
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
    }

    public void removePropertyChangeListener(String name, PropertyChangeListener l) {
    }

    public String getCode()
    {
        return getObjectId();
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
    
	public DeliveryMonth getDeliveryMonth()
    {
		// A new delivery-month object is built on every call, and the commodity must be a
		// TestCommodity for the cast to work.
		return new TestDeliveryMonth( (TestCommodity)getCommodity(), deliveryYear, deliveryMonth );
	}
	
	public void setBlockTrade( final BlockTradeVolume bt )
    {
        
    }

    public void addCounterpartyOrder(final Side buySell,
            final String price, final int position,
            final CounterpartyOrder co_)
    {
    }

    public void updateCounterpartyOrder(final Side buySell,
            final String price, final int position,
            final int volume, final String firmID)
    {
    }

    public void incrementCounterpartyOrder(final Side buySell,
            final String price, final int position,
            final int value, final String firmID)
    {
    }

    public void setCounterpartyOrderGroup(final Side buySell,
            final String price, final List<CounterpartyOrder> orderGroup)
    {
    }

    public void removeCounterpartyOrder(final Side buySell,
            final String price, final int position)
    {
    }

    public void clearCounterpartyOrders(final Side buySell)
    {
    }

    public CounterpartyOrder getCounterpartyOrder(final Side buySell,
            final int depth)
    {
        return null;
    }

    public void addCounterpartyOrderListener(
            final CounterpartyOrderListener col)
    {
    }

    public void removeCounterpartyOrderListener(
            final CounterpartyOrderListener col)
    {
    }
}
