/*
 * Message "3627", which carries a single free-text "Txt" field that can be read and written. Its
 * handler uses no destination id.
 */
package com.peltalor.stas;

public class TextMessage2 extends AbstractStasObject {
  static public final MessageType<TextMessage2> MESSAGE_HANDLER = new ClassMessageHandler2<TextMessage2>(TextMessage2.class, null, "3627");
  public TextMessage2() {
    super("3627");
  }

  public String getText() {
    return getField("Txt");
  }
  public void setText(final String text){
    setField("Txt", text);
  }
}
