/*
 * Message "3626", which exposes only getters for its "Txt" text field and "Usr" user field. Its
 * handler uses no destination id.
 */
package com.peltalor.stas;

public class TextUserReply extends AbstractStasObject {
  static public final MessageType<TextUserReply> MESSAGE_HANDLER = new ClassMessageHandler2<TextUserReply>(TextUserReply.class, null, "3626");
  public TextUserReply() {
    super("3626");
  }

  public String getText() {
    return getField("Txt");
  }

  public String getUser(){
    return getField("Usr");
  }

}
