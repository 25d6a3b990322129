package com.peltalor.api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A date-time algo value, formatted in UTC.
 */
public class DateAlgoValue extends AlgoValue<Date> {
  /** Required format for displaying the date. */
  static final SimpleDateFormat format = AlgoDateValue.format;
  static {
    // Loads the time zone ids before the UTC zone is looked up.
    TimeZone.getAvailableIDs();
    // Formatting and parsing are synchronized, so concurrent callers may share it.
    format.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
  }

  public DateAlgoValue(AlgoTag tag, Date date) {
    super(tag, date);
  }

  @Override
  public String getTagValueString() {
    // Formats values such as 20240102-13:45:00 in UTC.
    return getTag().getTag() + "=" + format.format(value);
  }
}
