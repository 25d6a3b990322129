package com.peltalor.api;

/**
 * This class is a subclass Exception used for Strategy creation and
 * manipulation.
 * {@link com.peltalor.api.Strategy}
 * {@link com.peltalor.api.StrategyCreator}
 */
public class StrategyException extends Exception {

   /**
    * Constructs a StrategyException.
    * 
    * @param p_Message the reason for the Exception.
    */
   public StrategyException(String p_Message) {
      // The message is the only detail carried; the class adds no fields.
      super(p_Message);
   }
}
