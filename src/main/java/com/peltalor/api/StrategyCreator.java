package com.peltalor.api;

import com.peltalor.strategy.LegContract;
import com.peltalor.strategy.StrategyTemplate;

import java.util.List;

/**
 * This interface specifies an interface to a StrategyCreator class that
 * handles construction of Strategy objects.
 * {@link com.peltalor.api.Strategy} {@link com.peltalor.api.Tradable}
 */
public interface StrategyCreator {

   /**
    * These three constants are plain ints with no methods here that take them.
    */
   public static final int EXCHANGE_SUPPORTED = 0;
   public static final int FRONT_END_STRATEGY = 1;
   public static final int PRISM = 2;

   /**
    * This method causes the StrategyCreator to create the instructed
    * strategy using the Tradables passed with the default ratios.
    * <ul>
    * <li>Run {@link #getRatios(int)} to check stack size required.</li>
    * <li>Run {@link #getMinRatios(int)} to check minimum stack sizes</li>
    * <li>Run {@link #getMaxRatios(int)} to check maximum stack sizes</li>
    * <li>Check {@link #isVariableLength(int)}</li>
    * </ul>
    * 
    * @param p_TradableType the tradable type
    * @param p_StrategyType the strategy type
    * @param p_Tradables the tradables of the legs
    * @throws StrategyException
    * {@link com.peltalor.api.Strategy}
    * {@link com.peltalor.api.StrategyCreator#getRatios(int)}
    * {@link com.peltalor.api.StrategyCreator#getMinRatios(int)}
    * {@link com.peltalor.api.StrategyCreator#getMaxRatios(int)}
    * {@link com.peltalor.api.StrategyCreator#isVariableLength(int)}
    */
   public void createStrategy(int p_TradableType, int p_StrategyType, Tradable[] p_Tradables) throws StrategyException;

   /**
    * This method causes the StrategyCreator to create the instructed
    * strategy using the Tradables and ratios passed.
    * 
    * @param p_TradableType the tradable type
    * @param p_StrategyType the strategy type
    * @param p_Tradables the tradables of the legs
    * @param p_Ratios the ratios of the legs
    * @param p_Mins the minimums of the legs
    * @param p_Hilights the highlights of the legs
    * @throws StrategyException
    * {@link com.peltalor.api.Strategy}
    */
   public void createStrategy(int p_TradableType, int p_StrategyType, Tradable[] p_Tradables, int[] p_Ratios,
         int[] p_Mins, String[] p_Hilights) throws StrategyException;

   /**
    * This method takes a List of Strategy Tradables and returns the calculated
    * Strategy Price.
    * 
    * @param p_Tradables the tradables of the legs
    * @param p_StrategyType the strategy type
    * @param p_Ratios the ratio
    * @return a calculated Strategy price.
    */
   public Price calculatePrice(List<Tradable> p_Tradables, int p_StrategyType, int p_Ratios)
         throws StrategyException;

   /**
    * This method takes a Fill and Strategy and returns the calculated Strategy
    * Price. In this method buy leg volumes are treated as negative and sell leg
    * volumes are positive.
    * 
    * @param p_Fills the fills
    * @param p_Strategy the strategy
    * @return a calculated Strategy price
    */
   public Price calculateFillPrice(Fill[] p_Fills, Strategy p_Strategy) throws StrategyException;

   /**
    * This method takes a List of Strategy Tradables and returns the calculated
    * Strategy Price.
    * 
    * @param p_Tradables the tradables of the legs
    * @param p_StrategyType the strategy type
    * @param p_Ratios the ratios of the legs
    * @return a calculated Strategy price
    * 
    */
   public Price calculatePrice(List<Tradable> p_Tradables, int p_StrategyType, int[] p_Ratios)
         throws StrategyException;

   /**
    * This method returns the Ratios for each Leg of the Strategy.
    * 
    * @param p_StrategyType the strategy type
    * @return an int array of ratios paired with legs.
    */
   public int[] getRatios(int p_StrategyType) throws StrategyException;

   /**
    * This method returns the Minimum leg count for each leg.
    * 
    * @param p_StrategyType the strategy type
    * @return an int array of minimum ratios paired with legs.
    */
   public int[] getMinRatios(int p_StrategyType);

   /**
    * This method returns the Maximum number of legs in each leg.
    * 
    * @param p_StrategyType the strategy type
    * @return an int array of maximum ratios paired with legs.
    */
   public int[] getMaxRatios(int p_StrategyType);

   /**
    * This method returns whether the described strategy has a flexible number of
    * legs. This is a condition where the max and min ratios are different.
    */
   public boolean isVariableLength(int p_StrategyType);
   
   /**
    * This method creates a strategy from a template.
    * {@link com.peltalor.strategy.StrategyTemplate}
    * 
    * @param p_Template the template describing the strategy
    * @throws StrategyException
    */
   public void createStrategy(StrategyTemplate p_Template) throws StrategyException;
   
   /**
    * This method returns the LegContract associated with a particular tradable.
    * {@link com.peltalor.strategy.LegContract}
    * 
    * @param p_Tradable the tradable to convert
    * @return the LegContract for the tradable
    */
   public LegContract convertTradableToLegContract(Tradable p_Tradable);
   
   /**
    * This method returns the strategy shorthand associated with the parameter strategy.
    * 
    * @param p_Strategy the strategy
    * @return the strategy code, or null if there is none
    */
   String getStrategyCode(Strategy p_Strategy);
   
   /**
    * This method compares external values (e.g. internal bookkeeping variables outside the intrinsic strategy values) between the strategy and template for equality.
    * 
    * @param p_Strategy the strategy
    * @param p_Template the template
    * @return whether the external values are equal
    */
   public boolean compareExternals(Strategy p_Strategy, StrategyTemplate p_Template);

}
