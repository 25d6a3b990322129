package com.peltalor.api.common;

import com.peltalor.api.Fill;
import com.peltalor.api.FillType;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.util.PropertyNotifier;
import com.peltalor.util.compound.CompoundObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

/**
 * Base fill: holds the trade's order, tradable, size, side, price and times, plus the MiFID II
 * reporting fields copied by populateMiFID2Data. A fill is always a leaf in the compound tree.
 */
public abstract class AbstractFill extends PropertyNotifier implements Fill, CompoundObject {
    
    public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";
    
    protected Order 		order;
    protected Tradable 		tradable;
    /**
     * Defaults to 2, which getOpenClose leaves as it is whether or not spec/hedge detail is
     * wanted.
     */
    protected int openClose = 2;
    protected int lots;
    protected String userName;
    protected Price price;
    protected String fillId;
    /**
     * Time the trade was executed on the exchange; getTimestamp reports this, not the host receipt
     * time.
     */
    protected Date timeFilled;                    // Time trade executed on exchange
    protected Date timeHostReceived;            // Time trade was received by the host
    protected FillType fillType;
    protected Side buySell;
    protected Date tradeDate;
    
    private Character aggressorIndicator;
    private String clientIdShortCode;
    private Character clientIdType;
    private Character commodityDerInd;
    private Character DEA;
    private String executionDecision;
    private Character executionDecisionType;
    private String investmentDecision;
    private Character investmentDecisionType;
    private Character liquidityProvider;
    private Character shortSelling;
    private Character tradingCapacity;
    private String waiverFlag;
    private Character ancillaryTrading;
    private Timestamp fillTimestamp;



    /* (non-Javadoc)
     * @see com.peltalor.api.Fill#getUserName()
     */
    @Override
    public String getUserName() {
        return userName;
    }

    
    /* (non-Javadoc)
     * @see com.peltalor.api.Fill#getOrder()
     */
    @Override
    public Order getOrder() {
        return order;
    }

    /* (non-Javadoc)
     * @see com.peltalor.api.Fill#getTradable()
     */
    @Override
    public Tradable getTradable() {
        return tradable;
    }
    
    public int getOpenClose() {
        // Callers without a flag get the full value, spec/hedge variants included.
        return getOpenClose(true);
    }

    /* (non-Javadoc)
	 * @see com.peltalor.api.Fill#getOpenClose(boolean)
	 */
    public int getOpenClose(boolean specHedgeRequired) {

        // Without the spec/hedge detail, the variants of each value collapse to their base value.
		if(!specHedgeRequired) {
			// 3 and 4 report as 0, and 5 and 6 as 1; any other value, such as 2, passes through
			// unchanged.
			if(openClose == 0 ||
					openClose == 3 ||
					openClose == 4 ) {
				return 0;
			}
			else if(openClose == 1 ||
					openClose == 5 ||
					openClose == 6 ) {
				return 1;
			}
		}

		return openClose;
		
    }
    

    /* (non-Javadoc)
     * @see com.peltalor.api.Fill#getLots()
     */
    @Override
    public int getLots() {
        return lots;
    }
    
    
    /* (non-Javadoc)
     * @see com.peltalor.api.Fill#getBoughtLots()
     */
    @Override
    public int getBoughtLots() {
        // A fill counts toward bought or sold lots only by its side; a fill with no side counts
        // toward neither.
        return ((buySell == Side.BUY) ? getLots() : 0);
    }

    /* (non-Javadoc)
     * @see com.peltalor.api.Fill#getSoldLots()
     */
    @Override
    public int getSoldLots() {
        return ((buySell == Side.SELL) ? getLots() : 0);
    }

    /* (non-Javadoc)
     * @see com.peltalor.api.Fill#getPrice()
     */
    @Override
    public Price getPrice() {
        return price;
    }
    /* (non-Javadoc)
     * @see com.peltalor.api.Fill#getFillType()
     */
    @Override
    public FillType getFillType() {
        return fillType;
    }
    
    
    /* (non-Javadoc)
     * @see com.peltalor.api.Fill#getBuySell()
     */
    @Override
    public Side getBuySell() {
        return buySell;
    }
    
