/*
 * Four ways to show a commodity; each label comes from the bundle key "CommodityDisplay." plus the
 * constant name.
 */
package com.peltalor.api;

import java.util.ResourceBundle;

public enum CommodityDisplay {

  NAME, NAME_AND_CODE, CODE_AND_NAME, CODE;
  
  private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");
  /**
   * Re-reads the bundle under the current default locale.
   */
  public static void reloadBundle() {
    bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");
  }
  public String toString() {
    return bundle.getString("CommodityDisplay." + name());
  }
}
