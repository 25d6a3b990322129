/*
 * Builds strategy instruments from lists of legs. updatePrices rejects any nonzero flags and then
 * sends the strategy type code to one builder. Each builder checks its legs and names the spread
 * from the commodity name, a one-letter or "bndl" tag, and leg symbols. It then attaches the
 * commodity and registers the spread with commodity.addStrategy. The two-leg spread is created one
 * second later on a Swing timer, and all the others are created before updatePrices returns.
 * buildPrice turns a strategy price into a PriceValue using the first leg's tick size and
 * decimals.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Future;
import com.peltalor.api.PricingException;
import com.peltalor.api.Price;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.strategy.LegContract;
import com.peltalor.strategy.Strategy2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Timer;

/**
 * Mockup spread factory.
 *
 */
public class SpreadFactory extends com.peltalor.api.common.AbstractStrategyPricer {

	/**
	 * Passed to every spread this factory creates.
	 */
	EESession session;

	public SpreadFactory(EESession session) {
		this.session=session;
	}
	
	/* (non-Javadoc)
	 * @see com.peltalor.api.StrategyFactory#createSpread(int, int, com.peltalor.api.Tradable[])
	 */
	@Override
	public void updatePrices(int strategyType, int flags, Tradable[] legs) throws PricingException 
	{
        // Any nonzero flag fails here, before the strategy type is looked at.
        if(flags!=0) throw new com.peltalor.api.PricingException("Not supported");

        // Type codes map to builders as 8 two-leg, 3 three-leg, 17 condor, 26 pack and 5 bundle;
        // every other code throws PricingException.
        switch(strategyType)
        {
        case 8:
        	createTwoLegSpread(legs);
        	break;
        case 3:
        	createThreeLegSpread(legs);
        	break;
        case 17:
        	createFourLegCondor(legs);
        	break;
        case 26:
        	createFourLegPack(legs);
        	break;
        case 5:
        	createBundle(legs);
        	break;
        default:
        	throw new com.peltalor.api.PricingException("Not supported");
        }
	}

	// Mockup processor of 2-leg strategies
	private void createTwoLegSpread(Tradable[] legs) throws PricingException {
		final EEInstrument leg1=(EEInstrument)legs[0];
		final EEInstrument leg2=(EEInstrument)legs[1];

        // Commodities are compared by reference, so the legs must share the same commodity object.
        if(leg1.getCommodity2()!=leg2.getCommodity2())
        {
        	throw new com.peltalor.api.PricingException("inter-commodity spreads are not supported");
        }//if

		if(legs.length!=2)
        {
            throw new PricingException("Wrong number of legs");
        }
        if(!(legs[0] instanceof Future) && legs[1] instanceof Future)
        {
            throw new PricingException("One of the legs was not a future");
        }
        
        // The spread name is built when the timer fires, for example commodity "EURIBOR" with leg
        // symbols "H5" and "M5" gives "EURIBORsH5M5".
        ActionListener ac=new ActionListener(){
        	@Override
        	public void actionPerformed(ActionEvent e)
        	{
        		EECommodity commodity=(EECommodity)leg1.getCommodity2();
        		MockCalendarSpread spread=new MockCalendarSpread(commodity.getName()+"s"+
        				leg1.getSymbol2()+leg2.getSymbol2(),session,leg1,leg2);
        		spread.setCommodity(commodity);
        		commodity.addStrategy(spread);
        	}
        };

        // A one-shot 1000 ms Swing timer runs the listener on the event dispatch thread, so the
        // new spread is not yet on the commodity when updatePrices returns.
        Timer timer=new Timer(1000,ac);
        timer.setRepeats(false);
        timer.start(); // Creates the spread once, after one second
	}
	
	private void createThreeLegSpread(Tradable[] legs) throws PricingException {
		if(legs.length!=3)
        {
            throw new PricingException("Wrong number of legs");
        }
        if(!(legs[0] instanceof Future && legs[1] instanceof Future
        		&& legs[2] instanceof Future))
        {
            throw new PricingException("One of the legs was not a future");
        }
        
		// The instanceof checks only test for Future, so a Future leg that is not a MockFuture
		// fails this cast with ClassCastException.
		MockFuture leg1=(MockFuture)legs[0];
		MockFuture leg2=(MockFuture)legs[1];
		MockFuture leg3=(MockFuture)legs[2];

        if(leg1.getCommodity2()!=leg2.getCommodity2()
        		|| leg1.getCommodity2()!=leg3.getCommodity2())
        {
        	throw new com.peltalor.api.PricingException("inter-commodity spreads are not supported");
        }//if

    	EECommodity commodity=(EECommodity)leg1.getCommodity2();
		// The tag is "b", for example "EURIBORbH5M5U5". The spread is built and registered at
		// once, with no timer.
		MockCalendarSpread spread=new MockupButterfly(commodity.getName()+"b"+
				leg1.getSymbol2()+leg2.getSymbol2()+leg3.getSymbol2(),session,leg1,leg2,leg3);
		spread.setCommodity(commodity);
		commodity.addStrategy(spread);	        
	}