    /* (non-Javadoc).
     * @see com.peltalor.api.Fill#getId()
     */
    @Override
    public String getId() {
        return fillId;
    }

    @Override
    public Date getTimestamp() {
        // The interface timestamp is the exchange fill time, so it is null when timeFilled has not
        // been set.
        return getTimeFilled();
    }

    /* (non-Javadoc)
     * @see com.peltalor.api.Fill#getTimeFilled()
     */
    @Override
    public Date getTimeFilled() {
        return timeFilled;
    }

    /* (non-Javadoc)
     * @see com.peltalor.api.Fill#getTimeHostReceived()
     */
    @Override
    public Date getTimeHostReceived() {
        return timeHostReceived;
    }
    
    /* (non-Javadoc)
     * @see com.peltalor.api.Fill#getTradeDate()
     */
    @Override
    public Date getTradeDate() {
        return tradeDate;
    }
    
    @Override
    public boolean isCompound() {
        return false;
    }
    
    public boolean isDrillable() {
        return false;
    }

    @Override
    public int getSubObjectCount() {
        return 0;
    }
    
    @Override
    public ArrayList getSubObjects() {
        // Returns null rather than an empty list; callers should check isCompound or
        // getSubObjectCount first.
        return null;
    }

    @Override
    public String toString() {
        // The text depends on which of tradable and price are present; a fill without a tradable
        // prints as invalid even if it has a price.
        if(tradable != null && price != null) {
           return "Fill " + lots + "@" + price.getValue() + " on " + tradable.getFullDisplayName();
        }
        else if(tradable != null) {
            return "Fill without price on " + tradable.getFullDisplayName();
        }
        else {
            return "Invalid Fill";
        }
    }
    
    /* (non-Javadoc). 
     * @see com.peltalor.api.Fill#getCounterParty()
     */
    @Override
    public String getCounterParty() {
        // Always empty here; subclasses with counterparty data must override.
        return "";
    }

	/**
	 * @return Returns the aggressorIndicator.
	 */
	@Override
	public Character getAggressorIndicator() {
		return aggressorIndicator;
	}

	/**
	 * @param aggressorIndicator The aggressorIndicator to set.
	 */
	public void setAggressorIndicator(Character aggressorIndicator) {
		this.aggressorIndicator = aggressorIndicator;
	}

	/**
	 * @return Returns the clientIdShortCode.
	 */
	@Override
	public String getClientIdShortCode() {
		return clientIdShortCode;
	}

	/**
	 * @param clientIdShortCode The clientIdShortCode to set.
	 */
	public void setClientIdShortCode(String clientIdShortCode) {
		this.clientIdShortCode = clientIdShortCode;
	}

	/**
	 * @return Returns the clientIdType.
	 */
	@Override
	public Character getClientIdType() {
		return clientIdType;
	}

	/**
	 * @param clientIdType The clientIdType to set.
	 */
	public void setClientIdType(Character clientIdType) {
		this.clientIdType = clientIdType;
	}

	/**
	 * @return Returns the commodityDerInd.
	 */
	@Override
	public Character getCommodityDerInd() {
		return commodityDerInd;
	}

	/**
	 * @param commodityDerInd The commodityDerInd to set.
	 */
	public void setCommodityDerInd(Character commodityDerInd) {
		this.commodityDerInd = commodityDerInd;
	}

	/**
	 * @return Returns the dEA.
	 */
	@Override
	public Character getDEA() {
		return DEA;
	}

	/**
	 * @param dEA The dEA to set.
	 */
	public void setDEA(Character dEA) {
		DEA = dEA;
	}

	/**
	 * @return Returns the executionDecision.
	 */
	@Override
	public String getExecutionDecision() {
		return executionDecision;
	}

	/**
	 * @param executionDecision The executionDecision to set.
	 */
	public void setExecutionDecision(String executionDecision) {
		this.executionDecision = executionDecision;
	}

	/**
	 * @return Returns the executionDecisionType.
	 */
	@Override
	public Character getExecutionDecisionType() {
		return executionDecisionType;
	}

	/**
	 * @param executionDecisionType The executionDecisionType to set.
	 */
	public void setExecutionDecisionType(Character executionDecisionType) {
		this.executionDecisionType = executionDecisionType;
	}

