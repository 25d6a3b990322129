package com.peltalor.api;

/**
 * This interface represents a standard 'daily prompts' tradable, variations can
 * be added tradbleType [ onebusinessDay, thirdbusinessDay, ... ::
 * tradable.getTradeableType ]
 * 
 */
public interface DailyPrompts extends Contract {

  /**
   * Prompt type values; two prompts are equivalent only between a standard and a rolling prompt.
   */
  public static final int STANDARD_PROMPTS_TYPE = 0;

  /**
   * Rolling prompt type; see equivalentTo for how it matches a standard prompt.
   */
  public static final int ROLLING_PROMPTS_TYPE = 1;

  /**
   * @return It returns a DailyPrompts if this DailyPrompts is linked to a daily
   *         prompt or to a rolling prompt.
   */
  DailyPrompts getLinkedPrompt();

  /**
   * The equality is made between Rollings and ValueDate.<br>
   * For example two Prompts represent the same Rolling if they have the same
   * ValueDate<br>
   * and the ValueDate defines a Roll. Always the equality is made between
   * DailyPrompts of the different type(Rolling, Daily), for example: A First
   * Tuesday is equivalent to a first Tuesday Roll, and not to a First Tuesday
   * DailyPrompt.<br>
   * 
   * @param dailyPrompts
   *          this DailyPrompts The DailyPrompts that is used to proof the
   *          equality
   * @return The return value is true if the two prompts represent the same
   *         period
   */
  boolean equivalentTo(DailyPrompts dailyPrompts);

}
