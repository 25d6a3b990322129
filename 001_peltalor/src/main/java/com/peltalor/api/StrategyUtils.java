package com.peltalor.api;

import com.peltalor.strategy.BuySellSide;
import com.peltalor.strategy.LegContract;
import com.peltalor.strategy.StrategyLegSpec;
import com.peltalor.strategy.StrategyManager;
import com.peltalor.strategy.StrategyTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * This utility class provides a facility to translate from a Strategy layout
 * and a StrategyTemplate that might represent a description for displaying
 * this Strategy.
 * 
 */
public class StrategyUtils {

   /**
    * This enumeration provides type-safety for checking the exchange
    * that a strategy is associated with.
    */
   public enum ExchangeName {
      /**
       * Matching is case-sensitive and exact, so each spelling in use needs its own entry.
       */
      EUREX("EUREX"), 
      Eurex("Eurex"),
      XEurex("XEurex"),
      XEurex2("XEurex2"),
      XEurex3("XEurex3");
      
      String name;
      
      ExchangeName(String p_name) {
         name = p_name;
      }
      
      /**
       * Returns if the specified exchange name equals this exchange name
       * 
       * @param p_exchange the exchange to check against the enumeration
       * 
       * @return If the supplied exchange name matches this one
       */
      public boolean isNameEqual(String p_exchange) {
         return name.equals(p_exchange);
      }
   }
   
   /**
    * Resource bundle for i18n
    */
   protected static ResourceBundle bundle = 
      ResourceBundle.getBundle("com.peltalor.api.common.api_common_resources");

   /**
    * This method delivers a StrategyTemplate corresponding to a particular
    * <code>Strategy</code>.
    *
    * @param       p_Session The Sesison associated with this StrategyTemplate call.
    * @param       p_Strategy The strategy for which to return a template.
    * @param       p_CreationOnly Passed on to the StrategyManager when the
    * templates for the strategy code are created.
    *
    * @return      A StrategyTemplate matching the input strategy, if such a 
    * template exists, otherwise null.
    */
   public static StrategyTemplate createTemplateFromStrategy(Session p_Session, 
      Strategy p_Strategy, boolean p_CreationOnly) {
      StrategyManager sMan = p_Session.getStrategyManager();
      StrategyCreator sCreat = p_Session.getStrategyCreator();

      // Get the template code
      String code = sCreat.getStrategyCode(p_Strategy);
      // A strategy with no code never gets a template.
      if (code == null) return null;

      // Get all of the templates with the given code
      List<StrategyTemplate> templates =
        sMan.createTemplateFromCode( p_Strategy.getExchange().getName(),
                                     p_Strategy.getExchange().getISOCode(),
                                     code, p_CreationOnly );

      // Convert the contracts to leg contracts
      List<LegContract> contracts = new ArrayList<LegContract>();
      // Every sub-object is converted before any template is tried, so the list is built only
      // once.
      for (Tradable t : p_Strategy.getSubObjects()) {
         LegContract contract = sCreat.convertTradableToLegContract(t);
         contracts.add(contract);
      }

      // Loop through all templates and try to copy
      for (StrategyTemplate st : templates) {
         // If there are contracts, skip templates whose contract order doesn't
         // match, otherwise assign the contracts to the template
         if (contracts.size() != 0) {
            // Templates whose contract order does not match are skipped rather than rejected
            // outright.
            if (!st.isContractOrderValid(contracts))
               continue;

            // The template is changed here before the leg copy is known to succeed, so a template
            // that then fails is still left holding these contracts.
            st.setContracts(contracts);
         }

         // Loop through all the legs and try to copy
         List<StrategyLegSpec> slsList = st.getLegs();
         // If the strategy or template has no legs, this stays false and the template is never
         // returned.
         boolean copySuccessful = false;
         // Only the shared legs are copied, so a template with more or fewer legs can still match.
         for (int i = 0; i < p_Strategy.getNumberOfLegs() && i < slsList.size(); i++) {
            // copy writes leg data into the spec as it goes, so a failed template may be left
            // partly altered.
            copySuccessful = copy(p_Strategy, p_Strategy.getLeg(i), slsList.get(i));
            if (!copySuccessful)
               break;
         }

         // If the copy seemed to work, return this as the strategy template
         if (copySuccessful)
            return st;
      }

      // Return null because no template worked
      return null;
    }

