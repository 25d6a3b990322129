/*
 * Implements a calendar spread whose legs are the futures held in a list model, in the order they
 * were added. Leg objects are built lazily from the ratios the session's strategy manager supports
 * for subtype 8. The sign of a ratio gives the side and its absolute value gives the volume ratio.
 * On each priceChange the strategy recomputes its implied prices in slots 2 and 3 from the legs'
 * prices, then queues a price event. The short display name falls back to the legs' names joined
 * with "|", and setting it also writes it to the reference data manager.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Side;
import com.peltalor.api.Contract;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Strategy;
import com.peltalor.api.PriceCalculator;
import com.peltalor.api.PricingException;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;

import java.util.ArrayList;

import javax.swing.ListModel;

class EEStrategy extends EEContract implements Strategy, PriceListener {
	
	public ExpiryDelegate.Zombie zombie;
	
	/**
	 * Null until the first getLeg call; index i matches the i-th entry of futures.
	 */
	private StrategyLeg[] legs;
	
	protected EEFinancialObjectListModel futures = new EEFinancialObjectListModel(false, false);
	/**
	 * Not assigned in this class, so getOptions returns null unless a subclass sets it.
	 */
	protected EEFinancialObjectListModel options;
	
	public EEStrategy(String id, EESession session) {
		super(id, session);
	}
	
	@Override
	public ListModel getFutures() {
		return futures;
	}

	public ListModel getOptions() {
		return options;
	}

	@Override
	public int getStrategyType() {
		return getSubtype();
	}

	private String shortDisplayName = null;
	@Override
	public String getShortDisplayName() {
		if (shortDisplayName == null) {
			// Futures named "MAR" and "JUN" give "MAR|JUN SPRD".
			return getDate() + " SPRD";
		}
		return shortDisplayName;
	}
	
	@Override
	public void setShortDisplayName(String name) {
		shortDisplayName = name;
		// The session's data source must be an EERefDataManager; the name is stored there under
		// this strategy's code.
		EERefDataManager mgr = ((EERefDataManager)session.getDataSource());
		mgr.setShortName(getCode(), name);
	}
	
	@Override
	public Type getTradableType() {
		return Tradable.Type.STRATEGY;
	}

	@Override
	public String getLotSize() {
		return "Calendar Spread";
	}

	@Override
	public String getCFICode() {
		return "MXXXXX";
	}
	
	public EEStrategy(String id, EESession session, EETradable future1, EETradable future2) {
		super(id, session);
		// Expiry comes from the first future, and adding future1 first makes it leg 0.
		expiryDate = future1.getExpiryDate();
		futures.add(future1);
		futures.add(future2);
	}

	@Override
	public String getDate() {
		String date = "";
		for (int i=0;i < futures.getSize(); i++) {
			EETradable f = (EETradable)futures.get(i);
			if (i > 0) {
				date += "|";
			}
			date += f.getShortDisplayName();
		}
		return date;
	}

	@Override
	public Contract getContractMonths() {
        return ((EECommodity) getCommodity2()).getGroupFor(this);
	}

	@Override
	public void setZombie(Zombie z) {
		zombie = z;
	}

	/**
	 * Adds each BUY leg's price times its volume ratio and subtracts each SELL leg's. The volume
	 * is the smallest leg volume divided by that leg's ratio. With ratios {1,-1}, a buy leg at 100
	 * for 10 lots and a sell leg at 95 for 4 lots give 5 for 4 lots. A missing leg, a missing leg
	 * price or a zero volume gives null. With no sub-objects the loop does not run, and the price
	 * is 0 with volume Integer.MAX_VALUE.
	 */
	protected Price calculatePrice(int pricetype) {
		double price = 0.0;
		int minVolume = Integer.MAX_VALUE;
		for (int i=0;i<getSubObjectCount();i++) {
			StrategyLeg leg = getLeg(i);
			// Without a leg object there is no implied price.
			if (leg == null) {
				return null;
			}
			// A leg without a tradable is skipped and adds nothing to price or volume.
			Tradable tradable = leg.getTradable();
			if (tradable != null) {
				Side buySell = leg.getBuySell();
				Price pr = tradable.getPrice(getPriceType(buySell, pricetype));
				if (pr == null) {
					return null;
				}
				if (buySell == Side.BUY) {
					price += pr.getPrice() * leg.getVolumeRatio();
					minVolume = Math.min(minVolume, pr.getVolume() / leg.getVolumeRatio());
				} else {
					price -= pr.getPrice() * leg.getVolumeRatio();
					minVolume = Math.min(minVolume, pr.getVolume() / leg.getVolumeRatio());
				}
			}
			// Integer division rounds down: a leg with 3 lots at ratio 2 yields 1, and a leg with
			// fewer lots than its ratio yields 0 and ends pricing.
			if (minVolume == 0) {
				return null;
			}
		}
		EEPrice result = (EEPrice)getPriceFormat().getPriceFor(price, minVolume, RoundingMode.ROUND_NEAREST);
		result.setImplied(true);
		result.setPriceType(pricetype);
		return result;
	}

	// Maps the strategy price type to the price type to read from a leg
	private int getPriceType(Side buySell,int type) {
		// A BUY leg reads type 0 when the strategy type is 2 and type 1 otherwise; a SELL leg
		// reads the opposite.
		if (buySell == Side.BUY) {
			if (type == 2) {
				return 0;
			} else {
				return 1;
			}
		} else {
			if (type == 2) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	@Override
	public void priceChange(PriceEvent evt) {
		// Both implied slots are set before queuePriceEvent is called.
		prices[2] = calculatePrice(2);
		prices[3] = calculatePrice(3);
		queuePriceEvent();
	}

	@Override
	public boolean isCompound() {
		return true;
	}

	@Override
	public int getSubObjectCount() {
		return getFutures().getSize();
	}

	@Override
	public ArrayList<Tradable> getSubObjects() {
		ListModel lm = getFutures();
		ArrayList<Tradable> al = new ArrayList<Tradable>(lm.getSize());
		for (int t=0;t<lm.getSize();t++) {
			al.add((Tradable)lm.getElementAt(t));
		}
		return al;
	}

	@Override
	protected void subscribe() {
		for (int i=0;i< futures.getSize();i++) {
			EETradable future = (EETradable) futures.getElementAt(i);
			// Registers this strategy as a state listener on every leg future.
			future.addStateListener(this);
		}
	}
	
	@Override
	public int getSubtype() {
		// The same code selects the calendar builder in EEStrategyCreator and the ratios in
		// createLegObjects.
		return 8;
	}

	@Override
	public StrategyLeg getLeg(int legNumber) {
		// If building the legs throws, the error is printed, null is returned and legs stays null,
		// so the next call tries again. An index past the leg count throws.
		if (legs == null) {
			try {
				createLegObjects();
			} catch (PricingException e) {
				e.printStackTrace();
				return null;
			}
		}
		return legs[legNumber];
	}

	private void createLegObjects() throws PricingException {
		ArrayList<Tradable> subs = getSubObjects();
		PriceCalculator creator = session.getStrategyManager();
		// Ratios {1,-1} make leg 0 a BUY and leg 1 a SELL, each with volume ratio 1.
		final int[] ratios = creator.getSupportedCodes(getStrategyType());
		int j = 0;
		legs = new StrategyLeg[getSubObjectCount()];
		for(final Tradable t : subs) {
			final int i = j++;
			// Sub-objects beyond the ratio count get no leg, and those null entries make
			// calculatePrice return null.
			if (i >= ratios.length) {
				break;
			}
			StrategyLeg l = new StrategyLeg() {
				
				@Override
				public Side getBuySell() {
					return ratios[i] > 0 ? Side.BUY : Side.SELL;
				}

				@Override
				public int getDelta() {
					return 0;
				}

				public Price getPrice() {
					return null;
				}

				@Override
				public Tradable getTradable() {
					return t;
				}

				@Override
				public double getPriceRatio() {
					return ratios[i];
				}

				@Override
				public int getVolumeRatio() {
					return Math.abs(ratios[i]);
				}

				@Override
				public String getRawPrice() {
					return null;
				}
			};
			legs[i] = l;
		}
	}
	
	@Override
	public boolean hasCategory(StrategyCategory sc) {
		return false;
	}

	@Override
	public String getAbbreviatedName() {
		return null;
	}

	@Override
	public int getNumberOfLegs() {
		return getSubObjectCount();
	}

	@Override
	protected ArrayList<ExpiryDelegate> getExpiredObjects() {
		return null;
	}

	@Override
	public boolean shouldShowAveragePrice() {
		return true;
	}

}
