package com.peltalor.strategy;

/**
 * One leg of a strategy: its type, side, quantity, ratio and the contract matched to it.
 */
public interface StrategyLeg
{
    public LegType2 getLegType();
    
    public TradeSide getSide();
    
    public void setSide(TradeSide side) ;

    public int getQuantity();
    
    public void setQuantity(int quantity);

	public double getRatio();
    
    public LegContract getContract();
    
    public void setContract(LegContract contract);
    
    /**
     * Offset of this leg; its meaning is defined by the implementations.
     */
    public int getOffset();
    
    public void setOffset(int offset);
    
    public String getDescription();
    
	public void setDescription(String description);

	/**
	 * @return <code>true</code> if the correct side of a matching leg cannot be
	 *         determined statically and should be provided in the {@link LegSpec} 
	 *         used to define this {@link StrategyLeg}.
	 */
	public boolean isEitherSide();

	/**
	 * @return <code>true</code> if this leg specification represents a
	 *         "regular" leg which should be included in the final strategy.
	 */
	public boolean isEnabled();
	
}
