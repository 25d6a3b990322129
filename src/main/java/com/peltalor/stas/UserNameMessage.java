/*
 * Message "3363", which carries only the user name, set once in the constructor under "Usr".
 */
package com.peltalor.stas;

public class UserNameMessage extends AbstractStasObject {

  public UserNameMessage(final String userName) {
    super("3363");
    setField("Usr", userName);
  }

}
