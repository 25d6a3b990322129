/*
 * Describes one leg of a prism strategy: its tradable, side, volume and price ratios, order type,
 * volume protection, tick offset, hot and cold zone recalculation counts, and a volume rounding
 * choice. Most setters check their argument, then throw IllegalArgumentException or clamp the
 * value. The tradable code may be rearranged on the way in when PrismConstants asks for a swap.
 * PrismSpecification.getXMLString calls getXMLString here for each leg and wraps the result.
 */
package com.peltalor.api;

import java.util.Locale;

public class PrismStrategyLeg implements Cloneable, StrategyLeg {

	/*
	 * Separator between the elements of a tradable code
	 */
	private static final String SEPERATOR = "/";
	
	private boolean isPrincipal;
	private String tradableCode;
	private Side buySell;
	private int volumeRatio;
	private double priceRatio;
	/**
	 * Order type, volume protection, offset and zone counts get their starting values here rather
	 * than from the constructors.
	 */
	private int orderType = 2;
	private int volumeProtection = 0;
	private boolean usesImplied;

	private int offsetTicks = 0;
	private int hotZoneRecalc = 1;
	private int coldZoneRecalc = 3;
	private PrismConstants.VolumeRounding roundingPreference = PrismConstants.VolumeRounding.Default;

	
	// XML Specific
	private int legNumber;

	private Tradable tradable;
	private TraderAccount traderAccount;

	/**
	 * Fields without an initialiser keep Java defaults, so buySell is null and the ratios are zero
	 * until set; getXMLString needs buySell to be set first.
	 */
	public PrismStrategyLeg() {

	}

	/**
	 * Builds a leg that buys one lot at price ratio 1.0, with implied prices on, non-principal,
	 * and leg number -1. The code is stored without the swap that setTradableCode applies.
	 */
	public PrismStrategyLeg(String tradableCode) {
		this.tradableCode = tradableCode;
		this.isPrincipal = false;
		this.usesImplied = true;
		this.buySell = Side.BUY;
		this.volumeRatio = 1;
		this.priceRatio = 1.0;
		this.legNumber = -1;
	}

	/**
	 * Object.clone makes a shallow copy, so the copy shares this leg's Tradable and TraderAccount.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getTradableCode() {
		return this.tradableCode;
	}

	/** Method to change the tradable of this leg
	 * 
	 * @param tradableCode
	 */
	public void setTradableCode(String tradableCode) {
		// When swapping is on, getTradableCode returns the rearranged form, and the code must be
		// non-null because swapCode splits it.
		if (PrismConstants.isSwapOnTradableCodeNeeded()) {
			// swap on the tradable code
			this.tradableCode = swapCode(tradableCode);
		} else {
			this.tradableCode = tradableCode;
		}
	}

	/**
	 * With more than three parts, the first and last parts trade places, e.g. A/B/C/D becomes
	 * D/B/C/A. With three or fewer the order is reversed, e.g. A/B/C becomes C/B/A and A/B becomes
	 * B/A. A code without a slash comes back unchanged.
	 */
	private String swapCode(String code) {
		String[] contractCodeElements = code.split(SEPERATOR);
		if (contractCodeElements != null) {
			StringBuilder contractCode = new StringBuilder();
			
			if (contractCodeElements.length > 3) {
				// more than three elements: the last element goes first
				contractCode.append(contractCodeElements[contractCodeElements.length - 1]).append(SEPERATOR);
				int j = contractCodeElements.length - 1;
				for (int i = 1; i < j; i++) {
					// append from index one upto before the last element
					contractCode.append(contractCodeElements[i]).append(SEPERATOR);
				}
				
				// the first element goes last
				contractCode.append(contractCodeElements[0]);
			} else {
				// reverse the code
				for (int i = contractCodeElements.length; i > 0; i--) {
					contractCode.append(contractCodeElements[i - 1]);
					// don't put a separator at the end
					if (i > 1) {
						contractCode.append(SEPERATOR);
					}
				}
			}
			
			// return the new reversed code
			return contractCode.toString();
		}
		
		// return null if code not reversed
		return null;
	}
	
	public boolean isPrincipal() {
		return this.isPrincipal;
	}