   /**
    * This method provides a means of retrieving the display name of a Strategy
    * from its matching StrategyTemplate.
    *
    * @param       p_Session The Sesison associated with this Strategy instance.
    * @param       p_Strategy The strategy for which a name is desired.
    *  
    * @return      The string of the desired strategy. If no template with a
    * display name matches, the default return will be the value associated with the
    * string "Strategy" in the resource bundle.
    */
    public static String getStrategyName(Session p_Session, 
                                         Strategy p_Strategy) {
      // This fallback is used when no template matches or the match has no display name.
      String result = bundle.getString("Strategy");

      StrategyTemplate stratTemp = createTemplateFromStrategy(
         p_Session, p_Strategy, false);

      if (stratTemp != null && stratTemp.getDisplayName() != null) {
         result = stratTemp.getDisplayName();
      }

      return result;
   }
    
    /**
     * This method checks whether a particular exchange is an Eurex exchange.
     * 
     * @param p_ExchangeName The exchange to check.
     * @return Whether a supplied exchange is an Eurex exchange.
     */
    private static boolean isEurexExchange(String p_ExchangeName) {
       // Cruise through the exchange names to see if one matches
       boolean result = false;
       // This runs a linear scan of the enum; a null name matches nothing.
       for ( ExchangeName en : ExchangeName.values() ) {
          if (en.isNameEqual(p_ExchangeName)) {
             result = true;
             break;
          }
       }
       return result;
    }
    
    /**
     * This convenience method checks whether a given strategy belongs to an
     * Eurex exchange.
     * 
     * @param p_Strategy The Strategy to check.
     * @return Whether a supplied Strategy is non-null and on an Eurex exchange.
     */
    public static boolean isEurexRatioSpread(Strategy p_Strategy) {
       // If it is not an Eurex exchange, that ends the argument
       return (p_Strategy != null && isEurexExchange(p_Strategy.getExchange().getName()));
    }

    /**
    * Compares a strategy leg with a strategy leg spec to determine if they
    * match. If they do, the strategy leg spec takes data from the strategy leg
    * to make it as it would if it had been created from the leg.
    *
    * @param       p_Strategy The strategy the leg belongs to.
    * @param       p_Leg The leg from the strategy to be compared.
    * @param       p_Spec The corresponding leg spec from the template.
    *
    * @return      A boolean value. true if the leg and leg spec are in fact the
    * same. false if there are differences, and the re-saving of a template made
    * from the actual strategy would likely fail.
    */
    private static boolean copy(Strategy p_Strategy, StrategyLeg p_Leg, 
                                StrategyLegSpec p_Spec) {
      // Volume differences are checked only for legs with zero delta.
      if (p_Leg.getVolumeRatio() != p_Spec.getVolumeRatio() && p_Leg.getDelta() == 0) {
         // Eurex strategies cannot have their ratios adjusted, so any volume mismatch rejects the
         // template.
         if (!p_Spec.isVolumeModifiable() || isEurexRatioSpread(p_Strategy))
            return false;

         p_Spec.setVolumeRatio(p_Leg.getVolumeRatio());
      }

      // Only BUY and SELL are mapped; any other side leaves the spec as it is.
      if (p_Leg.getBuySell() == BuySell.BUY && p_Spec.getSide() != BuySellSide.BUY) {
         if (!p_Spec.isSideModifiable())
            return false;

         p_Spec.setSide(BuySellSide.BUY);
      }

      if (p_Leg.getBuySell() == BuySell.SELL && p_Spec.getSide() != BuySellSide.SELL) {
         if (!p_Spec.isSideModifiable())
            return false;

         p_Spec.setSide(BuySellSide.SELL);
      }

      // Delta is always taken from the leg and never causes a mismatch.
      if (p_Leg.getDelta() != p_Spec.getDelta())
         p_Spec.setDelta(p_Leg.getDelta());

      // The price is copied only for delta legs with a raw price.
      if (p_Leg.getDelta() != 0 && p_Leg.getRawPrice() != null 
          && !p_Leg.getRawPrice().equals(p_Spec.getPrice()))
         p_Spec.setPrice(p_Leg.getRawPrice());

      return true;
   }
}
