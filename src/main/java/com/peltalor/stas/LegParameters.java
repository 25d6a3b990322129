/*
 * Holds the settings of one leg of a strategy as named fields: exchange, code and code
 * description, side, volume and price ratios, order type, tick offset, recalculation intervals,
 * rounding, trading account and leg number. A leg is either built empty, filled through setters
 * and added with StrategyDefinition2.addLeg, or read back from a record's message through the
 * package-private constructor.
 */
package com.peltalor.stas;

public class LegParameters extends AbstractStasObject
{
	public LegParameters()
	{
		super("Dummy");
	}
	
	LegParameters(StasMessage conn)
	{
		super("Dummy");
		// Loads the fields from the given message; StrategyDefinition2.getLegs uses it for each
		// record.
		handle(conn, null);
	}
	
	public boolean isPrincipal()
	{
		return isYes("Principal");
	}
	
	public void setPrincipal(boolean principal)
	{
		setBoolean("Principal", principal);
	}

	public void setExchangeCode(String exchangeCode)
	{
		setField("Ex", exchangeCode);
	}

	public void setCode(String legCode)
	{
		setField("C", legCode);
	}

	public void setCodeDescription(String gbs)
	{
		setField("CD", gbs);
	}

	/**
	 * The code of the leg's tradable: exchange, commodity and contract date, as the contract
	 * dates are named (Ex/C/CD).
	 */
	public String getTradableCode()
	{
		// Joins the three fields with slashes, so "X", "Y" and "Z" give "X/Y/Z"; if getField
		// returns null for a part, concatenation writes "null" there.
		return getField("Ex") + "/" + getField("C") + "/" + getField("CD");
	}

	public OrderSide getBuySell()
	{
		return getSide("BS");
	}

	public void setBuySell(OrderSide side)
	{
		setSide("BS", side);
	}

	public int getVolumeRatio()
	{
		return getInt("VolumeRatio", 0);
	}

	public void setVolumeRatio(int volRatio)
	{
		setInt("VolumeRatio", volRatio);
	}

	public double getPriceRatio()
	{
		return getDouble("PriceRatio", 0.0);
	}
	
	public void setPriceRatio(double priceRatio)
	{
		setDouble("PriceRatio", priceRatio);
	}

	public int getLegOrderType()
	{
		return getInt("LegOrderType", 0);
	}
	
	public void setLegOrderType(int orderType)
	{
		setInt("LegOrderType", orderType);
	}

	public int getVolumeProtection()
	{
		return getInt("VolumeProtection", 0);
	}

	public void setVolumeProtection(int volProt)
	{
		setInt("VolumeProtection", volProt);
	}

	public boolean isUseImplied()
	{
		return isYes("UseImplied");
	}

	public void setUseImplied(boolean useImplied)
	{
		setBoolean("UseImplied", useImplied);
	}

	public int getOffsetTicks()
	{
		return getInt("OffsetTicks", 0);
	}

	public void setOffsetTicks(int offsetTicks)
	{
		setInt("OffsetTicks", offsetTicks);
	}

	public int getHotZoneRecalc()
	{
		return getInt("HotZoneRecalc", 0);
	}

	public void setHotZoneRecalc(int hotZoneRecalc)
	{
		setInt("HotZoneRecalc", hotZoneRecalc);
	}

	public int getColdZoneRecalc()
	{
		return getInt("ColdZoneRecalc", 0);
	}

	public void setColdZoneRecalc(int coldZoneRecalc)
	{
		setInt("ColdZoneRecalc", coldZoneRecalc);
	}

	public String getRounding()
	{
		return getField("Rounding");
	}

	public void setRounding(String rounding)
	{
		setField("Rounding", rounding);
	}
	
	public int getLeg()
	{
		// Falls back to -1 when unset, where the other integer getters fall back to 0, so an unset
		// leg number can be told from leg 0.
		return getInt("Leg", -1);
	}

	public void setLeg(int leg)
	{
		setInt("Leg", leg);
	}

	public String getTradingAccount()
	{
		return getField("TA");
	}

	public void setTradingAccount(String tradingAccount)
	{
		setField("TA", tradingAccount);
	}
}
