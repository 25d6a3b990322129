/*
 * Test trader account with a fixed loss limit, no buying power object, and a profit and loss
 * total. The total is the open plus closed PnL of this account's position in each tradable that
 * the session's order manager reports as having filled orders.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.BuyingPower;
import com.peltalor.api.Session;
import com.peltalor.api.TraderAccount;

import javax.swing.ListModel;

public class TestTraderAccount extends TraderAccount
{
    private TestSession session;
    
    public TestTraderAccount(Session session, String name, String boName, boolean tradable)
    {
        super(name, name, boName, tradable);
        // The session must be a TestSession or this cast throws ClassCastException; getPnL uses it
        // to reach the order manager.
        this.session = (TestSession)session;
    }
    
    public int getLossLimit()
    {
        return 1000;
    }
    
    public BuyingPower getBuyingPower()
    {
        return null;
    }
    
    public double getPnL()
    {
        TestOrderManager orderManager = (TestOrderManager)session.getOrderManager();
        double pl = 0;
        ListModel tradables = orderManager.getTradablesWithFilledOrders(this);
        
        // With no tradables the loop does not run and the result is 0.
        for(int i = 0; i < tradables.getSize(); i++)
        {
            TestTradable tradable = (TestTradable)tradables.getElementAt(i);
            TestTraderPosition position = (TestTraderPosition)tradable.getTraderPosition(this);
            pl += position.getOpenPnl() + position.getClosedPnl();
        }
        
        return pl;
    }
}
