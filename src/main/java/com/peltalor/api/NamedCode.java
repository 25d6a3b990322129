package com.peltalor.api;

/**
 * An object identified by a code and a description.
 */
public interface NamedCode {
  /** @return the code that represents this object */
  int getCode();

  /** @return a human readable description. */
  String getDescription();
}
