/*
 * Message "3306", built with the next sequence number and with the login name in "Usr".
 */
package com.peltalor.stas;

public class UserStatusMessage extends AbstractStasObject {

  public UserStatusMessage(final long nextSequence, final String loginName) {
    super("3306");
    setSequenceNumber(nextSequence);
    setUser(loginName);
  }
  public void setUser(final String loginName) {
    setField("Usr", loginName);

  }
}
