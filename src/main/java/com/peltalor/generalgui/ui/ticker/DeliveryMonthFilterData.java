/*
 * Pairs a contract with a filtered flag that the filter dialog's checkboxes read and write.
 */
package com.peltalor.generalgui.ui.ticker;

import com.peltalor.api.Contract;

public class DeliveryMonthFilterData {

  private Contract deliveryMonth;

  private boolean filtered;

  public DeliveryMonthFilterData(Contract dMonth, boolean isFiltered) {
    this.deliveryMonth = dMonth;
    this.filtered = isFiltered;
  }

  public Contract getDeliveryMonth() {
    return deliveryMonth;
  }

  public boolean isFiltered() {
    return filtered;
  }

  /**
   * The flag is the only mutable state; the contract is fixed at construction.
   */
  public void setFiltered(boolean filtered) {
    this.filtered = filtered;
  }
}
