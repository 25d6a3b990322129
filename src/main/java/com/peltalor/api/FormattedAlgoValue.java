package com.peltalor.api;

import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * An algo Price value that will format based on a given formatter.
 */
public class FormattedAlgoValue extends AlgoValue<Price> {
  private static final Logger logger = Logger.getLogger(FormattedAlgoValue.class);

  /**
   * An English locale keeps the wire format of prices the same whatever the user's locale is.
   */
  private static Locale ENGLISH = Locale.ENGLISH;
  private PriceFormat formatter;

  public FormattedAlgoValue(AlgoTag tag, Price value, PriceFormat formatter) {
    super(tag, value);
    this.formatter = formatter;
  }

  @Override
  public String getTagValueString() {
    return getTag() + "=" + formatter.formatPriceLocale(value, ENGLISH);
  }
}
