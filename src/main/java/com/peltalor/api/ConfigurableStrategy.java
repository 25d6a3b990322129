package com.peltalor.api;

import java.awt.Color;

/**
 * A strategy whose definition, state and color can be configured.
 */
public interface ConfigurableStrategy extends BEPStrategy {

  /**
   * Removes all underlying subscriptions.
   *
   * @return the saved definition.
   */
  BEPSpec flush();

  /** Indicates whether this strategy is enabled */
  boolean isEnabled();

  /**
   * Enables or disables this strategy.
   */
  void setEnabled(boolean enabled);

  /** Set the definition for this strategy. */
  void setSpec(Order order);

  /** Sets color for this strategy */
  void setColor(Color color);

  /** Removes a subscription */
  void removeSubscription(int subscriptionId);

  /*
   * The same members under the names of BEPStrategy.
   */

  default BEPSpec getSpec() {
    return flush();
  }

  default boolean usesFullDepth() {
    return isEnabled();
  }

  default void setUsesFullDepth(boolean usesDepth) {
    setEnabled(usesDepth);
  }

  default void addOrder(Order order) {
    setSpec(order);
  }

  default void setDepth(int depth) {
    removeSubscription(depth);
  }
}
