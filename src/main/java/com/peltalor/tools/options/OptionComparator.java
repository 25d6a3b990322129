/*
 * Sorts options by casting both arguments to Option and delegating to Option.compareTo, so the
 * order is whatever Option defines.
 */
package com.peltalor.tools.options;

import com.peltalor.api.Option;

import java.util.Comparator;

import org.apache.log4j.Logger;

/**
 * OptionComparator orders options by their natural ordering.
 */
public class OptionComparator implements Comparator {

  private static final Logger logger = Logger.getLogger(OptionComparator.class);

  @Override
  public int compare(final Object o1, final Object o2) {
    // An argument that is not an Option makes this cast throw ClassCastException, and a null first
    // argument fails on the compareTo call.
    final Option first = (Option) o1;
    final Option second = (Option) o2;
    return first.compareTo(second);
  }

  @Override
  public boolean equals(final Object obj) {
    return super.equals(obj);
  }
}
