package com.peltalor.api;

/**
 * This class holds a select-only algo value.
 */
public class OptionAlgoValue extends AlgoValue<AlgoTag.AlgoOption> {
  /**
   * Create a new algo value.
   *
   * @param tag the tag.
   * @param value the value.
   */
  public OptionAlgoValue(AlgoTag tag, AlgoTag.AlgoOption value) {
    super(tag, value);
  }

  @Override
  public String getTagValueString() {
    // Sends the wire value, while toString() shows the display value.
    return getTag() + "=" + getValue().getWireValue();
  }

  @Override
  public String toString() {
    return getValue().getDisplayValue();
  }
}
