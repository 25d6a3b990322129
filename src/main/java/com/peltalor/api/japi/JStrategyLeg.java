/*
 * Wraps one externals entry of a strategy as a StrategyLeg, copying its instrument as the raw
 * price, its delta and a non-negative ratio at construction. create picks a plain leg or one with
 * a separate price ratio and settles the side. link must find the tradable in a map before
 * getTradable or getPrice can work.
 */
package com.peltalor.api.japi;

import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.StrategyLeg;
import com.peltalor.stas.Externals;

import java.util.Map;

import org.apache.log4j.Logger;

public class JStrategyLeg implements StrategyLeg {
	
	private static Logger logger = Logger.getLogger(JStrategyLeg.class);
	
	private Externals externals;
	private String price; // Raw price field
	private JTradable tradable;
	private int ratio;
	private int delta;
	private Side buySell;
	
	/**
	 * bCalcVolRatio chooses where the ratio comes from, either the externals' strategy ratio or
	 * stratRatio, made positive either way, so -2 gives 2. The side is taken from the externals
	 * unless it is UNKNOWN.
	 */
	private JStrategyLeg(final Externals externals, final int stratRatio, final boolean bCalcVolRatio) {
		
			this.externals = externals;
			this.price = externals.getInstrument();
			this.delta = externals.getDelta();		
			if(bCalcVolRatio){
				// the ratio is taken from the externals, made positive
				this.ratio = Math.abs(externals.getStrategyRatio());
			} else {
				// the ratio passed in is used, made positive
				this.ratio = Math.abs(stratRatio);
			}
			
			if (externals.getBuySell() != Externals.LegSide.UNKNOWN) {
				this.buySell = externals.getBuySell() == Externals.LegSide.BUY_SIDE ? Side.BUY : Side.SELL; 
			}
			
		
	}

	

	public Price getPrice() {
		return getTradable().getPriceBook().parsePrice(this.price);
		
	}

	@Override
	public JTradable getTradable() {
		return tradable;
	}

	@Override
	public int getVolumeRatio() {
		return ratio;
	}

	@Override
	public double getPriceRatio() {
		return ratio; // mirrors getVolumeRatio
	}

	void setBuySell(final Side buySell) {
		this.buySell = buySell;
	}
	
	@Override
	public Side getBuySell() {
		// Resolved lazily from the externals, so the side stays null when the externals side is
		// UNKNOWN and none was set.
		if(this.buySell == null){
			if (this.externals.getBuySell() == Externals.LegSide.BUY_SIDE) {
				return this.buySell = Side.BUY;
			} else if (this.externals.getBuySell() == Externals.LegSide.SELL_SIDE) {
				return this.buySell = Side.SELL;
			}
		}
		return this.buySell;
	}

	@Override
	public int getDelta() {
		// The raw delta is held at ten times scale; integer division truncates toward zero, so 25
		// gives 2 and -15 gives -1.
		return delta / 10;
	}

	@Override
	public String getRawPrice() {
		return this.price;
	}
	
	/**
	 * Tries the key built with one flag, then the key built with the extra flag. If neither
	 * matches, the tradable stays null and getPrice cannot parse.
	 */
	public void link(Map<String, JTradable> extContractMap){
		if(externals!=null){
			tradable = extContractMap.get(JTradable.buildExternalKey(externals, true));
			if(tradable==null){
				tradable = extContractMap.get(JTradable.buildExternalKey(externals, true, true));
			}
			if(tradable==null){
				logger.info("Failed to link strategy leg: " + externals);
			}
		}
	}
	
	public static JStrategyLeg create(final Externals externals, final Double priceRatio, final int stratRatio, final boolean bCalcVolRatio) {
		
		JStrategyLeg strategyLeg;
		
		if (priceRatio == null) {
			strategyLeg = new JStrategyLeg(externals, stratRatio, bCalcVolRatio);
		} else {
			strategyLeg = new StrategyLegWithPriceRatio(externals, priceRatio, stratRatio, bCalcVolRatio);
		}
		
		
		// With bCalcVolRatio false, the sign of stratRatio always sets the side and overrides the
		// externals. Otherwise it only fills a missing side, so stratRatio -3 gives SELL.
		if(!bCalcVolRatio || strategyLeg.getBuySell() == null){
			//sell side if the leg ratio is less than 0, else buy side
			if(stratRatio < 0){
				strategyLeg.setBuySell(Side.SELL);
			} else {
				strategyLeg.setBuySell(Side.BUY);
			}
		}

		return strategyLeg;
	}

	private static class StrategyLegWithPriceRatio extends JStrategyLeg {
		private double priceRatio;
		
		private StrategyLegWithPriceRatio(final Externals externals, final double priceRatio, final int stratRatio, final boolean bCalcVolRatio) {
			super(externals, stratRatio, bCalcVolRatio);
			this.priceRatio = priceRatio;
		}

		@Override
		public double getPriceRatio() {
			return priceRatio;
		}
	}

	public Externals getExternals() {
		return externals;
	}

	/**
	 * Replacing the externals affects only link and lazy side resolution; price, delta and ratio
	 * keep the values copied at construction.
	 */
	public void setExternals(Externals externals) {
		this.externals = externals;
	}
	
	
	
}
