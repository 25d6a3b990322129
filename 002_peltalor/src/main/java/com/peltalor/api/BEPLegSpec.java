/*
 * Holds one leg of a BEP specification: the tradable, its volume and price ratios, whether implied
 * prices are used, and a trader account. Subclasses fill the protected fields, and only the
 * account can be changed from outside.
 */
package com.peltalor.api;

/**
 * Defines one of the legs of the {@link BEPSpec} specification
 */
public abstract class BEPLegSpec {
	public static final boolean DEFAULT_IMPLIED_PRICE = false;
	public static final int DEFAULT_VOLUME_RATIO = 1;
	public static final int MIN_VOLUME_RATIO = 1;
	public static final int MAX_VOLUME_RATIO = Integer.MAX_VALUE;
	public static final double DEFAULT_PRICE_RATIO = 1.0;
	public static final double MIN_PRICE_RATIO = 0.01;
	public static final double MAX_PRICE_RATIO = 100000;
		
	protected Tradable tradable;
	protected int volumeRatio = 0;
	protected double priceRatio = 0;
	protected boolean usesImplied = false;
	protected AbstractTradable2 traderAccount;

	
	public Tradable getTradable() {
		return tradable;
	}

	public boolean usesImplied() {
		return usesImplied;
	}

	public double getPriceRatio() {
		return priceRatio;
	}

	public int getVolumeRatio() {
		return volumeRatio;
	}

	public AbstractTradable2 getTraderAccount() {
		return traderAccount;
	}
	
	public void setTraderAccount(AbstractTradable2 account) {
		this.traderAccount = account;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == this) return true;
		if(!(obj instanceof BEPLegSpec)) return false;
		BEPLegSpec bepls = (BEPLegSpec)obj;
		// Two legs match only when the tradables are equal, both ratios and the implied flag are
		// exactly equal, and both point to the very same account object, since the account is
		// compared with == and not equals.
		return bepls.getTradable().equals(getTradable()) &&
		bepls.getVolumeRatio() == getVolumeRatio() &&
		bepls.getPriceRatio() == getPriceRatio() &&
		bepls.usesImplied() == usesImplied() &&
		bepls.getTraderAccount() == getTraderAccount();
	}
}