	private void createFourLegCondor(Tradable[] legs) throws PricingException {
		if(legs.length!=4)
        {
            throw new PricingException("Wrong number of legs");
        }
        if(!(legs[0] instanceof Future && legs[1] instanceof Future
        		&& legs[2] instanceof Future && legs[3] instanceof Future))
        {
            throw new PricingException("One of the legs was not a future");
        }
        
		MockFuture leg1=(MockFuture)legs[0];
		MockFuture leg2=(MockFuture)legs[1];
		MockFuture leg3=(MockFuture)legs[2];
		MockFuture leg4=(MockFuture)legs[3];

        if(leg1.getCommodity2()!=leg2.getCommodity2()
        		|| leg1.getCommodity2()!=leg3.getCommodity2()
        		|| leg1.getCommodity2()!=leg4.getCommodity2())
        {
        	throw new com.peltalor.api.PricingException("inter-commodity spreads are not supported");
        }//if

    	EECommodity commodity=(EECommodity)leg1.getCommodity2();
		// The tag is "c", followed by all four leg symbols in order.
		MockCalendarSpread spread=new MockupCondor(commodity.getName()+"c"+
				leg1.getSymbol2()+leg2.getSymbol2()+leg3.getSymbol2()+leg4.getSymbol2(),session,leg1,leg2,leg3,leg4);
		spread.setCommodity(commodity);
		commodity.addStrategy(spread);	
	}
	
	private void createFourLegPack(Tradable[] legs) throws PricingException {
		if(legs.length!=4)
        {
            throw new PricingException("Wrong number of legs");
        }
        if(!(legs[0] instanceof Future && legs[1] instanceof Future
        		&& legs[2] instanceof Future && legs[3] instanceof Future))
        {
            throw new PricingException("One of the legs was not a future");
        }
        
		MockFuture leg1=(MockFuture)legs[0];
		MockFuture leg2=(MockFuture)legs[1];
		MockFuture leg3=(MockFuture)legs[2];
		MockFuture leg4=(MockFuture)legs[3];

        if(leg1.getCommodity2()!=leg2.getCommodity2()
        		|| leg1.getCommodity2()!=leg3.getCommodity2()
        		|| leg1.getCommodity2()!=leg4.getCommodity2())
        {
        	throw new com.peltalor.api.PricingException("inter-commodity spreads are not supported");
        }//if

    	EECommodity commodity=(EECommodity)leg1.getCommodity2();
		// The tag is "p", followed by the four leg symbols. The spread is a PackSpread, held
		// through its MockCalendarSpread type.
		MockCalendarSpread spread=new PackSpread(commodity.getName()+"p"+
				leg1.getSymbol2()+leg2.getSymbol2()+leg3.getSymbol2()+leg4.getSymbol2(),session,leg1,leg2,leg3,leg4);
		spread.setCommodity(commodity);
		commodity.addStrategy(spread);	
	}
	
	private void createBundle(Tradable[] legs) throws PricingException {
		// The leg count must be a positive multiple of four: 4 and 8 pass, while 0 and 6 throw.
		if((legs.length%4!=0) || legs.length==0)
        {
            throw new PricingException("Wrong number of legs");
        }
		// The commodity comes from the first leg alone, and the name uses only the last leg's
		// symbol, for example "EURIBORbndlZ6".
		MockFuture first=(MockFuture)legs[0];
    	EECommodity commodity=(EECommodity)first.getCommodity2();
		MockCalendarSpread spread=new MockupBundle(commodity.getName()+"bndl"+
				legs[legs.length-1].getSymbol2(),session,legs);
		spread.setCommodity(commodity);
		commodity.addStrategy(spread);	
	}

	@Override
	public LegContract getLegContract(Tradable tradable) {
		// Always returns null, so callers get no leg contract from this factory.
		return null;// Not supported
	}

	@Override
	public void validate(Strategy2 strategy) throws PricingException {
		
	}
	@Override
	protected Price buildPrice(List<Tradable> legs, int priceType, double price, int decimals)
	{
		Tradable tradable=legs.get(0);
		// PriceValue receives the first leg's tick size and price decimals, this method's decimals
		// argument in its lots position, and priceType as its index.
		return new PriceValue(price,tradable.getTickSize(),tradable.getPriceDecimals(),decimals,priceType);
	}
	@Override
	public String getStrategyKey(Strategy strategy) {
		return null;
	}
}
