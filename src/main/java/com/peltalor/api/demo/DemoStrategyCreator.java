/*
 * Supplies the strategy creator for a demo session by passing the session to JStrategyCreator.
 * Every strategy operation is overridden to do nothing: creating and sending strategy orders, and
 * creating from a template, leave no effect and throw nothing, while buildPrice and
 * lookupStrategyCode return null, so callers must handle a null price or code.
 */
package com.peltalor.api.demo;

import com.peltalor.api.PricingException;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.japi.JStrategyCreator;

import java.util.List;

public class DemoStrategyCreator extends JStrategyCreator {

   public DemoStrategyCreator(DemoSession session) {
      super(session);
   }

   @Override
   protected com.peltalor.api.Price buildPrice(List<com.peltalor.api.Tradable> lst, int ratio, double pr, int numberOfTickers) {
      return null;
   }

   @Override
   public void createStrategy(int quantity, int count, Tradable[] tradables) throws PricingException {

   }

   @Override
   public void sendStrategyOrder(int quantity, int count, Tradable[] tradables, int[] ratios, int[] prices, String[] others)
         throws PricingException {

   }

   @Override
   public void createFromTemplate(com.peltalor.strategy.Strategy2 template) throws PricingException {

   }

   @Override
   public String lookupStrategyCode(Strategy strategy) {
      return null;
   }

}
