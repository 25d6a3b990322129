/*
 * Mutable holder for four FIX tag values, each read and written through its own getter and setter;
 * the public constants hold tag numbers as strings and are kept apart from the instance fields.
 */
package com.peltalor.api;

/**
 * A POJO to hold some FIX tag information.
 */
public class FixTags {

  public static final String ITM_SEQUENCE = "1003";
  public static final String MATCHING_ITM_SEQUENCE = "1042";
  public static final String MATCHING_CODE = "880";
  public static final String COMPONENT_LEG_KEY = "654";

  /**
   * All four fields stay null until their setter is called, since the constructor assigns nothing.
   */
  private String itmSequence;
  private String matchingItmSequence;
  private String matchingCode;
  private String componentLegKey;

  public FixTags() {
  }

  public String getItmSequence() {
    return itmSequence;
  }

  public void setItmSequence(String itmSequence) {
    this.itmSequence = itmSequence;
  }

  public String getMatchingItmSequence() {
    return matchingItmSequence;
  }

  public void setMatchingItmSequence(String matchingItmSequence) {
    this.matchingItmSequence = matchingItmSequence;
  }

  public String getMatchingCode() {
    return matchingCode;
  }

  public void setMatchingCode(String matchingCode) {
    this.matchingCode = matchingCode;
  }

  public String getComponentLegKey() {
    return componentLegKey;
  }

  public void setComponentLegKey(String componentLegKey) {
    this.componentLegKey = componentLegKey;
  }
}
