/*
 * Contract for a Swing editor bound to one log entry: it holds the entry and a name, exchanges a
 * display value, and reports edits to property change listeners.
 */
package com.peltalor.util.dingo;

import java.beans.PropertyChangeListener;

public interface AnnotatedEditor {
  
  public void setLogPlayItem(LogEntry value, String name);
  
  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);
  
  public Object getDisplayValue();
  
  public void setDisplayValue(Object value);

  public LogEntry getLogPlayItem();

  public void setDingoAnnotiation(DingoAnnotation annotations);

  public String getName();
}
