/*
 * Carries a user-facing message with a severity, a subtype and text. The text comes either from a
 * resource bundle key, formatted with MessageFormat when arguments are given, or from literal
 * text. The creation time is recorded, and setTimeout turns the message into a timed one whose
 * expiry isExpired checks against that time. Severity labels come from the util_resources bundle.
 * As a CompoundObject it is always a leaf.
 */
package com.peltalor.util;

import com.peltalor.util.compound.CompoundObject;

import java.text.MessageFormat;
import java.util.AbstractList;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

public class Message extends PropertyNotifier implements CompoundObject <Message>
{
  private long timeoutSeconds;
  private boolean acknowledged;
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.peltalor.util.util_resources");
  public static final String COPYRIGHT = "Copyright (c) Sample Vendor Co 2000-2006";

  private String subtype;
  protected String text;
  private MessageSeverity severity = MessageSeverity.INFO;
  private MessageObjectType objectType = MessageObjectType.NORMAL;
  public int flags;

  public MessageSeverity getSeverity() {
    return severity;
  }

  public void setSeverity(MessageSeverity severity) {
    this.severity = severity;
  }

  public enum MessageObjectType {TIMED, STATEFUL, ACKNOWLEDGE, NORMAL}
  /**
   * Set once at construction, and isExpired measures the message's age from it.
   */
  private final Date createdAt = new Date();


  public boolean isExpired() {

    // Only timed messages can stay unexpired, so every other type reports expired at once.
    if (objectType != MessageObjectType.TIMED)
      return true;
    if (createdAt.getTime() == 0)
      return false;
    // The message expires once its age in milliseconds exceeds the timeout; with a 5 second
    // timeout, it expires after more than 5000 ms.
    return Calendar.getInstance().getTimeInMillis() - createdAt.getTime() > (timeoutSeconds * 1000);
  }


  /**
   * Switches the type to TIMED, so isExpired starts applying the timeout.
   */
  public void setTimeout(long seconds) {
    objectType = MessageObjectType.TIMED;
    timeoutSeconds = seconds;
  }

  public void setAcknowledged(boolean acknowledged) {
    this.acknowledged = acknowledged;
  }

  public enum MessageSeverity {
    ALERT, WARN, INFO, SUCCESS, FAILURE;

    public String toString() {
      // The label is looked up by constant name, so each constant needs a key such as WARN in
      // util_resources.
      return BUNDLE.getString(name());
    }
  }

  public Message(MessageSeverity type, String subtype, ResourceBundle bundle, String textKey, Object[] arguments) {
    this.severity = type;
    this.subtype = subtype;
    formatText(bundle, textKey, arguments);
  }
  
  public Message(MessageSeverity type, String subtype, ResourceBundle bundle, String textKey) {
	    // Passes null arguments, so the bundle entry is used unformatted.
	    this(type, subtype, bundle, textKey, null);
	  }

  public Message(MessageSeverity severity, String subtype, String text){
	  this.severity = severity;
	  this.subtype = subtype;
	  this.text = text;
  }

  public String getSubtype() {
    return subtype;
  }

  public String getText() {
    return text;
  }

  private void formatText(ResourceBundle bundle, String textKey, Object[] arguments) {
    if (arguments != null) {
      // With arguments, the bundle entry (or the key itself when no bundle is given) is a
      // MessageFormat pattern; "{0} failed" with {"Save"} gives "Save failed".
      text = MessageFormat.format(bundle == null ? textKey : bundle.getString(textKey), arguments);
    } else {
      // Without arguments the text is taken as is, and braces or quotes are not processed.
      text = bundle == null ? textKey : bundle.getString(textKey);
    }
  }

  public Date getCreatedAt() {
    return createdAt;
  }


  public boolean isCompound() {
	// Always a leaf: zero sub-objects, and getSubObjects returns null rather than an empty list.
	return false;
  }

  public int getSubObjectCount() {
	return 0;
  }

  public AbstractList<Message> getSubObjects() {
	return null;
  }
}
