/*
 * Creates mockup strategies from leg tradables for an EESession. updatePrices accepts only
 * execution 0 and dispatches on the strategy type code to a builder. Each builder checks leg
 * count, leg type and shared commodity, then builds the matching EEStrategy subclass with an id
 * made of the commodity name, a type letter and the leg dates. It sets the strategy's commodity
 * and registers the strategy with it. Calendar spreads are built a second later on a Swing Timer,
 * and the other kinds before the call returns.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Exchange;
import com.peltalor.api.Future;
import com.peltalor.api.Price;
import com.peltalor.api.Strategy;
import com.peltalor.api.PricingException;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.AbstractStrategyPricer;
import com.peltalor.strategy.LegContract;
import com.peltalor.strategy.Strategy2;
import com.peltalor.strategy.StrategyTemplate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Timer;

public class EEStrategyCreator extends AbstractStrategyPricer {

	/**
	 * Passed to every strategy this class constructs.
	 */
	EESession session;
	
	public EEStrategyCreator(EESession session) {
		this.session = session;
	}

	@Override
	public LegContract getLegContract(Tradable tradable) {
		return null;
	}

	@Override
	public void validate(Strategy2 template)
			throws PricingException {
		
	}

	/**
	 * Returns false whatever exchange, type or legs are given.
	 */
	public boolean canCreate(Exchange exchange, int strategyType, Tradable[] leg) {
		return false;
	}

	@Override
	public void updatePrices(int strategyType, int execution, Tradable[] legs)
			throws PricingException {
		// A non-zero execution is rejected before the type code is looked at.
		if (execution != 0) throw new PricingException("Not supported");
		// Type 8 builds a calendar, 3 a butterfly, 17 a condor, 26 a pack and 5 a bundle; any
		// other code throws.
		switch (strategyType) {
		case 8:
			createCalendar(legs);
			break;
		case 3:
			createButterfly(legs);
			break;
		case 17:
			createCondor(legs);
			break;
		case 26:
			createPack(legs);
			break;
		case 5:
			createBundle(legs);
			break;
		default:
			throw new PricingException("Not supported");
		}
	}

	/**
	 * Does nothing with its arguments and throws nothing.
	 */
	public void createStrategy(int strategyType, int execution, Tradable[] legs, int[] deltas, int[] ratios, String[] prices) throws PricingException {
		
	}

	public void createStrip(Tradable[] legs, int[] ratios)
			throws PricingException {
		
	}
	
	private void createCalendar(Tradable[] legs) throws PricingException {
		if (legs.length != 2) {
			throw new PricingException("Wrong number of legs");
		}
		final EETradable leg1 = (EETradable) legs[0];
		final EETradable leg2 = (EETradable) legs[1];
		// Compares commodity references, so both legs must share the same commodity object.
		if (leg1.getCommodity2() != leg2.getCommodity2()) {
			throw new PricingException("inter-commodity spreads are not supported");
		}
		if (!(legs[0] instanceof Future && legs[1] instanceof Future)) {
			throw new PricingException("One of the legs was not a future");
		}

		ActionListener r = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
		        EECommodity commodity = (EECommodity)leg1.getCommodity2();
				// The id joins commodity name, "s" and both leg dates: "CL", "MAR" and "JUN" give
				// "CLsMARJUN".
				EEStrategy strategy = new EEStrategy(commodity.getName() + "s" + leg1.getDate() + leg2.getDate(), session, leg1, leg2);
				strategy.setCommodity(commodity);
				commodity.addStrategy(strategy);	
			}
		};
		// The timer fires once, 1000 ms later. Validation errors reach the caller, but the spread
		// appears only after createCalendar has returned.
		Timer t = new Timer(1000,r); //In theory, the Timer already does this on the event dispatch thread
		t.setRepeats(false);
		t.start();
	}

	/**
	 * Here the instanceof check runs before the casts, so a non-future leg gives a
	 * PricingException. Leg order fixes the id: "b" followed by the three dates.
	 */
	private void createButterfly(Tradable[] legs) throws PricingException {
		if (legs.length != 3) {
			throw new PricingException("Wrong number of legs");
		}
		if (!(legs[0] instanceof Future && legs[1] instanceof Future && legs[2] instanceof Future)) {
			throw new PricingException("One of the legs was not a future");
		}
		EEFuture leg1 = (EEFuture) legs[0];
		EEFuture leg2 = (EEFuture) legs[1];
		EEFuture leg3 = (EEFuture) legs[2];
		// All three legs must share one commodity object, or nothing is created.
		if (leg1.getCommodity2() == leg2.getCommodity2() && leg1.getCommodity2() == leg3.getCommodity2()) {
	        EECommodity commodity = (EECommodity)leg1.getCommodity2();
			EEStrategy strategy = new EEButterfly(commodity.getName() + "b" + leg1.getDate() + leg2.getDate() + leg3.getDate(), session, leg1, leg2, leg3);
			strategy.setCommodity(commodity);
			commodity.addStrategy(strategy);
		} else {
			throw new PricingException("inter-commodity spreads are not supported");
		}
	}

	/**
	 * Same checks as the butterfly, with four legs and "c" in the id.
	 */
	private void createCondor(Tradable[] legs) throws PricingException {
		if (legs.length != 4) {
			throw new PricingException("Wrong number of legs");
		}
		if (!(legs[0] instanceof Future && legs[1] instanceof Future && legs[2] instanceof Future && legs[3] instanceof Future)) {
			throw new PricingException("One of the legs was not a future");
		}
		EEFuture leg1 = (EEFuture) legs[0];
		EEFuture leg2 = (EEFuture) legs[1];
		EEFuture leg3 = (EEFuture) legs[2];
		EEFuture leg4 = (EEFuture) legs[3];
		if (leg1.getCommodity2() == leg2.getCommodity2() && leg1.getCommodity2() == leg3.getCommodity2() && leg1.getCommodity2() == leg4.getCommodity2()) {
	        EECommodity commodity = (EECommodity)leg1.getCommodity2();
			EEStrategy strategy = new EECondor(commodity.getName() + "c" + leg1.getDate() + leg2.getDate() + leg3.getDate() + leg4.getDate(), session, leg1, leg2, leg3, leg4);
			strategy.setCommodity(commodity);
			commodity.addStrategy(strategy);
		} else {
			throw new PricingException("inter-commodity spreads are not supported");
		}
	}

	/**
	 * Matches createCondor except that it builds an EEPack and uses "p" in the id.
	 */
	private void createPack(Tradable[] legs) throws PricingException {
		if (legs.length != 4) {
			throw new PricingException("Wrong number of legs");
		}
		if (!(legs[0] instanceof Future && legs[1] instanceof Future && legs[2] instanceof Future && legs[3] instanceof Future)) {
			throw new PricingException("One of the legs was not a future");
		}
		EEFuture leg1 = (EEFuture) legs[0];
		EEFuture leg2 = (EEFuture) legs[1];
		EEFuture leg3 = (EEFuture) legs[2];
		EEFuture leg4 = (EEFuture) legs[3];
		if (leg1.getCommodity2() == leg2.getCommodity2() && leg1.getCommodity2() == leg3.getCommodity2() && leg1.getCommodity2() == leg4.getCommodity2()) {
	        EECommodity commodity = (EECommodity)leg1.getCommodity2();
			EEStrategy strategy = new EEPack(commodity.getName() + "p" + leg1.getDate() + leg2.getDate() + leg3.getDate() + leg4.getDate(), session, leg1, leg2, leg3, leg4);
			strategy.setCommodity(commodity);
			commodity.addStrategy(strategy);
		} else {
			throw new PricingException("inter-commodity spreads are not supported");
		}
	}

	private void createBundle(Tradable[] legs) throws PricingException {
		// Accepts any non-zero multiple of four, such as 4 or 8 legs, but not 6 or 0.
		if (legs.length % 4 != 0 || legs.length == 0) {
			throw new PricingException("Wrong number of legs");
		}
		// Legs are not checked for type or commodity here. The first leg supplies the commodity,
		// and the last leg's date ends the id.
		EEFuture leg1 = (EEFuture) legs[0];
        EECommodity commodity = (EECommodity)leg1.getCommodity2();
        EEStrategy strategy = new EEBundle(commodity.getName() + "bndl" + legs[legs.length-1].getDate(), session, legs);
        strategy.setCommodity(commodity);
        commodity.addStrategy(strategy);
	}


	@Override
	protected Price buildPrice(List<Tradable> legs, int priceType, double price, int vol) {
        // Tick size and ticks per point come from the first leg only; an empty list throws.
        Tradable tradable = legs.get(0);
		return new EEDecimalPrice(price, tradable.getTickSize(), tradable.getTicksPerPoint(), vol, priceType);
	}

	@Override
	public String getStrategyKey(Strategy strategy) {
		return null;
	}

	public boolean compareExternals(Strategy strategy,
			StrategyTemplate template) {
		// Gives false for any strategy and template.
		return false;
	}

}
