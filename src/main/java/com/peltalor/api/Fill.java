package com.peltalor.api;

import java.sql.Timestamp;
import java.util.Date;

/**
 * A fill as reported for an order. Character and String getters return object types, so callers
 * should expect values that may be absent.
 */
public interface Fill extends Fill2
{
	public FillType getFillType();
	
	public Side getBuySell();
	
    public int getLots();
	
    /**
     * User who actioned the fill.
     * 
     * @return The fill's user
     */
	public String getUserName();
	
    /**
     * Fill sequence.
     * 
     * @return The fill's sequence
     */
    public long getSequence();
    
    /**
     * Order sequence of the fill.
     * 
     * @return The fill's order history sequence
     */
    public long getOrderHistorySequence();
    
    public Date getTimeFilled();   
    
    public String getCounterParty();   
    
	public Character getAggressorIndicator();

	public String getClientIdShortCode();
	
	public  Character getClientIdType();
	
	public  Character getCommodityDerInd();

	public  Character getDEA();
	
	public  String getExecutionDecision();
	
	public  Character getExecutionDecisionType();
	
	public  String getInvestmentDecision();

	public  Character getInvestmentDecisionType();

	public  Character getLiquidityProvider();
	
	public  Character getShortSelling();
	
	public  Character getTradingCapacity();

	public  String getWaiverFlag();

	public  Character getAncillaryTrading();
	
	public Timestamp getFillTimestamp();
}