	/**
	 * @return Returns the investmentDecision.
	 */
	@Override
	public String getInvestmentDecision() {
		return investmentDecision;
	}

	/**
	 * @param investmentDecision The investmentDecision to set.
	 */
	public void setInvestmentDecision(String investmentDecision) {
		this.investmentDecision = investmentDecision;
	}

	/**
	 * @return Returns the investmentDecisionType.
	 */
	@Override
	public Character getInvestmentDecisionType() {
		return investmentDecisionType;
	}

	/**
	 * @param investmentDecisionType The investmentDecisionType to set.
	 */
	public void setInvestmentDecisionType(Character investmentDecisionType) {
		this.investmentDecisionType = investmentDecisionType;
	}

	/**
	 * @return Returns the liquidityProvider.
	 */
	@Override
	public Character getLiquidityProvider() {
		return liquidityProvider;
	}

	/**
	 * @param liquidityProvider The liquidityProvider to set.
	 */
	public void setLiquidityProvider(Character liquidityProvider) {
		this.liquidityProvider = liquidityProvider;
	}

	/**
	 * @return Returns the shortSelling.
	 */
	@Override
	public Character getShortSelling() {
		return shortSelling;
	}

	/**
	 * @param shortSelling The shortSelling to set.
	 */
	public void setShortSelling(Character shortSelling) {
		this.shortSelling = shortSelling;
	}

	/**
	 * @return Returns the tradingCapacity.
	 */
	@Override
	public Character getTradingCapacity() {
		return tradingCapacity;
	}

	/**
	 * @param tradingCapacity The tradingCapacity to set.
	 */
	public void setTradingCapacity(Character tradingCapacity) {
		this.tradingCapacity = tradingCapacity;
	}

	/**
	 * @return Returns the waiverFlag.
	 */
	@Override
	public String getWaiverFlag() {
		return waiverFlag;
	}

	/**
	 * @param waiverFlag The waiverFlag to set.
	 */
	public void setWaiverFlag(String waiverFlag) {
		this.waiverFlag = waiverFlag;
	}

	/**
	 * @return Returns the ancillaryTrading.
	 */
	@Override
	public Character getAncillaryTrading() {
		return ancillaryTrading;
	}

	/**
	 * @param ancillaryTrading The ancillaryTrading to set.
	 */
	public void setAncillaryTrading(Character ancillaryTrading) {
		this.ancillaryTrading = ancillaryTrading;
	}

	/**
	 * @return Returns the fillTimestamp.
	 */
	@Override
	public Timestamp getFillTimestamp() {
		return fillTimestamp;
	}

	/**
	 * @param fillTimeStamp The fillTimestamp to set.
	 */
	public void setFillTimestamp(Timestamp fillTimeStamp) {
		// The timestamp is stored as given, so later changes to the passed Timestamp show through
		// here.
		this.fillTimestamp = fillTimeStamp;
	}
	
	/**
	 * Copies the MiFID II fill data from the given fill into this one.
	 * @param orig the fill to copy from; ignored if null
	 */
    public void populateMiFID2Data(Fill orig)
    { if(orig != null)
      { setAggressorIndicator(orig.getAggressorIndicator());
        // Each field is copied as it stands, nulls included, so values already set on this fill
        // are overwritten.
        setClientIdShortCode(orig.getClientIdShortCode());
        setClientIdType(orig.getClientIdType());
        setCommodityDerInd(orig.getCommodityDerInd());
        setDEA(orig.getDEA());
        setExecutionDecision(orig.getExecutionDecision());
        setExecutionDecisionType(orig.getExecutionDecisionType());
        setInvestmentDecision(orig.getInvestmentDecision());
        setInvestmentDecisionType(orig.getInvestmentDecisionType());
        setLiquidityProvider(orig.getLiquidityProvider());
        setShortSelling(orig.getShortSelling());
        setTradingCapacity(orig.getTradingCapacity());
        setWaiverFlag(orig.getWaiverFlag());
        setAncillaryTrading(orig.getAncillaryTrading());
        setFillTimestamp(orig.getFillTimestamp());
      }
    }
    
}
