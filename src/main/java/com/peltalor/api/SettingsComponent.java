/*
 * UI settings component that loads, commits, aborts or resets its values.
 */
package com.peltalor.api;

public interface SettingsComponent
{
  void load();

  void commit();

  void abort();

  void resetToDefaults(boolean singleComponent);

  java.awt.Component getComponent();
}
