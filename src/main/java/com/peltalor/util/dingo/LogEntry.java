/*
 * Contract for one log record that can be replayed, matched against a pattern, copied, filtered by
 * a DisplayState, and marked enabled or failed with a reason.
 */
package com.peltalor.util.dingo;

import java.util.regex.Pattern;

public interface LogEntry {
  
  public boolean play();
  
  public boolean match(Pattern pattern);
  
  public MessageHeader getHeader();
  
  public Object getObject();
  
  public String getOriginalMessage();
  
  public void reCreateMessage();

  public LogPlayer getLogPlayer();

  public boolean isFilteredOut(DisplayState displayState);
  
  public LogEntry copy();
  
  public String getFailureReason();
  
  public void setFailureReason(String reason);
  
  public boolean isEnabled();
  
  public void setEnabled(boolean enabled);
  
}