	public void setIsPrincipal(boolean value) {
		this.isPrincipal = value;
	}

	public Side getBuySell() {
		return buySell;
	}

	public int getDelta() {
		return 0;
	}

	public String getRawPrice() {
		return null;
	}

	public void setBuySell(Side buySell) {
		this.buySell = buySell;
	}

	public int getVolumeRatio() {
		return volumeRatio;
	}

	public void setVolumeRatio(int volumeRatio) {
		this.volumeRatio = volumeRatio;
	}

	public double getPriceRatio() {
		return priceRatio;
	}

	/**
	 * Accepts 0.01 to 100000 inclusive; e.g. 0.005 throws and the previous ratio stays.
	 */
	public void setPriceRatio(double ratio) throws IllegalArgumentException {
		if (ratio < 0.01 || ratio > 100000) {
			throw new IllegalArgumentException("Invalid price ratio " + ratio);
		} else {
			this.priceRatio = ratio;
		}
	}

	public boolean getUsesImplied() {
		return this.usesImplied;
	}

	public void setUsesImplied(boolean usesImplied) {
		this.usesImplied = usesImplied;
	}

	public int getOrderType() {
		return this.orderType;
	}

	/**
	 * Only 1 and 2 are accepted; any other value ends in IllegalArgumentException.
	 */
	public void setOrderType(int orderType) {
		this.orderType = orderType;
		
		// only market and limit orders are allowed
		if (orderType != 2 && orderType != 1) {
			// throw exception
			throw new IllegalArgumentException("Prism only allows market and limit orders");
		}
	
	}
	
	public int getVolumeProtection() {
		return this.volumeProtection;
	}

	/**
	 * Requires at least 1, so 0 or a negative value throws; the starting 0 comes from the field
	 * initialiser.
	 */
	public void setVolumeProtection(int volumeProtection)
			throws IllegalArgumentException {
		if (volumeProtection < 1 || volumeProtection > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("Invalid volume protection "
					+ volumeProtection);
		} else {
			this.volumeProtection = volumeProtection;
		}
	}

	public int getOffsetTicks() {
		return this.offsetTicks;
	}

	/**
	 * Allows negative offsets down to -10; -11 throws.
	 */
	public void setOffsetTicks(int offsetTicks)
			throws IllegalArgumentException {
		if (offsetTicks < -10 || offsetTicks > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("Invalid offsetTicks "
					+ offsetTicks);
		} else {
			this.offsetTicks = offsetTicks;
		}
	}

	public int getHotZoneRecalc() {
		return hotZoneRecalc;
	}

	/**
	 * Values below 1 are raised to 1 instead of rejected, e.g. 0 or -5 is stored as 1;
	 * setColdZoneRecalc follows the same rule.
	 */
	public void setHotZoneRecalc(int hotZoneRecalc)
			throws IllegalArgumentException {
		if (hotZoneRecalc < 1) {
			hotZoneRecalc = 1;
		}
		if (hotZoneRecalc > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("Invalid hot zone recalc "
					+ hotZoneRecalc);
		} else {
			this.hotZoneRecalc = hotZoneRecalc;
		}
	}

	public int getColdZoneRecalc() {
		return coldZoneRecalc;
	}

	public void setColdZoneRecalc(int coldZoneRecalc)
			throws IllegalArgumentException {
		if (coldZoneRecalc < 1) {
			coldZoneRecalc = 1;
		}
		if (coldZoneRecalc > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("Invalid cold zone recalc "
					+ coldZoneRecalc);
		} else {
			this.coldZoneRecalc = coldZoneRecalc;
		}
	}

	public PrismConstants.VolumeRounding getRoundingPreference() {
		return roundingPreference;
	}

	/**
	 * Enum.valueOf needs the exact constant name, case included. An unknown name throws
	 * IllegalArgumentException, null throws NullPointerException, and the preference stays
	 * unchanged.
	 */
	public void setRoundingPreference(String roundingPreference) {
		this.roundingPreference = PrismConstants.VolumeRounding.valueOf(roundingPreference);
	}

