/*
 * A message object with id "3620" that adds no fields or behaviour of its own beyond the base
 * class.
 */
package com.peltalor.stas;

public class BareMessage extends AbstractStasObject {

  public final static MessageType<BareMessage> MESSAGE_HANDLER = new ClassMessageHandler2<BareMessage>(BareMessage.class, null, "3620");


  public BareMessage() {
    super("3620");
  }

}
