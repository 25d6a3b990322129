package com.peltalor.util;

/**
 * A message that stays shown until the user acknowledges it: it waits for acknowledgement, and
 * acknowledging it makes it inactive (a "state" property change tells its viewers).
 */
public class StatefulMessage extends Message
{
  public enum MessageState {ACTIVE, AWAITING_ACKNOWLEDGEMENT, NOT_ACTIVE}

  /**
   * New messages start out awaiting acknowledgement; ACTIVE is never set in this class.
   */
  private MessageState state = MessageState.AWAITING_ACKNOWLEDGEMENT;

  public StatefulMessage(MessageSeverity severity, String subtype, String text) {
    super(severity, subtype, text);
  }

  public MessageState getState() {
    return state;
  }

  public void acknowledge() {
    // The old state is captured first so the event reports the transition.
    MessageState old = state;
    state = MessageState.NOT_ACTIVE;
    setAcknowledged(true);
    firePropertyChange("state", old, state);
  }

  public String getDisplayText() {
    return getText();
  }
}
