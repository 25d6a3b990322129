/*
 * Maps order origins to one-character codes; fromCode scans every value and returns null for an
 * unknown code such as 'X'.
 */
package com.peltalor.api;

public enum OrderOrigin {
  MANUAL('M'),
  AUTOMATIC('A'),
  GENERATED('G');

  private char code;

  OrderOrigin(char code) {
    this.code = code;
  }

  public static OrderOrigin fromCode(char code) {
    for (OrderOrigin orderOrigin : values()) {
      if (orderOrigin.code == code) {
        return orderOrigin;
      }
    }
    return null;
  }

  public char getCode() {
    return code;
  }
}