	/**
	 * Returns only the inner fields at three tabs, for the caller to wrap. Only the tradable code
	 * and account name are escaped; numbers and flags are written directly.
	 */
	protected String getXMLString() {
        String xmlString = "";
  
        xmlString += "\n\t\t\t<" + "isPrincipalLeg" +">" + this.isPrincipal +"</"+ "isPrincipalLeg" +">";
        xmlString += "\n\t\t\t<" + "tradable" +">" + PrismSpecification.encodeXMLvalue(this.tradableCode) +"</"+ "tradable" +">";
        // Locale.ROOT keeps the side text the same whatever the default locale is.
        xmlString += "\n\t\t\t<" + "buySell" + " side=\"" + this.buySell.getDisplayName(Locale.ROOT) + "\"/>";
        xmlString += "\n\t\t\t<" + "volumeRatio" +">" + this.volumeRatio +"</"+ "volumeRatio" +">";
        xmlString += "\n\t\t\t<" + "priceRatio" +">" + this.priceRatio +"</"+ "priceRatio" +">";
        xmlString += "\n\t\t\t<" + "orderType" +">" + this.orderType +"</"+ "orderType" +">";
        xmlString += "\n\t\t\t<" + "volumeProtection" +">" + this.volumeProtection +"</"+ "volumeProtection" +">";
        xmlString += "\n\t\t\t<" + "usesImplied" +">" + this.usesImplied +"</"+ "usesImplied" +">";
        xmlString += "\n\t\t\t<" + "offsetTicks" +">" + this.offsetTicks +"</"+ "offsetTicks" +">";
        xmlString += "\n\t\t\t<" + "hotZoneRecalc" +">" + this.hotZoneRecalc +"</"+ "hotZoneRecalc" +">";
        xmlString += "\n\t\t\t<" + "coldZoneRecalc" +">" + this.coldZoneRecalc +"</"+ "coldZoneRecalc" +">";
        xmlString += "\n\t\t\t<" + "roundingPreference" +">" + this.roundingPreference +"</"+ "roundingPreference" +">";
        xmlString += "\n\t\t\t<" + "legNumber" +">" + this.legNumber +"</"+ "legNumber" +">";
  
        // The account element appears only when an account was set, and it carries just the
        // escaped name.
        if (this.traderAccount != null) {
        	xmlString += "\n\t\t\t<" + "traderAccount" + " name=\"" + PrismSpecification.encodeXMLvalue(this.traderAccount.getName()) + "\"/>";
        }
        
        return xmlString;
	}

	public int getLegNumber() {
		return legNumber;
	}

	public void setLegNumber(int legNumber) {
		this.legNumber = legNumber;
	}


	public Price getPrice() {
		return null;
	}

	public Tradable getTradable() {
		return tradable;
	}
	
	public String toString() {
		String s = "PrismStrategyLeg {\n";
		s += "   buySell:" + this.buySell + "\n";
		s += "   coldZoneRecalc:" + this.coldZoneRecalc + "\n";
		s += "   hotZoneRecalc:" + this.hotZoneRecalc + "\n";
		s += "   usesImplied:" + this.usesImplied + "\n";
		s += "   legNumber:" + this.legNumber + "\n";
		s += "   offsetTicks:" + this.offsetTicks + "\n";
		s += "   orderType:" + this.orderType + "\n";
		s += "   priceRatio:" + this.priceRatio + "\n";
		s += "   isPrincipal:" + this.isPrincipal + "\n";
		s += "   tradable:" + this.tradableCode + "\n";
		s += "   roundingPref:" + this.roundingPreference + "\n";
		s += "   tradableCode:" + this.tradableCode + "\n";
		s += "   volumeProtection:" + this.volumeProtection + "\n";
		s += "   volumeRatio:" + this.volumeRatio;
		if (this.traderAccount != null) {
			s += "\n  traderAccount:" + this.traderAccount.getName();
		}
		s += " }";
		return s;
	}
	
	/**
	 * The Tradable object and tradableCode are set separately; changing one does not update the
	 * other.
	 */
	public void setTradable(Tradable tradable) {
		this.tradable = tradable;
	}

	/**
	 * method to add a trader account if need be.
	 * @param account
	 */
	public void setTraderAccount(TraderAccount account) {
		this.traderAccount = account;
	}
	
	public TraderAccount getTraderAccount() {
		return this.traderAccount;
	}
}
