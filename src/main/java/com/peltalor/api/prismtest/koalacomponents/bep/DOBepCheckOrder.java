/*
 * Carries the expected values for checking one order as public String fields, and is serializable
 * so it can be stored or sent as a single object.
 */
package com.peltalor.api.prismtest.koalacomponents.bep;

import java.io.Serializable;

/**
 * Data object for check order ticket.
 * 
 */
public final class DOBepCheckOrder implements Serializable {
  private static final long serialVersionUID = 1l;

  /**
   * Each field starts as null until a caller assigns it.
   */
  public String exp_account;
  public String exp_state;
  public String exp_lots;
  public String exp_price;
  public String exp_working_lots;
  public String exp_filled_lots;
  public String exp_hung;
  public String prismOrderLevel;
  public String bepOrderLevel;
  public String orderRef;
}
